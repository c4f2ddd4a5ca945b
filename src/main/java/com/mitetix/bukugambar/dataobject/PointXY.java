/*
 * Mutable pair of float x and y coordinates, set by the constructor and changed through the
 * setters.
 */
package com.mitetix.bukugambar.dataobject;

public class PointXY {
	private float x = 0;
	private float y = 0;
	
	public PointXY(float pointX, float pointY)
	{
		this.x = pointX;
		this.y = pointY; 
	}
	
	public void setX(float pointX)
	{
		this.x = pointX;
	}
	
	public float getX()
	{
		return x;
	}
	
	public void setY(float pointY)
	{
		this.y = pointY;
	}
	
	public float getY()
	{
		return y;
	}

}
