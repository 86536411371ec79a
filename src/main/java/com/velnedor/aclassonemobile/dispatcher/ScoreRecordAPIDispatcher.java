/*
 * Serves score records for one course. execute stores the course number, exam type and sort order,
 * then gives the listener the locally stored summary list at once. loadScoreList asks the server
 * for chosen scores. The reply reaches scoreRecordHandler, which parses it, merges it into local
 * storage through updateDB and signals success with null. The keyword and course lookups and
 * delScore call the data synchronizer and report straight back.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Score;

import java.util.List;

public class ScoreRecordAPIDispatcher extends AbstractAPIDispatcher<List<Score>>{

	private EventRegisteredSubject<List<Score>> subject;
	private String exType;
	private String sortType;
	private int courseNo;
	/**
	 * Kept from the last loadScoreList call so that updateDB, which the handler runs later, can
	 * mark these notifications as synced.
	 */
	private List<Integer> notifieIDList;
	
	public ScoreRecordAPIDispatcher(EventRegisteredSubject<List<Score>> subject) {
		super();
		// scoreRecordHandler is already assigned at this point, because field initializers run
		// right after super() returns and before this line.
		initialize(NetworkProvider.getInstance().createIESHTTPClient(true), null, NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), scoreRecordHandler);
		this.subject=subject;
	}
	
	//Handler for doing the message from IESClient
	private Handler scoreRecordHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int statusId = msg.arg1;
			// Only messages with what 85514 are handled. Returning false also lets the Handler's
			// own handleMessage run.
			if (msg.what == 85514) {
				if (statusId == 82901) {
					List<Score> scoreList = parseOnlineData();
					if(scoreList != null)
						LogHelper.debugLog(getClass().getSimpleName(), "Get scoreList Finish! IES scoreList : "+ scoreList.size());
					// updateDB runs even when parsing returned null; only the log line checks for
					// null.
					updateDB(scoreList);
					// Success carries null rather than the list, so the listener calls execute
					// again to read the merged rows back.
					subject.onDispatchSuccessful(null);
				} else {
					subject.onDispatchError(new Exception(
							NotificationProvider.getInstance().getServerStatusMessage(statusId, "messageID = " + statusId)));
				}
			}
			return false;
		}
	});
	
	public void execute(int courseNo, String exType, String sortType) {
		this.courseNo = courseNo;
		this.exType = exType;
		this.sortType = sortType;
		// No network request is made here. The three stored fields stay set for any later
		// getDataFromDB call.
		subject.onDispatchSuccessful(getDataFromDB());

	}
	
	public void loadScoreList(List<Integer> scoreIDList, List<Integer> notifieIDList) {
		// Stored before the request goes out, so the reply handler marks the IDs that belong to
		// this load.
		this.notifieIDList = notifieIDList;
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			getDataSynchronizer().loadScoreList(scoreIDList);
		} else {
			subject.onDispatchError(new Exception(
					NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
		}
	}
	
    public void getNoteListWithExNameKeyword(int academicYear, int sorder, String keyword) {
    	subject.onDispatchSuccessful(getDataSynchronizer().getScoreListWithExNameKeyword(academicYear, sorder, keyword));
    }
    
    public void getScoreList(int courseNo) {
    	subject.onDispatchSuccessful(getDataSynchronizer().getScoreList(courseNo));
    }
    
    public void getScoreList(int courseNo, int jobNo) {
    	List<Score> scoreList = getDataSynchronizer().getScoreList(courseNo, jobNo);
    	subject.onDispatchSuccessful(scoreList);
    }
    
	@Override
	protected List<Score> parseOnlineData() {
		return getDataSynchronizer().parseScoreList();
	}

	@Override
	protected void updateDB(List<Score> onlineData) {
		getDataSynchronizer().updateScoreSummaryData(onlineData, false);
		getDataSynchronizer().setNotifyDataSync(notifieIDList);
	}

	@Override
	protected List<Score> getDataFromDB() {
		return DatabaseProvider.getInstance().getScoreDAO().getScoreRecordSummaryList(courseNo, exType, sortType);
	}

	public void delScore(List<Integer> delScoreNoList, List<Integer> notifyIDList) {
		// An empty list deletes nothing, but notifyIDList is still marked synced and success is
		// still reported.
		for (Integer scoreNo : delScoreNoList) {
			getDataSynchronizer().deleteScoreSummary(scoreNo);
		}
		getDataSynchronizer().setNotifyDataSync(notifyIDList);
		subject.onDispatchSuccessful(null);
	}
}
