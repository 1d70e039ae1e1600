/*
 * Builds three preset local title items: an icon item with event selectPos, a text item with event
 * speak and no drawable, and an icon item with event home. It also converts the 24dp title image
 * size to pixels.
 */
package com.sybeza.mobileappshell.model;

import com.pelvobex.clientlib.model.BUSystem;
import com.sybeza.mobileappshell.R;
import com.sybeza.mobileappshell.util.UnitUtil;

public class TitleItem {
	public static Title.Item getTitleItem_1(){
		return new Title.Item(Title.Item.TYPE_LOCAL, "", R.drawable.btn_radio_on, "selectPos");
	}
	public static Title.Item getTitleItem_2(){
		return new Title.Item(Title.Item.TYPE_LOCAL, "听一听", 0, "speak");
	}
	public static Title.Item getTitleItem_3(){
		return new Title.Item(Title.Item.TYPE_LOCAL, "", R.drawable.btn_radio_on, "home");
	}
	//标题栏图片尺寸24dp换算成像素
	public static int getTitleImagePx(){
		// Reads the context from BUSystem.busiSystem on each call, so that object must be set
		// before this is called.
		return UnitUtil.dip2px(BUSystem.busiSystem.getCtx(),24F);
	}
}
