/*
 * Holds only the local file path of one picked picture; it is null until assigned.
 */
package com.rennoren.activity.pomelo_game.util;

/**
 * 选中的本地图片
 */
public class ImageItem {
	public String imagePath;
}
