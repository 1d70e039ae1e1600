/*
 * A plain holder of a card's fields. Readers fill it through the setters and pages read it back
 * through the getters, with no checks, so any field may be null.
 */
package com.pelvobex.clientlib.peripheral;

import com.pelvobex.clientlib.model.BUBase;

/** An ID card's fields as the pages get them; the result of a read through BUPeripheralIO. */
public class IdentityCard extends BUBase {
	private String name;
	/**
	 * In BluetoothPeripheralIO this gets the parsed info.id.
	 */
	private String no;
	private String address;
	private String sex;
	/**
	 * In BluetoothPeripheralIO this gets the parsed nation field.
	 */
	private String flok;
	private String birthday;
	private String issueAuthority;
	/** valid from and to, yyyyMMdd each, with or without a '-' between */
	private String validPreod;
	/** 0 read from a reader, 1 recognised from a picture, 4 SR reader */
	private String recognizeType;
	/** the photo as hex */
	private String picEndata;
	/** the card's picture and its half-size copy, when it was photographed */
	private String picPath;
	/**
	 * picScalePath and realAddress have setters only, so they can be set here but not read back.
	 */
	private String picScalePath;
	private String realAddress;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNo() { return no; }
	public void setNo(String no) { this.no = no; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getFlok() { return flok; }
	public void setFlok(String flok) { this.flok = flok; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getIssueAuthority() { return issueAuthority; }
	public void setIssueAuthority(String issueAuthority) { this.issueAuthority = issueAuthority; }
	public String getValidPreod() { return validPreod; }
	public void setValidPreod(String validPreod) { this.validPreod = validPreod; }
	public String getRecognizeType() { return recognizeType; }
	public void setRecognizeType(String recognizeType) { this.recognizeType = recognizeType; }
	/**
	 * Empty when a Bluetooth read couldn't convert the photo.
	 */
	public String getPicEndata() { return picEndata; }
	public void setPicEndata(String picEndata) { this.picEndata = picEndata; }
	public String getPicPath() { return picPath; }
	public void setPicPath(String picPath) { this.picPath = picPath; }
	public void setPicScalePath(String picScalePath) { this.picScalePath = picScalePath; }
	public void setRealAddress(String realAddress) { this.realAddress = realAddress; }
}
