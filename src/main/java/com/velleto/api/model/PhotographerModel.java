/*
 * Photographer profile with follow state, rank, score and introduction, plus two nested lists:
 * skills as coded value and label pairs, and showreels with a sort key and status. The nested
 * classes implement Serializable themselves because serializing the outer object also serializes
 * every list element.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotographerModel extends BaseModel implements Serializable {
	public String id;// 用户id
	public String useName;
	public int userType;
	public String nickName;
	public String portraitUrl;
	public boolean isAttention;// 是否已关注
	public int cameramanType;// 1-金牌摄影师2-银牌摄影师
	public boolean isTop;// 是否首页显示
	/**
	 * attention and score are Strings, so numeric use needs parsing.
	 */
	public String attention; // 关注数
	public String score;// 评分
	public String introduce;// 个人简介
	public ArrayList<SkillClass> skilled;// 擅长
	public ArrayList<ShowReelClass> showreel;// 秀场

	public static class SkillClass implements Serializable {
		public int value;// 1-摄影写真2-商务摄影3-人像摄影4-婚纱摄影5-美食摄影6-飞拍航拍7-全部
		public String label;
	}

	public static class ShowReelClass implements Serializable {
		public String id;
		public String userId;
		public String name;
		public String cover;
		/**
		 * This class never reorders the list by sort.
		 */
		public int sort;
		public String status;
	}

}
