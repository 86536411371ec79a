/*
 * Turns course-date records from the data synchronizer into DTOs for a subscriber, all inside
 * loadCourseDate with no network handler attached. Each CourseDate is split into a fresh Course
 * plus its date, and the whole list goes to the subject in one success call.
 */
package com.velnedor.aclassonemobile.dispatcher;

import com.velnedor.aclassonemobile.dto.CourseDateDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.CourseDate;

import java.util.ArrayList;
import java.util.List;

public class CourseDateApiDispatcher extends
		AbstractAPIDispatcher<List<CourseDateDTO>> {
	/**
	 * Gets exactly one callback per loadCourseDate call: either an error or the built list.
	 */
	private EventRegisteredSubject<List<CourseDateDTO>> subject;

	public CourseDateApiDispatcher(
			EventRegisteredSubject<List<CourseDateDTO>> subject) {
		initialize(
				NetworkProvider.getInstance().createIESHTTPClient(true),
				null,
				NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
				null);
		this.subject = subject;
	}

	
	public synchronized void loadCourseDate(String classYear) {

		// A null class year is reported as an error that carries no exception, and the lookup is
		// skipped.
		if(classYear==null){
			subject.onDispatchError(null);
			return;
		}
		List<CourseDate> courseDates = getDataSynchronizer().getCourseCreatedDate(classYear);
		
		List<CourseDateDTO> courseDateDTOs=new ArrayList<>();
		// An empty result still reaches the subject as an empty list, not as an error.
		for(CourseDate item : courseDates){
			// Only these seven fields and the date are carried over from each record; any other
			// CourseDate data is not part of the DTO.
			Course course= new Course();
			course.setAcademicYear(item.getAcademicYear());
			course.setCourseName(item.getCourseName());
			course.setCourseNo(item.getCourseNo());
			course.setHasFlipClass(item.getHasFlipClass());
			course.setMajorCode(item.getMajorCode());
			course.setSorder(item.getSorder());
			course.setStudentCount(item.getStudentCount());
			
			CourseDateDTO courseDateDTO = new CourseDateDTO();
			courseDateDTO.setCourse(course);
			courseDateDTO.setDate(item.getDate());
			courseDateDTOs.add(courseDateDTO);
		}
		   subject.onDispatchSuccessful(courseDateDTOs);
		  
		   
	}


	@Override
	protected List<CourseDateDTO> parseOnlineData() {
		return null;
	}


	
	@Override
	protected List<CourseDateDTO> getDataFromDB() {
		return null;
	}



	@Override
	protected void updateDB(List<CourseDateDTO> data) {
		
	}

}
