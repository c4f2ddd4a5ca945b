/*
 * Wraps one list of PointXY points; the given list itself is stored and returned.
 */
package com.mitetix.bukugambar.dataobject;

import java.util.ArrayList;

public class PointDraw {

	private ArrayList<PointXY> pointXY = new ArrayList<PointXY>();
	
	public PointDraw(ArrayList<PointXY> vPointXY)
	{
		pointXY = vPointXY;
	}
	
	public ArrayList<PointXY> getPointXY()
	{
		return pointXY;
	}
}
