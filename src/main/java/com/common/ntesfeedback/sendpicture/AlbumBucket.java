/*
 * Plain holder. count is stored separately and is not derived from the images list.
 */
package com.common.ntesfeedback.sendpicture;

import java.util.List;

/**
 * One picture folder of the device, or the all-pictures album.
 */
public class AlbumBucket {
	public int count;
	public String name;
	public List<ImageItem> images;
}
