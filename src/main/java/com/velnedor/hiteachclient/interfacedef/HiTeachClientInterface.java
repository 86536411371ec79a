package com.velnedor.hiteachclient.interfacedef;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;

public interface HiTeachClientInterface extends CommonClientInterface {
	public static final String DEFAULT_PINCODE = "80650390";
	/* ==================================== */
	/* Message Code between Activities      */
	/* ==================================== */
	public static final int MSG_SENDER_ACTIVITY = 999131;
	
	/* ====================================================== */
	/* Message Code from HiTeach Server by using TCP Socket   */
	/* ====================================================== */
	public static final int MSG_PUT_SERVER_QUEUE_FAIL = 57901;
	
	/* === Default Property === */
	public static final String DEFAULT_HTTP_TIMEOUT = "4000";
	public static final int DEFAULT_CHECK_STATE_FAILURE_COUNT = 3;
	
	/* === Upload === */
	public static final int DEFAULT_UPLOAD_TIMEOUT = 180000;
	public static final int DEFAULT_UPLOAD_RETRY_DELAY = 2000;
	
	public static final int SEND_TEXT_MESSAGE_CHAR_LENGTH_LIMIT = 450;
	
	/* === Client info meta field seperator === */
	public static final String META_FIELD_SEPERATOR = ",";
	
	/* === Client info meta filename === */
	public static final String USER_INFO_META_FILENAME = "userInfo.meta";
	
	/* === User info PK string field connector === */
	public static final String PK_STRING_FIELD_CONNECTOR = "+";
}
