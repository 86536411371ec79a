/*
 * Wraps one list of TestItemInfo objects, which stays null until setTestItemInfoList is called;
 * the getter returns that same list reference.
 */
package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.List;

/**
 * The wrong-item remedy list that RemedyAPIDispatcher loads.
 */
public class RemedyDTO {
	private List<TestItemInfo> testItemInfoList = null;

	public List<TestItemInfo> getTestItemInfoList() {
		return testItemInfoList;
	}
	public void setTestItemInfoList(List<TestItemInfo> testItemInfoList) {
		this.testItemInfoList = testItemInfoList;
	}
}
