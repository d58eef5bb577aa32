/*
 * One entry in a user's activity list, tying a user, an event and a join record together with
 * coded status strings.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

import java.io.Serializable;

/**
 * 我的活动实体
 * 
 */
public class MyActivityModel extends BaseModel implements Serializable{
	public String userId;
	public String eventName;
	public String eventStatus;// 活动状态(0-未完成1-待开始2-进行中3-已结束)
	public String operateType;// 操作状态(0-无操作1-报名2-取消)
	public String fetchStatus;// 打卡(0-未打卡1-已打卡)
	public String eventJoinId;
	public String eventId;
}
