package com.mitetix.bukugambar.dataobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * One crop handle. It keeps the caller's Point itself, not a copy, so moving the handle moves
 * the point that CropView frames its window from.
 */
public class CropPoint {

	private Bitmap bitmap;
	private Point point;
	private int id;
	
	public CropPoint(Context context, int drawableId, Point point, int id) {
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		this.point = point;
		this.id = id;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public int getWidthOfBall() {
		return bitmap.getWidth();
	}
	public int getHeightOfBall() {
		return bitmap.getHeight();
	}
	public int getID() {
		return id;
	}
	public int getX() {
		return point.x;
	}
	public void setX(int x) {
		point.x = x;
	}
	public int getY() {
		return point.y;
	}
	public void setY(int y) {
		point.y = y;
	}
	
}
