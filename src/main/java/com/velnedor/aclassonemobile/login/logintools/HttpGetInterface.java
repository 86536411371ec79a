/*
 * Callback for HTTP GET work: the response list on success, or the exception.
 */
package com.velnedor.aclassonemobile.login.logintools;

import java.util.List;

public interface HttpGetInterface {
    void onGetHttpSuccess(List<String> responseMeassageList);
    void onGetHttpFailed(Exception e);
}
