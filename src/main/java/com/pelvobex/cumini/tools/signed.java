/*
 * Loads the signjni library on class init, which implements ApkSignCheck natively.
 */
package com.pelvobex.cumini.tools;

public class signed {
	public static native boolean ApkSignCheck();
	static{
		System.loadLibrary("signjni");
	}
}
