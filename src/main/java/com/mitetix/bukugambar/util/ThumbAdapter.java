package com.mitetix.bukugambar.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetix.bukugambar.R;
import com.mitetix.bukugambar.dataobject.ThumbItem;

import java.util.ArrayList;

/**
 * Adapter of every thumbnail grid. Each item is shown with the given layout: its bitmap (else its
 * drawable) or its colour swatch in ivtbentuk, and its caption in tvtbentuk when the layout has
 * one. getItem, and so the grid's getItemAtPosition, gives the ThumbItem back.
 */
public class ThumbAdapter extends ArrayAdapter<ThumbItem> {

	private int layoutId;

	public ThumbAdapter(Context context, int layoutId, ArrayList<ThumbItem> data) {
		super(context, layoutId, data);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row for every item, so nothing of another item stays on a recycled row. The
		// grids hold a few dozen items at most.
		View row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		ThumbItem item = getItem(position);

		ImageView iv = (ImageView) row.findViewById(R.id.ivtbentuk);
		if (item.getThumbBmp() != null)
			iv.setImageBitmap(item.getThumbBmp());
		else if (item.getThumbDrawable() != null)
			iv.setImageDrawable(item.getThumbDrawable());
		// Palette items carry "#FFRRGGBB" and are shown as a swatch.
		if (item.getThumbColor() != null)
			iv.setBackgroundColor(Color.parseColor(item.getThumbColor()));

		// Layouts without a caption have no tvtbentuk.
		TextView tv = (TextView) row.findViewById(R.id.tvtbentuk);
		if (tv != null && item.getThumbText() != null)
			tv.setText(item.getThumbText());

		return row;
	}

}
