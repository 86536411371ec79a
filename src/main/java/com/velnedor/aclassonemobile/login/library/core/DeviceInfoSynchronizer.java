/*
 * Saves a device ID as one line in the app-private file device.id and reads it back; neither
 * method throws, since errors are printed or ignored.
 */
package com.velnedor.aclassonemobile.login.library.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DeviceInfoSynchronizer {

    private static final String DEVICE_ID_FILENAME = "device.id";

    private Context context;


    public DeviceInfoSynchronizer(Context context) {
        this.context = context;
    }


    /**
     * Returns the first line of the file, or null when the file is missing, empty or an I/O error
     * occurs.
     */
    public String loadDeviceIDFromFile(){
        String deviceId = null;
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(
                    this.context.openFileInput(DEVICE_ID_FILENAME)));
            String line = in.readLine();

            deviceId = line;

        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so the file handle is released on every path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceId;
    }

    /**
     * MODE_PRIVATE replaces any existing file, and println adds a line break that readLine strips
     * on load; a null ID is written as the text null.
     */
    public void saveDeviceIDToFile(String deviceId){
        PrintWriter writer = null;

        try {
            writer = new PrintWriter(
                    this.context.openFileOutput(DEVICE_ID_FILENAME,
                            Context.MODE_PRIVATE));
            writer.println(deviceId);
        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }


}
