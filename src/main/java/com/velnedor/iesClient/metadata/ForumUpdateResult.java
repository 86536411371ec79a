/*
 * Bundles a forum update outcome: a result type string, a reply count, a ForumSubject and a
 * SubjectReply.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class ForumUpdateResult implements Serializable {
	
	private String resultType = "";
	private int replyCount = 0;
	/**
	 * Both objects are created up front, so the getters return non-null until a setter stores
	 * null.
	 */
	private ForumSubject forumSubject = new ForumSubject();
	private SubjectReply subjectReply = new SubjectReply();
	
	
	public String getResultType() {
		return this.resultType;
	}
	
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}	
	
	public int getReplyCount() {
		return this.replyCount;
	}
	
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	
	public ForumSubject getForumSubject() {
		return this.forumSubject;
	}
	
	public void setForumSubject(ForumSubject forumSubject) {
		this.forumSubject = forumSubject;
	}	
	
	public SubjectReply getSubjectReply() {
		return this.subjectReply;
	}
	
	public void setSubjectReply(SubjectReply subjectReply) {
		this.subjectReply = subjectReply;
	}
}
