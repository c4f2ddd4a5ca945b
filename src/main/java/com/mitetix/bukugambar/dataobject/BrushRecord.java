package com.mitetix.bukugambar.dataobject;

import android.graphics.Bitmap;
import android.graphics.Path;

import com.mitetix.bukugambar.customview.MewarnaiView;

/**
 * One undo / redo history entry of MewarnaiView: a stroke, a stamp or a flood fill. image is the
 * stamp or the filled area (null for plain strokes and erase fills).
 */
public class BrushRecord {

	private Bitmap image = null;
	private Path path = null;
	private int color = 0;
	private float size = 0;
	private boolean eraseMode = false;
	private PointDraw pointDraw = null;
	private MewarnaiView.DrawMode drawMode = null;
	
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public Path getPath() {
		return path;
	}
	public void setPath(Path path) {
		this.path = path;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public float getSize() {
		return size;
	}
	public void setSize(float size) {
		this.size = size;
	}
	public boolean isEraseMode() {
		return eraseMode;
	}
	public void setEraseMode(boolean eraseMode) {
		this.eraseMode = eraseMode;
	}
	public PointDraw getPointDraw() {
		return pointDraw;
	}
	public void setPointDraw(PointDraw pointDraw) {
		this.pointDraw = pointDraw;
	}
	public MewarnaiView.DrawMode getDrawMode() {
		return drawMode;
	}
	public void setDrawMode(MewarnaiView.DrawMode drawMode) {
		this.drawMode = drawMode;
	}
	
}
