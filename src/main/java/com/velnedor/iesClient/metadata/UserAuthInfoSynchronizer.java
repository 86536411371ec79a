/*
 * Keeps saved login records in memory, keyed by each record's PK string, and mirrors them to the
 * app-private file userAuthInfo.meta as one comma-separated line per record. loadAllUserAuthInfo
 * reads the file into the map, the add and update methods change the map and mark it modified, and
 * saveAllUserAuthInfo rewrites the whole file only when something changed since the last load. One
 * record at a time is the current one. setCurrentUserAuthInfo or addUserAuthInfo chooses it, and
 * the update method and the login getters act on it. cleanResources drops the map, so no add or
 * lookup may follow it.
 */
package com.velnedor.iesClient.metadata;

import android.content.Context;

import com.velnedor.iesClient.interfaceDef.IESClientInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserAuthInfoSynchronizer implements IESClientInterface, Serializable {
    private HashMap<String, UserAuthInfo> userAuthInfoMap;
    private UserAuthInfo currentUserAuthInfo;
    /**
     * Iterator over the map's entries, created anew on each save.
     */
    private Iterator<Map.Entry<String, UserAuthInfo>> userAuthInfoIterator;
    /**
     * True once the map has changed since the last load; saveAllUserAuthInfo writes nothing while
     * it is false.
     */
    private boolean isModified = false;
    /**
     * Supplies openFileInput and openFileOutput for the app-private file.
     */
    private Context context;

    public UserAuthInfoSynchronizer(Context mainContext) {
        context = mainContext;
        userAuthInfoMap = new HashMap<>();
    }

    /**
     * Adds every line of the file to the existing map without clearing it, and a line whose PK
     * string is already present replaces that entry. A missing file or any read error is
     * swallowed, leaving whatever was read so far. The current record ends up as the last line
     * read.
     */
    public void loadAllUserAuthInfo() {
        BufferedReader br = null;
        try{
            //建立br物件，Stream讀檔
            br = new BufferedReader(new InputStreamReader( context.openFileInput("userAuthInfo.meta") ) );
            String [] metaDataArray;
            String metaData;

            while ( ( metaData =  br.readLine() ) != null) {
                // The login ID ends at the first comma and the member ID starts after the last, so a
                // password may hold commas.
                int firstComma = metaData.indexOf(','), lastComma = metaData.lastIndexOf(',');
                // With at least two commas the line splits into three parts: "user1,pa,ss,42" has
                // its first comma at 5 and its last at 11, giving "user1", "pa,ss" and "42". With
                // one comma or none, split gives one or two parts and the member ID is left unset.
                metaDataArray = firstComma < lastComma
                        ? new String[]{metaData.substring(0, firstComma), metaData.substring(firstComma + 1, lastComma), metaData.substring(lastComma + 1)}
                        : metaData.split(",");
                if (metaDataArray.length > 0 ) {
                    currentUserAuthInfo = new UserAuthInfo();
                    currentUserAuthInfo.setLoginID( metaDataArray[0] );
                }
                if ( metaDataArray.length > 1 ) {
                    currentUserAuthInfo.setLoginPasswd( metaDataArray[1] );
                }
                if ( metaDataArray.length > 2 ) {
                    int memberID;
                    try {
                        // A non-numeric or empty member ID becomes 0: "user1,pw," yields an empty
                        // third part, so parseInt fails.
                        memberID = Integer.parseInt(metaDataArray[2]);
                    } catch ( Exception ex ) {
                        memberID = 0;
                    }
                    currentUserAuthInfo.setMemberID( memberID );
                }
                userAuthInfoMap.put( currentUserAuthInfo.getPKString(), currentUserAuthInfo);
            }
        } catch (FileNotFoundException e1) {
        } catch (Exception e3) {
        } finally {
            try {
                //記得要關閉檔案
                if (br != null) {
                    br.close();
                }
            } catch (IOException el) {
                el.printStackTrace();
            }
        }
        // Reset even after a failed read, so a map that has not changed is not written back.
        isModified = false;
    }

    public void saveAllUserAuthInfo() {
        PrintWriter pw = null;

        // Nothing is written when no record was added or updated since the last load.
        if ( ! isModified ) return;

        try{
            // MODE_PRIVATE replaces the file's previous contents, so every record in the map is
            // written out in the map's iteration order.
            pw = new PrintWriter(context.openFileOutput("userAuthInfo.meta", Context.MODE_PRIVATE));

            userAuthInfoIterator = userAuthInfoMap.entrySet().iterator();
            while ( userAuthInfoIterator.hasNext() ) {
                UserAuthInfo userAuthInfo = userAuthInfoIterator.next().getValue();
                // Same layout that loadAllUserAuthInfo parses: login ID, password, member ID.
                pw.println(
                            userAuthInfo.getLoginID() +
                            "," +
                            userAuthInfo.getLoginPasswd() +
                            "," +
                            userAuthInfo.getMemberID()
                );
            }
            pw.flush();

        } catch (FileNotFoundException e1) {
        } catch (Exception e3) {
        } finally {
            //記得要關閉檔案
            if ( pw != null ) {
                pw.close();
            }
        }
    }

    /**
     * Returns false and leaves no current record when the key is not in the map.
     */
    public boolean setCurrentUserAuthInfo(String pkString) {
        currentUserAuthInfo = userAuthInfoMap.get(pkString);

        if ( currentUserAuthInfo == null ) {
            return false;
        } else {
            return true;
        }
    }

    public UserAuthInfo getCurrentUserAuthInfo() {
        return currentUserAuthInfo;
    }

    /**
     * Changes the current record in place. The map holds the same object, so the next save writes
     * the new values. The modified flag is set even when no record is current.
     */
    public void updateUserAuthInfo(String loginPasswd, int memberID) {
        if (currentUserAuthInfo != null ) {
            currentUserAuthInfo.setLoginPasswd(loginPasswd);
            currentUserAuthInfo.setMemberID(memberID);
        }
        isModified = true;
    }

    /**
     * Makes the new record current; an existing entry with the same PK string is replaced.
     */
    public void addUserAuthInfo(String loginID, String loginPasswd, int memberID) {
        currentUserAuthInfo = new UserAuthInfo();
        currentUserAuthInfo.setLoginID(loginID);
        currentUserAuthInfo.setLoginPasswd(loginPasswd);
        currentUserAuthInfo.setMemberID(memberID);
        userAuthInfoMap.put( currentUserAuthInfo.getPKString(), currentUserAuthInfo);
        isModified = true;
    }

    /**
     * This getter and the two below return "" or 0 when no record is current.
     */
    public String getLoginID() {
        if ( currentUserAuthInfo == null ) {
            return "";
        } else {
            return currentUserAuthInfo.getLoginID();
        }
    }

    public String getLoginPasswd() {
        if ( currentUserAuthInfo == null ) {
            return "";
        } else {
            return currentUserAuthInfo.getLoginPasswd();
        }
    }

    public int getMemberID() {
        if ( currentUserAuthInfo == null ) {
            return 0;
        } else {
            return currentUserAuthInfo.getMemberID();
        }
    }

    /**
     * Sets the map to null, so any later add or lookup throws NullPointerException.
     */
    public void cleanResources() {
        userAuthInfoMap.clear();
        userAuthInfoMap = null;
    }
}
