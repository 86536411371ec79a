/*
 * Shows whether Wi-Fi is on, along with the SSID or active network type, and edits the server IP
 * address across several part fields. Both constructors store the views, read the stored server IP
 * and the WifiManager from the host, then run initializeUI. initializeUI fills the fields from
 * that IP and shows the connection status. One shared TextWatcher turns field edits back into
 * inputIPAddress, so getInputIPAddress returns the last address built from a valid part.
 * setInputIPAddress pushes an address the other way, into the fields.
 */
package com.velnedor.hiteachclient.widget;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.IPAddressUtils;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

public class NetworkSettingWidget
{
	// Variables for UI reference
	private Button enableWiFiBtn;
	private TextView wiFiStatusText;
	private EditText[] ipPartEdits;
	private EditText ipPart4Edit;
	
	// Other variables
	private String inputIPAddress = null;
	private HiTeachClient mainActivity;
	private WifiManager wifiManager;
	private WifiInfo currentConnectionInfo = null;
	private boolean isDebugMode = false;
	
	/**
	 * One watcher instance is attached to every part field. When a part is not a valid IP part,
	 * inputIPAddress keeps its previous value.
	 */
	private TextWatcher configIPAddressPartChangedListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String textStr = editable.toString();
			
			// Concatenate fields when the input field is valid
			if ( IPAddressUtils.isValidIPPart(textStr) )
			{
				// The address is rebuilt from all of ipPartEdits, not just the field that changed.
				inputIPAddress = IPAddressUtils.combineIPFourPartsIntoIPAddress(ipPartEdits);
			}
		}
	};
	
	public NetworkSettingWidget(
			HiTeachClient mainActivity,
			TextView wiFiStatusText,
			Button enableWiFiBtn,
			EditText [] ipPartEdits
	)
	{
		this.mainActivity = mainActivity;
		
		this.wiFiStatusText = wiFiStatusText;
		this.enableWiFiBtn = enableWiFiBtn;
		this.ipPartEdits = ipPartEdits;
		
		// The address is seeded before initializeUI, so the fields are populated with the stored
		// server IP.
		this.inputIPAddress = mainActivity.getServerIP();
		this.wifiManager = mainActivity.getWifiManager();

		initializeUI();
	}

	/**
	 * This constructor sets isDebugMode before initializeUI, which lets the initial IP be logged.
	 * The other constructor leaves it false.
	 */
	public NetworkSettingWidget(
			HiTeachClient mainActivity,
			TextView wiFiStatusText,
			Button enableWiFiBtn,
			EditText [] ipPartEdits,
			boolean isDebugMode
	)
	{
		this.mainActivity = mainActivity;
		
		this.wiFiStatusText = wiFiStatusText;
		this.enableWiFiBtn = enableWiFiBtn;
		this.ipPartEdits = ipPartEdits;

		this.isDebugMode = isDebugMode;

		this.inputIPAddress = mainActivity.getServerIP();
		this.wifiManager = mainActivity.getWifiManager();

		initializeUI();
	}

	public String getInputIPAddress()
	{
		return inputIPAddress;
	}

	public void setInputIPAddress(String inputIPAddress)
	{
		this.inputIPAddress = inputIPAddress;
		IPAddressUtils.populateIPAddressIntoIPFourParts(ipPartEdits, this.inputIPAddress);
		
	}

	private void initializeUI()
	{
		// A. Display network connection information
		if ( this.wiFiStatusText != null )
		{
			// Update network connect status
			updateNetworkConnectionStatus();
		}

		// B. Configure interface for IP address input
		if ( this.ipPartEdits != null )
		{
			for ( EditText ipPartEdit: this.ipPartEdits )
			{
				// The watcher is attached before the fields are populated.
				ipPartEdit.addTextChangedListener( configIPAddressPartChangedListener );
			}

			// Reading index 3 requires at least four fields; fewer throws
			// ArrayIndexOutOfBoundsException.
			this.ipPart4Edit = this.ipPartEdits[3];

            IPAddressUtils.populateIPAddressIntoIPFourParts(this.ipPartEdits, this.inputIPAddress);
			if ( isDebugMode )
			{
				CommonLogger.log(this.getClass().getSimpleName(), "Initialize input IP = " + this.inputIPAddress);
			}

			this.ipPart4Edit.requestFocus();
		}
	}

	private void updateNetworkConnectionStatus()
	{
		// With Wi-Fi enabled, the enable button is hidden and the label shows the SSID. With Wi-Fi
		// disabled, the button is shown and the label shows the type name of the active network,
		// if there is one.
		if ( wifiManager.isWifiEnabled() )
		{
			// Show Wi-Fi connection status and SSID
			wiFiStatusText.setVisibility(View.VISIBLE);
			if ( enableWiFiBtn != null ) {
				enableWiFiBtn.setVisibility(View.INVISIBLE);
			}

			currentConnectionInfo = wifiManager.getConnectionInfo();
			if ( currentConnectionInfo != null && currentConnectionInfo.getSSID() != null ) {
				wiFiStatusText.setText(currentConnectionInfo.getSSID());
			}

			// The connection info is kept only for the duration of this call.
			currentConnectionInfo = null;
		}
		else
		{
			// Display connection type even if Wi-Fi is disabled
			wiFiStatusText.setVisibility(View.VISIBLE);
			if ( enableWiFiBtn != null ) {
				enableWiFiBtn.setVisibility(View.VISIBLE);
			}

			try
			{
				// The host must actually be an Activity for this cast to succeed. Any exception
				// here leaves the label text unchanged.
				ConnectivityManager connectivityManager = (ConnectivityManager)((Activity) mainActivity).getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				if ( activeNetwork != null ) {
					wiFiStatusText.setText( activeNetwork.getTypeName() );
				}
			}
			catch ( Exception e )
			{
			    e.getMessage();
            }
		}
	}

	
}
