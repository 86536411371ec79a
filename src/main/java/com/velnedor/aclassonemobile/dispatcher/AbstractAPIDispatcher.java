package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.iesClient.dataSynchronizer.IESDataSynchronizer;
import com.velnedor.iesClient.dataSynchronizer.IESFileLoader;
import com.velnedor.iesClient.dataSynchronizer.IESFlipDataSynchronizer;
import com.velnedor.iesClient.metadata.UserAuthInfoSynchronizer;
import com.velnedor.iesInterface.IESDeviceRegistrator;
import com.velnedor.iesInterface.IESHTTPClient;

/**
 * The strategy pattern for loading data.
 * Call network API or read data from database.
 */
public abstract class AbstractAPIDispatcher<T> {
    /**
     * network client for get/set api.
     */
    private IESHTTPClient httpClient;
    /**
     * network client for loading file.
     */
    private IESHTTPClient fileClient;
    /**
     * provide operating sqlite data function.
     */
    private IESDataSynchronizer dataSynchronizer;
    /**
     * register device.
     */
    private IESDeviceRegistrator deviceRegistrator;
    /**
     * provide getting/updating preference.
     */
    private PreferenceProvider preference = PreferenceProvider.getInstance();
    /**
     * provide downloading file function.
     */
    private IESFileLoader iesFileLoader;
    /**
     * operating sqlite data for flip.
     */
    private IESFlipDataSynchronizer flipDataSynchronizer;
    /**
     * network loading state.
     */
    private boolean networkLoad = false;

    /**
     * Set up the clients, synchronizers and file loader.
     *
     * @param ies       network URL client
     * @param iesF      loading file client, may be null
     * @param userInfo  network client user credential Info
     * @param handler   Handler for network callback
     */
    protected void initialize(IESHTTPClient ies, IESHTTPClient iesF, UserAuthInfoSynchronizer userInfo, Handler handler) {
        // Both clients are kept as given; the file client may be null, and then getIesFileLoader
        // also returns null.
        httpClient = ies;
        fileClient = iesF;
        // The login token is applied only when it is neither null nor empty; otherwise the client
        // keeps whatever token it already had.
        if ((null != preference.getLoginToken()) && !preference.getLoginToken().isEmpty()) {
            httpClient.setJwtTokenString(preference.getLoginToken());
        }

        // The product token follows the same rule: it is set only when it is non-null and
        // non-empty.
        if ((null != TeamModelPreference.getInstance().getTeamModelAccountProductToken())
                && !TeamModelPreference.getInstance().getTeamModelAccountProductToken().isEmpty()) {
            httpClient.setTeamModelAccountProductTokenString(TeamModelPreference.getInstance().getTeamModelAccountProductToken());
        }

        dataSynchronizer = new IESDataSynchronizer(httpClient, handler);
        dataSynchronizer.initializeData();
        dataSynchronizer.setCurrentUserAuthInfo(userInfo.getCurrentUserAuthInfo());
        // The cache database is named "<loginSideId>_<memberID>.db", so each account gets its own
        // file. For example, side 3 and member 1024 give "3_1024.db".
        dataSynchronizer.createCacheDBAndDAO(ApplicationContextProvider.getContext(), preference.getLoginSideId() + "_" + preference.getMemberID() + ".db", preference.getApiVersion());
        dataSynchronizer.setHomeworkAttachPath(preference.getHomeworkAttachPath());
        dataSynchronizer.setHomeworkResultPath(preference.getHomeworkResultPath());

        deviceRegistrator = new IESDeviceRegistrator(httpClient, handler);

        // This uses the same client as httpClient, since ies is the value assigned to httpClient
        // above.
        flipDataSynchronizer = new IESFlipDataSynchronizer(ies, handler);
        flipDataSynchronizer.initializeData();
        // The flip DAO is created only for a non-zero member ID, and it reuses the connection from
        // dataSynchronizer. It therefore has to stay after createCacheDBAndDAO.
        if (preference.getMemberID() != 0) {
            flipDataSynchronizer.createCacheDAO(dataSynchronizer.getDbConnection());
        }

        // The file loader and its storage paths exist only when a file client was passed in.
        if (null != iesF) {
            iesFileLoader = new IESFileLoader(iesF, handler);
            iesFileLoader.setFileStoragePath(preference.getNotePath(),
                    preference.getExerciseAttachPath(),
                    preference.getReportPath(),
                    preference.getOMRPath(),
                    preference.getTestItemPath(),
                    preference.getNotifyAnnounceAttachPath(),
                    preference.getThumbnailPath());
            iesFileLoader.setRemedyFileStoragePath(preference.getRemedyPath());
            iesFileLoader.setFlippedClassFileStoragePath(preference.getFlippedClassPath());
        }
    }

    /**
     * Parse network json data.
     *
     * @return parsed network data.
     */
    protected abstract T parseOnlineData();

    /**
     * @param data update data to SQLite.
     */
    protected abstract void updateDB(T data);

    /**
     * get data from DB.
     *
     * @return parsed DB data.
     */
    protected abstract T getDataFromDB();

    /**
     * set Network loading state.
     * @param loading notify loading state.
     */
    public AbstractAPIDispatcher<T> setNetworkLoading(boolean loading) {
        // This returns this so the call can be chained.
        this.networkLoad = loading;
        return this;
    }

    /**
     * @return operating sqlite data function.
     */
    public IESDataSynchronizer getDataSynchronizer() {
        return dataSynchronizer;
    }

    public IESFlipDataSynchronizer getFlipDataSynchronizer() {
        return flipDataSynchronizer;
    }

    /**
     * @return network client for get/set api.
     */
    public IESHTTPClient getHttpClient() {
        return httpClient;
    }

    /**
     * @return network client for loading file.
     */
    public IESHTTPClient getFileClient() {
        return fileClient;
    }

    /**
     * @return provide loading function.
     */
    public IESFileLoader getIesFileLoader() {
        return iesFileLoader;
    }

    /**
     * @return register device.
     */
    public IESDeviceRegistrator getDeviceRegistrator() {
        return deviceRegistrator;
    }

    /**
     * @return Get private preference provider.
     */
    public PreferenceProvider getPreference() {
        return preference;
    }

    /**
     * @return Get Network loading state.
     */
    public boolean isNetworkLoad() {
        return networkLoad;
    }
}
