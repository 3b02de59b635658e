/*
 * SwipeRefreshLayout subclass that adds only the constructor used when inflating from layout XML.
 */
package com.example.webapp.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MySwipeRefresh extends SwipeRefreshLayout {

	public MySwipeRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
