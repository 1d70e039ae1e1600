/*
 * Empty subclass; share results are handled entirely by the inherited base class.
 */
package com.sybeza.mobileappshell.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {//必须继承DingCallBack来接收钉钉分享的处理结果
}
