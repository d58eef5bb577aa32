/*
 * Plain View whose only addition is backList, a public mutable list of TouchModel records that
 * callers add to and read directly.
 */
package com.velleto.views.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velleto.utils.TouchModel;

import java.util.ArrayList;

/**
 * 图层画布，保存各图层交给它的撤销记录
 */
public class TouchImageView extends View {
	public ArrayList<TouchModel> backList = new ArrayList<TouchModel>();

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
