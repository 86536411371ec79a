/*
 * Resolves an exercise attachment to a local path. A file that is already present is reused;
 * otherwise a download starts, and its completion arrives in exerciseFileDownloadHandler. The path
 * computed by execute is kept in filePath so that the handler can report it once the download
 * finishes.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.ExerciseEventSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

import java.io.File;

public class ExerciseFileDownloadAPIDispatcher extends
		AbstractAPIDispatcher<String> {
	private ExerciseEventSubject<String> subject;
	/**
	 * Empty until the first execute; the handler reports the latest value, so overlapping
	 * downloads all report the most recent path.
	 */
	private String filePath = "";
	private String fileType = "";
	public ExerciseFileDownloadAPIDispatcher(
			ExerciseEventSubject<String> subject) {
		
		initialize(NetworkProvider.getInstance().getSynchronizerClient(),
				NetworkProvider.getInstance().getSynchronizerClient(),
				NetworkProvider.getInstance()
						.getUserAuthInfoSynchronizer(),
				exerciseFileDownloadHandler);
		this.subject = subject;
	}

	public synchronized void execute(int courseNo, String url, String fileName) {
		// The file name is appended to the attachment path with no separator added.
		this.filePath = PreferenceProvider.getInstance().getExerciseAttachPath() + fileName;
		File file = new File(filePath);
		
		// Storage must be mounted and the permission granted before the existing file is even
		// checked; if either check fails, the storage error is reported.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !PreferenceProvider.getInstance().isStoragePermission()){
			
			subject.onDispatchError(new Exception(NotificationProvider.getInstance()
    				.getResourceMessage(R.string.external_storage_unavailable)));
			
		} else {
			// An existing file is reported as success; offline without the file is an error.
			if(file.exists()){
				subject.onExerciseDispatchSuccessful(this.filePath);
			}else if(!NetworkProvider.getInstance().isNetworkConnected()){
				subject.onDispatchError(new Exception("Exercise file is not downloaded and the network is unavailable"));
			}else{
				getIesFileLoader().downloadExerciseFile(courseNo, url, fileName);
			}
		}
	}

	
	private Handler exerciseFileDownloadHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

			// 85510: exercise file download finished
			if (msg.what == 85510) {
				
				subject.onExerciseDispatchSuccessful(filePath);
				 
			}
			return false;
		}
	});

	@Override
	protected String parseOnlineData() {
		return null;
	}

	@Override
	protected void updateDB(String data) {

	}

	@Override
	protected String getDataFromDB() {
		return null;
	}

}
