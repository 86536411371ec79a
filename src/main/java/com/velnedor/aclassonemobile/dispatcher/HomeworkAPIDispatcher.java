/*
 * Loads homework lists. execute answers synchronously from the local database using stored
 * filters. loadHomeworkList starts a network fetch whose completion reaches homeworkHandler, which
 * parses the list, stores it under the year and semester saved by that call, marks the notify IDs
 * synced and tells the subject. Because the filters live in fields, a reply is stored under the
 * year and semester of the most recent call.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.HomeworkEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Homework;

import java.util.List;

public class HomeworkAPIDispatcher extends AbstractAPIDispatcher<List<Homework>> {

	private HomeworkEventSubject<List<Homework>> subject = null;
	private List<Integer> notifieIDList;
	private String myStatus;
	private String myHasComplete;
	private int courseNo;
	private int querySemesterOrder;
	private int queryAcademicYear;
	
	// what: service ID of the finished request, arg1: its status code (82901 = success)
	private Handler homeworkHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			int status = msg.arg1;
			// Only 85901 is handled; a success is parsed, stored, then reported as null, and any
			// other status becomes an exception with the server status message.
			if(msg.what == 85901) {
				if(status == 82901) {
					List<Homework> onlineHomeworkList = parseOnlineData();
					LogHelper.debugLog(this.getClass().getSimpleName(), "Get homeworkList Finish! IES homeworkList : " + onlineHomeworkList.size());
					updateDB(onlineHomeworkList);
					subject.onHomeworkDispatchSuccessful(null);
				} else 
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));
			}
			return false;
		}
	});
	
	/**
	 * The subject is called on every path without a null check, so it must be non-null.
	 */
	public HomeworkAPIDispatcher(HomeworkEventSubject<List<Homework>> subject) {
		initialize(
				NetworkProvider.getInstance().createIESHTTPClient(true),
				null,
				NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
				this.homeworkHandler);
		this.subject = subject;
	}	
	
	/**
	 * Records the filters first, because getDataFromDB reads them from fields, not from
	 * parameters.
	 */
	public void execute(int courseNo, String myHasComplete, 
									String myStatus, 
									int queryAcademicYear, 
									int querySemesterOrder) {
		this.courseNo = courseNo;
		this.myHasComplete = myHasComplete;
		this.queryAcademicYear = queryAcademicYear;
		this.querySemesterOrder =  querySemesterOrder;
		this.myStatus = myStatus;
		subject.onHomeworkDispatchSuccessful(getDataFromDB());		
	}	
	
	/**
	 * courseNos goes only to the request; year, semester and notify IDs are stored because
	 * updateDB needs them when the reply arrives.
	 */
	public void loadHomeworkList(int academicYear, int semesterOdrer, List<Integer> courseNos, List<Integer> notifieIDList) {
		this.queryAcademicYear = academicYear;
		this.querySemesterOrder = semesterOdrer;
		this.notifieIDList = notifieIDList;
		if (NetworkProvider.getInstance().isNetworkConnected())
			getDataSynchronizer().loadHomeworkList(academicYear, semesterOdrer, courseNos);
		else 
			subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getResourceMessage(R.string.unavailable_network_service)));
	}

	@Override
	protected List<Homework> parseOnlineData() {
		return getDataSynchronizer().parseHomeworkList();
	}

	@Override
	protected void updateDB(List<Homework> onlineHomeworkList) {
		getDataSynchronizer().updateHomeworkData(onlineHomeworkList, this.queryAcademicYear, this.querySemesterOrder, false);
		getDataSynchronizer().setNotifyDataSync(this.notifieIDList);
	}

	@Override
	protected List<Homework> getDataFromDB() {
		return getDataSynchronizer().getHomeworkList(this.queryAcademicYear, 
					   this.querySemesterOrder, 
					   this.courseNo, 
					   this.myHasComplete, 
					   this.myStatus);
	}
	
	/**
	 * Deletes each listed course's homework locally, marks courseNoList as synced and reports
	 * null, with no network use.
	 */
	public void delHomeworkList(List<Integer> delCourseNoList, List<Integer> courseNoList) {
		for(int courseNo: delCourseNoList) 
			getDataSynchronizer().deleteHomework(courseNo);
		getDataSynchronizer().setNotifyDataSync(courseNoList);
		subject.onHomeworkDispatchSuccessful(null);
	}	
}
