package com.velnedor.aclassonemobile.util;

/**
 * In-memory state shared between screens for the life of the process: whether the notification
 * list must be reloaded, and which row of the semester list was chosen in the settings.
 */
public class DataProvider {

    private static DataProvider instance = null;

    private boolean notifyListNeedUpdate = false;
    private int settingSemesterSpinnetIndex = -1;

    private DataProvider() {
    }

    public static synchronized DataProvider getInstance() {
        if (instance == null) {
            instance = new DataProvider();
        }
        return instance;
    }

    public void setNotifyListNeedUpdate(boolean notifyListNeedUpdate) {
        this.notifyListNeedUpdate = notifyListNeedUpdate;
    }

    public void setSettingSemesterSpinnetIndex(int settingSemesterSpinnetIndex) {
        this.settingSemesterSpinnetIndex = settingSemesterSpinnetIndex;
    }
}
