/*
 * Fetches each given URL in turn on a background thread with HttpUtil, then hands the responses,
 * in the same order as the URLs, to an HttpGetInterface on the main thread.
 */
package com.velnedor.aclassonemobile.login.logintools.coreservice;

import android.os.AsyncTask;

import com.velnedor.aclassonemobile.login.logintools.HttpGetInterface;
import com.velnedor.aclassonemobile.login.logintools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class StationJwtTokenAsyncTask extends AsyncTask<String, Void, List<String>> {

    private HttpGetInterface httpGetInterface;

    public StationJwtTokenAsyncTask(HttpGetInterface httpGetInterface) {
        this.httpGetInterface = httpGetInterface;
    }

    @Override
    protected List<String> doInBackground(String... urls) {
        // With no URLs the result is null, and onPostExecute still passes that null to
        // onGetHttpSuccess.
        if (urls == null || urls.length == 0) {
            return null;
        }

        List<String> messageList = new ArrayList<>();
        for(int i = 0; i < urls.length; i++){
            String response = HttpUtil.getInstance().execute(urls[i], null);
            messageList.add(response);
        }
        return messageList;
    }

    @Override
    protected void onPostExecute(List<String> responseMessageList) {
        super.onPostExecute(responseMessageList);
        // Only the success callback is used here; onGetHttpFailed is never called by this task.
        if(httpGetInterface != null){
            httpGetInterface.onGetHttpSuccess(responseMessageList);
        }
    }
}
