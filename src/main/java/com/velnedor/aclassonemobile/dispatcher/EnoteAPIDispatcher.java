/*
 * Loads e-note lists for a subscriber, either straight from the local store or by asking the
 * synchronizer to fetch notes online, and it also starts score-file downloads. Online fetches are
 * asynchronous. The map-taking loadNoteList stores the map and the notify ids in fields.
 * eNoteListHandler later parses the result, writes it with updateDB using those fields, and then
 * signals the subject. selectedCourseNo, set by the single-argument loadNoteList, decides which
 * course getDataFromDB reads, including when a score file finishes.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.EnoteDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnoteAPIDispatcher extends AbstractAPIDispatcher<EnoteDTO> {

	private EventRegisteredSubject<EnoteDTO> subject;
	/**
	 * Set by the map-taking loadNoteList and read later by updateDB when the handler runs, so it
	 * must hold the map for the request in flight.
	 */
	private HashMap<Integer, Integer> exNoCourseNoHashMap;
	private List<Integer> notifyIdList;
	/**
	 * Stays -1 until loadNoteList(int) sets it; getDataFromDB queries with whatever value it
	 * holds.
	 */
	private int selectedCourseNo = -1;

	public EnoteAPIDispatcher(EventRegisteredSubject<EnoteDTO> subject) {

		initialize(
				NetworkProvider.getInstance().createIESHTTPClient(true),
				NetworkProvider.getInstance().getSynchronizerClient(),
				NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
				eNoteListHandler);
		this.subject = subject;
	}

	public synchronized void loadNoteList(int courseNo) {
		this.selectedCourseNo = courseNo;
		subject.onDispatchSuccessful(getDataFromDB());
	}
	/**
	 * Unlike loadNoteList(int), this filters by receive-state type and leaves selectedCourseNo
	 * unchanged.
	 */
	public void getNoteList(int courseNo, int noteLeceiveStateType){
		EnoteDTO model = new EnoteDTO();
		model.setNoteList(getDataSynchronizer().getNoteList(courseNo, noteLeceiveStateType));
		subject.onDispatchSuccessful(model);
	}
	public synchronized void loadNoteList(HashMap<Integer, Integer> exNoCourseNoHashMap,
			List<Integer> notifyIdList) {
		this.exNoCourseNoHashMap = exNoCourseNoHashMap;
		this.notifyIdList = notifyIdList;
		List<Integer> exNoList = new ArrayList<>();
		// Only the keys are sent to the synchronizer; the whole map is kept for updateDB. A null
		// map throws here, and an empty map sends an empty list.
		for (Integer exNo : exNoCourseNoHashMap.keySet()) {
			exNoList.add(exNo);
		}
		if (NetworkProvider.getInstance().isNetworkConnected()) {
			LogHelper.debugLog("EnoteAPIDispatcher", "loadNoteList: " + exNoList.size());
			// The result arrives later through eNoteListHandler, not from this call.
			getDataSynchronizer().loadNoteList(exNoList);
		} else {
			subject.onDispatchError(new Exception(NotificationProvider
					.getInstance().getResourceMessage(
							R.string.unavailable_network_service)));
		}
	}

	public synchronized void loadScoreFile(int messageID, String destinationPath, int uploadExNo, String courseName) {
		LogHelper.debugLog("EnoteAPIDispatcher", "loadScoreFile: " + messageID + "(" + uploadExNo + ")" + courseName);
		// The member ID comes from the stored preference; completion or failure is reported later
		// through the handler.
		getIesFileLoader().downloadScoreFile(getPreference().getMemberID(), messageID, destinationPath, uploadExNo, courseName);
	}
	
	public void getNoteListWithExNameKeyword(int courseNo, int noteLeceiveStateType, String exNameKeyword) {
		EnoteDTO model = new EnoteDTO();
		model.setNoteList(getDataSynchronizer().getNoteListWithExNameKeyword(courseNo, noteLeceiveStateType, exNameKeyword));
		subject.onDispatchSuccessful(model);
	}

	@Override
	protected EnoteDTO parseOnlineData() {
		EnoteDTO model = new EnoteDTO();
		model.setSyncedNoteList(getDataSynchronizer().parseNoteList());
		return model;
	}

	@Override
	protected void updateDB(EnoteDTO model) {
		getDataSynchronizer().updateNoteData(exNoCourseNoHashMap,
				model.getSyncedNoteList(), false);
		getDataSynchronizer().setNotifyDataSync(notifyIdList);
	}

	@Override
	protected EnoteDTO getDataFromDB() {
		EnoteDTO model = new EnoteDTO();
		model.setNoteList(getDataSynchronizer().getNoteList(
				selectedCourseNo));

		return model;
	}

	
	/**
	 * As an instance field initializer this runs before the constructor body, so the handler
	 * passed to initialize already exists. Handler(Callback) binds it to the Looper of the
	 * constructing thread, and returning false lets Handler's own handleMessage run as well.
	 */
	private Handler eNoteListHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int messageID = msg.arg1;

			// 85508: note list ready, 85518: score file ready, 83604: download cancelled
			if (msg.what == 85508) {

				if (messageID == 82901) {
					EnoteDTO onlineData = parseOnlineData();
					LogHelper.debugLog("EnoteAPIDispatcher", "loadNoteList complete: " + onlineData.getSyncedNoteList().size());
					// Data is written before the subject hears of success, and success carries
					// null, so subscribers get no list from this callback.
					updateDB(onlineData);
					subject.onDispatchSuccessful(null);
				} else {
					LogHelper.debugLog("EnoteAPIDispatcher", "loadNoteList error");
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
				}

			} else if (msg.what == 85518) {

				// Either status counts as success, and the list is then reloaded for
				// selectedCourseNo.
				if (messageID == 82901 || messageID == 83601) {
					LogHelper.debugLog("EnoteAPIDispatcher", "loadScoreFile complete");
					subject.onDispatchSuccessful(getDataFromDB());
				} else {
					LogHelper.debugLog("EnoteAPIDispatcher", "loadScoreFile error");
					subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
				}
			} else if (msg.what == 83604) {
				subject.onDispatchError(new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID)));
			}
			return false;
		}
	});

	public synchronized void cancelDownload() {
		getIesFileLoader().cancelDownload();
	}

}
