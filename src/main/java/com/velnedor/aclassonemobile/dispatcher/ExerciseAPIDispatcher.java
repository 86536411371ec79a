/*
 * Serves exercise lists to an ExerciseEventSubject, reading from the local exercise DAO or
 * fetching online through the data synchronizer. execute stores the query filters in fields that
 * getDataFromDB reads. loadExerciseList and uploadExerciseList store the notify ids and start a
 * fetch. Its result arrives in exerciseHandler, which parses it, writes it with updateDB and hands
 * the parsed list to the subject. uploadExerciseList first removes local rows for the requested
 * exercises, so the refetch replaces them.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.ExerciseEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Exercise;

import java.util.List;

public class ExerciseAPIDispatcher extends
		AbstractAPIDispatcher<List<Exercise>> {
	/**
	 * DAO results, fetched lists and all errors go to this subject.
	 */
	private ExerciseEventSubject<List<Exercise>> subject;
	private int courseNo;
	private String exType;
	private String myStatus;
	/**
	 * Held between the fetch request and the handler callback; a second request made before the
	 * first completes replaces it.
	 */
	private List<Integer> notifyIdList;

	public ExerciseAPIDispatcher(ExerciseEventSubject<List<Exercise>> subject) {
		
		initialize(
				NetworkProvider.getInstance().createIESHTTPClient(true),
				null,
				NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
				exerciseHandler);
		this.subject = subject;

	}
	/**
	 * 從資料庫讀取練習列表
	 */
	public void execute(int courseNo, String exType, String myStatus){
		this.courseNo = courseNo;
		this.exType = exType;
		this.myStatus = myStatus;
		// getDataFromDB depends on the three fields assigned just above.
		List<Exercise> exList = getDataFromDB();
		subject.onExerciseDispatchSuccessful(exList);
		
	}
	/**
	 * exNoList is passed through unchanged; an empty list is sent as it is.
	 */
	public void loadExerciseList(int courseNo, int unitNo, List<Integer> exNoList, List<Integer> notifyIdList) {
		this.notifyIdList = notifyIdList;
		if (NetworkProvider.getInstance().isNetworkConnected()) {
			LogHelper.debugLog("ExerciseAPIDispatcher", "loadExerciseList: " + courseNo + " " +  unitNo + " " + exNoList);
			getDataSynchronizer().loadExerciseList(courseNo, unitNo, exNoList);
		} else {
			subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
		}
	}
	
	public void uploadExerciseList(int courseNo, int unitNo, List<Integer> exNoList, List<Integer> notifyIdList) {
		this.notifyIdList = notifyIdList;
		// Local exercise and answer rows are removed before the refetch. When offline nothing is
		// deleted and an error is reported.
		if (NetworkProvider.getInstance().isNetworkConnected()) {
			// For each exercise number, both the exercise row and its answer rows are deleted
			// before loadExerciseList is called.
			for(int exNo : exNoList){
				getDataSynchronizer().deleteExercise(exNo);
				getDataSynchronizer().deleteExerciseAnswer(exNo);
			}
			getDataSynchronizer().loadExerciseList(courseNo, unitNo, exNoList);
		} else {
			subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
		}
	}
	@Override
	protected List<Exercise> parseOnlineData() {
		List<Exercise> exerciseList = getDataSynchronizer().parseExerciseList();

		return exerciseList;
	}

	@Override
	protected void updateDB(List<Exercise> data) {
		getDataSynchronizer().updateExerciseData(data, false);
		getDataSynchronizer().setNotifyDataSync(notifyIdList);
	}
	@Override
	public List<Exercise> getDataFromDB() {
		List<Exercise> exerciseList = DatabaseProvider.getInstance().getExerciseDAO().getExerciseList(courseNo, exType, myStatus);
		return exerciseList;
	}
	/**
	 * Only exercise rows are deleted here, not answers, and success is signalled with null rather
	 * than a list.
	 */
	public void delExam(List<Integer> delID,List<Integer> notifyIdList){
		for(int dex:delID)
		getDataSynchronizer().deleteExercise(dex);
		getDataSynchronizer().setNotifyDataSync(notifyIdList);
		subject.onExerciseDispatchSuccessful(null);
	}
	
	/**
	 * Built during field initialization, before the constructor body passes it to initialize; it
	 * runs on the Looper of the constructing thread.
	 */
	private Handler exerciseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			int messageID = msg.arg1;
			
			// 85509: exercise list ready, 82901: server response successful
			if (msg.what == 85509) {
				if (messageID == 82901) {
					
					List<Exercise> exerciseList = parseOnlineData();
					
					LogHelper.debugLog("ExerciseAPIDispatcher", "loadExerciseList complete: " + exerciseList.size());
					
					// The parsed list is both stored and handed to the subject, so the subject
					// sees the fetched data rather than a fresh DAO query.
					updateDB(exerciseList);							
					
					subject.onExerciseDispatchSuccessful(exerciseList);
				}
				else  
				{	
					LogHelper.debugLog("ExerciseAPIDispatcher", "loadExerciseList error: " + messageID);
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
				}
			}	
			return false;
		}
	});

}
