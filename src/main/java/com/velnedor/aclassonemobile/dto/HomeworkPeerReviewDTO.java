/*
 * Carries a list of HomeworkResult objects together with a download path and two int status
 * values; every accessor reads or writes one field with no checks.
 */
package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.HomeworkResult;

import java.util.List;

public class HomeworkPeerReviewDTO {
	private List<HomeworkResult> homeworkResultList = null;
	/**
	 * Both status fields start at -1 and the download path starts as an empty string, so calling
	 * these getters before their setters returns those defaults rather than null.
	 */
	private int loadStatus = -1;
	private String downloadPath = "";
	private int updateStatus = -1;
	
	public List<HomeworkResult> getHomeworkResultList() {
		return homeworkResultList;
	}
	public void setHomeworkResultList(List<HomeworkResult> homeworkResultList) {
		this.homeworkResultList = homeworkResultList;
	}
	
	public int getLoadStatus() {
		return loadStatus;
	}
	public void setLoadStatus(int loadStatus) {
		this.loadStatus = loadStatus;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public int getUpdateStatus() {
		return updateStatus;
	}
	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}
}
