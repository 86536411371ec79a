/*
 * Callback for a data refresh, receiving its result as a string.
 */
package com.velnedor.aclassonemobile.util;

public interface NotifyRefreshListener {
	public void onDataRefresh(String result);
}
