package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.Note;

import java.util.List;

/**
 * E-notes: noteList as read from the cache, syncedNoteList as just parsed from the server. Either
 * stays null when the call did not fill it.
 */
public class EnoteDTO {
	private List<Note> noteList = null;
	private List<Note> syncedNoteList = null;

	public List<Note> getNoteList() {
		return noteList;
	}
	public void setNoteList(List<Note> noteList) {
		this.noteList = noteList;
	}
	public List<Note> getSyncedNoteList() {
		return syncedNoteList;
	}
	public void setSyncedNoteList(List<Note> syncedNoteList) {
		this.syncedNoteList = syncedNoteList;
	}
}
