/*
 * Pairs one Homework with its list of HomeworkResult objects, a download path and an int tag; each
 * accessor reads or writes one field with no checks.
 */
package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.Homework;
import com.velnedor.iesClient.metadata.HomeworkResult;

import java.util.List;

public class HomeworkResultDTO {

	private String downloadPath;
	/**
	 * Defaults to 0, while downloadPath, homework and homeworkResultList stay null until their
	 * setters run; because the field name starts with a capital letter, the setter can assign it
	 * without this.
	 */
	private int HomeworkResultTag=0;
	public int getHomeworkResultTag() {
		return HomeworkResultTag;
	}

	public void setHomeworkResultTag(int homeworkResultTag) {
		HomeworkResultTag = homeworkResultTag;
	}

	private Homework homework;
	private List<HomeworkResult> homeworkResultList;

	public List<HomeworkResult> getHomeworkResultList() {
		return homeworkResultList;
	}

	public void setHomeworkResultList(List<HomeworkResult> homeworkResultList) {
		this.homeworkResultList = homeworkResultList;
	}

	public Homework getHomework() {
		return this.homework;
	}

	public void setHomework(Homework homework) {
		this.homework = homework;
	}

	public String getDownloadPath() {
		return this.downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
