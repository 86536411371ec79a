/*
 * Talks to the flip-class course API and mirrors its answers into the local SQLite cache. Each
 * load or update method builds a query string, runs the request on a new thread through the
 * IESHTTPClient, stores the response in resultJSONObject, and posts a message to the handler
 * carrying the client's status code. The receiver then calls the matching parse method, which
 * reads that same field, builds the outline, resource, target, forum and exam objects, and sets
 * messageID. The update*Data and delete methods then write the parsed objects through DAOs, which
 * exist only after createCacheDAO succeeds. Parsing relies on shared scratch fields, so parse
 * calls must not overlap.
 */
package com.velnedor.iesClient.dataSynchronizer;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velnedor.commonutils.commoninterface.JSONInterface;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.dbCache.ExamSummaryDAO;
import com.velnedor.iesClient.dbCache.ExerciseAnswerDAO;
import com.velnedor.iesClient.dbCache.ForumSubjectDAO;
import com.velnedor.iesClient.dbCache.LearnResourceDAO;
import com.velnedor.iesClient.dbCache.LearnTargetDAO;
import com.velnedor.iesClient.dbCache.OutlineDAO;
import com.velnedor.iesClient.dbCache.SubjectReplyDAO;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.interfaceDef.IESFlipInterface;
import com.velnedor.iesClient.json.EmptyToNumberAdapterFactory;
import com.velnedor.iesClient.json.JsonBooleanTFDeserializer;
import com.velnedor.iesClient.json.JsonDateTimeDeserializer;
import com.velnedor.iesClient.json.NullStringToEmptyAdapterFactory;
import com.velnedor.iesClient.json.UploadAnswerJSONBuilder;
import com.velnedor.iesClient.metadata.CMSInfo;
import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.ExamSummary;
import com.velnedor.iesClient.metadata.ForumSubject;
import com.velnedor.iesClient.metadata.ForumUpdateResult;
import com.velnedor.iesClient.metadata.LearnResource;
import com.velnedor.iesClient.metadata.LearnTarget;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;
import com.velnedor.iesClient.metadata.OutlineStatus;
import com.velnedor.iesClient.metadata.OutlineSummarys;
import com.velnedor.iesClient.metadata.OutlineSummarysStatus;
import com.velnedor.iesClient.metadata.Qoption;
import com.velnedor.iesClient.metadata.Remedy;
import com.velnedor.iesClient.metadata.SubjectReply;
import com.velnedor.iesClient.metadata.TestItemInfo;
import com.velnedor.iesClient.metadata.UploadAnswer;
import com.velnedor.iesClient.metadata.outline.OutlineFeedbackStatus;
import com.velnedor.iesInterface.IESHTTPClient;
import com.velnedor.iesInterface.interfaceDef.IESAPIKeyInterface;
import com.velnedor.iesInterface.interfaceDef.IESInterface;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one response at a time. Every request overwrites resultJSONObject, so a parse call reads
 * whichever response arrived last. A second request started before the first is parsed replaces
 * the first response.
 */
public class IESFlipDataSynchronizer implements IESInterface, IESAPIKeyInterface, IESFlipInterface,  IESClientInterface, CommonNetworkInterface, JSONInterface {
	
	/**
	 * Runs each request synchronously on the worker thread and reports its status through
	 * getMessageID. Each worker reads that status right after the call and forwards it as the
	 * message's arg1.
	 */
	private IESHTTPClient iesHTTPClient = null;

	private String httpMethod = "GET";
	private String httpURL = "";
	
	/**
	 * Holds the last response from any request, written by worker threads and by
	 * setResultJSONObject. Every parse method starts from it, and each of them returns no data
	 * while it is null.
	 */
	private JSONObject resultJSONObject = null;
	/**
	 * These are scratch fields reused by the parse helpers. Each helper overwrites them while
	 * walking nested objects, so a value read after a nested call may belong to the inner object
	 * rather than the outer one.
	 */
	private JSONObject dataJSONObject = null;
	private JSONArray dataJSONArray = null;
	private JSONArray resourceListJSONArray = null;
	private JSONArray targetListJSONArray = null;
	private JSONArray subjectListJSONArray = null;
	private JSONArray replyListJSONArray = null;
	private JSONObject dateJSONObject = null;
	private JSONObject recordJSONObject = null;
	
	/**
	 * Used by the outline list loops.
	 */
	private int dataJSONArrayLength = 0;
	
	/**
	 * A flat list of every outline parsed from the last response, sub-outlines included.
	 * parseOutline appends nested outlines to it directly. The constructor is the only place that
	 * creates it, so after cleanResources nulls it, the parsers that clear or fill it cannot run.
	 */
	private List<Outline> outlineList = null;
	private List<LearnResource> learnResourceList = null;
	private List<LearnTarget> learnTargetList = null;
	private List<ForumSubject> forumSubjectList = null;
	private List<SubjectReply> subjectReplyList = null;
	
	/**
	 * Holds the last object built by the matching parse helper. Derived IDs such as cmsInfoRid and
	 * exNo are read from currentCMSInfo and currentExercise right after the nested parse that set
	 * them returns.
	 */
	private Outline currentOutline = null;
	private LearnResource currentLearnResource = null;
	private LearnTarget currentLearnTarget = null;
	private ForumSubject currentSubject = null;
	private CMSInfo currentCMSInfo = null;
	private ExamSummary currentExercise = null;
	private SubjectReply currentReply = null;
	
	/**
	 * Results kept between a parse and the store that follows it. updateForumResultData and
	 * updateOutlineFeedbackResultData write whatever these hold, so each must be called after the
	 * matching parse method.
	 */
	private ForumUpdateResult forumUpdateResult = null;
	private OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = null;
	
	/**
	 * Created once by createCacheDAO. Every store method dereferences these, so calling one before
	 * a successful createCacheDAO fails.
	 */
	private OutlineDAO outlineDAO = null;
	private ForumSubjectDAO forumSubjectDAO = null;
	private SubjectReplyDAO subjectReplyDAO = null;
	private ExerciseAnswerDAO exerciseAnswerDAO = null;

	/**
	 * The database handed to the static DAO helpers in deleteOutlineWithOutlineId. It is set
	 * together with the DAOs.
	 */
	private SQLiteDatabase db;
	
	/**
	 * ID of the outline being parsed. parseOutlineList passes it to parseOutline as the top-level
	 * parent, and parseOutlineFeedbackUpdateResult reuses it for the feedback's resource and
	 * target.
	 */
	private int currentOutlineID = 0;

	private String forumUpdateData = "";
	
	/**
	 * The result_type of the last forum or feedback response. parseForumUpdateResult parses a
	 * reply record only when this is "R", and updateForumResultData checks it again before
	 * updating a reply.
	 */
	private String resultType = "";
	
	/**
	 * Status of the last synchronous step, read through getMessageID. Each parse and
	 * createCacheDAO first sets a fail code and switches to a success code only at the end of its
	 * normal path.
	 */
	private int messageID;

	/**
	 * Receives one message per request. The message's what names the request, arg1 carries the
	 * HTTP client's status, and for forum updates obj carries the updateData string.
	 */
	private Handler mainThreadHandler;
	
	/**
	 * Both maps are keyed by the UPD_TYPE_* constants and give the HTTP verb and the API path. A
	 * type absent from them yields null for both in the forum update methods.
	 */
	private static final HashMap<Integer, String> FORUM_UPDATE_METHOD_MAP = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> FORUM_UPDATE_URL_MAP = new HashMap<Integer, String>();
			
	static {
		// Each entity uses one path and the action is chosen by the verb. Add, edit and delete of
		// a subject all go to the subject path as POST, PUT and DELETE. Likes, reports and replies
		// have their own paths.
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT, "POST");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_UPD_FORUM_SUBJECT, "PUT");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_DEL_FORUM_SUBJECT, "DELETE");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT_LIKE, "POST");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_DEL_FORUM_SUBJECT_LIKE, "DELETE");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT_REPORT, "POST");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_ADD_FORUM_REPLY, "POST");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_UPD_FORUM_REPLY, "PUT");
		FORUM_UPDATE_METHOD_MAP.put(UPD_TYPE_DEL_FORUM_REPLY, "DELETE");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT, "/api_course/flipclass_forum_subject");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_UPD_FORUM_SUBJECT, "/api_course/flipclass_forum_subject");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_DEL_FORUM_SUBJECT, "/api_course/flipclass_forum_subject");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT_LIKE, "/api_course/flipclass_forum_subject_like");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_DEL_FORUM_SUBJECT_LIKE, "/api_course/flipclass_forum_subject_like");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT_REPORT, "/api_course/flipclass_forum_subject_report");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_ADD_FORUM_REPLY, "/api_course/flipclass_forum_reply");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_UPD_FORUM_REPLY, "/api_course/flipclass_forum_reply");
		FORUM_UPDATE_URL_MAP.put(UPD_TYPE_DEL_FORUM_REPLY, "/api_course/flipclass_forum_reply");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT, "Add forum subject");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_UPD_FORUM_SUBJECT, "Update forum subject");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_DEL_FORUM_SUBJECT, "Delete forum subject");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT_LIKE, "Add forum subject like");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_DEL_FORUM_SUBJECT_LIKE, "Delete forum subject like");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_ADD_FORUM_SUBJECT_REPORT, "Add forum subject report");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_ADD_FORUM_REPLY, "Add forum subject report");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_UPD_FORUM_REPLY, "Add forum subject report");
		FORUM_UPDATE_TYPE_NAME_MAP.put(UPD_TYPE_DEL_FORUM_REPLY, "Add forum subject report");
	}
	
	/**
	 * Only outlineList is created here. The DAOs stay null until createCacheDAO, and parseOutline
	 * creates the other lists fresh.
	 */
	public IESFlipDataSynchronizer(IESHTTPClient iesHTTPClient, Handler mainThreadHandler) {
		this.iesHTTPClient = iesHTTPClient;
		this.mainThreadHandler = mainThreadHandler;
		this.outlineList = new ArrayList<Outline>();
	}
	
	/**
	 * Empties the shared result lists without releasing them, so later parses can reuse
	 * outlineList. A list that is still null is skipped.
	 */
	public void initializeData() {
		if (this.outlineList != null) {
			this.outlineList.clear();
		}
		if (this.learnResourceList != null) {
			this.learnResourceList.clear();
		}
		if (this.learnTargetList != null) {
			this.learnTargetList.clear();
		}
	}
	
	/**
	 * Returns the code from the last synchronous step on this object. The network status of a
	 * background request is not returned here; it travels in the message's arg1.
	 */
	public int getMessageID() {
		return this.messageID;
	}
	
	/**
	 * Returns true and sets CREATE_CACHE_DAO_SUCCESS only for a non-null, open database. Otherwise
	 * the existing DAOs and db are left unchanged and the fail code stays.
	 */
	public boolean createCacheDAO(SQLiteDatabase db) {
		boolean successAndPositive = false;
		this.messageID = CREATE_CACHE_DAO_FAIL;
		if (db != null && db.isOpen()) {
			// Each DAO is built only once. A later call with a different database keeps the DAOs
			// bound to the first one, while db, used by the static deletes, switches to the new
			// one.
			if (this.outlineDAO == null) {
				this.outlineDAO = new OutlineDAO(db);
			}
			if (this.forumSubjectDAO == null) {
				this.forumSubjectDAO = new ForumSubjectDAO(db);
			}
			if (this.subjectReplyDAO == null) {
				this.subjectReplyDAO = new SubjectReplyDAO(db);
			}
			if (this.exerciseAnswerDAO == null) {
				this.exerciseAnswerDAO = new ExerciseAnswerDAO(db);
			}
		    this.db = db;			
			successAndPositive = true;
			this.messageID = CREATE_CACHE_DAO_SUCCESS;
		}
		return successAndPositive;
	}
	
	/**
	 * Fetches outline summaries for one course on a worker thread. A courseNo of -1 sends an empty
	 * query, while 12 sends course_no=12. Completion is signalled by MSG_GET_OUTLINE_LIST_FINISH,
	 * after which parseOutlineList reads the response.
	 */
	public void loadOutlineList(final int courseNo) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (courseNo != -1) {
					urlPathQuery.append("course_no");
					urlPathQuery.append("=");
					urlPathQuery.append(courseNo);
				}
				// The worker writes the shared response field directly. A parse started before the
				// finish message arrives would read the previous response.
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET", "/api_course/flipclass_outline_summarys", urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				// obtainMessage takes a Message from the handler's pool. arg1 carries the client
				// status, so the receiver can check for a network failure before calling a parse
				// method.
				Message msg = mainThreadHandler.obtainMessage(MSG_GET_OUTLINE_LIST_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Uses the same endpoint and finish message as the course overload, but sends the IDs as a
	 * Gson JSON array. For example, [3, 8] gives outline_id_list=[3,8]. A null list sends no
	 * query.
	 */
	public void loadOutlineList(final List<Integer> outline_id_list) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (outline_id_list != null) {
					Gson gson = new Gson();
					urlPathQuery.append("outline_id_list");
					urlPathQuery.append("=");
					urlPathQuery.append(gson.toJson(outline_id_list));
				}
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET", "/api_course/flipclass_outline_summarys", urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_GET_OUTLINE_LIST_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Requests one outline together with its resources, targets, forum subjects and children. An
	 * outlineID of -1 sends an empty query. parseOutlineDetail reads the result after
	 * MSG_GET_OUTLINE_DETAIL_FINISH.
	 */
	public void loadOutlineDetail(final int outlineID) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (outlineID != -1) {
					urlPathQuery.append("outline_id");
					urlPathQuery.append("=");
					urlPathQuery.append(outlineID);
				}
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject("GET", "/api_course/flipclass_outline", urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_GET_OUTLINE_DETAIL_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Posts a resource's read flag. resourceID 5 and readFlag 1 give resource_id=5&read_flag=1,
	 * and -1 for either value drops that pair from the query.
	 */
	public void updateOutlineResourceReadFlag(final int resourceID, final int readFlag) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (resourceID != -1) {
					urlPathQuery.append("resource_id");
					urlPathQuery.append("=");
					urlPathQuery.append(resourceID);
				}
				if (readFlag != -1) {
					urlPathQuery.append("&");
					urlPathQuery.append("read_flag");
					urlPathQuery.append("=");
					urlPathQuery.append(readFlag);
				}
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject("POST", "/api_course/flipclass_resource_readflag", urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_POST_FLIPCLASS_RES_READFLAG_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends a target reply as a PUT. Non-empty text is Base64-encoded and then URL-encoded, so the
	 * +, / and = characters that Base64 can produce survive in the query string. Null or empty
	 * text sends only target_id.
	 */
	public void updateOutlineTargetReply(final int targetID, final String reply) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (targetID != -1) {
					urlPathQuery.append("target_id");
					urlPathQuery.append("=");
					urlPathQuery.append(targetID);
				}
				if (reply != null && !reply.equals("")) {
					urlPathQuery.append("&");
					urlPathQuery.append("content");
					urlPathQuery.append("=");
					try{
						urlPathQuery.append(URLEncoder.encode(Base64Utils.encode(reply), "UTF-8"));	
					} catch (UnsupportedEncodingException e) {
						// UTF-8 must be supported on every Java platform, so this catch is not
						// reached in practice. If it were, it would append the Base64 text without
						// URL encoding.
						urlPathQuery.append(Base64Utils.encode(reply));
					}
				}
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject("PUT", "/api_course/flipclass_target_reply", urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_PUT_FLIPCLASS_TARGET_REPLY_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Uploads the file at filePath as the multipart part named upload_file with the given content
	 * type, with target_id in the query. The outcome arrives as
	 * MSG_UPLOAD_FLIPCLASS_TARGET_FILE_FINISH.
	 */
	public void uploadOutlineTargetFile(final int targetID, final String filePath, final String fileContentType) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (targetID != -1) {
					urlPathQuery.append("target_id");
					urlPathQuery.append("=");
					urlPathQuery.append(targetID);
				}
				resultJSONObject = iesHTTPClient.uploadMultiPartFile("PUT", "/api_course/flipclass_target_file", urlPathQuery.toString(), "upload_file", filePath, fileContentType);
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_FLIPCLASS_TARGET_FILE_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Reads the stored answers for exercise exNo on the calling thread, then hands them to the
	 * threaded overload. The parameter order here is exNo then targetID, while the overload takes
	 * targetID first. Requires createCacheDAO to have run.
	 */
	public void uploadOutlineTargetExam(int exNo, int targetID) {
		ArrayList<UploadAnswer> uploadAnswerList = exerciseAnswerDAO.getUploadAnswerList(exNo);
		uploadOutlineTargetExam(targetID, uploadAnswerList);
	}
	
	/**
	 * Sends target_id and the answers, as JSON built by UploadAnswerJSONBuilder, in one PUT. A
	 * null list sends only the target.
	 */
	public void uploadOutlineTargetExam(final int targetID, final ArrayList<UploadAnswer> uploadAnswerList) {
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				if (targetID != -1) {
					urlPathQuery.append("target_id");
					urlPathQuery.append("=");
					urlPathQuery.append(targetID);
				}
				if (uploadAnswerList != null) {
					urlPathQuery.append("&");
					urlPathQuery.append("answers");
					urlPathQuery.append("=");
					UploadAnswerJSONBuilder builder = new UploadAnswerJSONBuilder();
					urlPathQuery.append(builder.writeJSON(uploadAnswerList));
				}
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject("PUT", "/api_course/flipclass_target_exam", urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_UPLOAD_FLIPCLASS_TARGET_ANSWER_FINISH, networkMessageID, 0);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Adds, edits, deletes, likes, unlikes or reports a forum subject depending on updateType,
	 * which also selects the verb and path from the static maps. updateData packs
	 * "type,subjectID,content" and travels as the message's obj, so the receiver can apply the
	 * same update to the cache.
	 */
	public void updateOutlineForumSubject(final int updateType, final int outlineID, final int subjectID, final String content) {
		final String updateData = updateType+","+subjectID+","+content;
		forumUpdateData = updateData;
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				// Only an add names the outline the subject belongs to; every other type addresses
				// an existing subject by subject_id. At most one of these two pairs leads the
				// query, and neither appears when its ID is -1.
				if (outlineID != -1 && updateType == UPD_TYPE_ADD_FORUM_SUBJECT) {
					urlPathQuery.append("outline_id");
					urlPathQuery.append("=");
					urlPathQuery.append(outlineID);
				}
				if (subjectID != -1 && updateType != UPD_TYPE_ADD_FORUM_SUBJECT) {
					urlPathQuery.append("subject_id");
					urlPathQuery.append("=");
					urlPathQuery.append(subjectID);
				}
				if (content != null) {
					// Content is sent only for add and edit. An add to outline 7 gives
					// outline_id=7&content= followed by the encoded text. A delete of subject 42
					// gives just subject_id=42, sent as DELETE to the subject path.
					if (updateType == UPD_TYPE_ADD_FORUM_SUBJECT || updateType == UPD_TYPE_UPD_FORUM_SUBJECT) {
						urlPathQuery.append("&");
						urlPathQuery.append("content");
						urlPathQuery.append("=");
						try{
							urlPathQuery.append(URLEncoder.encode(Base64Utils.encode(content), "UTF-8"));	
						} catch (UnsupportedEncodingException e) {
							urlPathQuery.append(Base64Utils.encode(content));
						}
					}
				}
				String method = FORUM_UPDATE_METHOD_MAP.get(updateType);
				String url = FORUM_UPDATE_URL_MAP.get(updateType);
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject(method, url, urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_UPD_FLIPCLASS_FORUM_SUBJECT_FINISH, networkMessageID, 0, updateData);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The reply counterpart of updateOutlineForumSubject. Its updateData holds the reply ID rather
	 * than the subject ID, so an edit of reply 9 packs "type,9,content".
	 */
	public void updateOutlineForumReply(final int updateType, final int subjectID, final int replyID, final String content) {
		final String updateData = updateType+","+replyID+","+content;
		forumUpdateData = updateData;
		new Thread() {
			public void run() {
				StringBuffer urlPathQuery = new StringBuffer("");
				// An add targets its parent subject by subject_id, while edit and delete address
				// the reply itself by reply_id. Any other type sends neither ID.
				if (subjectID != -1 && updateType == UPD_TYPE_ADD_FORUM_REPLY) {
					urlPathQuery.append("subject_id");
					urlPathQuery.append("=");
					urlPathQuery.append(subjectID);
				}
				if (replyID != -1 && (updateType == UPD_TYPE_UPD_FORUM_REPLY || updateType == UPD_TYPE_DEL_FORUM_REPLY)) {
					urlPathQuery.append("reply_id");
					urlPathQuery.append("=");
					urlPathQuery.append(replyID);
				}
				if (content != null) {
					if (updateType == UPD_TYPE_ADD_FORUM_REPLY || updateType == UPD_TYPE_UPD_FORUM_REPLY) {
						urlPathQuery.append("&");
						urlPathQuery.append("content");
						urlPathQuery.append("=");
						try{
							urlPathQuery.append(URLEncoder.encode(Base64Utils.encode(content), "UTF-8"));	
						} catch (UnsupportedEncodingException e) {
							urlPathQuery.append(Base64Utils.encode(content));
						}
					}
				}
				String method = FORUM_UPDATE_METHOD_MAP.get(updateType);
				String url = FORUM_UPDATE_URL_MAP.get(updateType);
				resultJSONObject = iesHTTPClient.getAPIResultJSONObject(method, url, urlPathQuery.toString());
				int networkMessageID = iesHTTPClient.getMessageID();
				Message msg = mainThreadHandler.obtainMessage(MSG_UPD_FLIPCLASS_FORUM_REPLY_FINISH, networkMessageID, 0, updateData);
				mainThreadHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Rebuilds outlineList from a summary response, tagging every outline with courseNo.
	 * Sub-outlines are appended before their parent, so an entry 10 with children 11 and 12 yields
	 * 11, 12, 10. Success is set once a data array exists, even an empty one. The return value is
	 * the currentOutline field, whose last assignment here is the last parsed top-level entry.
	 */
	public Outline parseOutlineList(int courseNo) {
		outlineList.clear();
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//判斷是否解析成功
			String result = resultJSONObject.optString("result");
			//開始動作
			if (result.equals("success")) {
				this.dataJSONArray = this.resultJSONObject.optJSONArray("data");
				if (this.dataJSONArray != null) {
					this.dataJSONArrayLength = this.dataJSONArray.length(); 
					for (int i = 0; i < this.dataJSONArrayLength; ++i) {
						this.dataJSONObject = this.dataJSONArray.optJSONObject(i);
						if (this.dataJSONObject != null) {
							currentOutlineID = this.dataJSONObject.optInt("id");
							// Passing the entry's own id makes a top-level outline its own parent.
							// The same id is passed down to all of its nested sub-outlines.
							this.currentOutline = parseOutline(this.dataJSONObject, currentOutlineID, courseNo);
							if (this.currentOutline != null) {
								this.outlineList.add(this.currentOutline);
							}
						}
					}
					messageID = IES_GET_DATA_SUCCESS;
				}
			}
		}
		return this.currentOutline;
	}
	
	/**
	 * A variant for summaries spanning several courses. The course number comes from courseNoMap,
	 * keyed by outline id, and is set after parsing and only on top-level entries; sub-outlines
	 * appended during parsing get no course number here. Returns outlineList itself.
	 */
	public List<Outline> parseOutlineList(HashMap<Integer, Integer> courseNoMap) {
		outlineList.clear();
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//判斷是否解析成功
			String result = resultJSONObject.optString("result");
			//開始動作
			if (result.equals("success")) {
				this.dataJSONArray = this.resultJSONObject.optJSONArray("data");
				if (this.dataJSONArray != null) {
					this.dataJSONArrayLength = this.dataJSONArray.length(); 
					for (int i = 0; i < this.dataJSONArrayLength; ++i) {
						this.dataJSONObject = this.dataJSONArray.optJSONObject(i);
						if (this.dataJSONObject != null) {
							currentOutlineID = this.dataJSONObject.optInt("id");
							this.currentOutline = parseOutline(this.dataJSONObject, currentOutlineID);
							if (this.currentOutline != null) {
								// courseNoMap.get returns null for an id that is missing from the
								// map.
								this.currentOutline.setCourseNo(courseNoMap.get(this.currentOutline.getId()));
								this.outlineList.add(this.currentOutline);
							}
						}
					}
					messageID = IES_GET_DATA_SUCCESS;
				}
			}
		}
		return this.outlineList;
	}
	
	/**
	 * Parses a single-outline response into currentOutline, with courseNo and outlineID supplied
	 * by the caller. outlineID becomes the parent of the outline and of all its children. The
	 * children are appended to outlineList, which this method does not clear.
	 */
	public Outline parseOutlineDetail(int courseNo, int outlineID) {
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//判斷是否解析成功
			String result = resultJSONObject.optString("result");
			//開始動作
			if (result.equals("success")) {
				this.dataJSONObject = this.resultJSONObject.optJSONObject("data");
				if (this.dataJSONObject != null) {
					this.currentOutline = parseOutline(this.dataJSONObject, outlineID, courseNo);
					messageID = IES_GET_DATA_SUCCESS;
				}
			}
		}
		return this.currentOutline;
	}
	
	/**
	 * Builds a ForumUpdateResult from the response to a forum update. A subject summary, when
	 * present, supplies the reply count and the subject. A reply summary is parsed only when
	 * result_type is "R", and is linked to the subject's ID, or to -1 when there is no subject. A
	 * success response without data sets the result to null.
	 */
	public ForumUpdateResult parseForumUpdateResult(int outlineID) {
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//判斷是否解析成功
			String result = resultJSONObject.optString("result");
			//開始動作
			if (result.equals("success")) {
				this.dataJSONObject = resultJSONObject.optJSONObject("data");
				if (this.dataJSONObject != null) {
					forumUpdateResult = new ForumUpdateResult();
					resultType = this.dataJSONObject.optString("result_type");
					forumUpdateResult.setResultType(resultType);
					recordJSONObject = this.dataJSONObject.optJSONObject("forum_subject_summary");
					if (recordJSONObject != null) {
						forumUpdateResult.setReplyCount(recordJSONObject.optInt("reply_count"));
						forumUpdateResult.setForumSubject(parseForumSubject(recordJSONObject, outlineID));
					}
					recordJSONObject = this.dataJSONObject.optJSONObject("forum_reply_summary");
					if (recordJSONObject != null) {
						if (resultType.equals("R")) {
							ForumSubject replySubject = forumUpdateResult.getForumSubject();
							forumUpdateResult.setSubjectReply(parseSubjectReply(recordJSONObject, (replySubject != null)?replySubject.getSubjectID():-1));
						}
					}
					messageID = IES_GET_DATA_SUCCESS;
				}
				else {
					forumUpdateResult = null;
				}
			}
		}
		return forumUpdateResult;
	}
	
	/**
	 * Turns a feedback response into an OutlineFeedbackUpdateResult holding the completion
	 * percentages, result_type, and the changed resource and target. Both the resource and the
	 * target are tied to the outline_id from the same response. A success response without data
	 * sets the result to null.
	 */
	public OutlineFeedbackUpdateResult parseOutlineFeedbackUpdateResult() {
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//判斷是否解析成功
			String result = resultJSONObject.optString("result");
			//開始動作
			if (result.equals("success")) {
				this.dataJSONObject = this.resultJSONObject.optJSONObject("data");
				if (this.dataJSONObject != null) {
					outlineFeedbackUpdateResult = new OutlineFeedbackUpdateResult();
					// optInt gives 0 when outline_id is missing, and that 0 is then stored on the
					// resource and the target as well.
					currentOutlineID = this.dataJSONObject.optInt("outline_id");
					outlineFeedbackUpdateResult.setOutlineId(currentOutlineID);
					// optDouble without a fallback returns NaN for a missing key, whereas
					// parseOutline passes 0 as the fallback for the same fields.
					outlineFeedbackUpdateResult.setAvgCompletePercentage(this.dataJSONObject.optDouble("avg_complete_percentage"));
					outlineFeedbackUpdateResult.setMyCompletePercentage(this.dataJSONObject.optDouble("my_complete_percentage"));
					resultType = this.dataJSONObject.optString("result_type");
					outlineFeedbackUpdateResult.setResultType(resultType);
					this.recordJSONObject = this.dataJSONObject.optJSONObject("learn_resource");
					if (this.recordJSONObject != null) {
						outlineFeedbackUpdateResult.setLearnResource(parseLearningResource(this.recordJSONObject, currentOutlineID));
					}
					this.recordJSONObject = this.dataJSONObject.optJSONObject("learn_target");
					if (this.recordJSONObject != null) {
						LearnTarget learnTarget = parseLearningTarget(this.recordJSONObject, currentOutlineID); 
						outlineFeedbackUpdateResult.setLearnTarget(learnTarget);
					}
					messageID = IES_GET_DATA_SUCCESS;
				}
				else {
					outlineFeedbackUpdateResult = null;
				}
			}
		}
		return outlineFeedbackUpdateResult;
	}
	
	/**
	 * Bulk-writes parsed outlines through OutlineDAO, passing deleteFlag through unchanged. A null
	 * or empty list writes nothing.
	 */
	public void updateOutlineSummaryData(List<Outline> outlineList, boolean deleteFlag) {
		if (outlineList != null && outlineList.size() > 0) {
			outlineDAO.loadBulkData(outlineList, deleteFlag);
		}
	}
	
	/**
	 * Removes each outline of the course together with all its dependent rows, then removes the
	 * course's outline rows.
	 */
	public void deleteOutlineWithCourseNo(int courseNo) {
		List<Integer> outlineIdList = new ArrayList<Integer>();
		outlineIdList = outlineDAO.getOutlineIdWithCourseNo(courseNo);
		if (outlineIdList != null) {
			for (int outlineId : outlineIdList) {
				deleteOutlineWithOutlineId(outlineId);
			}
		}
		outlineDAO.deleteOutlineWithCourseNo(courseNo);
	}
	
	/**
	 * Deletes everything cached under one outline: the exam summaries of its targets' exercises,
	 * the replies to its forum subjects, then the outline, resource, target and subject rows. It
	 * uses the db field, so createCacheDAO must have succeeded first.
	 */
	public void deleteOutlineWithOutlineId(int outlineID) {
		List<Integer> exNoList = new ArrayList<Integer>();
		// Both ID lists are read before any delete runs, so the deletes by outline ID further down
		// cannot change what these lookups return.
		exNoList = LearnTargetDAO.getExNo(outlineID, db);
		
		List<Integer> subjectIdList = new ArrayList<Integer>();
		subjectIdList = ForumSubjectDAO.getSubjectIdWithOutlineId(outlineID, db);
		
		if (exNoList != null) {
			for(int exNo : exNoList) {
				ExamSummaryDAO.deleteExamSummaryWithExNo(exNo, db);
			}
		}
		
		if (subjectIdList != null) {
			for(int subjectId : subjectIdList) {
				SubjectReplyDAO.deleteRowBySubjectId(subjectId, db);
			}
		}
		
		OutlineDAO.deleteOutline(outlineID, db);
		LearnResourceDAO.deleteOutline(outlineID, db);
		LearnTargetDAO.deleteOutline(outlineID, db);
		ForumSubjectDAO.deleteOutline(outlineID, db);
	}
	
	/**
	 * Stores currentOutline as set by parseOutlineDetail. Call this right after that parse,
	 * because other parses also overwrite currentOutline.
	 */
	public void updateOutlineDetailData() {
		if (this.currentOutline != null) {
			outlineDAO.updateDetailData(this.currentOutline);
		}
	}
	
	/**
	 * Stores the result kept by parseOutlineFeedbackUpdateResult. A null result writes nothing.
	 */
	public void updateOutlineFeedbackResultData() {
		if (this.outlineFeedbackUpdateResult != null) {
			outlineDAO.updateFeedbackResultData(this.outlineFeedbackUpdateResult);
		}
	}
	
	/**
	 * Applies a parsed forum update to the cache. For add and edit, the content the user typed
	 * replaces the server's content on the subject or reply. A subject add inserts the subject.
	 * Edits, likes and reports update the subject, and also the reply when result_type is "R".
	 * Reply adds and edits update the subject and then insert or update the reply.
	 */
	public void updateForumResultData(int updateType, int subjectID, String content) {
		if (forumUpdateResult != null) {
			currentSubject = forumUpdateResult.getForumSubject();
			currentReply = forumUpdateResult.getSubjectReply();
			resultType = forumUpdateResult.getResultType();
			if (updateType == UPD_TYPE_ADD_FORUM_SUBJECT || updateType == UPD_TYPE_UPD_FORUM_SUBJECT) {
				if (currentSubject != null) {
					currentSubject.setContent(content);
				}
			}
			else if (updateType == UPD_TYPE_ADD_FORUM_REPLY || updateType == UPD_TYPE_UPD_FORUM_REPLY) {
				if (currentReply != null) {
					currentReply.setContent(content);
				}
			}
			if (updateType == UPD_TYPE_ADD_FORUM_SUBJECT) {
				if (currentSubject != null) {
					forumSubjectDAO.insertRow(currentSubject);
				}
			}
			else if (updateType == UPD_TYPE_UPD_FORUM_SUBJECT || updateType == UPD_TYPE_ADD_FORUM_SUBJECT_LIKE ||
					 updateType == UPD_TYPE_DEL_FORUM_SUBJECT_LIKE || updateType == UPD_TYPE_ADD_FORUM_SUBJECT_REPORT) { 
				if (currentSubject != null) {
					forumSubjectDAO.updateRow(currentSubject, updateType);
				}
				// currentReply here is the reply parsed by parseForumUpdateResult, which is set
				// only for an "R" result.
				if (resultType.equals("R")) {
					subjectReplyDAO.updateRow(currentReply, updateType);
				}
			}
			else if (updateType == UPD_TYPE_ADD_FORUM_REPLY) {
				if (currentSubject != null) {
					forumSubjectDAO.updateRow(currentSubject, updateType);
				}
				if (currentReply != null) {
					subjectReplyDAO.insertRow(currentReply);
				}
			}	
			else if (updateType == UPD_TYPE_UPD_FORUM_REPLY) {
				if (currentSubject != null) {
					forumSubjectDAO.updateRow(currentSubject, updateType);
				}
				if (currentReply != null) {
					subjectReplyDAO.updateRow(currentReply);
				}
			}
		}
		else if (updateType == UPD_TYPE_DEL_FORUM_SUBJECT) {
			forumSubjectDAO.deleteRow(subjectID);
		}
	}
	
	/**
	 * Releases the lists by nulling them. The list parsers clear and add to outlineList, so they
	 * cannot run after this call.
	 */
	public void cleanResources() {
		if (this.outlineList != null) {
			this.outlineList.clear();
			this.outlineList = null;
		}
		if (this.learnResourceList != null) {
			this.learnResourceList.clear();
			this.learnResourceList = null;
		}
		if (this.learnTargetList != null) {
			this.learnTargetList.clear();
			this.learnTargetList = null;
		}
	}
	
	/**
	 * Maps the info object of a learning resource; missing keys become empty strings or 0 through
	 * the opt* methods. currentCMSInfo is set to null for a null object, because
	 * parseLearningResource reads its rid right after this call.
	 */
	private CMSInfo parseCMSInfo(JSONObject objCMSInfo) {
		if (objCMSInfo != null) {
			this.currentCMSInfo = new CMSInfo();
			this.currentCMSInfo.setRid(objCMSInfo.optInt("rid"));
			this.currentCMSInfo.setRname(objCMSInfo.optString("rname"));
			this.currentCMSInfo.setType(objCMSInfo.optString("type"));
			this.currentCMSInfo.setVideoURL(objCMSInfo.optString("video_url"));
			this.currentCMSInfo.setVideoVgaURL(objCMSInfo.optString("video_vga_url"));
			this.currentCMSInfo.setThumbnail(objCMSInfo.optString("thumbnail"));
			this.currentCMSInfo.setClassType(objCMSInfo.optString("class_type"));
			this.currentCMSInfo.setYouTubeId(objCMSInfo.optString("youtube_id"));
			this.currentCMSInfo.setPlayerType(objCMSInfo.optString("player_type"));
			this.currentCMSInfo.setFileDownloadURL(objCMSInfo.optString("file_download_url"));
			this.currentCMSInfo.setWebURL(objCMSInfo.optString("web_url"));
			// update_dt is a nested object holding date, timezone and timezone_type. The same
			// three keys are read from every date object in this class.
			this.dateJSONObject = objCMSInfo.optJSONObject("update_dt");
			if (this.dateJSONObject != null) {
				this.currentCMSInfo.setUpdateDTDate(this.dateJSONObject.optString("date"));
				this.currentCMSInfo.setUpdateDTTimeZone(this.dateJSONObject.optString("timezone"));
				this.currentCMSInfo.setUpdateDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
			}
		}
		else {
			this.currentCMSInfo = null;
		}
		return this.currentCMSInfo;
	}

	/**
	 * Maps an exercise summary, with total_score falling back to 0. currentExercise is set to null
	 * for a null object, so that parseLearningTarget derives an exNo of -1.
	 */
	private ExamSummary parseExamSummary(JSONObject objExamSummary) {
		if (objExamSummary != null) {
			this.currentExercise = new ExamSummary();
			this.currentExercise.setExNo(objExamSummary.optInt("exno"));
			this.currentExercise.setExName(objExamSummary.optString("exname"));
			this.currentExercise.setExType(objExamSummary.optString("extype"));
			this.currentExercise.setExCanTemp(objExamSummary.optString("ex_can_temp"));
			this.currentExercise.setDesc(objExamSummary.optString("desc"));
			this.currentExercise.setTotalScore(objExamSummary.optDouble("total_score", 0));
			this.currentExercise.setMyHasComplete(objExamSummary.optString("my_has_complete"));
			this.dateJSONObject = objExamSummary.optJSONObject("my_complete_dt");
			if (this.dateJSONObject != null) {
				this.currentExercise.setMyCompleteDTDate(this.dateJSONObject.optString("date"));
				this.currentExercise.setMyCompleteDTTimeZone(this.dateJSONObject.optString("timezone"));
				this.currentExercise.setMyCompleteDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
			}
			this.currentExercise.setMyStarRank(objExamSummary.optInt("my_star_rank"));
			this.currentExercise.setMyResult(objExamSummary.optString("my_result"));
			this.currentExercise.setMyCanAnswer(objExamSummary.optString("my_can_answer"));
		}
		else {
			this.currentExercise = null;
		}
		return this.currentExercise;
	}
	
	/**
	 * Maps one reply. The subject ID comes from the caller, not from the reply JSON.
	 */
	private SubjectReply parseSubjectReply(JSONObject objHSubjectReply, int subjectID) {
		if (objHSubjectReply != null) {
			this.currentReply = new SubjectReply();
			this.currentReply.setReplyID(objHSubjectReply.optInt("reply_id"));
			this.currentReply.setMemberID(objHSubjectReply.optInt("member_id"));
			
			this.currentReply.setMemberName(objHSubjectReply.optString("member_name"));
			this.dateJSONObject = objHSubjectReply.optJSONObject("create_dt");
			if (this.dateJSONObject != null) {
				this.currentReply.setCreateDTDate(this.dateJSONObject.optString("date"));
				this.currentReply.setCreateDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
				this.currentReply.setCreateDTTimeZone(this.dateJSONObject.optString("timezone"));
			}
			this.currentReply.setContent(objHSubjectReply.optString("content"));
			this.currentReply.setMyCanEdit(objHSubjectReply.optString("my_can_edit"));
			this.currentReply.setMyCanDelete(objHSubjectReply.optString("my_can_delete"));
			this.currentReply.setSubjectID(subjectID);
		}
		else {
			this.currentReply = null;
		}
		return this.currentReply;
	}
	
	/**
	 * Maps a learning resource and its nested info object. cmsInfoRid copies the info's rid, or is
	 * -1 when info is absent; for example, info {rid: 31} gives 31.
	 */
	private LearnResource parseLearningResource(JSONObject objHLearningResource, int outlineID) {
		if (objHLearningResource != null) {
			this.currentLearnResource = new LearnResource();
			this.currentLearnResource.setId(objHLearningResource.optInt("id"));
			this.currentLearnResource.setName(objHLearningResource.optString("name"));
			this.currentLearnResource.setDesc(objHLearningResource.optString("desc"));
			this.currentLearnResource.setKeyword(objHLearningResource.optString("keyword"));
			this.currentLearnResource.setDisplayType(objHLearningResource.optString("display_type"));
			this.currentLearnResource.setCompleteCount(objHLearningResource.optInt("complete_count"));
			this.currentLearnResource.setMyHasComplete(objHLearningResource.optString("my_has_complete"));
			this.currentLearnResource.setMyCompleteRank(objHLearningResource.optInt("my_complete_rank"));
			this.dateJSONObject = objHLearningResource.optJSONObject("my_complete_dt");
			if (this.dateJSONObject != null) {
				this.currentLearnResource.setMyCompleteDTDate(this.dateJSONObject.optString("date"));
				this.currentLearnResource.setMyCompleteDTTimeZone(this.dateJSONObject.optString("timezone"));
				this.currentLearnResource.setMyCompleteDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
			}
			this.currentLearnResource.setOutlineId(outlineID);
			this.currentLearnResource.setCmsInfo(parseCMSInfo(objHLearningResource.optJSONObject("info")));
			this.currentLearnResource.setCmsInfoRid((this.currentCMSInfo != null)?this.currentCMSInfo.getRid():-1);
		}
		else {
			this.currentLearnResource = null;
		}
		return this.currentLearnResource;
	}
	
	/**
	 * Maps a learning target with its test items, completion and upload dates, and exam summary.
	 * exNo copies the summary's exno, or is -1 when there is no summary.
	 */
	private LearnTarget parseLearningTarget(JSONObject objHLearningTarget, int outlineID) {
		if (objHLearningTarget != null) {
			this.currentLearnTarget = new LearnTarget();
			// parseTestItemInfoList writes dataJSONObject and messageID.
			// dataJSONObject is also used by the outline list loops, so it must stay a leaf call
			// that nothing reads that field after.
			this.currentLearnTarget.setExamTestItemInfoList(parseTestItemInfoList(objHLearningTarget.optJSONArray("exam_testiteminfo_list")));
			this.currentLearnTarget.setId(objHLearningTarget.optInt("id"));
			this.currentLearnTarget.setType(objHLearningTarget.optString("type"));
			this.currentLearnTarget.setName(objHLearningTarget.optString("name"));
			this.currentLearnTarget.setDesc(objHLearningTarget.optString("desc"));
			this.currentLearnTarget.setCompleteCount(objHLearningTarget.optInt("complete_count"));
			this.currentLearnTarget.setMyHasComplete(objHLearningTarget.optString("my_has_complete"));
			this.dateJSONObject = objHLearningTarget.optJSONObject("my_complete_dt");
			if (this.dateJSONObject != null) {
				this.currentLearnTarget.setMyCompleteDTDate(this.dateJSONObject.optString("date"));
				this.currentLearnTarget.setMyCompleteDTTimeZone(this.dateJSONObject.optString("timezone"));
				this.currentLearnTarget.setMyCompleteDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
			}
			this.currentLearnTarget.setFileDownloadName(objHLearningTarget.optString("file_download_name"));
			this.currentLearnTarget.setFileDownloadURL(objHLearningTarget.optString("file_download_url"));
			this.currentLearnTarget.setFileUploadName(objHLearningTarget.optString("file_upload_name"));
			this.currentLearnTarget.setFileUploadURL(objHLearningTarget.optString("file_upload_url"));
			this.dateJSONObject = objHLearningTarget.optJSONObject("file_upload_dt");
			if (this.dateJSONObject != null) {
				this.currentLearnTarget.setFileUploadDTDate(this.dateJSONObject.optString("date"));
				this.currentLearnTarget.setFileUploadDTTimeZone(this.dateJSONObject.optString("timezone"));
				this.currentLearnTarget.setFileUploadDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
			}
			this.currentLearnTarget.setCommentReply(objHLearningTarget.optString("comment_reply"));
			this.currentLearnTarget.setOutlineId(outlineID);
			this.currentLearnTarget.setExamSummary(parseExamSummary(objHLearningTarget.optJSONObject("exam_summary")));
			this.currentLearnTarget.setExNo((this.currentExercise != null)?this.currentExercise.getExNo():-1);
		}
		return this.currentLearnTarget;
	}
	
	/**
	 * Maps a forum subject and its reply_list, giving each reply this subject's ID. A subject
	 * without a reply_list gets no reply list set.
	 */
	private ForumSubject parseForumSubject(JSONObject objHForumSubject, int outlineID) {
		if (objHForumSubject != null) {
			this.currentSubject = new ForumSubject();
			this.currentSubject.setSubjectID(objHForumSubject.optInt("subject_id"));
			this.currentSubject.setMemberID(objHForumSubject.optInt("member_id"));
			this.currentSubject.setMemberName(objHForumSubject.optString("member_name"));
			this.currentSubject.setMemberType(objHForumSubject.optString("member_type"));
			this.dateJSONObject = objHForumSubject.optJSONObject("create_dt");
			if (this.dateJSONObject != null) {
				this.currentSubject.setCreateDTDate(this.dateJSONObject.optString("date"));
				this.currentSubject.setCreateDTTimeZone(this.dateJSONObject.optString("timezone"));
				this.currentSubject.setCreateDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
			}
			this.currentSubject.setContent(objHForumSubject.optString("content"));
			this.currentSubject.setLikeCount(objHForumSubject.optInt("like_count"));
			this.currentSubject.setIsReported(objHForumSubject.optString("is_reported"));
			this.currentSubject.setMyCanReport(objHForumSubject.optString("my_can_report"));
			this.currentSubject.setMyCanCancelReport(objHForumSubject.optString("my_can_cancel_report"));
			this.currentSubject.setMyCanEdit(objHForumSubject.optString("my_can_edit"));
			this.currentSubject.setMyCanDelete(objHForumSubject.optString("my_can_delete"));
			this.currentSubject.setMyIsLike(objHForumSubject.optString("my_is_like"));
			this.currentSubject.setOutlineId(outlineID);
			
			// The replies go into a fresh list held in the subjectReplyList field, which therefore
			// keeps the last parsed subject's replies.
			this.replyListJSONArray = objHForumSubject.optJSONArray("reply_list");
			if (this.replyListJSONArray != null) {
				subjectReplyList = new ArrayList<SubjectReply>();
				int replyListJSONArrayLength = this.replyListJSONArray.length();
				for(int j = 0; j < replyListJSONArrayLength; j++) {
					this.recordJSONObject = this.replyListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						subjectReplyList.add(parseSubjectReply(this.recordJSONObject, this.currentSubject.getSubjectID()));
					}
				}
				this.currentSubject.setSubjectReplyList(subjectReplyList);
			}
		}
		return this.currentSubject;
	}
	
	/**
	 * Maps each test item, with its numbered options and its remedies, into a new list. When
	 * resultJSONObject or the array is null it returns an empty list and leaves the fail code. An
	 * array, even an empty one, sets IES_GET_DATA_SUCCESS.
	 */
	public List<TestItemInfo> parseTestItemInfoList(JSONArray testItemInfoList) {
		List<TestItemInfo> exemTestItemInfoList = new ArrayList<TestItemInfo>();
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			if (testItemInfoList != null) {
				int testItemInfoListLength = testItemInfoList.length(); 
				for (int i = 0; i < testItemInfoListLength; ++i) {
					this.dataJSONObject = testItemInfoList.optJSONObject(i);
					if (this.dataJSONObject != null) {
						TestItemInfo testItemInfo = new TestItemInfo();
						testItemInfo.setExNo(this.dataJSONObject.optInt("exno"));
						testItemInfo.setItemIndex(this.dataJSONObject.optInt("item_index"));
						testItemInfo.setCourseNo(this.dataJSONObject.optInt("course_no"));
						testItemInfo.setExInScore(this.dataJSONObject.optString("ex_in_score"));
						testItemInfo.setQType(this.dataJSONObject.optString("qtype"));
						testItemInfo.setQScore(this.dataJSONObject.optDouble("qscore",0));
						testItemInfo.setqSubjectDisplay(this.dataJSONObject.optString("qsubject_display"));
						testItemInfo.setQSubject(this.dataJSONObject.optString("qsubject"));
						testItemInfo.setQhint(this.dataJSONObject.optString("qhint"));
						testItemInfo.setAnswer(this.dataJSONObject.optString("answer"));
						testItemInfo.setAttachExist(this.dataJSONObject.optString("attach_exist"));
						testItemInfo.setAttachType(this.dataJSONObject.optString("attach_type"));
						testItemInfo.setAttachURL(this.dataJSONObject.optString("attach_url"));
						testItemInfo.setAttachFilename(this.dataJSONObject.optString("attach_filename"));
						testItemInfo.setAnsCount(this.dataJSONObject.optInt("ans_count"));
						testItemInfo.setTrueCount(this.dataJSONObject.optInt("true_count"));
						testItemInfo.setTrueRate(this.dataJSONObject.optDouble("true_rate",0));
						testItemInfo.setDifficult(this.dataJSONObject.optDouble("difficult",0));
						testItemInfo.setMyAnswer(this.dataJSONObject.optString("my_answer"));
						testItemInfo.setMyIsCorrect(this.dataJSONObject.optString("my_is_correct"));
						testItemInfo.setMyPoint(this.dataJSONObject.optDouble("my_point", 0));
						testItemInfo.setOmrURL(this.dataJSONObject.optString("omr_url"));
						testItemInfo.setMajorTag(this.dataJSONObject.optInt("major_tag"));
						testItemInfo.setKnowTag(this.dataJSONObject.optInt("know_tag"));
						testItemInfo.setExplain1(this.dataJSONObject.optString("explain1"));
						testItemInfo.setHasRemedy(this.dataJSONObject.optString("has_remedy"));
						testItemInfo.setHasAnswer(this.dataJSONObject.optString("has_answer"));
						// Options and remedies are stamped with the item's exno and item_index,
						// which the item itself read just above.
						testItemInfo.setOptionList(parseQoptionList(testItemInfo.getExNo(), testItemInfo.getItemIndex(), this.dataJSONObject.optJSONArray("qoption")));
						testItemInfo.setRemedyList(parseRemedyList(testItemInfo.getExNo(), testItemInfo.getItemIndex(), this.dataJSONObject.optJSONArray("remedy_list")));
						
						exemTestItemInfoList.add(testItemInfo);
					}
				}
				messageID = IES_GET_DATA_SUCCESS;
			}
		}
		return exemTestItemInfoList;
	}
	
	/**
	 * Numbers options from 1 in array order, counting only object entries, so [A, null, B] gives
	 * IDs 1 and 2. Each description passes through trimWindowNewlineChar.
	 */
	private List<Qoption> parseQoptionList(int exNo, int itemIndex, JSONArray qoptionArray) {
		List<Qoption> qoptionList = new ArrayList<Qoption>();
		if (qoptionArray != null) {
			int qoptionArrayLength = qoptionArray.length(); 
			int qOptionID = 1;
			for (int i = 0; i < qoptionArrayLength; ++i) {
				JSONObject objQoption =	qoptionArray.optJSONObject(i);
				if (objQoption != null) {
					Qoption option = new Qoption();
					option.setExNo(exNo);
					option.setItemIndex(itemIndex);
					option.setqOptionID(qOptionID);
					option.setDesc(StringUtils.trimWindowNewlineChar(objQoption.optString("desc")));
					option.setIsCorrect(objQoption.optString("is_correct"));
					qoptionList.add(option);
					qOptionID = qOptionID + 1;
				}
			}
		}
		return qoptionList;
	}
	
	/**
	 * Maps remedies in order. Non-object entries are skipped, and a null array gives an empty
	 * list.
	 */
	private List<Remedy> parseRemedyList(int exNo, int itemIndex, JSONArray remedyArray) {
		List<Remedy> remedyList = new ArrayList<Remedy>();
		if (remedyArray != null) {
			int remedyArrayLength = remedyArray.length(); 
			for (int i = 0; i < remedyArrayLength; ++i) {
				JSONObject objRemedy =	remedyArray.optJSONObject(i);
				if (objRemedy != null) {
					Remedy remedy = new Remedy();
					remedy.setExNo(exNo);
					remedy.setItemIndex(itemIndex);
					remedy.setId(objRemedy.optInt("id"));
					remedy.setTitle(objRemedy.optString("title"));
					remedy.setRemedyType(objRemedy.optString("remedy_type"));
					remedy.setRemedyURL(objRemedy.optString("remedy_url"));
					remedyList.add(remedy);
				}
			}
		}
		return remedyList;
	}
	
	/**
	 * Parses one outline and, recursively, its children. Every level receives the same outlineID
	 * and courseNo, so all descendants of one top-level outline share it as parentOutlineId.
	 * Children go straight into outlineList and are not attached to this outline; only their count
	 * is kept.
	 */
	private Outline parseOutline(JSONObject objHOutline, int outlineID, int courseNo) {
		Outline outline = null;
		if (objHOutline != null) {
			outline = new Outline();
			outline.setId(objHOutline.optInt("id"));
			outline.setCourseNo(courseNo);
			outline.setName(objHOutline.optString("name"));
			outline.setLevel(objHOutline.optInt("level"));
			outline.setOrder(objHOutline.optInt("order"));
			outline.setAvgCompletePercentage(objHOutline.optDouble("avg_complete_percentage", 0));
			outline.setMyCompletePercentage(objHOutline.optDouble("my_complete_percentage", 0));
			
			// getInt throws when learn_resource_count is missing or not a number, so -1 marks an
			// unknown count, unlike the opt* fields, which default to 0.
			try{
				outline.setLearnResourceCount(objHOutline.getInt("learn_resource_count"));
			} catch(JSONException e) {
				outline.setLearnResourceCount(-1);
			}

			try {
				outline.setLearnTargetCount(objHOutline.getInt("learn_target_count"));
			} catch(JSONException e) {
				outline.setLearnTargetCount(-1);
			}
			
			// A fresh list is built for each outline, stored in the shared field and handed to the
			// outline, so the field ends up holding the last outline's list.
			this.resourceListJSONArray = objHOutline.optJSONArray("learn_resource_list");
			if (this.resourceListJSONArray != null) {
				learnResourceList = new ArrayList<LearnResource>();
				int resourceListJSONArrayLength = this.resourceListJSONArray.length();
				for(int j = 0; j < resourceListJSONArrayLength; j++) {
					this.recordJSONObject = this.resourceListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						learnResourceList.add(parseLearningResource(this.recordJSONObject, outline.getId()));
					}
				}
				outline.setLearnResourceList(learnResourceList);
			}
			
			this.targetListJSONArray = objHOutline.optJSONArray("learn_target_list");
			if (this.targetListJSONArray != null) {
				learnTargetList = new ArrayList<LearnTarget>();
				int targetListJSONArrayLength = this.targetListJSONArray.length();
				for(int j = 0; j < targetListJSONArrayLength; j++) {
					this.recordJSONObject = this.targetListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						learnTargetList.add(parseLearningTarget(this.recordJSONObject, outline.getId()));
					}
				}
				outline.setLearnTargetList(learnTargetList);
			}
			
			this.subjectListJSONArray = objHOutline.optJSONArray("forum_subject_list");
			if (this.subjectListJSONArray != null) {
				forumSubjectList = new ArrayList<ForumSubject>();
				int subjectListJSONArrayLength = this.subjectListJSONArray.length();
				for(int j = 0; j < subjectListJSONArrayLength; j++) {
					this.recordJSONObject = this.subjectListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						forumSubjectList.add(parseForumSubject(this.recordJSONObject, outline.getId()));
					}
				}
				outline.setForumSubjectList(forumSubjectList);
				// The count is the array length, so it includes entries that were skipped as
				// non-objects. The child count below works the same way.
				outline.setForumSubjectCount(subjectListJSONArrayLength);
			}
			
			// sub_outline is read only when sub_outline_summary is absent.
			JSONArray subOutlineSummaryArray = objHOutline.optJSONArray("sub_outline_summary");
			if (subOutlineSummaryArray == null) {
				subOutlineSummaryArray = objHOutline.optJSONArray("sub_outline");
			}
			if (subOutlineSummaryArray != null) {
				int subOutlineSummaryArrayLength = subOutlineSummaryArray.length();
				for(int j = 0; j < subOutlineSummaryArrayLength; j++) {
					this.recordJSONObject = subOutlineSummaryArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						// The recursion overwrites currentOutline with each child.
						// parseOutlineList and parseOutlineDetail reassign it after the top call
						// returns.
						this.currentOutline = parseOutline(this.recordJSONObject, outlineID, courseNo);
						if (this.currentOutline != null) {
							this.outlineList.add(this.currentOutline);
						}
					}
				}
				outline.setChildCount(subOutlineSummaryArrayLength);
			}
			
			//屬於哪一個總目錄ID
			outline.setParentOutlineId(outlineID);
			outline.setPublishUserName(objHOutline.optString("publish_user_name"));
			outline.setDesc(objHOutline.optString("desc"));
			this.dateJSONObject = objHOutline.optJSONObject("publish_dt");
			if (this.dateJSONObject != null) {
				outline.setPublishDTDate(this.dateJSONObject.optString("date"));
				outline.setPublishDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
				outline.setPublishDTTimeZone(this.dateJSONObject.optString("timezone"));
			}
			outline.setCanForum(objHOutline.optString("can_forum"));
		}
		return outline;
	}
	
	/**
	 * Same as the three-argument overload, except that no course number is set, on this outline or
	 * on its children. The courseNoMap list parser uses it and sets course numbers on top-level
	 * outlines afterwards.
	 */
	private Outline parseOutline(JSONObject objHOutline, int outlineID) {
		Outline outline = null;
		if (objHOutline != null) {
			outline = new Outline();
			outline.setId(objHOutline.optInt("id"));
			outline.setName(objHOutline.optString("name"));
			outline.setLevel(objHOutline.optInt("level"));
			outline.setOrder(objHOutline.optInt("order"));
			outline.setAvgCompletePercentage(objHOutline.optDouble("avg_complete_percentage", 0));
			outline.setMyCompletePercentage(objHOutline.optDouble("my_complete_percentage", 0));
			
			try{
				outline.setLearnResourceCount(objHOutline.getInt("learn_resource_count"));
			} catch(JSONException e) {
				outline.setLearnResourceCount(-1);
			}

			try {
				outline.setLearnTargetCount(objHOutline.getInt("learn_target_count"));
			} catch(JSONException e) {
				outline.setLearnTargetCount(-1);
			}
			
			this.resourceListJSONArray = objHOutline.optJSONArray("learn_resource_list");
			if (this.resourceListJSONArray != null) {
				learnResourceList = new ArrayList<LearnResource>();
				int resourceListJSONArrayLength = this.resourceListJSONArray.length();
				for(int j = 0; j < resourceListJSONArrayLength; j++) {
					this.recordJSONObject = this.resourceListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						learnResourceList.add(parseLearningResource(this.recordJSONObject, outline.getId()));
					}
				}
				outline.setLearnResourceList(learnResourceList);
			}
			
			this.targetListJSONArray = objHOutline.optJSONArray("learn_target_list");
			if (this.targetListJSONArray != null) {
				learnTargetList = new ArrayList<LearnTarget>();
				int targetListJSONArrayLength = this.targetListJSONArray.length();
				for(int j = 0; j < targetListJSONArrayLength; j++) {
					this.recordJSONObject = this.targetListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						learnTargetList.add(parseLearningTarget(this.recordJSONObject, outline.getId()));
					}
				}
				outline.setLearnTargetList(learnTargetList);
			}
			
			this.subjectListJSONArray = objHOutline.optJSONArray("forum_subject_list");
			if (this.subjectListJSONArray != null) {
				forumSubjectList = new ArrayList<ForumSubject>();
				int subjectListJSONArrayLength = this.subjectListJSONArray.length();
				for(int j = 0; j < subjectListJSONArrayLength; j++) {
					this.recordJSONObject = this.subjectListJSONArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						forumSubjectList.add(parseForumSubject(this.recordJSONObject, outline.getId()));
					}
				}
				outline.setForumSubjectList(forumSubjectList);
				outline.setForumSubjectCount(subjectListJSONArrayLength);
			}
			
			JSONArray subOutlineSummaryArray = objHOutline.optJSONArray("sub_outline_summary");
			if (subOutlineSummaryArray == null) {
				subOutlineSummaryArray = objHOutline.optJSONArray("sub_outline");
			}
			if (subOutlineSummaryArray != null) {
				int subOutlineSummaryArrayLength = subOutlineSummaryArray.length();
				for(int j = 0; j < subOutlineSummaryArrayLength; j++) {
					this.recordJSONObject = subOutlineSummaryArray.optJSONObject(j);
					if (this.recordJSONObject != null) {
						this.currentOutline = parseOutline(this.recordJSONObject, outlineID);
						if (this.currentOutline != null) {
							this.outlineList.add(this.currentOutline);
						}
					}
				}
				outline.setChildCount(subOutlineSummaryArrayLength);
			}
			
			//屬於哪一個總目錄ID
			outline.setParentOutlineId(outlineID);
			outline.setPublishUserName(objHOutline.optString("publish_user_name"));
			outline.setDesc(objHOutline.optString("desc"));
			this.dateJSONObject = objHOutline.optJSONObject("publish_dt");
			if (this.dateJSONObject != null) {
				outline.setPublishDTDate(this.dateJSONObject.optString("date"));
				outline.setPublishDTTimeZoneType(this.dateJSONObject.optInt("timezone_type"));
				outline.setPublishDTTimeZone(this.dateJSONObject.optString("timezone"));
			}
			outline.setCanForum(objHOutline.optString("can_forum"));
		}
		return outline;
	}
	
	/**
	 * Lets a caller supply a response obtained elsewhere, so the parse methods can run without a
	 * request from this class.
	 */
	public void setResultJSONObject(JSONObject resultJSONObject) {
		this.resultJSONObject = resultJSONObject; 
	}

	/**
	 * Deserializes the whole response into OutlineFeedbackStatus with Gson, using the project's
	 * Boolean and DateTime deserializers and the two adapter factories noted below. Success sets
	 * IES_RESULT_SUCCESS, a different constant from the IES_GET_DATA_SUCCESS of the hand-written
	 * parsers. Any exception returns null with the fail code.
	 */
	public OutlineFeedbackStatus parseOutlineFeedBackResult() {
		OutlineFeedbackStatus outlineFeedbackStatus;		
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//使用Gson的連接日期及轉型Boolean的功能
			GsonBuilder outlineFeedbackStatusBuilder  = new GsonBuilder();
			outlineFeedbackStatusBuilder.registerTypeAdapter(Boolean.class, new JsonBooleanTFDeserializer());
			outlineFeedbackStatusBuilder.registerTypeAdapter(DateTime.class, new JsonDateTimeDeserializer());
			//在比對json到bean的時候，設定空字串須比對成空字串"", 預設是null
			outlineFeedbackStatusBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<OutlineFeedbackStatus>());
			//在比對json到bean的時候，設定空字串須比對成int 0
			outlineFeedbackStatusBuilder.registerTypeAdapterFactory(new EmptyToNumberAdapterFactory<OutlineFeedbackStatus>());
			outlineFeedbackStatusBuilder.serializeNulls();
			//建立此gson後就具有分析DateTime,處理Boolean
			Gson outlineFeedbackStatusGson = outlineFeedbackStatusBuilder.create();
			//利用gson解析bean
			try {
				// toString re-serializes the org.json object to text, which Gson then parses.
				outlineFeedbackStatus = outlineFeedbackStatusGson.fromJson(resultJSONObject.toString(), OutlineFeedbackStatus.class);
				messageID = IES_RESULT_SUCCESS;
				return outlineFeedbackStatus;
			} catch (Exception e) {
				messageID = IES_GET_DATA_FAIL;
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same Gson setup and status codes as parseOutlineFeedBackResult, but targets
	 * OutlineStatus.
	 */
	public OutlineStatus parseOutlineListGson() {
		OutlineStatus outlineStatus;		
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//使用Gson的連接日期及轉型Boolean的功能
			GsonBuilder outlineStatusBuilder  = new GsonBuilder();
			outlineStatusBuilder.registerTypeAdapter(Boolean.class, new JsonBooleanTFDeserializer());
			outlineStatusBuilder.registerTypeAdapter(DateTime.class, new JsonDateTimeDeserializer());
			//在比對json到bean的時候，設定空字串須比對成空字串"", 預設是null
			outlineStatusBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<OutlineStatus>());
			//在比對json到bean的時候，設定空字串須比對成int 0
			outlineStatusBuilder.registerTypeAdapterFactory(new EmptyToNumberAdapterFactory<OutlineStatus>());
			outlineStatusBuilder.serializeNulls();
			//建立此gson後就具有分析DateTime,處理Boolean
			Gson outlineStatusGson = outlineStatusBuilder.create();
			//利用gson解析bean
			try {
				outlineStatus = outlineStatusGson.fromJson(resultJSONObject.toString(), OutlineStatus.class);
				messageID = IES_RESULT_SUCCESS;
				return outlineStatus;
			} catch (Exception e) {
				messageID = IES_GET_DATA_FAIL;
				return null;
			}
		}		
		return null;
	}
	
	/**
	 * Parses the response into the OutlineSummarysStatus wrapper and returns the wrapper's list.
	 * It sets the same status codes as the other Gson parsers.
	 */
	public List<OutlineSummarys> parseOutlineSummarysListGson() {

		List<OutlineSummarys> outlineSummarysList;	
		messageID = IES_GET_DATA_FAIL;
		if (resultJSONObject != null) {
			//使用Gson的連接日期及轉型Boolean的功能
			GsonBuilder outlineSummarysBuilder  = new GsonBuilder();
			outlineSummarysBuilder.registerTypeAdapter(Boolean.class, new JsonBooleanTFDeserializer());
			outlineSummarysBuilder.registerTypeAdapter(DateTime.class, new JsonDateTimeDeserializer());
			//在比對json到bean的時候，設定空字串須比對成空字串"", 預設是null
			outlineSummarysBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<OutlineSummarysStatus>());
			//在比對json到bean的時候，設定空字串須比對成int 0
			outlineSummarysBuilder.registerTypeAdapterFactory(new EmptyToNumberAdapterFactory<OutlineSummarysStatus>());
			outlineSummarysBuilder.serializeNulls();
			//建立此gson後就具有分析DateTime,處理Boolean
			Gson outlineSummarysGson = outlineSummarysBuilder.create();
			//利用gson解析bean
			try {
				OutlineSummarysStatus outlineSummarysStatus = outlineSummarysGson.fromJson(resultJSONObject.toString(), OutlineSummarysStatus.class);
				outlineSummarysList = outlineSummarysStatus.getOutlineSummarysList();
				messageID = IES_RESULT_SUCCESS;
				return outlineSummarysList;
			} catch (Exception e) {
				messageID = IES_GET_DATA_FAIL;
				return null;
			}
		}
		return null;
	}
	
	/**
	 * The Gson counterpart of updateOutlineSummaryData. Course numbers reach the DAO through
	 * courseNoMap instead of being set on each item, and a null or empty list writes nothing.
	 */
	public void updateOutlineSummaryDataForOutlineSummarys(List<OutlineSummarys> outlineList, HashMap<Integer, Integer> courseNoMap, boolean deleteFlag){
		if (outlineList != null && outlineList.size() > 0) {
			outlineDAO.loadBulkData(outlineList, courseNoMap, deleteFlag);
		}
	}
}
