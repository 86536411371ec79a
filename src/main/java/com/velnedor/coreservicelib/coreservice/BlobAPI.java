/*
 * Runs one blob-storage transfer on its own thread and reports the outcome to a Handler. The
 * constructor builds the storage client for the given URI and resolves the container named by
 * groupName. run then chooses upload or download from the action string. Each transfer resolves
 * the block blob named sourceName, moves bytes between it and the local filePath, and posts one
 * Message whose Bundle holds a "result" string.
 */
package com.velnedor.coreservicelib.coreservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BlobAPI extends Thread{
    private Handler handler;

    private CloudBlobClient blobClient = null;
    private CloudBlobContainer blobContainer = null;
    private CloudBlockBlob blob = null;

    private static final String UPLOAD_SUCCESS = "UPLOAD_SUCCESS";
    private static final String UPLOAD_FAILED = "UPLOAD_FAILED";

    private static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    private static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";

    private String action;
    private String groupName;
    private String filePath;
    private String sourceName;
    private Long timeStamp;

    public BlobAPI(Handler handler,
                  URI url,
                  String action,
                  String groupName,
                  String filePath,
                  String sourceName,
                  Long timeStamp) {
        this.handler = handler;
        blobClient = new CloudBlobClient(url);

        // If this lookup throws, blobContainer stays null. The later getBlockBlobReference call
        // then throws NullPointerException, which both transfer methods catch, so the failure
        // reaches the Handler as a FAILED result.
        try {
            blobContainer = blobClient.getContainerReference(groupName);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }

        this.action = action;
        this.groupName = groupName;
        this.filePath = filePath;
        this.sourceName = sourceName;
        this.timeStamp = timeStamp;
    }

    public void uploadFile() {
        Message message = new Message();
        Bundle bundle = new Bundle();

        try {
            File file = new File(filePath);

            blob = blobContainer.getBlockBlobReference(sourceName);
            // try-with-resources closes the stream even when upload throws. A missing file fails
            // here with an IOException, before file.length() is ever read.
            try (FileInputStream inputStream = new FileInputStream(file)) {
                blob.upload(inputStream, file.length());
            }

            bundle.putString("result", UPLOAD_SUCCESS);
        } catch (URISyntaxException | StorageException | IOException | NullPointerException e) {
            e.printStackTrace();

            bundle.putString("result", UPLOAD_FAILED);
        }

        message.setData(bundle);
        handler.sendMessage(message);
    }

    public void downloadFile() {
        Message message = new Message();
        Bundle bundle = new Bundle();

        try {
            File file = new File(filePath);

            blob = blobContainer.getBlockBlobReference(sourceName);
            blob.downloadToFile(file.getAbsolutePath());

            bundle.putString("result", DOWNLOAD_SUCCESS);
            // Only a successful download carries "timeStamp". A null timeStamp fails to unbox and
            // throws NullPointerException, and that catch block overwrites "result" with
            // DOWNLOAD_FAILED.
            bundle.putLong("timeStamp", timeStamp);
        } catch (URISyntaxException e) {
            e.printStackTrace();

            bundle.putString("result", DOWNLOAD_FAILED);
        } catch (StorageException e) {
            e.printStackTrace();

            bundle.putString("result", DOWNLOAD_FAILED);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();

            bundle.putString("result", DOWNLOAD_FAILED);
        }

        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void run() {
        // Matching is exact and case-sensitive. Any other action, e.g. "upload", runs nothing and
        // no Message reaches the Handler, while a null action throws here.
        if (action.equals("DOWNLOAD")) {
            downloadFile();
        } else if (action.equals("UPLOAD")) {
            uploadFile();
        }
    }
}
