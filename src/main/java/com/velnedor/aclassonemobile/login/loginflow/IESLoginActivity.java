/*
 * Logs in to a server using a username, password and server address taken from the launching
 * intent, and starts as soon as the activity is created. The address is split into scheme, host
 * and port, which go to NetworkProvider before LoginAPIDispatcher.login sends the request. The
 * dispatcher reports back through EventRegisteredSubject. On success the message service is
 * started, and whatever it reports, the activity finishes with IES_LOGIN_SUCCESS. Any validation
 * or login error finishes with IES_LOGIN_FAILED. In both cases saveUrlData records the date of use
 * for the parsed server in default shared preferences.
 */
package com.velnedor.aclassonemobile.login.loginflow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.LoginAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.notifyMessage.NotifyMessageServiceHandler;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IESLoginActivity extends AppCompatActivity implements EventRegisteredSubject<UserInfo> {

    private static final Pattern URL_PATTERN = Pattern.compile("(http:\\/\\/|https:\\/\\/)([0-9A-Za-z\\.\\-]+)[:]{0,1}([0-9]*)[\\/]{0,1}.*", Pattern.CASE_INSENSITIVE);
    /**
     * A single static formatter shared by all instances; it writes dates as year.month.day joined
     * by dots, using the default locale at class load.
     */
    private static SimpleDateFormat LOGIN_DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    private LoginAPIDispatcher loginAPIDispatcher;
    private String inputLoginID;
    private String inputLoginPasswd;
    private String inputServerAddress;
    private String inputServerPort = "";


    private String username;
    private String password;
    private String server;


    public IESLoginActivity()
    {
        // The dispatcher is given this activity, so login replies arrive at onDispatchSuccessful
        // or onDispatchError.
        loginAPIDispatcher = new LoginAPIDispatcher( this );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ieslogin);
        // The intent must carry extras with all three keys as non-null strings, because
        // handleClickForLogin calls isEmpty on each value.
        Bundle mBundle = this.getIntent().getExtras();
        username = mBundle.getString(LoginFlowInterface.IES_LOGIN_USERNAME_KEY);
        password = mBundle.getString(LoginFlowInterface.IES_LOGIN_PASSWORD_KEY);
        server = mBundle.getString(LoginFlowInterface.IES_LOGIN_SERVER_KEY);
        // There is no form to submit; validation and login run at once.
        handleClickForLogin();
    }


    /**
     * Checks run in order: network, server address, then credentials, and the first one that fails
     * stops the login. The numeric codes only select a message from NotificationProvider, and
     * onDispatchError shows the generic login_fail text in its place.
     */
    private void handleClickForLogin() {

        inputLoginID = username;
        inputLoginPasswd = password;
        inputServerAddress = server;

        if( NetworkProvider.getInstance().isNetworkConnected() == false)
        {
            onDispatchError( new Exception( NotificationProvider.getInstance().getServerStatusMessage(52201, "")));
            return;
        }

        // check host
        if( inputServerAddress.isEmpty())
        {
            onDispatchError( new Exception(NotificationProvider.getInstance().getServerStatusMessage( 52001, "")));
            return;
        }

        // check user account and password
        if(inputLoginID.isEmpty() || inputLoginPasswd.isEmpty()) {
            onDispatchError( new Exception(NotificationProvider.getInstance().getServerStatusMessage(51502, "")));
            return;
        }
        else {
            if( inputServerAddress.regionMatches(true, 0, "https://", 0, 8) || inputServerAddress.regionMatches(true, 0, "http://", 0, 7))
            {
                //nothing
            }
            else
            {
                // default http://
                inputServerAddress = "http://"+inputServerAddress;
            }

            Matcher matcher = URL_PATTERN.matcher( inputServerAddress );
            // With a scheme always present, matching fails when no host character follows it.
            if( !matcher.find()) {
                onDispatchError( new Exception(NotificationProvider.getInstance().getServerStatusMessage( 42001, "")));
                return;
            }
            else {
                String scheme =  matcher.group(1).toLowerCase();
                inputServerAddress = matcher.group(2);
                if( scheme.equals("http://") && matcher.group(3).isEmpty() )
                    inputServerPort = "80";
                else if ( scheme.equals("https://") && matcher.group(3).isEmpty())
                    inputServerPort = "443";
                else
                    inputServerPort = matcher.group(3);

                // The connection config must be set before login, so the request goes to the
                // parsed server.
                NetworkProvider.getInstance().setConnectionConfig( scheme, inputServerAddress, inputServerPort);
            }

            LoadingDialogHelper.getInstance().createDialog( IESLoginActivity.this, getResources().getString(R.string.wait_for_login));
           // Dispatch Login API
            loginAPIDispatcher.login(inputLoginID, inputLoginPasswd);
        }
    }

    /**
     * The login reply is used only to start message receiving; a failure there still ends with a
     * successful login.
     */
    @Override
    public void onDispatchSuccessful(UserInfo Object) {
        NotifyMessageServiceHandler.getInstance(this).startReceiveMessage(new EventRegisteredSubject() {
            @Override
            public void onDispatchSuccessful(Object object) {
                saveUrlData();
                setResult( LoginFlowInterface.IES_LOGIN_SUCCESS);
                finish();
            }
            @Override
            public void onDispatchError(Exception e) {
                saveUrlData();
                setResult( LoginFlowInterface.IES_LOGIN_SUCCESS);
                finish();
            }
        });
    }

    @Override
    public void onDispatchError(Exception exception) {
        Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();

        LoadingDialogHelper.getInstance().closeDialog();
        // Because inputServerPort stays empty until the address has been parsed, early validation
        // failures save nothing here.
        saveUrlData();
        setResult( LoginFlowInterface.IES_LOGIN_FAILED);
        finish();
    }

    /**
     * If the port equals neither default-port string, the key is "url_" plus the address formatted
     * with its port; otherwise the port-free format is used. The value is today's date, and a
     * later login to the same server overwrites it.
     */
    private void saveUrlData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        if (inputServerPort.isEmpty()) {
            // address was not parsed yet, nothing to remember
        } else if (!inputServerPort.equals(getString(R.string.login_default_http_address_port)) && !inputServerPort.equals(getString(R.string.login_default_https_address_port))) {
            pref.edit().putString("url_" + String.format(getString(R.string.login_default_http_address_prefix_port), inputServerAddress, inputServerPort), LOGIN_DATE_FORMAT.format(new Date())).apply();
        } else {
            pref.edit().putString("url_" + String.format(getString(R.string.login_default_http_address_prefix), inputServerAddress), LOGIN_DATE_FORMAT.format(new Date())).apply();
        }
        // These last two steps run whichever branch was taken, including when nothing was saved.
        LoadingDialogHelper.getInstance().closeDialog();
        PreferenceProvider.getInstance().setLoading(true);
    }
}
