/*
 * Single photo record; ActivityPhotoModel extends it with review fields.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

import java.io.Serializable;

public class PhotoModel extends BaseModel implements Serializable {
	public String id;
	public String image;
	public String showreelId;
	public String userId;
	/**
	 * createDate is a long and stays 0 until set.
	 */
	public long createDate;

}
