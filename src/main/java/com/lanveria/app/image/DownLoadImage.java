package com.lanveria.app.image;

/**
 * Downloads a picture to Path + Name + ".png" and answers Lua under the given name; the same job as
 * DownLoadHeadImage.
 */
public class DownLoadImage extends DownLoadHeadImage {
	public DownLoadImage(String strDicName) {
		super(strDicName);
	}
}
