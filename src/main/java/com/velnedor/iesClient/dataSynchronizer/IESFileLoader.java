/*
 * Downloads files from the IES server through IESHTTPClient into folders set by the setters, each
 * download on a background thread. A download builds a query string and a save path, and most
 * kinds first check with isInsideFolder that the path resolves inside its folder. It then fetches
 * the file and posts a message whose what names the kind of download. arg2 or obj carries a caller
 * value back, such as the extension, the file type, a row id or a flat id. Set the paths before
 * downloading, because otherwise the "/sdcard/" defaults are used and thumbnail downloads refuse
 * that default.
 */
package com.velnedor.iesClient.dataSynchronizer;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.iesClient.interfaceDef.IESClientInterface;
import com.velnedor.iesClient.metadata.TestItemInfo;
import com.velnedor.iesInterface.IESHTTPClient;
import com.velnedor.iesInterface.interfaceDef.IESAPIKeyInterface;
import com.velnedor.iesInterface.interfaceDef.IESInterface;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Each download call starts a thread that posts its outcome to the main-thread Handler, with arg1
 * set to 83601 loaded, 83602 failed or 83603 nothing to load. Each download thread ends its loop
 * with a RUN_THREAD of its own, so one that finishes cannot stop a newer one. The loader's
 * RUN_THREAD and downloadThread are shared, so a new call resets the flag and replaces the thread
 * that cancelDownload interrupts.
 */
public class IESFileLoader implements IESInterface, IESAPIKeyInterface, IESClientInterface, CommonNetworkInterface{
	 
	/**
	 * Performs every fetch and is shared by all download threads.
	 */
	private IESHTTPClient iesHTTPClient = null; 
	
	/**
	 * Each folder defaults to "/sdcard/". Folders are joined straight onto file names, so a folder
	 * needs a trailing separator.
	 */
	private String notePath = "/sdcard/";
	private String exerciseAttachPath = "/sdcard/";
	private String reportPath = "/sdcard/";
	private String omrPath = "/sdcard/";
	private String testItemPath = "/sdcard/";
	private String remedyPath = "/sdcard/";
	private String notifyAnnouncePath = "/sdcard/";
	private String thumbnailPath = "/sdcard/";
	
	private String flippedClassFileStoragePath = "/sdcard/";

	
	/**
	 * Outer stop flag, read at the head of each download loop; every download call sets it true
	 * and cancelDownload sets it false.
	 */
	private boolean RUN_THREAD = true;
	
	/**
	 * Receives every result message, sent from worker threads.
	 */
	private Handler mainThreadHandler;	
	private Thread downloadThread;
	
	public IESFileLoader(IESHTTPClient iesHTTPClient, Handler mainThreadHandler){
		
		this.iesHTTPClient = iesHTTPClient;
		this.mainThreadHandler = mainThreadHandler;
		
	}
	
	/**
	 * Stores the paths without creating folders; the thumbnail, note, announce and test-item
	 * folders are created by the downloads that write to them.
	 */
	public void setFileStoragePath(String notePath, String exerciseAttachPath, String reportPath, 
			String omrPath, String testItemPath, String notifyAnnouncePath, String thumbnailPath){
		
		this.notePath = notePath;
		this.exerciseAttachPath = exerciseAttachPath;
		this.reportPath = reportPath;
		this.omrPath = omrPath;
		this.testItemPath = testItemPath;
		this.notifyAnnouncePath = notifyAnnouncePath;
		this.thumbnailPath = thumbnailPath;
		
	}
	
	public void setFlippedClassFileStoragePath(String flippedClassFileStoragePath){
		
		this.flippedClassFileStoragePath = flippedClassFileStoragePath;
		new FileUtils();
		// Unlike the other path setters, this one creates its folder at once.
		FileUtils.createFolder(flippedClassFileStoragePath);
		
	}
	
	/**
	 * Kept apart from setFileStoragePath; until it is called, remedy files go under "/sdcard/".
	 */
	public void setRemedyFileStoragePath(String remedyPath){
		
		this.remedyPath = remedyPath;

	}
	
	/**
	 * Saves the thumbnail as "<courseNo>_<rid>.<ext>" under thumbnailPath and posts
	 * MSG_GET_COURSE_RESOURCE_IMAGE with the extension as obj.
	 */
	public void downloadCourseResourceImage(int courseNo, int rid, String thumbnailUrl){
		
		// Clears any earlier cancel so the new thread's loop can start.
		RUN_THREAD = true;		
		downloadThread = new Thread(){

			// Per-thread flag that shadows the outer one; each branch below clears it, either
			// directly or through a result code, so the body runs once.
			private boolean RUN_THREAD = true;

			@Override
			public void run() {
				
				Message msg;
				
				// Falls back to "jpg" when the URL has no extension; the message reports this
				// value.
				String extName = "jpg";
				
				while(RUN_THREAD && IESFileLoader.this.RUN_THREAD){
					
					// Result codes: 83601 loaded, 83602 load failed, 83603 nothing to load
					int loadResultCode = DOWNLOAD_FILE_PATH_INVALID;
					
					// A zero course number, a zero rid or an empty URL skips the fetch and still
					// posts DOWNLOAD_FILE_PATH_INVALID.
					if (courseNo != 0){
							
						if (rid != 0){
									
							if (thumbnailUrl == null || thumbnailUrl.equals("")){
								
								RUN_THREAD = false;
								
							}
							else {
								
								// The "/sdcard/" default counts as unset, so setFileStoragePath
								// must supply a thumbnail folder first.
								if (thumbnailPath == null || thumbnailPath.equals("") || thumbnailPath.equals("/sdcard/")){
									
									RUN_THREAD = false;
									
								}
								else {
									
									FileUtils.createFolder(thumbnailPath.toString());
									
									int extNameIndex = thumbnailUrl.lastIndexOf(".");
									int urlStrLen = thumbnailUrl.length();
									if (extNameIndex <= thumbnailUrl.lastIndexOf("/")) {
										extNameIndex = urlStrLen;
									}
									
									StringBuffer fileName = new StringBuffer("");				
									fileName.append(courseNo);
									fileName.append("_");
									fileName.append(rid);
									fileName.append(thumbnailUrl.substring(extNameIndex, urlStrLen));
									
									if (extNameIndex < urlStrLen) {
										extName = thumbnailUrl.substring(extNameIndex + 1, urlStrLen);
									}
									
									fileName.toString();
									String savePath = thumbnailPath + fileName;
									
									// A name that resolves outside thumbnailPath is reported as
									// DOWNLOAD_FILE_FAIL, not as a path error.
									if (isInsideFolder(thumbnailPath, savePath) && iesHTTPClient.getURLResourceFile(thumbnailUrl, savePath)) {
										
										loadResultCode = DOWNLOAD_FILE_SUCCESS;
									
									}
									else {
										
										loadResultCode = DOWNLOAD_FILE_FAIL;
										
									}
									
								}
								
							}

						}
						else {
							
							RUN_THREAD = false;
							
						}
											
					}
					else {
						
						RUN_THREAD = false;
						
					}
					
					// Posted on every pass, including the skip cases in which the code stays
					// DOWNLOAD_FILE_PATH_INVALID.
					msg = mainThreadHandler.obtainMessage(MSG_GET_COURSE_RESOURCE_IMAGE, loadResultCode, 0, extName);
					mainThreadHandler.sendMessage(msg);
					
					if (loadResultCode == DOWNLOAD_FILE_SUCCESS ||
							loadResultCode == DOWNLOAD_FILE_FAIL){
						
						RUN_THREAD = false;
						
					}
														
				}

			}
						
		};
		
		downloadThread.start();		
		
	}
	
	/**
	 * Fetches /api_exercise/exercise_file with "ex_no=<exNo>" into exerciseAttachPath +
	 * StoredFileName and posts MSG_GET_EXERCISE_FILE_FINISH with fileType as obj.
	 */
	public void downloadExerciseFile(int exNo, String fileType, String StoredFileName){
		
		RUN_THREAD = true;

		downloadThread = new Thread(){

			private boolean RUN_THREAD = true;

			@Override
			public void run() {
				
				while(RUN_THREAD && IESFileLoader.this.RUN_THREAD){
					
					StringBuffer exerciseFileParam = new StringBuffer("");
					exerciseFileParam.append("ex_no");
					exerciseFileParam.append("=");
					exerciseFileParam.append(exNo);
					
					StringBuffer fileSavePath = new StringBuffer("");
					fileSavePath.append(exerciseAttachPath);
					fileSavePath.append(StoredFileName);
					
					int loadResultCode;
					
					// A StoredFileName such as "../x.pdf" that resolves outside exerciseAttachPath
					// gives DOWNLOAD_FILE_PATH_INVALID without any request.
					if (!fileSavePath.toString().equals("") && isInsideFolder(exerciseAttachPath, fileSavePath.toString())){
						
						if (iesHTTPClient.getBinaryFile("/api_exercise/exercise_file", 
								exerciseFileParam.toString(), fileSavePath.toString(), false)){
							
							loadResultCode = DOWNLOAD_FILE_SUCCESS;
							
						}
						else {
						
							loadResultCode = DOWNLOAD_FILE_FAIL;
							
						}					
						
					}
					else {
						
						loadResultCode = DOWNLOAD_FILE_PATH_INVALID;
						RUN_THREAD = false;
						
					}

					Message msg = mainThreadHandler.obtainMessage(MSG_GET_EXERCISE_FILE_FINISH, loadResultCode, 0, fileType);
					mainThreadHandler.sendMessage(msg);
					
					if (loadResultCode == DOWNLOAD_FILE_SUCCESS ||
							loadResultCode == DOWNLOAD_FILE_FAIL){
						
						RUN_THREAD = false;
						
					}
					
				}
				
			}			
			
		};
		
		downloadThread.start();
		
	}
	
	/**
	 * Passes an empty file name; for note types the save path is then the exercise's note folder
	 * itself.
	 */
	public void downloadScoreFile(int memberID, int exNo, String fileType, int dataRowID){
		
		downloadScoreFile(memberID, exNo, fileType, dataRowID, "");
		
	}
	
	/**
	 * Fetches /api_exercise/score_file and posts MSG_GET_SCORE_FILE_FINISH with dataRowID as arg2
	 * and fileType as obj.
	 */
	public void downloadScoreFile(int memberID, int exNo, String fileType, int dataRowID, String fileName){
		
		RUN_THREAD = true;

		downloadThread = new Thread(){

			private boolean RUN_THREAD = true;

			@Override
			public void run() {
				
				while(RUN_THREAD && IESFileLoader.this.RUN_THREAD){
					
					StringBuffer exerciseFileParam = new StringBuffer("");				
					
					exerciseFileParam.append("member_id");
					exerciseFileParam.append("=");
					exerciseFileParam.append(memberID);
					
					exerciseFileParam.append("&");
					
					exerciseFileParam.append("ex_no");
					exerciseFileParam.append("=");
					exerciseFileParam.append(exNo);
					
					exerciseFileParam.append("&");
					
					exerciseFileParam.append("type");
					exerciseFileParam.append("=");
					
					// Maps fileType to the server's type value: "_hiteach" and "_other" send
					// "note", both cloudas kinds send "cloudas", and anything else is sent as is.
					// Member 7, exercise 12 and "score_cloudas" give
					// "member_id=7&ex_no=12&type=cloudas".
					if (fileType.equals("_hiteach") || fileType.equals("_other")){
						
						exerciseFileParam.append("note");
						
					}
					else {
						
						if (fileType.equals("summary_cloudas") || fileType.equals("score_cloudas")){
							
							exerciseFileParam.append("cloudas");
							
						}
						else{
							
							exerciseFileParam.append(fileType);
							
						}
					
					}
					
					StringBuffer fileSavePath = new StringBuffer("");
					String storageFolder = null;
					
					// Note files go to notePath + "<exNo>/" + fileName, and the folder is created
					// first; "_other" below uses the same folder.
					if (fileType.equals("_hiteach") || fileType.equals("note")){
						
						fileSavePath.append(notePath);
						fileSavePath.append(exNo);
						fileSavePath.append("/");
						FileUtils.createFolder(fileSavePath.toString());
						storageFolder = fileSavePath.toString();
						fileSavePath.append(fileName);
						
					}
					
					if (fileType.equals("_other")){
						
						fileSavePath.append(notePath);
						fileSavePath.append(exNo);
						fileSavePath.append("/");
						FileUtils.createFolder(fileSavePath.toString());
						storageFolder = fileSavePath.toString();
						fileSavePath.append(fileName);
						
					}
					
					// OMR and cloudas files are named by exercise number alone, so exercise 12
					// gives omrPath + "12.png" or reportPath + "12.pdf", and a later download for
					// that exercise writes to the same file.
					if (fileType.equals("omr")){
						
						fileSavePath.append(omrPath);
						fileSavePath.append(exNo);	
						fileSavePath.append(".png");
						
					}
					
					if (fileType.equals("summary_cloudas") || fileType.equals("score_cloudas")){
						
						fileSavePath.append(reportPath);
						fileSavePath.append(exNo);	
						fileSavePath.append(".pdf");
						
					}
					
					int loadResultCode;
					
					// storageFolder is set only for the note types, so only they get the
					// containment check. A fileType that matches no branch leaves the path empty
					// and gives DOWNLOAD_FILE_PATH_INVALID.
					if (!fileSavePath.toString().equals("")
							&& (storageFolder == null || isInsideFolder(storageFolder, fileSavePath.toString()))){
						
						if (iesHTTPClient.getBinaryFile("/api_exercise/score_file", 
								exerciseFileParam.toString(), fileSavePath.toString(), false)){
						
							loadResultCode = DOWNLOAD_FILE_SUCCESS;
							
						}
						else {
						
							loadResultCode = DOWNLOAD_FILE_FAIL;
							
						}					
						
					}
					else {
						
						loadResultCode = DOWNLOAD_FILE_PATH_INVALID;
						RUN_THREAD = false;
						
					}

					Message msg = mainThreadHandler.obtainMessage(MSG_GET_SCORE_FILE_FINISH, loadResultCode, dataRowID, fileType);
					mainThreadHandler.sendMessage(msg);
					
					if (loadResultCode == DOWNLOAD_FILE_SUCCESS ||
							loadResultCode == DOWNLOAD_FILE_FAIL){
						
						RUN_THREAD = false;
						
					}
					
				}
				
			}			
			
		};
		
		downloadThread.start();		
		
	}
	
	/**
	 * Fetches /api_course/announce_attach with "announce_id=<id>" into notifyAnnouncePath +
	 * "<announceID>/" + attachName and posts MSG_GET_ANNOUNCE_ATTACH_FINISH with no obj.
	 */
	public void downloadAnnounceFile(int announceID, String attachName){
		
		RUN_THREAD = true;
		
		downloadThread = new Thread(){

			private boolean RUN_THREAD = true;
			
			@Override
			public void run() {
				
				while(RUN_THREAD && IESFileLoader.this.RUN_THREAD){
					
					StringBuffer downloadAnnounceFileParam = new StringBuffer("");
					downloadAnnounceFileParam.append("announce_id");
					downloadAnnounceFileParam.append("=");
					downloadAnnounceFileParam.append(announceID);
					
					StringBuffer savePath = new StringBuffer("");
					savePath.append(notifyAnnouncePath);
					savePath.append(announceID);
					savePath.append("/");
					
					// The per-announcement folder is created before the check, even when the
					// attachment is then rejected.
					FileUtils.createFolder(savePath.toString());
					String announceFolder = savePath.toString();
					
					savePath.append(attachName);
					
					try{
						
						int downloadAnnounceFileResult;
						
						if (!savePath.toString().equals("") && isInsideFolder(announceFolder, savePath.toString())){
							
							if (iesHTTPClient.getBinaryFile("/api_course/announce_attach", downloadAnnounceFileParam.toString(), 
									savePath.toString(), false, true)){
							
								downloadAnnounceFileResult = DOWNLOAD_FILE_SUCCESS;
								
							}else{
							
								downloadAnnounceFileResult = DOWNLOAD_FILE_FAIL;
								
							}
							
						} else {
							
							downloadAnnounceFileResult = DOWNLOAD_FILE_PATH_INVALID;
							RUN_THREAD = false;
							
						}					
						
						Message downloadAnnounceFileMsg = mainThreadHandler.obtainMessage(MSG_GET_ANNOUNCE_ATTACH_FINISH, downloadAnnounceFileResult, 0);
						mainThreadHandler.sendMessage(downloadAnnounceFileMsg);
						
						if (downloadAnnounceFileResult == DOWNLOAD_FILE_SUCCESS ||
								downloadAnnounceFileResult == DOWNLOAD_FILE_FAIL){
							
							RUN_THREAD = false;
							
						}						
					
					}catch (Exception ex){
						
						// An exception ends the thread without posting any message, so the handler
						// hears nothing for that download.
						RUN_THREAD = false;
						
					}
					
				}
				
			}	
			
		};
		
		downloadThread.start();
		
	}
	
	/**
	 * Same flow as downloadExerciseFile, against /api_exercise/testiteminfo_file with
	 * "remedy_id=<id>", saving under remedyPath and posting MSG_GET_REMEDY_FILE_FINISH.
	 */
	public void downloadRemedyFile(int remedyID, String fileType, String StoredFileName){
		
		RUN_THREAD = true;

		downloadThread = new Thread(){

			private boolean RUN_THREAD = true;

			@Override
			public void run() {
				
				while(RUN_THREAD && IESFileLoader.this.RUN_THREAD){
					
					StringBuffer remedyFileParam = new StringBuffer("");
					remedyFileParam.append("remedy_id");
					remedyFileParam.append("=");
					remedyFileParam.append(remedyID);
					
					StringBuffer fileSavePath = new StringBuffer("");
					fileSavePath.append(remedyPath);
					fileSavePath.append(StoredFileName);
					
					int loadResultCode;
					
					if (!fileSavePath.toString().equals("") && isInsideFolder(remedyPath, fileSavePath.toString())){
						
						if (iesHTTPClient.getBinaryFile("/api_exercise/testiteminfo_file", 
								remedyFileParam.toString(), fileSavePath.toString(), false)){
							
							loadResultCode = DOWNLOAD_FILE_SUCCESS;
							
						}
						else {
						
							loadResultCode = DOWNLOAD_FILE_FAIL;
							
						}					
						
					}
					else {
						
						loadResultCode = DOWNLOAD_FILE_PATH_INVALID;
						RUN_THREAD = false;
						
					}

					Message msg = mainThreadHandler.obtainMessage(MSG_GET_REMEDY_FILE_FINISH, loadResultCode, 0, fileType);
					mainThreadHandler.sendMessage(msg);
					
					if (loadResultCode == DOWNLOAD_FILE_SUCCESS ||
							loadResultCode == DOWNLOAD_FILE_FAIL){
						
						RUN_THREAD = false;
						
					}
					
				}
				
			}			
			
		};
		
		downloadThread.start();
		
	}
	
	/**
	 * Fetches each test item's OMR image on one thread of its own and ignores the results. It
	 * posts nothing and neither reads RUN_THREAD nor is stored in downloadThread, so
	 * cancelDownload does not stop it.
	 */
	public void batchDownloadResourceFile(List<TestItemInfo> testItemResourceList){
		
		new Thread(){
			
			@Override
			public void run() {
				
				// A null or empty list ends the thread at once.
				if (testItemResourceList != null && testItemResourceList.size() > 0 ){
					
					for (TestItemInfo testItem : testItemResourceList) {
						
						//mkdir疵ン嚞
						StringBuffer folderPath = new StringBuffer("");
						folderPath.append(testItemPath);
						folderPath.append("/");
						// Exercise 12, item 3 is saved as testItemPath + "/12/3.jpg".
						folderPath.append(testItem.getExNo());
						FileUtils.createFolder(folderPath.toString());
						
						folderPath.append("/");
						folderPath.append(testItem.getItemIndex());
						folderPath.append(".jpg");
						
						iesHTTPClient.getURLResourceFile(testItem.getOmrURL(), folderPath.toString());
						
					}
					
				}
				
			} 
			
		}.start();
		
	}

	/**
	 * Writes fileURL to filePath as given, without creating folders, and posts
	 * MSG_GET_URL_FILE_FINISH with flatID as arg2.
	 */
	public void downloadResourceFile(String fileURL, String filePath, int flatID){
		
		RUN_THREAD = true;
		
		downloadThread = new Thread(){

			private boolean RUN_THREAD = true;

			@Override
			public void run() {
				
			while (RUN_THREAD && IESFileLoader.this.RUN_THREAD) {
					
					int fileLoadResultCode;
					
					// With no path-invalid case here, the first pass always sets a code that ends
					// the loop.
					if (iesHTTPClient.getURLResourceFile(fileURL, filePath)){
						
						fileLoadResultCode = DOWNLOAD_FILE_SUCCESS;
						
					} 
					else {
						
						fileLoadResultCode = DOWNLOAD_FILE_FAIL;
						
					}
					
					Message msg = mainThreadHandler.obtainMessage(MSG_GET_URL_FILE_FINISH, fileLoadResultCode, flatID);
					mainThreadHandler.sendMessage(msg);
					
					if (fileLoadResultCode == DOWNLOAD_FILE_SUCCESS ||
							fileLoadResultCode == DOWNLOAD_FILE_FAIL){
												
						RUN_THREAD = false;
						
					}	
					
				}
				
			}	
			
		};
		
		downloadThread.start();
		
	}
	
	/**
	 * Creates filePath on the caller's thread, then saves to filePath + fileName joined directly,
	 * so filePath needs a trailing separator; arg2 is always 0.
	 */
	public void downloadResourceFile(String fileURL, String filePath, String fileName){
		
		if (!filePath.isEmpty()){
			
			new FileUtils();
			FileUtils.createFolder(filePath);
			
		}
		
		RUN_THREAD = true;
		
		downloadThread = new Thread(){

			private boolean RUN_THREAD = true;

			@Override
			public void run() {
				
			while (RUN_THREAD && IESFileLoader.this.RUN_THREAD) {
					
					int fileLoadResultCode;
					
					if (iesHTTPClient.getURLResourceFile(fileURL, (filePath + fileName))){
						
						fileLoadResultCode = DOWNLOAD_FILE_SUCCESS;
						
					} 
					else {
						
						fileLoadResultCode = DOWNLOAD_FILE_FAIL;
						
					}
					
					Message msg = mainThreadHandler.obtainMessage(MSG_GET_URL_FILE_FINISH, fileLoadResultCode, 0);
					mainThreadHandler.sendMessage(msg);
					
					if (fileLoadResultCode == DOWNLOAD_FILE_SUCCESS ||
							fileLoadResultCode == DOWNLOAD_FILE_FAIL){
												
						RUN_THREAD = false;
						
					}	
					
				}
				
			}	
			
		};
		
		downloadThread.start();
		
	}
	
	private static boolean isInsideFolder(String folder, String filePath) {
		try {
			// A null or empty folder stands for the working directory.
			String base = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			if (target.equals(base)) {
				return true;
			}
			// Both paths are resolved canonically, so ".." segments are followed before the
			// compare. Folder "/a/b" with "/a/b/../c.jpg" resolves to "/a/c.jpg" and is rejected,
			// and "/a/bc/x" is rejected because the separator must follow the folder.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
	public void cancelDownload(){
		
		// The flag is read only at each loop head, so it stops a thread only if that thread has
		// not yet entered its single pass.
		RUN_THREAD = false;
		
		if (downloadThread != null && downloadThread.isAlive()){
			
			downloadThread.interrupt();
		 
		}
		
		// Drops the reference so a second cancel does not interrupt the same thread again.
		downloadThread = null;
		
		// The cancel notice uses DOWNLOAD_FILE_CANCEL as both what and arg1 and is sent from a new
		// thread; a result from a thread that was already mid-fetch can still arrive before or
		// after it.
		new Thread(){

			@Override
			public void run() {
			
				Message msg = mainThreadHandler.obtainMessage(DOWNLOAD_FILE_CANCEL, DOWNLOAD_FILE_CANCEL, 0);
				mainThreadHandler.sendMessage(msg);	
				
			}
			
		}.start();
			
	}
			
}
