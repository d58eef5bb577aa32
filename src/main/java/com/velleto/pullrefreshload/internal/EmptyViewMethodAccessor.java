/*
 * Declares two setters for an empty view, one internal and one public.
 */
package com.velleto.pullrefreshload.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View ev);

	public void setEmptyView(View ev);

}
