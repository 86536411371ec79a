/*
 * Loads the semester list. execute asks the server only while the network is up and initialized is
 * false; otherwise the listener gets the stored list straight away. When the reply reaches
 * semesterHandler with status 82901, the list is saved in bulk and the current academic year and
 * semester order are recorded on first run. The listener is then answered from the database. Every
 * handled reply, whatever its status, ends in a list read from local storage.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Semester;

import java.util.List;

public class SemesterAPIDispatcher extends AbstractAPIDispatcher<List<Semester>>{
	private PreferenceProvider preferenceProvider = PreferenceProvider.getInstance();
	private SemesterEventSubject<List<Semester>> subject;
	/**
	 * While false, loadSemester may go to the server; when true it reads local data instead.
	 */
	private boolean initialized = false;
	
	public SemesterAPIDispatcher(SemesterEventSubject<List<Semester>> subject) {
		super();
		initialize(NetworkProvider.getInstance().getSynchronizerClient(), null, NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), semesterHandler);
		this.subject=subject;
	}
	
	//Handler for doing the message from IESClient
	private Handler semesterHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int statusId = msg.arg1;
			if (msg.what == 85505) {
				if (statusId == 82901) {
					List<Semester> semesterList = parseOnlineData();
					if(semesterList != null)
						LogHelper.debugLog(getClass().getSimpleName(), "Get semesterList Finish! IES semesterList : "+ semesterList.size());
					updateDB(semesterList);
					// First time to get current semesterOrder
					if(preferenceProvider.getCurrentAcademicYear() == 0) {
						preferenceProvider.setCurrentAcademicYear(getDataSynchronizer().getCurrentAcademicYear());
						preferenceProvider.setCurrentSemesterOrder(getDataSynchronizer().getCurrentSemesterOrder());
					}
					subject.onSemesterDispatchSuccessful(getDataFromDB());
					
				} else {
					// Any other status is not reported as an error; the listener still receives
					// the stored list.
					subject.onSemesterDispatchSuccessful(getDataFromDB());
				}
			}
			return false;
		}
	});
	
	/**
	 * This method and execute both lock on the dispatcher; the handler callback does not take that
	 * lock.
	 */
	private synchronized void loadSemester() {
		if(!initialized && NetworkProvider.getInstance().isNetworkConnected()) {
			getDataSynchronizer().loadSemesterList();
		} else {
			subject.onSemesterDispatchSuccessful(getDataFromDB());
		}
	}

	public synchronized void execute() {
		loadSemester();
	}
	
	@Override
	protected List<Semester> parseOnlineData() {
		return getDataSynchronizer().parseSemesterList();
	}
	
	@Override
	protected void updateDB(List<Semester> onlineData) {
		getDataSynchronizer().saveInitialBulkData(onlineData);
	}

	@Override
	protected List<Semester> getDataFromDB() {
		return DatabaseProvider.getInstance(false).getSemesterDAO().getAllData();
	}
}
