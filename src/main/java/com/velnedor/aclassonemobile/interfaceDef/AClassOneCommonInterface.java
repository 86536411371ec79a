package com.velnedor.aclassonemobile.interfaceDef;

/**
 *	系統範圍共用介面
 */
public interface AClassOneCommonInterface
{
	/**
	 *	用戶取消GCM更新訊息
	 */
	public static final int MSG_USER_CANCEL_GCM = 0xA541C;
	/**
	 *	用戶確認GCM更新訊息
	 */
	public static final int MSG_USER_CONFIRM_GCM = 0xA541B;
	
	/**
	 *	用戶取消APP版本更新訊息
	 */
	public static final int MSG_USER_CANCEL_UPGRADE = 0xA541E;
	/**
	 *	用戶確認APP版本更新訊息
	 */
	public static final int MSG_USER_CONFIRM_UPGRADE = 0xA541D;
}
