package com.velnedor.aclassonemobile.util.constant;

import android.os.Environment;

public class AClassOneConstants {

    /**
     * Folder of the per-user folders "<loginSideId>_<memberId>/", beside the app's other folders
     * under AclassOneMobile on external storage. Ends with "/".
     */
    public static final String DEFAULT_USER_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/AclassOneMobile/";
}
