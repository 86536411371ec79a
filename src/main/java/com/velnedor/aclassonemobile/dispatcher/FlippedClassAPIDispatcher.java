/*
 * Connects the flipped-class screens to the synchronizer layer. Public methods either answer at
 * once from the local database or start a network request. Each request's completion comes back as
 * a Message to filppedClassHandler, which parses the reply, stores it where needed and reports to
 * the subject. Request parameters such as courseNo, outlineId, subjectId, content, updateType and
 * forumOutlineId are kept in fields between the call and its reply. A second request of the same
 * kind started before the first reply therefore overwrites what that reply is matched with.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.ForumUpdateResult;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FlippedClassAPIDispatcher extends AbstractAPIDispatcher<FlippedClassDTO> {

	/**
	 * The tag tells the listener which operation a successful DTO belongs to; the outline-sync
	 * success branch sends null instead of a tagged DTO.
	 */
	public enum TAG {
		OUTLINE_LIST,
		GET_OUTLINE_DETAIL_FINISH,
		READED_RESOURCE,
		UPLOAD_FLIPCLASS_TARGET_FILE,
		PUT_FLIPCLASS_TARGET_REPLY,
		UPD_FLIPCLASS_FORUM_REPLY,
		UPD_FLIPCLASS_FORUM_SUBJECT		
	}
	
	private FlippedClassEventSubject<FlippedClassDTO> subject = null;
	
	/**
	 * Request context starts at -1 or empty until a method sets it, and the handler reads it from
	 * here when the reply arrives rather than from the Message.
	 */
	private int courseNo = -1;
	private int outlineId = -1;
	private int updateType = -1;
	private int subjectId = -1;
	private int forumOutlineId = -1;
	private String content = "";
	/**
	 * Kept from loadOutlineList(HashMap, List) and passed to setNotifyDataSync once the outline
	 * sync has been stored.
	 */
	private List<Integer> notifyIDList;
	/**
	 * Outline ID to course number map from the same call, which parseOnlineData needs to parse the
	 * synced outlines; it stays null until that call.
	 */
	private HashMap<Integer, Integer> outlineIDCourseNoHashMap;

	// what: service ID of the finished request, arg1: its status code (82901 = success)
	private Handler filppedClassHandler = new Handler(new Handler.Callback(){
		// Handler(Callback) binds to the Looper of the thread that built the dispatcher. Each
		// branch matches msg.what, treats only 82901 as success, and turns any other arg1 into an
		// exception with the server status message and a messageID fallback.
		@Override
		public boolean handleMessage(Message msg) {
			int status = msg.arg1;
			if(msg.what == 85601) {
				if(status == 82901) {
					// The order is parse, store, then notify, because updateDB needs the parsed
					// DTO and the subject is told only after the database holds the synced
					// outlines; the listener receives null, not the data.
					FlippedClassDTO dto = parseOnlineData();
					LogHelper.debugLog(FlippedClassAPIDispatcher.class.getSimpleName(), "loadOutlineList complete: " + dto.getSyncedOutlineList().size());
					updateDB(dto);
					subject.onFlippedClassDispatchSuccessful(null);	
				} else {
					LogHelper.debugLog(FlippedClassAPIDispatcher.class.getSimpleName(), "loadOutlineList error: " + status);
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));					
				}
			} else if(msg.what == 85602) {
				if(status == 82901) {
					// courseNo and outlineId come from the last loadOutlineDetail call; the
					// outline is read back from the database so the DTO carries the stored detail.
					getFlipDataSynchronizer().parseOutlineDetail(courseNo, outlineId);
					getFlipDataSynchronizer().updateOutlineDetailData();
					FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
					flippedClassDTO.setFlippedClassEventTag(TAG.GET_OUTLINE_DETAIL_FINISH);
					flippedClassDTO.setOutline(DatabaseProvider.getInstance().getOutlineDAO().getOutlineDetail(outlineId));
					subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
				} else {
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));					
				}	
			} else if(msg.what == 85603) {
				if(status == 82901) {
					// The 85603, 85604 and 85605 branches run the same parse-and-store steps on
					// the feedback result and differ only in the tag they set.
					OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = getFlipDataSynchronizer().parseOutlineFeedbackUpdateResult();
					getFlipDataSynchronizer().updateOutlineFeedbackResultData();
					FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
					flippedClassDTO.setFlippedClassEventTag(TAG.READED_RESOURCE);
					flippedClassDTO.setOutlineFeedbackUpdateResult(outlineFeedbackUpdateResult);
					subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
				} else {
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));	
				}
			} else if(msg.what == 85604) {
				if(status == 82901) {
					OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = getFlipDataSynchronizer().parseOutlineFeedbackUpdateResult();
					getFlipDataSynchronizer().updateOutlineFeedbackResultData();
					FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
					flippedClassDTO.setFlippedClassEventTag(TAG.UPLOAD_FLIPCLASS_TARGET_FILE);
					flippedClassDTO.setOutlineFeedbackUpdateResult(outlineFeedbackUpdateResult);
					subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
				} else {
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));	
				}
			} else if(msg.what == 85605) {
				if(status == 82901) {
					OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = getFlipDataSynchronizer().parseOutlineFeedbackUpdateResult();
					getFlipDataSynchronizer().updateOutlineFeedbackResultData();
					FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
					flippedClassDTO.setFlippedClassEventTag(TAG.PUT_FLIPCLASS_TARGET_REPLY);
					flippedClassDTO.setOutlineFeedbackUpdateResult(outlineFeedbackUpdateResult);
					subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
				} else {
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));	
				}						
			} else if(msg.what == 85612) {
				if(status == 82901) {
					// Parses with outlineId, which only loadOutlineDetail sets, and echoes
					// subjectId, content and updateType from the last forum call, e.g. 67301 after
					// updateOutlineForumReply.
					ForumUpdateResult forumUpdateResult = getFlipDataSynchronizer().parseForumUpdateResult(outlineId);
					getFlipDataSynchronizer().updateForumResultData(updateType, subjectId, content);
					FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
					flippedClassDTO.setFlippedClassEventTag(TAG.UPD_FLIPCLASS_FORUM_REPLY);
					flippedClassDTO.setForumUpdateResult(forumUpdateResult);
					flippedClassDTO.setSubjectId(subjectId);
					flippedClassDTO.setContent(content);
					flippedClassDTO.setUpdateType(updateType);
					subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
				} else {
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));	
				}
			} else if(msg.what == 85611) {
				if(status == 82901) {
					// Parsing uses the outline of the last subject call, and the stored update is keyed by
					// subjectId. Both ids, content and updateType are echoed back so the caller
					// can match the reply to its action.
					ForumUpdateResult forumUpdateResult = getFlipDataSynchronizer().parseForumUpdateResult(forumOutlineId);
					getFlipDataSynchronizer().updateForumResultData(updateType, subjectId, content);
					FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
					flippedClassDTO.setFlippedClassEventTag(TAG.UPD_FLIPCLASS_FORUM_SUBJECT);
					flippedClassDTO.setForumUpdateResult(forumUpdateResult);	
					flippedClassDTO.setSubjectId(subjectId);
					flippedClassDTO.setContent(content);
					flippedClassDTO.setUpdateType(updateType);
					subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
				} else {
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));	
				}
			}
			// Returning false lets Handler.handleMessage run after this callback as well.
			return false;
		}
	});
	
	public FlippedClassAPIDispatcher(FlippedClassEventSubject<FlippedClassDTO> subject) {
		// The subject is called on every path without a null check, so it must be non-null.
		initialize(
				NetworkProvider.getInstance().createIESHTTPClient(true),
				NetworkProvider.getInstance().getSynchronizerClient(),
				NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
				this.filppedClassHandler);
		this.subject = subject;
	}
	
	/**
	 * Answers synchronously from the local database with no network check; the stored courseNo is
	 * also what the 85602 branch later reads.
	 */
	public synchronized void loadOutlineList(int courseNo) {
		this.courseNo = courseNo;
		FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
		flippedClassDTO.setFlippedClassEventTag(TAG.OUTLINE_LIST);
		flippedClassDTO.setOutlineList(DatabaseProvider.getInstance().getOutlineDAO().getOutlineList(courseNo));
		this.subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
	}
	
	/**
	 * Same synchronous database answer, but across all courses of one academic year and semester
	 * order.
	 */
	public synchronized void loadOutlineListForAllCourse(int academicYear, int semesterOrder) {
		FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
		flippedClassDTO.setFlippedClassEventTag(TAG.OUTLINE_LIST);
		flippedClassDTO.setOutlineList(DatabaseProvider.getInstance().getOutlineDAO().getOutlineListForAllCource(academicYear, semesterOrder));
		this.subject.onFlippedClassDispatchSuccessful(flippedClassDTO);
	}	
	
	/**
	 * Syncs the outlines whose IDs are the map's keys; both arguments are kept because the 85601
	 * branch parses and stores against them when the reply arrives.
	 */
	public synchronized void loadOutlineList(HashMap<Integer, Integer> outlineIDCourseNoHashMap, List<Integer> notifyIDList) {
		this.notifyIDList = notifyIDList;
		this.outlineIDCourseNoHashMap = outlineIDCourseNoHashMap;
		List<Integer> outlineIDList = new ArrayList<Integer>();
		Set<Integer> courseNoSet = outlineIDCourseNoHashMap.keySet();
		for(int outlineID: courseNoSet)
			outlineIDList.add(outlineID);
		// Offline, the error is reported at once and no request is made, so no reply Message
		// follows.
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			LogHelper.debugLog(FlippedClassAPIDispatcher.class.getSimpleName(), "loadOutlineList: " + outlineIDList.size());
			getFlipDataSynchronizer().loadOutlineList(outlineIDList);
		} else {
			subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getResourceMessage(R.string.unavailable_network_service)
							));
		}
	}
	
	/**
	 * Online, the reply reaches the 85602 branch; offline, the subject gets getDataFromDB(), which
	 * in this class returns null.
	 */
	public synchronized void loadOutlineDetail(int courseNo, int outlineId) {
		this.courseNo = courseNo;
		this.outlineId = outlineId;
		if(NetworkProvider.getInstance().isNetworkConnected())
			getFlipDataSynchronizer().loadOutlineDetail(outlineId);
		else
			subject.onFlippedClassDispatchSuccessful(getDataFromDB());
	}
	
	/**
	 * Stores no context fields, since the feedback branches parse without any.
	 */
	public synchronized void updateOutlineResourceReadFlag(int outlineId, int resourceId) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			getFlipDataSynchronizer().updateOutlineResourceReadFlag(outlineId, resourceId);
		} else {
			// 52201: no network connection
			subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}
	}
	
	/**
	 * Storage state and the permission preference are checked before the network, so a storage
	 * failure reports external_storage_unavailable even when offline.
	 */
	public void uploadOutlineTargetFile(int targetID, String filePath, String filePrefix) {
		if(	Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) &&
			PreferenceProvider.getInstance().isStoragePermission()) {
			if(NetworkProvider.getInstance().isNetworkConnected())
				getFlipDataSynchronizer().uploadOutlineTargetFile(targetID, filePath, filePrefix);
			else
				this.subject.onDispatchError(
						new Exception (
								NotificationProvider.getInstance()
										.getServerStatusMessage(52201, "")));	
		} else {
			subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getResourceMessage(R.string.external_storage_unavailable)
							));	
		}
	}
	
	/**
	 * Stores nothing locally; the result branch reads all it needs from the synchronizer.
	 */
	public void updateOutlineTargetReply(int targetID, String reply) {
		if(NetworkProvider.getInstance().isNetworkConnected())
			getFlipDataSynchronizer().updateOutlineTargetReply(targetID, reply);
		else
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
	}

	/**
	 * Sets updateType, subjectId and content for the 85612 branch but leaves forumOutlineId
	 * unchanged; inReplyTo goes only to the request.
	 */
	public void updateOutlineForumReply(int subjectId, int inReplyTo, String content) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			// 67301: new forum reply
			this.updateType = 67301;
			this.subjectId = subjectId;
			this.content = content;
			getFlipDataSynchronizer().updateOutlineForumReply(67301, subjectId, inReplyTo, content);
		} else {
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}
		
	}	
	
	/**
	 * The create, edit, like, delete and report subject methods share one shape: store subjectId,
	 * content, updateType and forumOutlineId, then send updateOutlineForumSubject. They differ
	 * only in updateType.
	 */
	public void updateOutlineForumSubject(int outlineId, int subjectId, String content) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			this.subjectId = subjectId;
			this.content = content;
			// 65301: new forum subject
			this.updateType = 65301;
			this.forumOutlineId = outlineId;
			getFlipDataSynchronizer().updateOutlineForumSubject(updateType, outlineId, subjectId, content);
		} else {
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}
	}
	
	public void updateOutlineForumEditSubject(int outlineId, int subjectId, String content) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			this.subjectId = subjectId;
			this.content = content;
			// 65302: edit forum subject
			this.updateType = 65302;
			this.forumOutlineId = outlineId;
			getFlipDataSynchronizer().updateOutlineForumSubject(updateType, outlineId, subjectId, content);
		} else {
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}		
	}
	
	/**
	 * isLike true sends 65501 and false sends 65502, through the same subject request as create
	 * and edit.
	 */
	public void updateOutlineForumLikeSubject(int outlineId, int subjectId, String content, boolean isLike) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			this.subjectId = subjectId;
			this.content = content;
			// 65501: like, 65502: unlike
			this.updateType = isLike ? 65501 : 65502;
			this.forumOutlineId = outlineId;
			getFlipDataSynchronizer().updateOutlineForumSubject(updateType, outlineId, subjectId, content);
		} else {
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}		
	}
	
	public void updateOutlineForumDelSubject(int outlineId, int subjectId, String content) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			this.subjectId = subjectId;
			this.content = content;
			// 65303: delete forum subject
			this.updateType = 65303;
			this.forumOutlineId = outlineId;
			getFlipDataSynchronizer().updateOutlineForumSubject(updateType, outlineId, subjectId, content);
		} else {
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}		
	}
	
	public void updateOutlineForumReportSubject(int outlineId, int subjectId, String content) {
		if(NetworkProvider.getInstance().isNetworkConnected()) {
			this.subjectId = subjectId;
			this.content = content;
			// 65701: report forum subject
			this.updateType = 65701;
			this.forumOutlineId = outlineId;
			getFlipDataSynchronizer().updateOutlineForumSubject(updateType, outlineId, subjectId, content);
		} else {
			this.subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getServerStatusMessage(52201, "")));	
		}		
	}		
	
	@Override
	protected FlippedClassDTO getDataFromDB() {
		return null;
	}

	@Override
	protected FlippedClassDTO parseOnlineData() {
		FlippedClassDTO flippedClassDTO = new FlippedClassDTO();
		flippedClassDTO.setSyncedOutlineList(getFlipDataSynchronizer().parseOutlineList(this.outlineIDCourseNoHashMap));
		return flippedClassDTO;
	}

	@Override
	protected void updateDB(FlippedClassDTO flippedClassDTO) {
		// Writes the synced summaries, then marks that call's notify IDs as synced, so both fields
		// must come from the same call.
		getFlipDataSynchronizer().updateOutlineSummaryData(flippedClassDTO.getSyncedOutlineList(), false);
		getDataSynchronizer().setNotifyDataSync(this.notifyIDList);
	}

	/**
	 * Purely local: deletes each listed course's outlines, marks courseNoList as synced and
	 * reports null, with no network check.
	 */
	public void delCourse(List<Integer> delCourseNoList, List<Integer> courseNoList) {
		for(int courseNo: delCourseNoList) 
			getFlipDataSynchronizer().deleteOutlineWithCourseNo(courseNo);
		getDataSynchronizer().setNotifyDataSync(courseNoList);
		subject.onFlippedClassDispatchSuccessful(null);
	}
	
	/**
	 * Same local flow keyed by outline ID; an empty delete list still marks notifyOutlineIDList
	 * and notifies.
	 */
	public void delOutline(List<Integer> delOutlineIDList, List<Integer> notifyOutlineIDList) {
		for(int outlineID: delOutlineIDList)
			getFlipDataSynchronizer().deleteOutlineWithOutlineId(outlineID);
		getDataSynchronizer().setNotifyDataSync(notifyOutlineIDList);
		subject.onFlippedClassDispatchSuccessful(null);
	}
}
