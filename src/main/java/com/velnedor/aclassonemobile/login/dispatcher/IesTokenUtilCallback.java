package com.velnedor.aclassonemobile.login.dispatcher;

/**
 * Results of IesTokenUtil.getIESTokenForStationList, on the main thread: one
 * onStationTakeInformation per station that knows the account, then onStationTakeAllSuccess; or
 * onStationTakeFailed when the stations could not be asked.
 */
public interface IesTokenUtilCallback {

    void onStationTakeAllSuccess();

    void onStationTakeFailed();

    void onStationTakeInformation(String station, String jwtToken, String loginID, String password,
                                  int memberID, String memberName, String tmid, String provider);
}
