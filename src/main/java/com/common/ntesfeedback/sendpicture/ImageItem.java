/*
 * Plain record. GridItemClickListener keeps selected true exactly while path is in
 * BitmapUtils.paths.
 */
package com.common.ntesfeedback.sendpicture;

/**
 * One picture of the device. thumbnailPath is null when the device has no thumbnail for it.
 */
public class ImageItem {
	public String id;
	public String path;
	public String thumbnailPath;
	public boolean selected;
}
