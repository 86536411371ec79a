/*
 * Callback invoked when an outline attachment is clicked, together with an integer type.
 */
package com.velnedor.aclassonemobile.flippedclass;

import com.velnedor.iesClient.metadata.OutlineAttach;

public interface ResourceItemClickListener {
	public void onResourceClicked(OutlineAttach attach, int type);
}
