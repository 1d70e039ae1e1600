package com.pelvobex.SYDReader;

/** An ID card as the separate readers return it. */
public class IdentityCardZ {
	public String name;
	public String sex;
	public String ethnicity;
	/** yyyyMMdd */
	public String birth;
	public String address;
	public String cardNo;
	public String authority;
	/** yyyyMMdd-yyyyMMdd */
	public String period;
	/** the photo */
	public byte[] avatar;
}
