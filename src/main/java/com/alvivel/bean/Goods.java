/*
 * Mutable product record holding an id, picture, name, original and selling prices, a store id and
 * two untyped values, each exposed through a getter and setter with no checks. The setters store
 * whatever they receive, so any rule linking the fields, such as price ordering or store
 * ownership, has to be kept by the callers.
 */
package com.alvivel.bean;

/**
 * 商家产品的javabean
 *
 */
public class Goods {
	private int gs_id;//产品id
	private String gs_pic;//产品图片
	private String gs_name;//产品名称
	/**
	 * Typed as Object, unlike the int fields, so it can hold any value including null, and callers
	 * must cast what getGs_num returns.
	 */
	private Object gs_num;
	private int gs_pri;//产品划线之前的价格，原价
	private int gs_price;//产品实际卖价
	private int gs_st_id;//商店id
	/**
	 * Also typed as Object, so it carries no type or range guarantee, and it stays null until
	 * setGs_count is called.
	 */
	private Object gs_count;
	public int getGs_id() {
		return gs_id;
	}
	public void setGs_id(int gs_id) {
		this.gs_id = gs_id;
	}
	public String getGs_pic() {
		return gs_pic;
	}
	public void setGs_pic(String gs_pic) {
		this.gs_pic = gs_pic;
	}
	public String getGs_name() {
		return gs_name;
	}
	public void setGs_name(String gs_name) {
		this.gs_name = gs_name;
	}
	public Object getGs_num() {
		return gs_num;
	}
	public void setGs_num(Object gs_num) {
		this.gs_num = gs_num;
	}
	public int getGs_pri() {
		return gs_pri;
	}
	public void setGs_pri(int gs_pri) {
		this.gs_pri = gs_pri;
	}
	
	public int getGs_price() {
		return gs_price;
	}
	/**
	 * Accepts any int as given, so nothing here keeps the selling price at or below gs_pri.
	 */
	public void setGs_price(int gs_price) {
		this.gs_price = gs_price;
	}
	public int getGs_st_id() {
		return gs_st_id;
	}
	public void setGs_st_id(int gs_st_id) {
		this.gs_st_id = gs_st_id;
	}
	public Object getGs_count() {
		return gs_count;
	}
	public void setGs_count(Object gs_count) {
		this.gs_count = gs_count;
	}
	
}
