/*
 * Mutable carousel-image record whose three private fields are reached only through plain getters
 * and setters, and which implements Serializable so instances can be serialized.
 */
package com.alvivel.bean;

import java.io.Serializable;

/**
 * 	轮播图的实体类
 *
 */

public class CarouselImages implements Serializable {
	private int ad_id;//图片id
	private String ad_pic;//图片路径
	private int ad_store;//商家id
	@Override
	public String toString() {
		// Builds the text through the getters, so an unset picture path prints as null instead of
		// throwing.
		return "图片id："+getAd_id()+" ; 图片路径："+getAd_pic()+" ; 商家id："+getAd_store();
	}
	public int getAd_id() {
		return ad_id;
	}
	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}
	public String getAd_pic() {
		return ad_pic;
	}
	public void setAd_pic(String ad_pic) {
		this.ad_pic = ad_pic;
	}
	public int getAd_store() {
		return ad_store;
	}
	public void setAd_store(int ad_store) {
		this.ad_store = ad_store;
	}
}
