/*
 * Plain data holder for one activity's details: name, images, date range, rules, content, price
 * and image lists, and the user's sign-up and clock-in flags.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

import java.util.ArrayList;

/**
 * 活动详情
 * 
 */
public class ActivityModel extends BaseModel {
	public String id;
	public String name;
	public String coverImage;
	public long startDate;
	public long finishDate;
	public String isTop;
	public int status;
	public String topImage;
	public String rule;
	public String content;
	/**
	 * Both lists stay null until set, since no default is assigned here.
	 */
	public ArrayList<String> prices;
	public ArrayList<String> playImages;
	public boolean isClock;
	public boolean isSignUp;
	public String finishContent;
}
