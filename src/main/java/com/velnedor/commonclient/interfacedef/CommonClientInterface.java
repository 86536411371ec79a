package com.velnedor.commonclient.interfacedef;

public interface CommonClientInterface {
	
	/**
	 * Common Client message code
	 */
	public final static int SYSTEM_ERROR = 199901;
	/**
	 * Each group of codes here has its own numeric prefix, so no value in one group equals a value
	 * in another; new codes should keep to their group's prefix.
	 */
	public final static int UPDATE_SUCCESS = 199902;
	public final static int UPDATE_FAIL = 199903;
	
	/**
	 * JSON related message code
	 */
	public final static int MSG_CODE_NULL = 989101;
	public final static int MSG_CODE_CONFIRM = 989102;
	public final static int MSG_CODE_CANCEL = 989103;	
	
	/**
	 * Default UDP port number
	 */
	public final static int DEFAULT_UDP_PORT = 1818;
	/**
	 * Default debug mode setting
	 */
	public final static boolean DEFAULT_DEBUG_MODE = false;
	/**
	 * Default log file setting
	 */
	public final static boolean DEFAULT_LOG_FILE = true;
	/**
	 * Both markers are -1, so a value cannot tell an absent argument from an absent index.
	 */
	public static final int NULL_ARGUMENT = -1;
	public static final int NULL_INDEX = -1;	
	
	/**
	 * Common Dialog Type
	 */
	public final static int COMMON_DIALOG_TYPE_ONE_BUTTON = 198801;	
	public final static int COMMON_DIALOG_TYPE_TWO_BUTTON = 198802;		
	
	/**
	 * The separator string for field composition (general purpose)
	 */
	public final static String COMMON_FIELD_SEPERATOR = "+";
	/**
	 * The separator string for field composition
	 */
	public final static String COMMON_SERVICE_FIELD_SEPERATOR = "/";
	/**
	 * If these are passed to String.split, "+" must be quoted, because split takes a regular
	 * expression and "+" is a quantifier there.
	 */
	public final static String ALTER_FIELD_SEPERATOR = ",";	
}
