/*
 * Checks runtime permissions for an activity and reports the outcome through the abstract
 * checkComplete, which subclasses implement. checkPermssion only checks and reports at once.
 * checkPermssionWithConfirm may instead show the system request dialog, and then checkComplete is
 * not called here; the answer arrives in the activity's onRequestPermissionsResult under the given
 * action code.
 */
package com.velnedor.aclassonemobile.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PermissionHelper {
    private static PermissionHelper instance;

    public abstract void checkComplete(boolean permissionGranted);

    public void checkPermssion(Activity mActivity,String[] permissionArray){
        boolean permissionAllGranted = checkPermissionInner(mActivity,permissionArray);
        checkComplete(permissionAllGranted);
    }

    /**
     * 檢查權限集
     * 1. 不存在則跳彈跳窗要求user確認開啟，若user未確認則false
     * 2. 都存在開啟則直接true
     *
     * @param mActivity       Activity
     * @param permissionArray String[]  集合
     * @param actionCode      int       確認回應值 for onRequestPermissionsResult() 判斷是否從使用者確認值回傳
     */
    public void checkPermssionWithConfirm(Activity mActivity, String[] permissionArray, int actionCode) {

        boolean permissionAllGranted = checkPermissionInner(mActivity, permissionArray);
        if(permissionAllGranted == true){//都有就不跳視窗，直接提前返回true
            checkComplete(permissionAllGranted);
        }else {
            // An action code of 0 or a null activity means no request is made, so the caller gets
            // false right away.
            if (actionCode == 0 || mActivity == null) {
                checkComplete(permissionAllGranted);
            } else {
                ActivityCompat.requestPermissions(mActivity, permissionArray, actionCode);
            }
        }
    }

    /**
     * 檢查權限，有多組
     *
     * @param mActivity
     * @param permissionArray
     * @return 都有回應true
     */
    private boolean checkPermissionInner(Activity mActivity, String[] permissionArray) {
        boolean permissionAllGranted = true;
            // Before Android 6.0 permissions are granted at install time, so the result stays
            // true; a null or empty array also returns true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  //marshmallow前假設校驗都同意

            } else if (permissionArray != null && permissionArray.length >= 1) {

                // In order to check permission
                int permission;
                Map<String, Integer> permissionMap = new HashMap<String, Integer>();
                List<String> deniedPermissionList = new ArrayList<String>();

                for (String permissionName : permissionArray) {

                    permission = ContextCompat.checkSelfPermission(mActivity, permissionName);

                    permissionMap.put(permissionName, permission);
                    if (permission != PackageManager.PERMISSION_GRANTED) {

                        deniedPermissionList.add(permissionName);
                    }
                }
                // One denied entry is enough: with three permissions and one denied, the result is
                // false.
                if (deniedPermissionList.size() >= 1) { //有沒通過的,就是代表不被允許
                    permissionAllGranted = false;
                }
            }
            return permissionAllGranted;
    }

}
