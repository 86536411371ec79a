/*
 * Persists a single device ID string in the app-private file "device.id" through the Context's
 * file streams. Saving writes the ID as one line, and loading reads that first line back. Both
 * methods log failures instead of throwing. Loading returns null when the file does not exist, is
 * empty or cannot be read.
 */
package com.velnedor.hiteachclient.metadata;

import android.content.Context;

import com.velnedor.commonutils.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DeviceInfoSynchronizer {
	private Context context;
	/**
	 * Relative name resolved by openFileInput and openFileOutput inside the app's private files
	 * directory.
	 */
	private static final String DEVICE_ID_FILENAME = "device.id";
		
	public DeviceInfoSynchronizer(Context context) {
		this.context = context;
	}
	
	public String loadDeviceIDFromFile() {
		String deviceID = null;
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new InputStreamReader(context.openFileInput(DEVICE_ID_FILENAME)));
			// Only the first line is read; readLine returns null for an empty file, so the method
			// returns null.
			deviceID = br.readLine();
		} catch (FileNotFoundException e) {
			CommonLogger.log(this.getClass().getSimpleName(), "loadDeviceIDFromFile : device meta file not existed!");
		} catch (IOException e) {
			CommonLogger.log(this.getClass().getSimpleName(), "loadDeviceIDFromFile : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					// Closing the BufferedReader also closes the wrapped InputStreamReader and
					// file stream.
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
				
		return deviceID;
	}	
	
	public void saveDeviceIDToFile(String deviceID) {
		PrintWriter writer = null;
		try {
			// MODE_PRIVATE replaces any existing file, so each save overwrites the previous ID.
			writer = new PrintWriter(context.openFileOutput(DEVICE_ID_FILENAME, Context.MODE_PRIVATE));
			// println of a null ID writes the text "null", which a later load returns as a
			// non-null string.
			writer.println(deviceID);
		}
		catch(FileNotFoundException e) {
			CommonLogger.log(this.getClass().getSimpleName(), "saveDeviceIDToFile : device meta file not existed!");
		}catch (Exception e) {
			CommonLogger.log(this.getClass().getSimpleName(), "saveDeviceIDToFile : " + e.getMessage());
			e.printStackTrace();
		}finally {
			// PrintWriter does not throw on write errors, so only a failure to open the file
			// reaches the catch blocks; close() flushes the buffered line to disk.
			if(writer != null) writer.close();
		}
	}
}
