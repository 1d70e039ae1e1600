package com.umeng.socialize.shareboard;

/** Stand-in for the social-share SDK: how the share board draws its items. */
public class ShareBoardConfig {
	public static final int BG_SHAPE_NONE = 0;
	public static final int BG_SHAPE_CIRCULAR = 1;

	int menuItemBackgroundShape = BG_SHAPE_NONE;

	public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
		menuItemBackgroundShape = shape;
		return this;
	}

	public int getMenuItemBackgroundShape() {
		return menuItemBackgroundShape;
	}
}
