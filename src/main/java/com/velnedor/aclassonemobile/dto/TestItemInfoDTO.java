package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of a TestItemInfoAPIDispatcher call. tag is the request it answers (85516 test items,
 * 85606 flipped-class exam upload, 85512 tag update ...). Serializable because quiz screens return
 * it as an Intent extra.
 */
public class TestItemInfoDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int tag;
	private Exercise exercise = null;
	private List<TestItemInfo> testItemInfoList = null;
	private OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = null;

	public TestItemInfoDTO(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
	public Exercise getExercise() {
		return exercise;
	}
	public void setExercise(Exercise exercise) {
		this.exercise = exercise;
	}
	public List<TestItemInfo> getTestItemInfoList() {
		return testItemInfoList;
	}
	public void setTestItemInfoList(List<TestItemInfo> testItemInfoList) {
		this.testItemInfoList = testItemInfoList;
	}
	public OutlineFeedbackUpdateResult getOutlineFeedbackUpdateResult() {
		return outlineFeedbackUpdateResult;
	}
	public void setOutlineFeedbackUpdateResult(OutlineFeedbackUpdateResult outlineFeedbackUpdateResult) {
		this.outlineFeedbackUpdateResult = outlineFeedbackUpdateResult;
	}
}
