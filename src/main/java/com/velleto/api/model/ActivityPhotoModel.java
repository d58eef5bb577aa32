/*
 * A photo record extended with a review status and an event image id.
 */
package com.velleto.api.model;

import java.io.Serializable;

public class ActivityPhotoModel extends PhotoModel implements Serializable{
	public String status;// 状态[1:审核中2:审核成功3:审核失败]
	public String eventImageId;
}
