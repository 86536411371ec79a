/*
 * Carries the answer of one FlippedClassAPIDispatcher call to its subject, and between screens as
 * an Intent extra. A receiver reads getFlippedClassEventTag first, then only the getters that
 * belong to that call. Every other field keeps its default: null for objects, -1 for the ints.
 */
package com.velnedor.aclassonemobile.dto;

import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.iesClient.metadata.ForumUpdateResult;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of a FlippedClassAPIDispatcher call. flippedClassEventTag names the call; only the
 * fields of that call are set. Serializable because the forum editor returns it as an Intent
 * extra.
 */
public class FlippedClassDTO implements Serializable {
	/**
	 * Kept fixed so that an instance written into an Intent extra reads back as this class. Every
	 * object stored in the fields below must itself be serializable, or writing the extra fails.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the dispatcher sets it, so a receiver that switches on it has to handle
	 * null.
	 */
	private FlippedClassAPIDispatcher.TAG flippedClassEventTag = null;
	private List<Outline> outlineList = null;
	/**
	 * This is kept apart from outlineList, so setting one list never replaces the other; either
	 * stays null when the call did not fill it.
	 */
	private List<Outline> syncedOutlineList = null;
	private Outline outline = null;
	private OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = null;
	private ForumUpdateResult forumUpdateResult = null;
	/** Forum changes: the kind of change (new, edit, delete ...), the subject and its text. */
	private int updateType = -1;
	/**
	 * -1 means no subject was given; 0 counts as an ordinary id here, not as unset.
	 */
	private int subjectId = -1;
	private String content = null;

	public FlippedClassAPIDispatcher.TAG getFlippedClassEventTag() {
		return flippedClassEventTag;
	}
	public void setFlippedClassEventTag(FlippedClassAPIDispatcher.TAG flippedClassEventTag) {
		this.flippedClassEventTag = flippedClassEventTag;
	}
	public List<Outline> getOutlineList() {
		return outlineList;
	}
	public void setOutlineList(List<Outline> outlineList) {
		this.outlineList = outlineList;
	}
	public List<Outline> getSyncedOutlineList() {
		return syncedOutlineList;
	}
	public void setSyncedOutlineList(List<Outline> syncedOutlineList) {
		this.syncedOutlineList = syncedOutlineList;
	}
	public Outline getOutline() {
		return outline;
	}
	public void setOutline(Outline outline) {
		this.outline = outline;
	}
	public OutlineFeedbackUpdateResult getOutlineFeedbackUpdateResult() {
		return outlineFeedbackUpdateResult;
	}
	public void setOutlineFeedbackUpdateResult(OutlineFeedbackUpdateResult outlineFeedbackUpdateResult) {
		this.outlineFeedbackUpdateResult = outlineFeedbackUpdateResult;
	}
	public ForumUpdateResult getForumUpdateResult() {
		return forumUpdateResult;
	}
	public void setForumUpdateResult(ForumUpdateResult forumUpdateResult) {
		this.forumUpdateResult = forumUpdateResult;
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
