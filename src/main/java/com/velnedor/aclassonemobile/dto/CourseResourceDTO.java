package com.velnedor.aclassonemobile.dto;

import com.velnedor.aclassonemobile.dispatcher.LearningFilmAPIDispatcher;
import com.velnedor.iesClient.metadata.CourseResource;

import java.util.List;

/**
 * The learning films a LearningFilmAPIDispatcher call delivered, tagged with the kind of call
 * (loadType) so that one subject can tell the answers apart.
 */
public class CourseResourceDTO {
	private LearningFilmAPIDispatcher.LoadType loadType = null;
	private List<CourseResource> courseResourceList = null;

	public LearningFilmAPIDispatcher.LoadType getLoadType() {
		return loadType;
	}
	public void setLoadType(LearningFilmAPIDispatcher.LoadType loadType) {
		this.loadType = loadType;
	}
	public List<CourseResource> getCourseResourceList() {
		return courseResourceList;
	}
	public void setCourseResourceList(List<CourseResource> courseResourceList) {
		this.courseResourceList = courseResourceList;
	}
}
