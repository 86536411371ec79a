/*
 * Downloads one homework attachment. execute builds the target path, checks storage, permission,
 * existence and network, then asks the synchronizer to download. homeworkFileDownloadHandler
 * reports either an error or the saved path. The path is kept in a field for the handler, so a
 * second execute before the reply changes which path is reported.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

import java.io.File;

public class HomeworkFileDownloadAPIDispatcher extends AbstractAPIDispatcher<String> {

	private EventRegisteredSubject<String> subject = null;
	private String filePath = "";
	
	// what: service ID of the finished request, arg1: its status code (83603 = download failed)
	private Handler homeworkFileDownloadHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			int status = msg.arg1;
			// Only status 83603 is an error; any other arg1 for 85902 is reported as a successful
			// download of filePath.
			if(msg.what == 85902) {
				if(status == 83603)
					subject.onDispatchError(
							new Exception (
									NotificationProvider.getInstance()
											.getServerStatusMessage(status, "messageID = " + status)));
				else 
					subject.onDispatchSuccessful(filePath);				
			}
			return false;
		}
	});
	
	public HomeworkFileDownloadAPIDispatcher(EventRegisteredSubject<String> subject) {
		// The synchronizer client fills both client slots of initialize.
		initialize(
				NetworkProvider.getInstance().getSynchronizerClient(),
				NetworkProvider.getInstance().getSynchronizerClient(),
				NetworkProvider.getInstance().getUserAuthInfoSynchronizer(),
				this.homeworkFileDownloadHandler);
		this.subject = subject;
	}	
	
	public synchronized void execute(int homeworkIndexNo, String fileName) {
		// The index is appended to the prefix with no separator added: prefix P, index 12 and file
		// a.pdf give P12/a.pdf.
		this.filePath = PreferenceProvider.getInstance().getHomeworkResultPath() + homeworkIndexNo + "/" + fileName;
		File file = new File(filePath);
		if(	Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) && 
				PreferenceProvider.getInstance().isStoragePermission()) {
			// A file already at the path reports the same 52201 message as being offline, so no
			// download starts for it.
			if(file.exists() || !NetworkProvider.getInstance().isNetworkConnected())
				subject.onDispatchError(
						new Exception (
								NotificationProvider.getInstance()
										.getServerStatusMessage(52201, "")));
			else 
				getDataSynchronizer().downloadHomeworkAttachTarget(homeworkIndexNo, fileName);				
		} else {
			subject.onDispatchError(
					new Exception (
							NotificationProvider.getInstance()
									.getResourceMessage(R.string.external_storage_unavailable)));				
		}
	}

	@Override
	protected String getDataFromDB() {
		return null;
	}

	@Override
	protected String parseOnlineData() {
		return null;
	}

	@Override
	protected void updateDB(String data) {
		
	}
}
