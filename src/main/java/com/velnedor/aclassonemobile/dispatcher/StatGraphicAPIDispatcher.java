/*
 * Fetches one exam's score detail for a course. execute stores the exam and course numbers, then
 * either asks the server for that single score or reads the stored detail at once. When the reply
 * reaches statGraphicHandler with status 82901, the parsed scores are merged into the local
 * summary. The listener then receives the detail read back from the database, not the parsed list.
 * Other statuses become errors.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.iesClient.metadata.Score;

import java.util.List;

public class StatGraphicAPIDispatcher extends AbstractAPIDispatcher<Score>{
	private EventRegisteredSubject<Score> subject;
	/**
	 * Both fields stay -1 until execute sets them, and getDataFromDB queries with whatever they
	 * hold.
	 */
	private int courseNo = -1;
	private int exNo = -1;
	
	public StatGraphicAPIDispatcher(EventRegisteredSubject<Score> subject) {
		super();
		initialize(NetworkProvider.getInstance().getSynchronizerClient(), null, NetworkProvider.getInstance().getUserAuthInfoSynchronizer(), statGraphicHandler);
		this.subject=subject;
	}
	
	//Handler for doing the message from IESClient
	private Handler statGraphicHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int statusId = msg.arg1;
			
			if (msg.what == 85515) {
				if (statusId == 82901) {
					List<Score> scoreList = getDataSynchronizer().parseSingleScore();
					if(scoreList != null)
						LogHelper.debugLog(getClass().getSimpleName(), "Get scoreList Finish! IES scoreList : "+ scoreList.size());
					getDataSynchronizer().updateScoreSummaryData(scoreList);
					// Reads with the courseNo and exNo from the most recent execute call. If
					// execute ran again before this reply arrived, those values belong to the
					// newer request.
					subject.onDispatchSuccessful(getDataFromDB());
				} else {
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(statusId, "messageID = " + statusId)));
				}
			}
			
			return false;
		}
	});

	public synchronized void execute(int exNo, int courseNo) {
		this.courseNo = courseNo;
		this.exNo = exNo;
		if(NetworkProvider.getInstance().isNetworkConnected()) 
			getDataSynchronizer().loadSingleScore(exNo);
		else
			subject.onDispatchSuccessful(getDataFromDB());
	}

	@Override
	protected Score getDataFromDB() {
		return DatabaseProvider.getInstance().getScoreDAO().getScoreRecordDetail(courseNo, exNo);
	}

	/**
	 * The reply handler calls parseSingleScore on the synchronizer itself instead of this method.
	 */
	@Override
	protected Score parseOnlineData() {
		return null;
	}

	/**
	 * Storage happens in the handler through updateScoreSummaryData, so nothing is written here.
	 */
	@Override
	protected void updateDB(Score onlineData) {
		
	}
}
