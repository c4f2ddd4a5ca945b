/*
 * Mutable holder for one thumbnail entry: an int id plus an optional bitmap, color string,
 * drawable and text, each null until its setter runs. It carries no logic, so which fields a
 * thumbnail uses depends on the code that fills and reads it.
 */
package com.mitetix.bukugambar.dataobject;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ThumbItem {

	private int thumbId = 0;
	private Bitmap thumbBmp = null;
	private String thumbColor = null;
	private Drawable thumbDrawable = null;
	private String thumbText = null;
	
	public Bitmap getThumbBmp() {
		return thumbBmp;
	}
	public void setThumbBmp(Bitmap thumbBmp) {
		this.thumbBmp = thumbBmp;
	}
	public int getThumbId() {
		return thumbId;
	}
	public void setThumbId(int thumbId) {
		this.thumbId = thumbId;
	}
	public String getThumbColor() {
		return thumbColor;
	}
	public void setThumbColor(String thumbColor) {
		this.thumbColor = thumbColor;
	}
	public Drawable getThumbDrawable() {
		return thumbDrawable;
	}
	public void setThumbDrawable(Drawable thumbDrawable) {
		this.thumbDrawable = thumbDrawable;
	}
	public String getThumbText() {
		return thumbText;
	}
	public void setThumbText(String thumbText) {
		this.thumbText = thumbText;
	}
	
}
