/*
 * A lazily created singleton holding client-wide state for the HiTeach protocol: screen size,
 * version, client and server info, synchronizers for device ID, user info and text messages, a set
 * of downloaded file keys, and a bounded queue of page-push messages. initalize(Context) must run
 * before the getters, since most fields are only assigned there. The key set and queue are static
 * and are recreated on each initalize. saveDownloadFileKeySetToFile persists the key set, and
 * clearResource drops the queue.
 */
package com.velnedor.aclassonemobile.util.hiLearning;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.commonutils.device.DeviceInfo;
import com.velnedor.commonutils.device.VersionInfo;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiteach.metadata.EBookServerMessage;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.hiteach.metadata.HiTeachServerInfo;
import com.velnedor.hiteachclient.metadata.DeviceInfoSynchronizer;
import com.velnedor.hiteachclient.metadata.TextMessageSynchronizer;
import com.velnedor.hiteachclient.metadata.UserInfoSynchronizer;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class HiLearningCoreUtil {

    private static HiLearningCoreUtil instance = null;

    private Point displayDimension;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private Point mainViewDimension;
    private String versionName;

    private int statusBarHeight = 0;

    private HiTeachClientInfo hiTeachClientInfo = null;
    private HiTeachServerInfo hiTeachServerInfo = null;

    private HiLearningPreferencesUtil hiLearningPreferencesUtil;

    private DeviceInfoSynchronizer deviceInfoSynchronizer = null;
    private UserInfoSynchronizer userInfoSynchronizer;
    private TextMessageSynchronizer textMessageSynchronizer;

    /**
     * Holds the literal "NULL" until initalize loads or generates a real ID.
     */
    private String deviceUUID = "NULL";
    /**
     * Empty until setRosterPassWord is called; it is never persisted here.
     */
    private String rosterPassWord = "";

    /**
     * Static, so every reference obtained through the getters sees the same objects until
     * initalize replaces them.
     */
    private static HashSet<String> downloadFileKeySet;
    private static BlockingQueue<EBookServerMessage> pagePushMsgQueue;
    /**
     * Capacity of the page-push queue; once 150 messages wait, put blocks and offer returns false.
     */
    private int serverMessageQueueLength = 150;


    public static HiLearningCoreUtil getInstance() {

        if (instance == null) {
            instance = new HiLearningCoreUtil();
        }

        return instance;
    }

    /**
     * Order matters: displayDimension and statusBarHeight must be set before mainViewDimension is
     * derived, and the client info needs both the version name and the device UUID.
     */
    public void initalize(Context context) {

        versionName = VersionInfo.getVersionName(context); // get version number

        displayDimension = UIHelper.getCurrentDisplayDimension(context);
        statusBarHeight = UIHelper.getStatusBarHeight(context);

        // The synchronizer is given the HiLearningMiniUtil singleton, and the two title strings
        // are set right after.
        textMessageSynchronizer = new TextMessageSynchronizer(HiLearningMiniUtil.getInstance());
        textMessageSynchronizer.setMessageTitleString(ApplicationContextProvider.getContext().getString(R.string.teacher_message_title),
                ApplicationContextProvider.getContext().getString(R.string.outbound_message_title));

        hiLearningPreferencesUtil = HiLearningPreferencesUtil.getInstance();

        mainViewDimension = new Point();

        mainViewDimension.x = displayDimension.x;
        // Height excludes the status bar. For example, a 1080x1920 display with a 72-pixel status
        // bar gives a main view of 1080x1848.
        mainViewDimension.y = displayDimension.y - statusBarHeight;

        displayMetrics = new DisplayMetrics();
        DeviceInfo.reportFullDeviceInfo("HiLearning Mini", versionName, displayDimension, displayMetrics, context);

        // wrap HiTeach client info for Hi-Teach network protocol
        hiTeachClientInfo = new HiTeachClientInfo();

        hiTeachClientInfo.setDeviceOID(hiLearningPreferencesUtil.getDeviceOID());

        hiTeachClientInfo.setSoftwareType("HLM");
        hiTeachClientInfo.setSoftwareVersion(this.versionName);
        hiTeachClientInfo.setConnectionType(NetworkProvider.getInstance().getConnectivityManager());
        // Produces a string such as "1080X1920", with an uppercase X between width and height.
        hiTeachClientInfo.setDeviceResolution(displayDimension.x + "X" + displayDimension.y);

        deviceInfoSynchronizer = new DeviceInfoSynchronizer(context);
        // The device UUID is loaded from file so it stays the same across launches. A random one
        // is generated and saved only when loading returns null.
        deviceUUID = deviceInfoSynchronizer.loadDeviceIDFromFile();

        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString();
            deviceInfoSynchronizer.saveDeviceIDToFile(deviceUUID);
        }

        userInfoSynchronizer = new UserInfoSynchronizer(ApplicationContextProvider.getContext());

        userInfoSynchronizer.setDebugMode(false);
        // Stored user info is loaded immediately, so getUserInfoSynchronizer returns an
        // already-populated object.
        userInfoSynchronizer.loadAllUserInfo();

        hiTeachClientInfo.setDeviceUUID(deviceUUID);

        // use to store HiTeach server info
        hiTeachServerInfo = new HiTeachServerInfo();

        // use to record downloaded file
        downloadFileKeySet = new HashSet<String>();

        // use to buffer pager push from server
        pagePushMsgQueue = new ArrayBlockingQueue<EBookServerMessage>(serverMessageQueueLength);
    }

    public String getVersionName() {
        return this.versionName;
    }

    public Point getMainViewDimension() {

        return mainViewDimension;
    }

    public HiTeachClientInfo getHiTeachClientInfo() {
        return hiTeachClientInfo;
    }

    public HiTeachServerInfo getHiTeachServerInfo() {

        return hiTeachServerInfo;
    }

    public UserInfoSynchronizer getUserInfoSynchronizer() {

        return userInfoSynchronizer;
    }

    public TextMessageSynchronizer getTextMessageSynchronizer() {

        return this.textMessageSynchronizer;
    }

    public String getRosterPassword() {

        return this.rosterPassWord;
    }

    public void setRosterPassWord(String rosterPassWord) {

        this.rosterPassWord = rosterPassWord;
    }

    public BlockingQueue<EBookServerMessage> getPagePushMsgQueue() {

        return pagePushMsgQueue;
    }

    /**
     * Returns the live set, so callers' additions appear in the next saved file.
     */
    public HashSet<String> getDownloadFileKeySet() {

        return downloadFileKeySet;
    }

    /**
     * Overwrites the file (append is false) with one key per line, in HashSet iteration order
     * rather than insertion order. Errors are only logged, and the caller is not told whether the
     * save succeeded.
     */
    public void saveDownloadFileKeySetToFile() {

        PrintWriter pWriter = null;

        try {
            pWriter = new PrintWriter(new FileWriter("/sdcard/AclassOneMobile/pagepush/downloadFileKeySet.txt", false));

            for (String key : downloadFileKeySet) {
                pWriter.println(key);
            }
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            CommonLogger.log(this.getClass().getSimpleName(), "Downloaded file key set file not existed!");

        }
        catch (IOException ex) {
            CommonLogger.log(this.getClass().getSimpleName(), "saveDownloadFileKeySetToFile : " + ex.getMessage());
            ex.printStackTrace();

        }
        catch (Exception ex) {
            CommonLogger.log(this.getClass().getSimpleName(), "saveDownloadFileKeySetToFile : " + ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            if (pWriter != null) {
                // close also flushes, so without it buffered keys might never reach the file.
                pWriter.close();
            }
        }
    }

    public void addDownloadFileKey(String fileKey) {

        downloadFileKeySet.add(fileKey);
    }


    /**
     * Afterwards getPagePushMsgQueue returns null until initalize runs again, and a second call in
     * that state throws NullPointerException.
     */
    public void clearResource() {

        pagePushMsgQueue.clear();
        pagePushMsgQueue = null;

    }

    /**
     * An existing synchronizer is reset in place, so holders of the same reference see the cleared
     * state. When none exists, a new one is created, but unlike in initalize its title strings are
     * not set.
     */
    public void clearTextMessage() {

        if (textMessageSynchronizer != null) {
            textMessageSynchronizer.initialize();
        }
        else {
            textMessageSynchronizer = new TextMessageSynchronizer(HiLearningMiniUtil.getInstance());
        }
    }
}
