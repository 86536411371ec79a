/*
 * Starts the IES and core-service stub servers once per class, registers a device before each
 * test, and then drives the core-service client commands as the app's dispatcher does. Each
 * command is asynchronous. Its callback puts a value into an AtomicReference, and await fills that
 * reference by pumping the Robolectric main looper. A failure is stored as a string beginning
 * "failed". Registration writes the device token and server URLs into TeamModelPreference, and
 * every later command reads them from there, so registerDevice has to run before each test body.
 * The helpers login and ticket wrap the two commands that several tests reuse.
 */
package com.velnedor.coreservice_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.login.dispatcher.IesTokenUtil;
import com.velnedor.aclassonemobile.login.dispatcher.IesTokenUtilCallback;
import com.velnedor.aclassonemobile.login.dispatcher.TeammodelRequestConfig;
import com.velnedor.aclassonemobile.login.logintools.LoginStudent;
import com.velnedor.aclassonemobile.util.EncryptUtil;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.coreservice_new.teammodellibrary.api.account.getquickloginticket.GetQuickLoginTicketCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.loginstudent.TeammodelIdStudentLogin;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.TeammodelIdBoundCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson.TEAMModelIdBoundParamExtraInfoGson;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson.TEAMModelIdBoundParamExtraInfoWithTicketGson;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.UserInfoReadCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.userinfomanage.gson.UserInfoReadResultGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.RegistCommandUtil;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.MqttConnectInfoGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultIESGson;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultStationGson;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.callback.CommonJsonObjectCallback;
import com.velnedor.coreservice_new.teammodellibrary.apicommon.gson.CommonResponseGson;
import com.velnedor.testsupport.StandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The core-service client library against stubs/core-service, as CoreServiceDispatcher calls it. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceLibraryTest {

    /**
     * Static, so both servers live across all tests of the class; their url fields feed the
     * preferences and the station lists.
     */
    private static StandIn ies;
    private static StandIn core;
    private Context context;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The IES server needs the core URL when it starts, and the core server needs ies.url, so
        // the core port is chosen first to break that cycle.
        int corePort;
        // Binding port 0 makes the system pick a free port; the socket is closed again so the core
        // server can bind that same number.
        try (ServerSocket s = new ServerSocket(0)) {
            corePort = s.getLocalPort();
        }
        ies = StandIn.start("stubs/ies-server/server.py", "--core-url", "http://127.0.0.1:" + corePort);
        core = StandIn.start("stubs/core-service/server.py", "--port", String.valueOf(corePort), "--ies-url", ies.url);
    }

    @AfterClass
    public static void stopStandIns() {
        // Closes the servers in the reverse of their start order.
        core.close();
        ies.close();
    }

    @Before
    public void registerDevice() throws Exception {
        context = ApplicationContextProvider.getContext();
        // Points the API URL at the core server so the registration request reaches it; the
        // callback then replaces it with the api URL the reply returns.
        TeamModelPreference.getInstance().setTeammodelServerUrlApi(core.url);
        // Holds null until either callback runs, which is the condition await waits on.
        AtomicReference<Object> reply = new AtomicReference<>();
        RegistCommandUtil.getInstance().executeRegistDevice(context, TeammodelRequestConfig.getInstance(), new RegistCommandUtil.RegistCallback() {
            @Override
            public void callback(String deviceToken, String api, String account, String sokrates, ResultIESGson iesGson,
                                 List<MqttConnectInfoGson.ConnectInfoBean> connectInfo, List<ResultStationGson> stations) {
                TeamModelPreference.getInstance().setTeammodelDeviceToken(deviceToken);
                TeamModelPreference.getInstance().setTeammodelServerUrlApi(api);
                TeamModelPreference.getInstance().setTeammodelServerUrlAccount(account);
                TeamModelPreference.getInstance().setTeammodelServerList(stations);
                // Joins the IES address and the first broker host, so that one string comparison
                // checks both fields against ies.url and 127.0.0.1.
                reply.set(iesGson.getTw() + " " + connectInfo.get(0).getBrokerHostName());
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // A failure also fills the reference, so await returns at once and the assertion
                // below shows the error code.
                reply.set("failed " + errorCode);
            }
        });
        await(reply);
        assertEquals(ies.url + " 127.0.0.1", reply.get());
    }

    @Test
    public void studentLoginChecksThePassword() throws Exception {
        assertEquals("tm-s1001", login("s1001", "apple1001").getId());
        AtomicReference<Object> bad = new AtomicReference<>();
        // Built by hand rather than through login, because login parses the reply as a
        // LoginStudent and this reply is expected to be a failure.
        TeammodelIdStudentLogin wrong = new TeammodelIdStudentLogin(context, TeammodelRequestConfig.getInstance(), json(bad));
        wrong.setParam("s1001", doubleSha256("pear"));
        // Every command carries the device token that registration stored.
        wrong.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
        wrong.execute();
        await(bad);
        // The reply itself is the assertion message, so an unexpected success shows what came
        // back.
        assertTrue(String.valueOf(bad.get()), bad.get().toString().startsWith("failed"));
    }

    @Test
    public void userInfoNeedsAValidToken() throws Exception {
        String idToken = login("s1002", "banana1002").getIdToken();
        AtomicReference<Object> info = new AtomicReference<>();
        // The id token from the login is the only credential passed to the read.
        new UserInfoReadCommand(context, TeammodelRequestConfig.getInstance(), userInfoCallback(info), idToken).execute();
        await(info);
        assertEquals("tm-s1002", info.get());

        AtomicReference<Object> refused = new AtomicReference<>();
        // An invalid token must go through getOnUnAuthedHandler, which stores "unauthorized", and
        // not through onFailed, which would store a "failed" string.
        new UserInfoReadCommand(context, TeammodelRequestConfig.getInstance(), userInfoCallback(refused), "forged").execute();
        await(refused);
        assertEquals("unauthorized", refused.get());
    }

    @Test
    public void quickLoginTicketBindsAThirdPartyId() throws Exception {
        String idToken = login("s1001", "apple1001").getIdToken();
        // The quick-login ticket is requested with the student's id token.
        String ticket = ticket(idToken);
        assertTrue(ticket.length() > 0);

        AtomicReference<Object> update = new AtomicReference<>();
        TEAMModelIdBoundParamExtraInfoWithTicketGson extra = new TEAMModelIdBoundParamExtraInfoWithTicketGson();
        extra.setTicket(ticket);
        TeammodelIdBoundCommand<TEAMModelIdBoundParamExtraInfoWithTicketGson> bind =
                new TeammodelIdBoundCommand<>(context, TeammodelRequestConfig.getInstance(), json(update));
        // The "update" mode, together with the ticket in the extra info, ties the wechat id to the
        // account that the ticket was issued for.
        bind.setParam("wechat", "wx-1001", "nick", "", "update", extra);
        bind.execute();
        // The update reply is only awaited. The login below, which has no ticket, proves the
        // binding by answering with the tm-s1001 account.
        await(update);

        AtomicReference<Object> bound = new AtomicReference<>();
        TeammodelIdBoundCommand<TEAMModelIdBoundParamExtraInfoGson> login =
                new TeammodelIdBoundCommand<>(context, TeammodelRequestConfig.getInstance(), json(bound));
        login.setParam("wechat", "wx-1001", "nick", "", "login", new TEAMModelIdBoundParamExtraInfoGson());
        login.execute();
        await(bound);
        assertTrue(String.valueOf(bound.get()), bound.get().toString().contains("tm-s1001"));
    }

    @Test
    public void iesTokenUtilCollectsAJwtFromEachStation() throws Exception {
        LoginStudent student = login("s1001", "apple1001");
        // The id token is stored as the account token in the preferences as well as passed below
        // as an argument.
        TeamModelPreference.getInstance().setTeammodelAccountToken(student.getIdToken());
        AtomicReference<Object> done = new AtomicReference<>();
        List<String> members = new ArrayList<>();
        // The listener is set on a singleton, so it stays in place after this test ends.
        IesTokenUtil.getInstance().setListener(new IesTokenUtilCallback() {
            @Override
            public void onStationTakeAllSuccess() {
                done.set("all");
            }

            @Override
            public void onStationTakeFailed() {
                done.set("failed");
            }

            @Override
            public void onStationTakeInformation(String station, String jwt, String loginID, String password, int memberID,
                                                 String memberName, String tmid, String provider) {
                assertTrue(jwt.length() > 0);
                members.add(station + " " + memberID);
            }
        });
        // The second station is port 1, where nothing is expected to answer. The test requires
        // onStationTakeAllSuccess anyway, with only the IES stub reporting a member.
        IesTokenUtil.getInstance().getIESTokenForStationList(context, student.getId(), "s1001", "apple1001",
                Arrays.asList(ies.url, "http://127.0.0.1:1"), TeammodelRequestConfig.getInstance(), student.getIdToken(),
                TeamModelPreference.getInstance().getTeammodelDeviceToken(), "tm");
        await(done);
        assertEquals("all", done.get());
        // Only the reachable station appears, with member ID 1001.
        assertEquals(Arrays.asList(ies.url + " 1001"), members);
    }

    private LoginStudent login(String loginId, String password) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        TeammodelIdStudentLogin command = new TeammodelIdStudentLogin(context, TeammodelRequestConfig.getInstance(), json(reply));
        command.setParam(loginId, doubleSha256(password));
        command.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
        command.execute();
        await(reply);
        // The JSONObject's text is parsed by Gson into a LoginStudent; a failure string in the
        // reference would not parse into a student.
        return new Gson().fromJson(reply.get().toString(), LoginStudent.class);
    }

    private String ticket(String idToken) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        GetQuickLoginTicketCommand command = new GetQuickLoginTicketCommand(context, TeammodelRequestConfig.getInstance(), json(reply), idToken);
        command.setDeviceToken(TeamModelPreference.getInstance().getTeammodelDeviceToken());
        command.execute();
        await(reply);
        // The cast assumes success: a failure string in the reference makes this line throw.
        return ((JSONObject) reply.get()).getString("ticket");
    }

    /**
     * Hashes the password twice with parseString2SHA256Str, the form in which both login paths
     * above send it.
     */
    private static String doubleSha256(String password) {
        return EncryptUtil.getInstance().parseString2SHA256Str(EncryptUtil.getInstance().parseString2SHA256Str(password));
    }

    /**
     * Adapts a JSON reply into the reference: the JSONObject itself on success, or "failed <code>
     * <message>".
     */
    private static CommonJsonObjectCallback json(AtomicReference<Object> reply) {
        return new CommonJsonObjectCallback() {
            @Override
            public void onCallback(JSONObject result) {
                reply.set(result);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                reply.set("failed " + errorCode + " " + message);
            }

            @Override
            public void onCompleteRefreshDeviceToken(String token) {
                // A refreshed device token is stored, so commands built afterwards send the new
                // one.
                TeamModelPreference.getInstance().setTeammodelDeviceToken(token);
            }
        };
    }

    /**
     * Keeps only the user id of the result, which lets tests compare it to a plain string.
     */
    private static CommonCallback<CommonResponseGson<UserInfoReadResultGson>> userInfoCallback(AtomicReference<Object> reply) {
        return new CommonCallback<CommonResponseGson<UserInfoReadResultGson>>() {
            @Override
            public void onReceiveResult(CommonResponseGson<UserInfoReadResultGson> result) {
                reply.set(result.getResult().getId());
            }

            @Override
            public void onFailed(int errorCode, String message) {
                reply.set("failed " + errorCode);
            }

            @Override
            public Runnable getOnUnAuthedHandler() {
                return () -> reply.set("unauthorized");
            }
        };
    }

    /** Callbacks come on the main looper: run it until the reply is there (bounded). */
    private static void await(AtomicReference<?> reply) throws InterruptedException {
        // The bound is 400 rounds of 25 ms, about 10 s. The sleep gives the request thread time to
        // run, and idle then runs whatever it has posted to the main looper.
        for (int i = 0; i < 400 && reply.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with "no reply" if neither callback ran within the bound.
        assertNotNull("no reply", reply.get());
    }
}
