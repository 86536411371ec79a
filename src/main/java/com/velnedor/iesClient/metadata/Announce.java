/*
 * Holds one announcement's id and attachment details as a plain serializable bean. Every field
 * starts at 0 or an empty string, and each setter stores its argument as given, with no checks.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class Announce implements Serializable {
	
	private int announceId = 0;
	/**
	 * The attachment flag is text, not a boolean, so callers must compare strings. An empty value
	 * means it was never set.
	 */
	private String announceHasAttach = "";
	private String announceAttachName = "";
	private String announceAttachType = "";
	
	public int getAnnounceId() {
		return this.announceId;
	}
	
	public void setAnnounceId(int announceId) {
		this.announceId = announceId;
	}
	
	public String getAnnounceHasAttach() {
		return this.announceHasAttach;
	}
	
	public void setAnnounceHasAttach(String announceHasAttach) {
		this.announceHasAttach = announceHasAttach;
	}
	
	public String getAnnounceAttachName() {
		return this.announceAttachName;
	}
	
	public void setAnnounceAttachName(String announceAttachName) {
		this.announceAttachName = announceAttachName;
	}
	
	public String getAnnounceAttachType() {
		return this.announceAttachType;
	}
	
	public void setAnnounceAttachType(String announceAttachType) {
		this.announceAttachType = announceAttachType;
	}
}
