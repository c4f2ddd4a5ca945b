package com.mitetix.bukugambar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView that the layouts declare; the code only uses TextView's own members on it.
 */
public class MyTextView extends TextView {

	// Used by the layout inflater.
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
