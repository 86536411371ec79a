/*
 * Callback for newly added data, receiving its result as a string.
 */
package com.velnedor.aclassonemobile.util;

public interface NewDataListener {
	public void onDataAdded(String result);
}
