/*
 * Callback notified with a ForumUpdateResult after a forum reply is posted or a subject is edited.
 */
package com.velnedor.aclassonemobile.flippedclass;

import com.velnedor.iesClient.metadata.ForumUpdateResult;

public interface ForumsItemEditedListener {
	
	public void onReply(ForumUpdateResult forumUpdateResult);
	
	public void onEditSubject(ForumUpdateResult forumUpdateResult);

}
