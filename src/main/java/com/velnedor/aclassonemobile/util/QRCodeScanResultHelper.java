package com.velnedor.aclassonemobile.util;

import android.content.Context;
import android.net.Uri;

import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.commonutils.utils.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognises the scanned (or typed) codes that are neither a course code nor a course link.
 * Today that is the HiLearning remote class: either the group QR code that QRcodeShareDialogHelper
 * draws (a link whose "s" parameter is Base64 JSON with "GN" = group number and "Chnl" = "CS"), or
 * the group number itself, as the share dialog shows it under the QR code. A recognised group
 * number is stored in HiLearningPreferencesUtil, where CoreServiceDispatcher.joinGroup reads it.
 */
public class QRCodeScanResultHelper {

    /** Not a code this app knows. */
    public static final int RESULT_CODE_INVALID = 0;
    /** A HiLearning remote class group; groupNumber holds its number. */
    public static final int RESULT_CODE_HILEARNING = 1;

    private static final String SHARE_LINK_PARAMETER = "s";
    private static final String KEY_GROUP_NUMBER = "GN";
    private static final String KEY_CHANNEL = "Chnl";
    private static final String CHANNEL_CORE_SERVICE = "CS";

    private static QRCodeScanResultHelper instance = null;

    public static QRCodeScanResultHelper getInstance() {
        if (instance == null) {
            instance = new QRCodeScanResultHelper();
        }
        return instance;
    }

    private QRCodeScanResultHelper() {
    }

    /**
     * The outcome of check(). groupNumber is "" unless resultCode is RESULT_CODE_HILEARNING.
     */
    public static class CheckResult {
        public int resultCode = RESULT_CODE_INVALID;
        public String groupNumber = "";
    }

    /**
     * Returns the kind of code scanResult holds; null when there is nothing to check.
     */
    public CheckResult check(String scanResult, Context context) {
        if (scanResult == null) {
            return null;
        }

        CheckResult checkResult = new CheckResult();
        String text = scanResult.trim();
        String groupNumber = null;

        if (text.matches("[0-9]+")) {
            // The group number typed by hand.
            groupNumber = text;
        } else {
            groupNumber = parseShareLink(text);
        }

        if (groupNumber != null && !groupNumber.isEmpty()) {
            checkResult.resultCode = RESULT_CODE_HILEARNING;
            checkResult.groupNumber = groupNumber;
            HiLearningPreferencesUtil.getInstance().setHiteachGroupNum(groupNumber);
        }

        LogHelper.debugLog(getClass().getSimpleName(), "check: " + text + " -> " + checkResult.resultCode);
        return checkResult;
    }

    /**
     * The group number of a share link, or null when text is not one.
     */
    private String parseShareLink(String text) {
        try {
            Uri uri = Uri.parse(text);
            if (uri == null || uri.isOpaque()) {
                return null;
            }
            // getQueryParameter already undoes the URL encoding.
            String content = uri.getQueryParameter(SHARE_LINK_PARAMETER);
            if (content == null || content.isEmpty()) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(Base64Utils.decode(content));
            if (!CHANNEL_CORE_SERVICE.equals(jsonObject.optString(KEY_CHANNEL))) {
                return null;
            }
            return jsonObject.optString(KEY_GROUP_NUMBER).trim();
        } catch (JSONException | IllegalArgumentException e) {
            // Not Base64 or not JSON: not a share link.
            LogHelper.printStackTrace(e);
            return null;
        }
    }
}
