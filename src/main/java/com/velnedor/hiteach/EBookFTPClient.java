/*
 * Wraps one FTPAccess object to move single files to or from a server whose address and login are
 * kept in fields. Each accessFile overload connects with the current settings, reconnects once
 * after a one-second pause if the connection check fails, optionally turns on passive mode, runs
 * one download or upload, copies the outcome into messageID and exceptionMessage, and closes the
 * connection. Callers read the outcome through getMessageID and getExceptionMessage after each
 * call. destroy must come last, because it sets the FTPAccess object to null.
 */
package com.velnedor.hiteach;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.network.FTPAccess;

import java.io.FileInputStream;

public class EBookFTPClient implements MessageInterface {

    /**
     * Action codes for accessFile; a value matching neither skips the transfer, returns false and
     * leaves messageID and exceptionMessage as the previous call left them.
     */
    public final static int UPLOAD_FILE             = 1001;
    public final static int DOWNLOAD_FILE           = 1002;

    private String serverIP                         = null;
    private String serverPort                   	= null;
    private String userID                       	= null;
    private String userPWD                      	= null;
    /**
     * Created once in the constructor and reused for every connect and close; the timeout and
     * download-path setters change it directly.
     */
    private FTPAccess ftpClient                 	= null;
    /**
     * Passive setting used only by the two-argument accessFile; the other overloads take their own
     * flag.
     */
    private boolean ftpPassiveMode              	= false;

    /**
     * Last result code, copied from FTPAccess by accessFile or set to 51004 by close; it is 0
     * until either runs.
     */
    private int messageID;
    /**
     * null after a successful transfer, otherwise the message FTPAccess reported.
     */
    private String exceptionMessage             	= null;

    public EBookFTPClient(String ftpServerIP, String ftpServerPort, String ftpServerUserID, String ftpServerUserPWD) {

        super();

        ftpClient = new FTPAccess();

        serverIP = ftpServerIP;
        serverPort = ftpServerPort;
        userID = ftpServerUserID;
        userPWD = ftpServerUserPWD;

    }

    /**
     * Afterwards every method that uses ftpClient, except close which checks for null, throws
     * NullPointerException, so the object cannot be reused.
     */
    public void destroy() {

        ftpClient.destroy();
        ftpClient = null;

        serverIP = null;
        serverPort = null;
        userID = null;
        userPWD = null;

        exceptionMessage = null;

    }

    @Override
    public String getExceptionMessage() {

        return exceptionMessage;
    }

    @Override
    public int getMessageID() {

        return messageID;

    }

    /**
     * Server fields are read on each accessFile call, so a change here applies to the next
     * transfer without rebuilding the object.
     */
    public void setServerIP(String ftpServerIP) {

        serverIP = ftpServerIP;

    }

    public void setServerConfig(String ftpServerIP, String ftpServerPort, String ftpServerUserID, String ftpServerUserPWD) {

        serverIP = ftpServerIP;
        serverPort = ftpServerPort;
        userID = ftpServerUserID;
        userPWD = ftpServerUserPWD;

    }

    public void setDownloadPath(String downloadPath) {

        ftpClient.setDownloadPath(downloadPath);

    }

    public void setPassiveMode(boolean passiveMode) {

        ftpPassiveMode = passiveMode;
    }

    /**
     * The logged value is read back from FTPAccess, so it shows what FTPAccess holds after the
     * call rather than the argument.
     */
    public void setDefaultTimeout(int timeoutMillis) {

        ftpClient.setDefaultTimeout(timeoutMillis);

        CommonLogger.log(getClass().getSimpleName(), "Set FTPClient DefaultTimeout = " + ftpClient.getDefaultTimeout());

    }

    public void setConnectionTimeout(int timeoutMillis) {

        ftpClient.setConnectionTimeout(timeoutMillis);

        CommonLogger.log(getClass().getSimpleName(), "Set FTPClient ConnectionTimeout = " + ftpClient.getConnectionTimeout());

    }

    public void setDataTimeout(int timeoutMillis) {

        ftpClient.setDataTimeout(timeoutMillis);

        CommonLogger.log(getClass().getSimpleName(), "Set FTPClient DataTimeout = " + ftpClient.getDataTimeout());

    }

    /**
     * Uses the passive flag stored by setPassiveMode, which is false unless set.
     */
    public boolean accessFile(int fileAction, String path) {

        return accessFile(fileAction, path, ftpPassiveMode);

    }

    /**
     * The single path is the remote path for downloads and the path handed to the one-argument
     * upload of FTPAccess.
     */
    public boolean accessFile(int fileAction, String path, boolean passiveMode) {

        // Connect to the EBook FTP Server
        ftpClient.connect(serverIP, serverPort, userID, userPWD);

        // Any message ID other than 51001 after connect counts as a failed connection and triggers
        // one retry.
        if(ftpClient.getMessageID() != 51001) {

            try {
                // An interrupt cuts the pause short and is only printed; the retry still runs.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Only one retry is made; if it also fails, the else branch below reports the failure.
            ftpClient.connect(serverIP, serverPort, userID, userPWD);
            CommonLogger.log(getClass().getSimpleName(), "accessFile : Reconnect to EBook FTP Server!");

        }

        boolean result = false;

        if(ftpClient.getMessageID() == 51001) {

            // Passive mode is set after connecting because each call opens a new connection; false
            // makes no call at all.
            if(passiveMode == true)
                ftpClient.setPassiveMode();

            if(fileAction == DOWNLOAD_FILE) {

                ftpClient.downloadFile(path);
                messageID = ftpClient.getMessageID();
                // Success is judged by the download code from FTPAccess, not by the connection
                // code above.
                if (messageID != FTPAccess.DOWNLOAD_FILE_SUCCESS) {
                    exceptionMessage = ftpClient.getExceptionMessage();
                } else {
                    exceptionMessage = null;
                    result = true;
                }

            } else if(fileAction == UPLOAD_FILE) {

                ftpClient.uploadFile(path);
                messageID = ftpClient.getMessageID();
                if (messageID != FTPAccess.UPLOAD_FILE_SUCCESS) {
                    exceptionMessage = ftpClient.getExceptionMessage();
                } else {
                    exceptionMessage = null;
                    result = true;
                }

            }

            // On failure the message is logged together with the code before the connection is
            // closed.
            if(exceptionMessage != null)
                CommonLogger.log(getClass().getSimpleName(), "accessFile : Exception = " + exceptionMessage + " messageID = " + messageID);

            // Close the EBook FTP Client
            ftpClient.close();

        } else {

            // A failed connection skips the close and keeps the code and message from the second
            // connect attempt.
            messageID = ftpClient.getMessageID();
            exceptionMessage = ftpClient.getExceptionMessage();

            CommonLogger.log(getClass().getSimpleName(), "accessFile : Connection failure");
            CommonLogger.log(getClass().getSimpleName(), "accessFile : IP/Port = " + serverIP + "/" + serverPort);

            if(exceptionMessage != null)
                CommonLogger.log(getClass().getSimpleName(), "accessFile : " + exceptionMessage);

        }

        // true only when the requested transfer reported success.
        return result;

    }

    /**
     * Same flow as the single-path version above, but uploads send localPath to remotePath;
     * downloads use only remotePath.
     */
    public boolean accessFile(int fileAction, String localPath, String remotePath, boolean passiveMode) {

        // Connect to the EBook FTP Server
        ftpClient.connect(serverIP, serverPort, userID, userPWD);

        if(ftpClient.getMessageID() != 51001) {

            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ftpClient.connect(serverIP, serverPort, userID, userPWD);
            CommonLogger.log(getClass().getSimpleName(), "accessFile : Reconnect to EBook FTP Server!");

        }

        boolean result = false;

        if(ftpClient.getMessageID() == 51001) {

            if(passiveMode == true)
                ftpClient.setPassiveMode();

            if(fileAction == DOWNLOAD_FILE) {

                ftpClient.downloadFile(remotePath);
                messageID = ftpClient.getMessageID();
                if (messageID != FTPAccess.DOWNLOAD_FILE_SUCCESS) {
                    exceptionMessage = ftpClient.getExceptionMessage();
                } else {
                    exceptionMessage = null;
                    result = true;
                }

            } else if(fileAction == UPLOAD_FILE) {

                // The local file name and the remote target can differ here, unlike the
                // single-path overload.
                ftpClient.uploadFile(localPath, remotePath);
                messageID = ftpClient.getMessageID();
                if (messageID != FTPAccess.UPLOAD_FILE_SUCCESS) {
                    exceptionMessage = ftpClient.getExceptionMessage();
                } else {
                    exceptionMessage = null;
                    result = true;
                }

            }

            if(exceptionMessage != null)
                CommonLogger.log(getClass().getSimpleName(), "accessFile : Exception = " + exceptionMessage + " messageID = " + messageID);

            // Close the EBook FTP Client
            ftpClient.close();

        } else {

            messageID = ftpClient.getMessageID();
            exceptionMessage = ftpClient.getExceptionMessage();

            CommonLogger.log(getClass().getSimpleName(), "accessFile : Connection failure");
            CommonLogger.log(getClass().getSimpleName(), "accessFile : IP/Port = " + serverIP + "/" + serverPort);

            if(exceptionMessage != null)
                CommonLogger.log(getClass().getSimpleName(), "accessFile : " + exceptionMessage);

        }

        return result;

    }

    /**
     * Same flow again with the upload data taken from an open stream; a download ignores localIS.
     */
    public boolean accessFile(int fileAction, FileInputStream localIS, String remotePath, boolean passiveMode) {

        // Connect to the EBook FTP Server
        ftpClient.connect(serverIP, serverPort, userID, userPWD);

        if(ftpClient.getMessageID() != 51001) {

            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ftpClient.connect(serverIP, serverPort, userID, userPWD);
            CommonLogger.log(getClass().getSimpleName(), "accessFile : Reconnect to EBook FTP Server!");

        }

        boolean result = false;

        if(ftpClient.getMessageID() == 51001) {

            if(passiveMode == true)
                ftpClient.setPassiveMode();

            if(fileAction == DOWNLOAD_FILE) {

                ftpClient.downloadFile(remotePath);
                messageID = ftpClient.getMessageID();
                if (messageID != FTPAccess.DOWNLOAD_FILE_SUCCESS) {
                    exceptionMessage = ftpClient.getExceptionMessage();
                } else {
                    exceptionMessage = null;
                    result = true;
                }

            } else if(fileAction == UPLOAD_FILE) {

                // The stream is handed to FTPAccess as is; this method does not close it.
                ftpClient.uploadFile(localIS, remotePath);
                messageID = ftpClient.getMessageID();
                if (messageID != FTPAccess.UPLOAD_FILE_SUCCESS) {
                    exceptionMessage = ftpClient.getExceptionMessage();
                } else {
                    exceptionMessage = null;
                    result = true;
                }

            }

            if(exceptionMessage != null)
                CommonLogger.log(getClass().getSimpleName(), "accessFile : Exception = " + exceptionMessage + " messageID = " + messageID);

            // Close the EBook FTP Client
            ftpClient.close();

        } else {

            messageID = ftpClient.getMessageID();
            exceptionMessage = ftpClient.getExceptionMessage();

            CommonLogger.log(getClass().getSimpleName(), "accessFile : Connection failure");
            CommonLogger.log(getClass().getSimpleName(), "accessFile : IP/Port = " + serverIP + "/" + serverPort);

            if(exceptionMessage != null)
                CommonLogger.log(getClass().getSimpleName(), "accessFile : " + exceptionMessage);

        }

        return result;

    }

    /**
     * Does nothing after destroy; otherwise it closes the connection and records a client-side
     * close as the last result, replacing any transfer outcome.
     */
    public void close() {

        if(ftpClient != null) {
            ftpClient.close();
            messageID = 51004;
            exceptionMessage = "Connection close by client";
        }

    }

    /**
     * Delegates to FTPAccess and passes its return value through unchanged.
     */
    public boolean abortTransfer() {

        return ftpClient.abortTransfer();
    }


}
