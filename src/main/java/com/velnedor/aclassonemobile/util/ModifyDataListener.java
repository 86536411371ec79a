/*
 * Callback for a data change, receiving its result as a string.
 */
package com.velnedor.aclassonemobile.util;

public interface ModifyDataListener {
	public void onDataModified(String result);
}
