/*
 * Plain field holder for a logged-in user's identity, profile details, score and password.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

public class LoginModel extends BaseModel {
	public String id;
	public String userName;
	public String userType;// 用户类型：（CS-客人,CM-摄影师）
	public String nickName;
	public String portraitUrl;
	/**
	 * score is held as a String, not a number.
	 */
	public String score;
	public String password;

}
