/*
 * Holds a named group of image items together with a count.
 */
package com.rennoren.activity.pomelo_game.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
