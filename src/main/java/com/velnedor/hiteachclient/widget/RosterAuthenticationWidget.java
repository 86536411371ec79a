/*
 * Runs a roster login against the server on a background thread and reports the result to the
 * host's main-thread Handler. requestAuthentication stores the inputs. If the password is
 * non-empty, it starts a thread that configures the shared EBookHTTPClient, computes the
 * password's SHA-1 hash and logs in with it. The reply is posted with what 52502, arg1 set to the
 * OID, arg2 set to the roster ID, and obj holding the response string. The timeout and Handler are
 * read from the host only once, at construction.
 */
package com.velnedor.hiteachclient.widget;

import android.os.Handler;
import android.os.Message;

import com.velnedor.commonsecurity.hash.HashUtils;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

public class RosterAuthenticationWidget implements HiTeachInterface
{
	// Communication
	private EBookHTTPClient ebookClient = null;
	
	private HiTeachClient mainActivity;
	private int inputDeviceOID;
	private int inputRosterID;
	private String loginResponseString = "";
	private String inputPassword = "";
	private String hashedPassword = "";
	private String deviceOwnerToken = "";
	private String deviceOwnerUserID = "";
	private boolean isDebugMode = false;
	
	private int messageID;
	private Handler mainThreadHandler;
	private int httpTimeout;
	
	/**
	 * The timeout and Handler are captured here, so later changes on the host are not seen by this
	 * widget.
	 */
	public RosterAuthenticationWidget( HiTeachClient mainActivity )
	{
		this.mainActivity = mainActivity;
		this.httpTimeout = mainActivity.getHttpTimeout();
		this.mainThreadHandler = mainActivity.getMainThreadHandler();
		
		ebookClient = new EBookHTTPClient();
	}
	
	public void setDebugMode( boolean isDebugMode )
	{
		this.isDebugMode = isDebugMode;
	}
	
	public void requestAuthentication(
			int inputOID, 
			int inputRID, 
			String inputPassword
	)
	{
		this.inputDeviceOID = inputOID;
		this.inputRosterID = inputRID;
		this.inputPassword = inputPassword;
		
		// An empty password sends nothing and posts no message. A null password throws
		// NullPointerException at this equals call.
		if ( !this.inputPassword.equals("") )
		// Send password to server asynchronously
		{
			// These values are copied into finals for the thread. The server IP is read at request
			// time, not at construction.
			final String serverIP = mainActivity.getServerIP();
			final boolean debugMode = isDebugMode;
			final int oid = inputOID;
			final int rid = inputRID;
			final String password = inputPassword;
			
			new Thread() {
				public void run() {
					// Locking the single client serializes overlapping requests from this widget,
					// so one thread's settings and login cannot interleave with another's.
					synchronized ( ebookClient ) {
					ebookClient.setServerIP( serverIP );
					ebookClient.setConnectionTimeout( httpTimeout );
					// The read timeout is the connection timeout plus 7000; for example, 5000
					// becomes 12000.
					ebookClient.setReadTimeout( httpTimeout + 7000 );
					ebookClient.setDeviceOID(oid);
					ebookClient.setDebugMode(debugMode);
					
					hashedPassword = HashUtils.computeSHA1Hash(password);
					
					deviceOwnerToken = ebookClient.login( hashedPassword );
					
					messageID = ebookClient.getMessageID();
					// Authentication succeeded
					if ( messageID == 51501 )
					{
						deviceOwnerUserID = ebookClient.getDeviceOwnerUserID();
						// The success reply is comma-separated: message ID, token, user ID, then
						// the plain password, for example "51501,tok,u1,pw".
						loginResponseString = messageID + "," + deviceOwnerToken + "," + deviceOwnerUserID + "," + password;
					}
					else
					{
						// Any other result sends only the message ID as a decimal string.
						loginResponseString = Integer.toString(messageID);
					}
					
					// Pass the login response to the main thread
					Message message = mainThreadHandler.obtainMessage( 
							52502,
							oid,
							rid,
							loginResponseString
							);
					
					// The message is sent while the lock is still held.
					mainThreadHandler.sendMessage( message );
					}
				}
			}.start();
		}
	}

}
