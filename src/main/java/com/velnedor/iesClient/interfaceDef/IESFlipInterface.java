/*
 * Constants for the flip-class features: forum and feedback result types, resource display types,
 * forum update codes, video source names, outline attachment kinds, learning target types and
 * results, player types and star ranks. Every member is a compile-time constant except one shared
 * map.
 */
package com.velnedor.iesClient.interfaceDef;

import java.util.HashMap;

public interface IESFlipInterface {
    
    //以下為論壇服務使用到的常數。
    public static final String FORUM_RESULT_TYPE_SUBJECT = "S";
    public static final String FORUM_RESULT_TYPE_REPLY = "R";
    
    //以下為老師批改服務使用。
    public static final String FEEDBACK_RESULT_TYPE_RESOURCE = "R";
    /**
     * The resource value above and the forum reply value are both "R", so a bare "R" has meaning
     * only together with the service that produced it.
     */
    public static final String FEEDBACK_RESULT_TYPE_TARGET = "T";
    
    //以下定義教材資源類型。
    public static final String RES_DISPLAY_TYPE_VIDEO = "video";
    public static final String RES_DISPLAY_TYPE_IMAGE = "image";
    public static final String RES_DISPLAY_TYPE_PDF = "pdf";
    public static final String RES_DISPLAY_TYPE_FILE = "file";
    public static final String RES_DISPLAY_TYPE_WEB = "web";
    
    //以下定義更新類型。
    public static final int UPD_TYPE_ADD_FORUM_SUBJECT         = 65301;     //新增論壇主題。
    /**
     * A last digit of 1, 2 or 3 means add, update or delete. Codes starting 65 concern subjects
     * and codes starting 67 concern replies, with the third digit separating edits (3), likes (5)
     * and reports (7).
     */
    public static final int UPD_TYPE_UPD_FORUM_SUBJECT         = 65302;     //修改論壇主題。
    public static final int UPD_TYPE_DEL_FORUM_SUBJECT         = 65303;     //刪除論壇主題。
    public static final int UPD_TYPE_ADD_FORUM_SUBJECT_LIKE    = 65501;     //新增或取消論壇主題按讚。
    public static final int UPD_TYPE_DEL_FORUM_SUBJECT_LIKE    = 65502;     //論壇主題按讚清除。
    public static final int UPD_TYPE_ADD_FORUM_SUBJECT_REPORT  = 65701;     //新增論壇主題檢舉。

    public static final int UPD_TYPE_ADD_FORUM_REPLY           = 67301;     //新增論壇回覆。
    public static final int UPD_TYPE_UPD_FORUM_REPLY           = 67302;     //修改論壇回覆。
    public static final int UPD_TYPE_DEL_FORUM_REPLY           = 67303;     //刪除論壇回覆。
    
    /**
     * The only mutable member is this single shared HashMap, which starts empty, so get returns
     * null for any code until entries are added. HashMap is not synchronized, so concurrent
     * writers need outside locking.
     */
    public static final HashMap<Integer, String> FORUM_UPDATE_TYPE_NAME_MAP = new HashMap<Integer, String>();
    
    //以下定義影片檔案或網址。
    public static final String CMS_TYPE_WEB = "web";
    public static final String CMS_TYPE_YOU_KU = "YouKu";
    public static final String CMS_TYPE_YOU_TUBE = "YouTube";
    public static final String CMS_TYPE_EZ_STATION = "ezStation";
    public static final String CMS_TYPE_EZ_STATION2 = "ezStation2";
    public static final String CMS_TYPE_JUNYI = "junyi";
    
    //以下定義大綱指定附件類型。
    public static final int OUTLINE_ATTACH_TYPE_RESOURCE = 1;     //指定教材。
    public static final int OUTLINE_ATTACH_TYPE_TARGET = 2;       //指定練習。
    public static final int OUTLINE_ATTACH_TYPE_SUBJECT = 3;      //指定主題。
    
    //以下定義流程目標類型。
    public static final String LEARNING_TARGET_TYPE_SHEET = "1";
    /**
     * Outline attachment kinds above are ints, but these target types are strings, so 1 and "1"
     * never compare equal across the two groups.
     */
    public static final String LEARNING_TARGET_TYPE_ONLINE_QUIZ = "2";
    public static final String LEARNING_TARGET_TYPE_ONLINE_REPLY = "3";
    public static final String LEARNING_TARGET_TYPE_ONETIME_QUIZ = "4";
    
    //以下定義流程目標結果類型。
    public static final String EX_RESULT_TYPE_PASS = "pass";
    public static final String EX_RESULT_TYPE_NO_PASS = "no_pass";
    public static final String EX_RESULT_TYPE_FINISH = "finish";
    
    //以下定義教材播放器型態。
    public static final int CMS_PLAYER_TYPE_BROWSER = 1;
    public static final int CMS_PLAYER_TYPE_VIEWER = 2;
    
    //以下定義回饋星等類型。
    public static final String EX_STAR_RANK_TYPE_ONE = "1";
    public static final String EX_STAR_RANK_TYPE_TWO = "2";
    public static final String EX_STAR_RANK_TYPE_THREE = "3";
    
}
