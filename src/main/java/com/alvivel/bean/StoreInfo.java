/*
 * Mutable record for a nearby store, holding its id, name, picture, grade, longitude and latitude,
 * and the int values st_tid, st_num, st_count and st_distance. Each field is read and written only
 * through a plain getter and setter that store values unchanged. Nothing in the class computes one
 * field from another, so callers must fill every value they need.
 */
package com.alvivel.bean;

/**
 * 附近商家信息的javabean
 */
public class StoreInfo {
	private int st_id;//商店id
	
	private String st_name;//商店名字
	/**
	 * Like the other int fields, this defaults to 0 when never set, so an unset value cannot be
	 * told apart from a real 0.
	 */
	private int st_tid;
	private String st_pic;//商店图片
	private int st_dengji;//商店等级
	/**
	 * Kept as a double alongside st_latitude, and both default to 0.0 until set.
	 */
	private double st_longitude;//商店经度（地址）
	private double st_latitude;//商店纬度
	private int st_num;
	private int st_count;
	/**
	 * An int, while the coordinates are doubles, and no code here derives it from them, so it
	 * stays 0 unless setSt_distance is called.
	 */
	private int st_distance;
	
	public int getSt_id() {
		return st_id;
	}
	public void setSt_id(int st_id) {
		this.st_id = st_id;
	}
	public String getSt_name() {
		return st_name;
	}
	public void setSt_name(String st_name) {
		this.st_name = st_name;
	}
	public int getSt_tid() {
		return st_tid;
	}
	public void setSt_tid(int st_tid) {
		this.st_tid = st_tid;
	}
	public String getSt_pic() {
		return st_pic;
	}
	public void setSt_pic(String st_pic) {
		this.st_pic = st_pic;
	}
	public int getSt_dengji() {
		return st_dengji;
	}
	public void setSt_dengji(int st_dengji) {
		this.st_dengji = st_dengji;
	}
	public double getSt_longitude() {
		return st_longitude;
	}
	public void setSt_longitude(double st_longitude) {
		this.st_longitude = st_longitude;
	}
	public double getSt_latitude() {
		return st_latitude;
	}
	public void setSt_latitude(double st_latitude) {
		this.st_latitude = st_latitude;
	}
	public int getSt_num() {
		return st_num;
	}
	public void setSt_num(int st_num) {
		this.st_num = st_num;
	}
	public int getSt_count() {
		return st_count;
	}
	public void setSt_count(int st_count) {
		this.st_count = st_count;
	}
	public int getSt_distance() {
		return st_distance;
	}
	public void setSt_distance(int st_distance) {
		this.st_distance = st_distance;
	}
	
	@Override
	public String toString() {
		// Prints only the store name, so two stores with the same name produce identical text, and
		// an unset name prints as null.
		return "附近商家信息："+getSt_name() ;
	}
	
	
}
