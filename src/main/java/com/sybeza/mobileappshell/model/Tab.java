/*
 * Plain holder for a tab's name and its normal and selected image strings. The two getValueRes
 * methods wrap the stored image string in a new BURes on every call, built the same way as
 * Title.Item.getValueRes.
 */
package com.sybeza.mobileappshell.model;

import com.pelvobex.clientlib.model.BURes;

public class Tab{
	private String name;
	private String imgNormal;
	private String imgSelected;
	public Tab(){
	}
	public Tab(String name,String imgNormal,String imgSelected){
		this.name=name;
		this.imgNormal=imgNormal;
		this.imgSelected=imgSelected;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgNormal() {
		return imgNormal;
	}
	public void setImgNormal(String imgNormal) {
		this.imgNormal = imgNormal;
	}
	public String getImgSelected() {
		return imgSelected;
	}
	public void setImgSelected(String imgSelected) {
		this.imgSelected = imgSelected;
	}
	public BURes getValueResNormal() {
		return new BURes(null,this.imgNormal,1);
	}
	public BURes getValueResSelected() {
		return new BURes(null,this.imgSelected,1);
	}
}
