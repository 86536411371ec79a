package com.velnedor.network;

import com.velnedor.commonutils.commoninterface.MessageInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

/**
 * Wraps FTPClient and reports the result of each action
 * through MessageInterface
 */

public class FTPAccess implements MessageInterface {

	// ftp default connect timeout (milliseconds)
	public static final int DEFAULT_CONNECTION_TIMEOUT = 4 * 1000;
	public static final int DEFAULT_DATA_TIMEOUT = 4 * 1000;
	public static final int DEFAULT_TIMEOUT = 4 * 1000;

	// use for login action
	public static final int USER_PASSWORD_ERROR = 53001;
	// use for upload file action
	public static final int UPLOAD_FILENAME_INVALID = 53002;
	public static final int UPLOAD_FILE_NOT_EXIST = 53003;
	public static final int UPLOAD_FILE_SUCCESS = 53004;
	public static final int UPLOAD_FILE_FAILURE = 53005;

	// use for download file action
	public static final int DOWNLOAD_FILE_SUCCESS = 53006;
	public static final int DOWNLOAD_FILE_FAILURE = 53007;

	// use for delete remote file action
	public static final int DELETE_REMOTE_FILE_SUCCESS = 53008;
	public static final int DELETE_REMOTE_FILE_FAILURE = 53009;
	   
	public static final String DEFAULT_FTP_DOWNLOAD_PATH = "/sdcard/download/";

	private FTPClient ftpClient;
	private String downloadPath = DEFAULT_FTP_DOWNLOAD_PATH;
	private int messageID;
	private String exceptionMessage;
	/**
	 * Holds only values passed to setDataTimeout. The constructor sets the client directly, so
	 * getDataTimeout returns 0 until setDataTimeout is called.
	 */
	private int dataTimeout;

	/**
	 * Each action overwrites messageID with its outcome. exceptionMessage is set only when an
	 * exception is caught, and a later success leaves it as it was, so read it only after a
	 * failure code.
	 */
	public FTPAccess() {
		// call super constructor
		super();
		// initial ftp client
		ftpClient = new FTPClient();
		ftpClient.setDefaultTimeout(DEFAULT_TIMEOUT);
		ftpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
		ftpClient.setDataTimeout(DEFAULT_DATA_TIMEOUT);
	}

	@Override
	public int getMessageID() {

		return messageID;
	}

	@Override
	public String getExceptionMessage() {

		return exceptionMessage;
	}

	/**
	 * set ftp download path
	 * 
	 * @param path
	 *            ftp download file's storage path
	 */
	public void setDownloadPath(String path) {

		this.downloadPath = path;
	}

	/**
	 * make connection and login to server
	 * 
	 * @param host
	 * @param port
	 *            falls back to 21 when not a number
	 * @param username
	 * @param password
	 */
	public void connect(String host, String port, String username, String password) {

		int replyCode;
		// Stays 21 when port is null or not a number, because Integer.parseInt throws
		// NumberFormatException in both cases.
		int p = 21;

		try {
			p = Integer.parseInt(port);
		} catch (NumberFormatException e) {

		}
		// ftp connection process
		try {
			// connect to server
			ftpClient.connect(host, p);

			// check reply code
			replyCode = ftpClient.getReplyCode();
			// A reply code outside 2xx means the server refused the connection. The connection is
			// dropped before login is tried.
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				ftpClient.disconnect();
				messageID = 51009;
			} else {
				// Binary mode is set only after a successful login. Without it, transfers run in
				// ASCII mode, which can alter non-text files.
				if (ftpClient.login(username, password)) {
					// connect to server successfully
					messageID = 51001;
					// set file type to binary mode (default to ascii mode)
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				} else {
					// user name or password error
					messageID = USER_PASSWORD_ERROR;
					// Logs out and disconnects, so a failed login never leaves the connection
					// open.
					close();
				}
			}
		} catch (ConnectException e) {
			// ConnectException extends SocketException, so this catch must stay ahead of the
			// SocketException one.
			messageID = 51003;
			exceptionMessage = e.getMessage();
		} catch (UnknownHostException e) {
			messageID = 51005;
			exceptionMessage = e.getMessage();
		} catch (SocketException e) {
			messageID = 51006;
			exceptionMessage = e.getMessage();
		} catch (SocketTimeoutException e) {
			messageID = 51007;
			exceptionMessage = e.getMessage();
		} catch (IOException e) {
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * close history connection
	 */
	public void close() {

		// Errors go to exceptionMessage only. messageID keeps the result of the previous action.
		try {
			try {
				ftpClient.logout();
			} finally {
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * release ftp resource
	 */
	public void destroy() {

		// After destroy, ftpClient is null, and any later call on this object throws
		// NullPointerException.
		if (ftpClient != null) {
			close();
			ftpClient = null;
		}
		downloadPath = null;
		exceptionMessage = null;
	}

	/**
	 * abort the transfer in progress
	 * 
	 * @return true when aborted or when the abort command failed with an I/O error
	 */
	public boolean abortTransfer() {

		boolean canceled = true;
		try {
			canceled = ftpClient.abort();
		} catch (IOException e) {
			// An abort that fails with an I/O error is still reported as canceled.
			canceled = true;
			e.printStackTrace();
		}
		return canceled;
	}

	/**
	 * ftp transfer will use enter local active mode command (PORT)
	 */
	public void setActiveMode() {

		ftpClient.enterLocalActiveMode();
	}

	/**
	 * ftp transfer will use enter local passive mode command (PASV)
	 */
	public void setPassiveMode() {

		ftpClient.enterLocalPassiveMode();
	}

	/**
	 * @param ms
	 *            control connection timeout (milliseconds)
	 */
	public void setDefaultTimeout(int ms) {

		ftpClient.setDefaultTimeout(ms);
	}

	/**
	 * @return control connection timeout (milliseconds)
	 */
	public int getDefaultTimeout() {

		return ftpClient.getDefaultTimeout();
	}

	/**
	 * @param connectTimeout
	 *            connection timeout (milliseconds)
	 */
	public void setConnectionTimeout(int connectTimeout) {

		ftpClient.setConnectTimeout(connectTimeout);
	}

	/**
	 * @return connection timeout (milliseconds)
	 */
	public int getConnectionTimeout() {

		return ftpClient.getConnectTimeout();
	}

	/**
	 * @param timeout
	 *            data connection timeout (milliseconds)
	 */
	public void setDataTimeout(int timeout) {

		dataTimeout = timeout;
		ftpClient.setDataTimeout(timeout);
	}

	/**
	 * @return data connection timeout (milliseconds)
	 */
	public int getDataTimeout() {

		return dataTimeout;
	}

	/**
	 * list all file name in working directory
	 * 
	 * @return file name which just include filename not include file size, file
	 *         time, file path ....
	 */
	public String[] listAllFiles() {

		// Returns null when listing fails. messageID tells the cause.
		String[] list = null;

		try {
			list = ftpClient.listNames();
		} catch (SocketException e) {
			messageID = 51006;
			exceptionMessage = e.getMessage();
		} catch (SocketTimeoutException e) {
			messageID = 51007;
			exceptionMessage = e.getMessage();
		} catch (IOException e) {
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * upload file to ftp server (same name with local file)
	 * 
	 * @param localFilePath
	 *            file path to upload file
	 */
	public void uploadFile(String localFilePath) {

		FileInputStream inputstream = null;
		File file = new File(localFilePath);

		// check file exists
		if (!file.exists()) {
			messageID = UPLOAD_FILE_NOT_EXIST;
		} else {
			try {
				inputstream = new FileInputStream(file);
				// The remote name is the local file name without its directory, placed in the
				// server's working directory.
				if (ftpClient.storeFile(file.getName(), inputstream)) {
					messageID = UPLOAD_FILE_SUCCESS;
				} else {
					messageID = UPLOAD_FILE_FAILURE;
				}
				inputstream.close();
			} catch (FileNotFoundException e) {
				messageID = 41004;
				exceptionMessage = e.getMessage();
			} catch (SocketException e) {
				messageID = 51006;
				exceptionMessage = e.getMessage();
			} catch (SocketTimeoutException e) {
				messageID = 51007;
				exceptionMessage = e.getMessage();
			} catch (IOException e) {
				messageID = 51008;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				messageID = 41003;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			} finally {
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * upload file to ftp server
	 * 
	 * @param localFilePath
	 *            file path to upload file
	 * @param remoteFilePath
	 *            destination path in sever
	 */
	public void uploadFile(String localFilePath, String remoteFilePath) {

		FileInputStream inputstream = null;
		File localFile = new File(localFilePath);

		// check file exists
		if (!localFile.exists()) {
			messageID = UPLOAD_FILE_NOT_EXIST;
		} else {
			try {
				inputstream = new FileInputStream(localFile);
				if (ftpClient.storeFile(remoteFilePath, inputstream)) {
					// upload file success
					messageID = UPLOAD_FILE_SUCCESS;
				} else {
					messageID = UPLOAD_FILE_FAILURE;
				}
				inputstream.close();
			} catch (FileNotFoundException e) {
				messageID = 41004;
				exceptionMessage = e.getMessage();
			} catch (SocketException e) {
				messageID = 51006;
				exceptionMessage = e.getMessage();
			} catch (SocketTimeoutException e) {
				messageID = 51007;
				exceptionMessage = e.getMessage();
			} catch (IOException e) {
				messageID = 51008;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				messageID = 41003;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			} finally {
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * upload file to ftp server
	 * 
	 * @param fileInputStream
	 *            file data stream what will be upload
	 * @param remoteFilePath
	 *            destination path in sever
	 */
	public void uploadFile(FileInputStream fileInputStream, String remoteFilePath) {

		// The stream belongs to the caller and is not closed here.
		try {
			if (ftpClient.storeFile(remoteFilePath, fileInputStream)) {
				// upload file success
				messageID = UPLOAD_FILE_SUCCESS;
			} else {
				messageID = UPLOAD_FILE_FAILURE;
			}
		} catch (FileNotFoundException e) {
			messageID = 41004;
			exceptionMessage = e.getMessage();
		} catch (SocketException e) {
			messageID = 51006;
			exceptionMessage = e.getMessage();
		} catch (SocketTimeoutException e) {
			messageID = 51007;
			exceptionMessage = e.getMessage();
		} catch (IOException e) {
			messageID = 51008;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			messageID = 41003;
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * download file to local
	 * 
	 * @param remoteFilePath
	 *            file path to download in server
	 * @see #setDownloadPath(String)
	 */
	public void downloadFile(String remoteFilePath) {

		FileOutputStream fileOutputStream = null;

		// get file name from file path
		String fileName = remoteFilePath.substring(remoteFilePath.lastIndexOf('/') + 1);

		// When not connected, nothing happens and messageID keeps its previous value.
		if (ftpClient.isConnected()) {
			try {
				// The path is joined by plain concatenation, so downloadPath must end with a
				// separator, as the default does.
				fileOutputStream = new FileOutputStream(downloadPath + fileName);
				if (ftpClient.retrieveFile(remoteFilePath, fileOutputStream)) {
					messageID = DOWNLOAD_FILE_SUCCESS;
				} else {
					messageID = DOWNLOAD_FILE_FAILURE;
				}
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				messageID = 41004;
				exceptionMessage = e.getMessage();
			} catch (SocketException e) {
				messageID = 51006;
				exceptionMessage = e.getMessage();
			} catch (SocketTimeoutException e) {
				messageID = 51007;
				exceptionMessage = e.getMessage();
			} catch (IOException e) {
				messageID = 51008;
				exceptionMessage = e.getMessage();
				// a failed copy not caused by the network means the local storage is full
				if(exceptionMessage != null && exceptionMessage.contains("copy")
						&& !(e instanceof CopyStreamException
								&& (((CopyStreamException) e).getIOException() instanceof SocketException
								|| ((CopyStreamException) e).getIOException() instanceof SocketTimeoutException))){
					messageID = 41005;
					exceptionMessage = "No free external storage space!";
				}
				e.printStackTrace();
			} catch (Exception e) {
				messageID = 41003;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * delete corresponding file in server
	 * 
	 * @param remoteFilePath
	 *            file path to delete in server
	 */
	public void deleteRemoteFile(String remoteFilePath) {

		// When not connected, nothing is deleted and messageID is left unchanged.
		if (ftpClient.isConnected()) {
			try {
				if (ftpClient.deleteFile(remoteFilePath)) {
					messageID = DELETE_REMOTE_FILE_SUCCESS;
				} else {
					messageID = DELETE_REMOTE_FILE_FAILURE;
				}
			} catch (SocketException e) {
				messageID = 51006;
				exceptionMessage = e.getMessage();
			} catch (SocketTimeoutException e) {
				messageID = 51007;
				exceptionMessage = e.getMessage();
			} catch (IOException e) {
				messageID = 51008;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				messageID = 41003;
				exceptionMessage = e.getMessage();
				e.printStackTrace();
			}
		}
	}
}
