/*
 * Shared constants for the registration helpers: message "what" codes marking a finished token
 * request or deletion, and arg1 codes for the success or failure of each.
 */
package com.velnedor.aclassonemobile.gcmLibproj.interfaceDef;

public interface GCMInterface {

	public static final int MSG_GET_REGISTRATION_TOKEN_FINISH = 87551;
	public static final int MSG_DELETE_REGISTRATION_TOKEN_FINISH = 87552;
	
	public static final int GCM_GET_REGISTRATION_TOKEN_SUCCESS = 87951;
	public static final int GCM_GET_REGISTRATION_TOKEN_FAIL = 87952;
	public static final int GCM_DELETE_REGISTRATION_TOKEN_SUCCESS = 87953;
	public static final int GCM_DELETE_REGISTRATION_TOKEN_FAIL = 87954;
}
