/*
 * Declares two methods for setting a view's empty view.
 */
package com.evnodor.kaikeba.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
