package com.velleto.pullrefreshload;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * base class of header or footer
 * 
 * 
 */
public interface ILoadingLayout {

	/**
	 * 设置拉动的文本
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新时的文字
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 从松开到刷新的文本
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 
	 * 设置最后更新的时间
	 * 
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 
	 * 设置刷新时的背景图片
	 * 
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 
	 * 设置自定义刷新时字体
	 * 
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);

}
