/*
 * Album summary: a name, a cover reference and an item count.
 */
package com.velleto.api.model;

import com.velleto.api.BaseModel;

public class AlbumModel extends BaseModel {
	public String name;
	public String cover;
	public int count;
}
