/*
 * Callback interface with one method taking a string tag.
 */
package com.velnedor.aclassonemobile.util;

public interface DeleteDataListener {
    void onDataDeleted(String tag);
}
