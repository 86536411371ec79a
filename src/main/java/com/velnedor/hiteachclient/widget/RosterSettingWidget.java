/*
 * Loads a group or student roster from the server, according to the host's mode, and shows it in a
 * Spinner. It records the entry the user picks. The constructor reads the server IP, mode,
 * compatibility, stored OID and roster ID from the host, then starts getRosterList at once on a
 * background thread. That thread replaces groupList or studentList and posts what 53501, with the
 * status in arg1 and senderID in arg2. fillRosterWithList then fills the Spinner from those lists.
 * The selection listeners update inputDeviceOID and inputRosterID, which the getters expose.
 */
package com.velnedor.hiteachclient.widget;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.GroupInfo;
import com.velnedor.hiteach.metadata.StudentInfo;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

import java.util.ArrayList;
import java.util.List;

public class RosterSettingWidget implements HiTeachInterface
{
	// Data containers
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	/**
	 * The loader thread swaps in new list instances, so callers holding an old reference from a
	 * getter will not see later loads.
	 */
	private List<StudentInfo> studentList = new ArrayList<StudentInfo>();
	
	private HiTeachClient mainActivity;
	private WifiManager wifiManager;
	
	// Variables for UI reference
	private TextView rosterListTitle;
	private Spinner rosterList;
	private EditText ipPartEdit;
	
	/**
	 * These resource IDs must be set through the setters before fillRosterWithList and before any
	 * selection, or they stay 0.
	 */
	private int groupListTitleResID;
	private int studentListTitleResID;
	private int sidViewResID;
	private int gidViewResID;
	
	// Communication
	private String inputIPAddress = null;
	private int senderID;
	private int messageID;
	private String exceptionMessage;
	
	private int httpTimeout;
	private Handler mainThreadHandler;
	
	// User input
	private int inputDeviceOID;
	private int inputRosterID;
	
	private int hiTeachMode;
	private int hiTeachCompatibility;
	
	private boolean rosterDialogAutoPop = false;
	private boolean isDebugMode = false;
	
	/**
	 * inputDeviceOID takes the row position, not an ID. inputRosterID is parsed from the row's
	 * gidViewResID text view. If that text is non-numeric, the exception is swallowed, so the
	 * position updates while the roster ID keeps its old value.
	 */
	private AdapterView.OnItemSelectedListener configGroupSelectListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(
				AdapterView<?> parent, 
				View selectedItem,
				int position, 
				long id
		) {
			if ( selectedItem != null )
			{
				// Index in group list
				inputDeviceOID = position;
				
				TextView sidTextView = (TextView) selectedItem.findViewById(gidViewResID);
				try
				{
					inputRosterID = Integer.parseInt( sidTextView.getText().toString() );
					
					if ( isDebugMode )
					{
						CommonLogger.log(
								RosterSettingWidget.class.getSimpleName(),
								"Select group index = " + inputDeviceOID + " group id = " + sidTextView.getText()
						);
					}
				}
				catch ( NumberFormatException e ) {
					
				}
				catch ( Exception e ) {
					CommonLogger.log(RosterSettingWidget.class.getSimpleName(), "Exception occurs!");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * This listener is the same as the group listener but reads the sidViewResID view. For
	 * example, a row at position 2 showing "12" sets inputDeviceOID to 2 and inputRosterID to 12.
	 */
	private AdapterView.OnItemSelectedListener configStudentSelectListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(
				AdapterView<?> parent, 
				View selectedItem,
				int position, 
				long id
		) {
			if ( selectedItem != null )
			{
				// Index in student list
				inputDeviceOID = position;
				
				TextView sidTextView = (TextView) selectedItem.findViewById(sidViewResID);
				try
				{
					inputRosterID = Integer.parseInt( sidTextView.getText().toString() );
					
					if ( isDebugMode )
					{
						CommonLogger.log(
								RosterSettingWidget.class.getSimpleName(),
								"Select student index = " + inputDeviceOID + " student SID = " + sidTextView.getText()
						);
					}
				}
				catch ( NumberFormatException e ) {
					
				}
				catch ( Exception e ) {
					CommonLogger.log(RosterSettingWidget.class.getSimpleName(), "Exception occurs!");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	public RosterSettingWidget( 
			HiTeachClient mainActivity,
			TextView rosterListTitle,
			Spinner rosterList,
			EditText ipPartEdit,
			int senderID,
			boolean isDebugMode
    ) {
		this.mainActivity = mainActivity;
		this.rosterListTitle = rosterListTitle;
		this.rosterList = rosterList;
		this.ipPartEdit = ipPartEdit;
		this.senderID = senderID;
		this.isDebugMode = isDebugMode;
		
		this.inputIPAddress = mainActivity.getServerIP();
		this.hiTeachMode = mainActivity.getHiTeachMode();
		this.hiTeachCompatibility = mainActivity.getHiTeachCompatibility();
		// The stored OID doubles as the Spinner position to select. Resetting it to 0 picks the
		// first row.
		this.inputDeviceOID = mainActivity.getDeviceOID();
		// Stored device OID is out of roster range
		if ( mainActivity.getMessageID() == 51402 ) {
			this.inputDeviceOID = 0;
			CommonLogger.log(RosterSettingWidget.class.getSimpleName(), "Change input deviceOID to default value dueto out of roster range!");
		}
		this.inputRosterID = mainActivity.getRosterID();
		
		this.httpTimeout = mainActivity.getHttpTimeout();
		this.mainThreadHandler = mainActivity.getMainThreadHandler();
		this.wifiManager = mainActivity.getWifiManager();
		
		// The load starts before any setter can run. Title, field and auto-pop settings take
		// effect only if they are set before fillRosterWithList.
		initializeUI();
	}

	/**
	 * The parameter order is student title first, then group title.
	 */
	public void setRosterListTitleResID(int studentListTitleResID, int groupListTitleResID )
	{
		this.studentListTitleResID = studentListTitleResID;
		this.groupListTitleResID = groupListTitleResID;
	}
	
	public void setRosterListItemFieldResID( int sidViewResID, int gidViewResID )
	{
		this.sidViewResID = sidViewResID;
		this.gidViewResID = gidViewResID;
	}
	
	public void setDebugMode(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}
	
	public void setRosterDialogAutoPop(boolean rosterDialogAutoPop)
	{
		this.rosterDialogAutoPop = rosterDialogAutoPop;
	}
	
	/**
	 * Mode 62002 fills groups, 62001 and 62003 fill students, and any other mode does nothing.
	 * This touches views, so it belongs on the main thread.
	 */
	public void fillRosterWithList()
	{
		if ( hiTeachMode == 62002 )
		{
			fillRosterWithGroupList();
		}
		else if ( hiTeachMode == 62001 || hiTeachMode == 62003 )
		{
			fillRosterWithStudentList();
		}
	}
	
	public int getInputDeviceOID()
	{
		return inputDeviceOID;
	}

	public int getInputRosterID()
	{
		return inputRosterID;
	}
	
	private void initializeUI()
	{
		getRosterList( inputIPAddress );
	}
	
	public void getRosterList( final String serverIP )
	{
		// Each call starts a new thread with its own client, and the thread overwrites the shared
		// lists and messageID.
		new Thread() {
			
			// Communication
			private EBookHTTPClient ebookClient;
			
			public void run() {
				
				ebookClient = new EBookHTTPClient();
				ebookClient.setServerIP(serverIP);
				ebookClient.setConnectionTimeout( httpTimeout );
				ebookClient.setReadTimeout( httpTimeout + 7000 );
				ebookClient.setDebugMode(isDebugMode);
				
				// This status stays in place only when the chosen list is non-empty.
				messageID = 51401;
				
				int listLength = 0;
				if ( hiTeachMode == 62002 )
				{
					if ( groupList != null )
					{
						groupList.clear();
						groupList = null;
					}
					groupList = ebookClient.getTBLFixedModeGroupList();
					
					listLength = groupList.size();
					// An empty group list reports 51403, and an empty student list reports 51404.
					if ( listLength == 0 )
					{
						messageID = 51403;
					}
				}
				else if ( hiTeachMode == 62001 || hiTeachMode == 62003 )
				{
					if ( studentList != null )
					{
						studentList.clear();
						studentList = null;
					}
					// Compatibility 61001 fetches the fixed-mode student list; any other value
					// uses the regular list.
					if ( hiTeachCompatibility == 61001 )
					{
						studentList = ebookClient.getFixedModeStudentList();
					}
					else
					{
						studentList = ebookClient.getStudentList();
					}
					
					listLength = studentList.size();
					if ( listLength == 0 )
					{
						messageID = 51404;
					}
				}
				else
				{
					// No roster needed in other mode
					messageID = hiTeachMode;
				}
				
				CommonLogger.log(
						RosterSettingWidget.class.getSimpleName(), 
						"Query with IP = " + serverIP + ", list size = " + listLength
				);
				
				// if input IP validate, hide input method keyboard.
				if ( listLength > 0 )
				{
					if ( ipPartEdit != null )
					{
						UIHelper.hideInputMethodKeyboard((Activity)mainActivity, ipPartEdit);
					}
				}
				
				// Check if Wi-Fi is enabled or not
				if ( listLength == 0 )
				{
					// Whenever nothing was loaded, including in other modes, Wi-Fi being off
					// overrides the status with 51101.
					if ( !wifiManager.isWifiEnabled() )
					{
						messageID = 51101;
					}
				}
				
				// Show success or error message
				Message message = mainThreadHandler.obtainMessage( 
						53501 
				);
				// arg1 carries the final status. arg2 echoes senderID so the handler can tell
				// which caller started the load.
				message.arg1 = messageID;
				message.arg2 = senderID;
				mainThreadHandler.sendMessage(message);
			}
			
		}.start();
	}
	
	private void fillRosterWithGroupList()
	{
		if ( rosterListTitle != null )
		{
			rosterListTitle.setText(groupListTitleResID);
			rosterListTitle.setVisibility(View.VISIBLE);
		}
		
		rosterList.setVisibility(View.VISIBLE);
		// The previous position is selected before the listener is attached.
		if ( groupList.size() > 0 )
		{
			rosterList.setEnabled(true);
			rosterList.setAdapter( mainActivity.getGroupListAdapter(groupList) );
			rosterList.setSelection(inputDeviceOID);
			rosterList.setOnItemSelectedListener(configGroupSelectListener);
			
			if ( rosterDialogAutoPop )
			{
				// This opens the dropdown without a user tap.
				rosterList.performClick();
			}
		}
		else
		{
			// With an empty list, a single disabled placeholder is shown, and the status from the
			// last load is reported.
			displayCurrentRosterOnRosterList();
			
			// Display error message
			mainActivity.displayEbookServerStatus( messageID, exceptionMessage );
		}
	}
	
	private void fillRosterWithStudentList()
	{
		if ( rosterListTitle != null )
		{
			rosterListTitle.setText(studentListTitleResID);
			rosterListTitle.setVisibility(View.VISIBLE);
		}
		
		rosterList.setVisibility(View.VISIBLE);
		if ( studentList.size() > 0 )
		{
			rosterList.setEnabled(true);
			rosterList.setAdapter( mainActivity.getStudentListAdapter(studentList) );
			// Passing false selects the position without animation.
			rosterList.setSelection( inputDeviceOID, false );
			rosterList.setOnItemSelectedListener(configStudentSelectListener);
			
			if ( rosterDialogAutoPop )
			{
				rosterList.performClick();
			}
		}
		else
		{
			displayCurrentRosterOnRosterList();
			
			// Display error message
			mainActivity.displayEbookServerStatus( messageID, exceptionMessage );
		}
	}

	/**
	 * Adds one entry holding the host's roster ID and disables the Spinner, so it only displays
	 * the current roster. The getters then return a list containing just that entry.
	 */
	private void displayCurrentRosterOnRosterList()
	{
		if ( hiTeachMode == 62002 )
		{
			GroupInfo group = new GroupInfo();
			group.setGroupID( mainActivity.getRosterID() );

			groupList.add(group);
			rosterList.setEnabled(false);
			rosterList.setAdapter( mainActivity.getGroupListAdapter(groupList) );
		}
		
		if ( hiTeachMode == 62001 || hiTeachMode == 62003 )
		{
			StudentInfo student = new StudentInfo();
			student.setStudentSID( mainActivity.getRosterID() );
			
			studentList.add(student);
			rosterList.setEnabled(false);
			rosterList.setAdapter( mainActivity.getStudentListAdapter(studentList) );
		}
	}

	public List<GroupInfo> getGroupList()
	{
		return groupList;
	}
	
	public List<StudentInfo> getStudentList()
	{
		return studentList;
	}
}
