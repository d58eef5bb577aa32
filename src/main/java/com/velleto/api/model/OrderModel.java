/*
 * Order data pairing an event join id with a float cost.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

import java.io.Serializable;

public class OrderModel extends BaseModel implements Serializable {
	public String eventJoinid;
	public float cost;
}
