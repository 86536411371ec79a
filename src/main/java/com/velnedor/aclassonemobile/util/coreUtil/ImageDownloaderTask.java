/*
 * Downloads a set of blobs to local files on a background thread. Each map entry supplies a local
 * file name, placed under a fixed pagepush directory, and a blob name. For each entry the code
 * builds and starts a new BlobAPI with the shared handler and timestamp.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

import android.os.AsyncTask;
import android.os.Handler;

import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.coreservicelib.coreservice.BlobAPI;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageDownloaderTask extends AsyncTask<Void, Void, Void> {
	private Handler blobHandler;
	LinkedHashMap<String, String> list;
	private BlobAPI blobAPI;
	/**
	 * Passed unchanged to every download started by this task.
	 */
	private Long timeStamp;

	public ImageDownloaderTask(Handler blobHandler, LinkedHashMap<String, String> list, Long timeStamp) {
		this.blobHandler = blobHandler;
		this.list = list;
		this.timeStamp = timeStamp;
	}

	@Override
	protected Void doInBackground(Void... params) {

		for (Map.Entry<String, String> entry : list.entrySet()) {
			String localPath = "/sdcard/AclassOneMobile/pagepush/" + entry.getKey().toString();
			String blobName = entry.getValue().toString();
			try {
				// The endpoint and SAS token are joined into one URI string. If that URI is
				// malformed, only this entry is skipped and the loop goes on to the next one.
				blobAPI = new BlobAPI(blobHandler, new URI(HiLearningPreferencesUtil.getInstance().getPrefKeyBlobEndpoint()+HiLearningPreferencesUtil.getInstance().getPrefKeyBlobSastoken()),
						"DOWNLOAD",
						HiLearningPreferencesUtil.getInstance().getHiteachGroupNum(),localPath,blobName,timeStamp);
				blobAPI.start();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	}
}
