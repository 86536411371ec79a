/*
 * Hosts the TEAM Model account web pages in a WebView and turns app-scheme navigations from those
 * pages into activity results or a WeChat binding step. onCreate builds the WebView with cleared
 * cookies and loads the URL from the intent, or, when WeChatLoginHelper reports a pending login
 * callback, binds the WeChat account and loads the redirection page the server returns. The inner
 * WebViewClient records the last intercepted URL in uri, which onBackPressed and onReceivedError
 * read. File-upload requests from a page arrive through the chooser callbacks, open a one-image
 * picker, and are answered from onActivityResult.
 */
package com.velnedor.aclassonemobile.login.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.login.dispatcher.TeammodelRequestConfig;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.aclassonemobile.wxapi.WeChatLoginHelper;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.TeammodelIdBoundCommand;
import com.velnedor.coreservice_new.teammodellibrary.api.account.teammodelidbound.gson.TEAMModelIdBoundParamExtraInfoWithTicketGson;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes set here: -2 when closed or backed out from a login launch, RESULT_OK when backing
 * out from a main launch, -3 for registration, -4 for a forgotten password and 0 for binding, the
 * last three carrying the intercepted URI as intent data.
 */
public class TeamModelAccountActivity extends AppCompatActivity
        implements WebChomeClient.OpenFileChooserCallBack, Serializable {

    public static final String PARAM_KEY_URL = "url";
    /**
     * The from value decides the back-press result; a value other than login or main makes
     * onBackPressed do nothing on the account server's pages.
     */
    public static final String PARAM_KEY_FROM = "from";
    public static final String PARAM_VALUE_FROM_LOGIN = "login";
    public static final String PARAM_VALUE_FROM_MAIN = "main";

    public static final int REQUEST_CODE_FOR_SHOW_TEAM_MODEL_ID = 997;

    /**
     * Last URL passed to shouldOverrideUrlLoading; null until the first intercepted navigation,
     * which onBackPressed treats as nothing to go back through.
     */
    private Uri uri;
    private WebView webView;
    private WebViewClient mWebViewClient;
    private LinearLayout linearLayout;
    private ImageView closeTeammodelImageView;

    /**
     * Pending file-chooser callbacks from the page, one per API style; restoreUploadMsg answers
     * whichever is set with null when the pick is cancelled.
     */
    private ValueCallback<Uri> mUploadMsg;
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
    private ArrayList<String> selectImagePaths;

    private Uri mPhotoUri;

    private String from;

    /**
     * Static so the ticket saved from a wechatbind URL is still readable by the instance that
     * later runs completeWeChatLogin.
     */
    private static String ticket;

    // runnable
    private Runnable preExecutor
            = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teammodellogin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        closeTeammodelImageView = findViewById(R.id.image_teammodelaccount_close);
        findViewById(R.id.linear_teammodelaccount_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The close button goes back in WebView history only when its tag holds
                        // the webview_back drawable; otherwise it closes with result -2.
                        if (Integer.valueOf(R.drawable.webview_back).equals(closeTeammodelImageView.getTag())) {
                            webView.goBack();
                        } else {
                            setResult(-2);
                            finish();
                        }
                    }
                });

        // Cache path under the app's own data directory, handed to the WebView settings below.
        String appCachePath = "data/data/" + getPackageName() + "/cache";

        linearLayout = findViewById(R.id.linear_teammodelaccount_webview_container);
        linearLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebViewClient = new TeamModelAccountWebViewClient();
        // The WebView is built in code with the application context and added to the container,
        // which was emptied first so only this instance is shown.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(params);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(false);
        // Caching is off and the loadUrl headers below also ask for no-cache, so account pages are
        // fetched fresh each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUserAgentString(
                "Safari/537.36 (iPhone; CPU iPhone OS like Mac OS X)  (QUNsYXNzT05FTW9iaWxl)");

        webView.clearHistory();
        webView.requestFocus();
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChomeClient(this));

        linearLayout.addView(webView);

        // clear cookie
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        // On return from a WeChat login this instance binds the account instead of reading the
        // intent URL.
        if (WeChatLoginHelper.getInstance().isUnderLoginCallback()) {
            completeWeChatLogin();
        } else {
            // 透過網址取得教育雲帳號服務登入或管理頁頁面
            from = getParam(PARAM_KEY_FROM);

            String url = getParam(PARAM_KEY_URL);
            // A missing or empty url extra closes the activity without setting a result.
            if (url == null || url.isEmpty()) {
                finish();
            } else {
                Map<String, String> header = new HashMap<>(2);
                header.put("Pragma", "no-cache");
                header.put("Cache-Control", "no-cache");
                webView.loadUrl(url, header);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is blanked, detached and its client cleared before destroy, then nulled
            // so the bind callback's null check skips loading into it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;

            // clear cookie
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().setAcceptCookie(true);
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an intercepted URL the activity closes with -2; otherwise it closes on the
        // account server's pages or when the close icon is showing, and goes back in history
        // elsewhere.
        if (uri != null) {
            if (uri.toString().startsWith(
                    TeamModelPreference.getInstance().getTeammodelServerUrlAccount())
                    || (int) closeTeammodelImageView.getTag() == R.drawable.hita_close) {
                if (PARAM_VALUE_FROM_LOGIN.equals(from)) {
                    setResult(-2);
                    finish();
                } else if (PARAM_VALUE_FROM_MAIN.equals(from)) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                webView.goBack();
            }
        } else {
            setResult(-2);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 233: result of the photo picker
        if (requestCode == 233 && resultCode == RESULT_OK && data != null) {
            selectImagePaths = new ArrayList<>();
            // Only the first selected path is used; the picker is limited to one image.
            selectImagePaths.addAll(
                    data.getStringArrayListExtra("SELECTED_PHOTOS"));
            if (!selectImagePaths.isEmpty()) {
                File avatarFile = new File(selectImagePaths.get(0));
                // From Android N a content URI from the app's FileProvider replaces the file URI,
                // with read and write granted to this package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mPhotoUri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".fileprovider",
                            avatarFile);
                    grantUriPermission(getApplicationContext().getPackageName(), mPhotoUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    mPhotoUri = Uri.fromFile(avatarFile);
                }
            }
            try {
                // The URI goes to the callback style that matches the API level; if that callback
                // is null, nothing is waiting and the method returns.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMsg == null) {
                        return;
                    }
                    mUploadMsg.onReceiveValue(mPhotoUri);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMsgForAndroid5 == null) {
                        return;
                    }
                    mUploadMsgForAndroid5.onReceiveValue(new Uri[]{mPhotoUri});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 233) {
            restoreUploadMsg();
        }
    }

    /**
     * Returns null for a missing or empty value, and for every key when the extras lack the url
     * key, so from is also null then.
     */
    private String getParam(String paramKey) {
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().keySet().contains(PARAM_KEY_URL)) {
            String paramValueString = getIntent().getExtras().getString(paramKey);
            if (paramValueString == null || paramValueString.isEmpty()) {
                return null;
            } else {
                return paramValueString;
            }
        } else {
            return null;
        }
    }

    private void showLoading() {
        LoadingDialogHelper.getInstance().createDialog(this,
                getResources().getString(R.string.hita_connect_teammodel_loading));
    }

    private void hideLoading() {
        LoadingDialogHelper.getInstance().closeDialog();
    }

    /**
     * The guard repeats the onCreate check, so the method does nothing outside a WeChat login
     * callback.
     */
    private void completeWeChatLogin() {
        if (!WeChatLoginHelper.getInstance().isUnderLoginCallback()) {
            return;
        }
        String openid = WeChatLoginHelper.getInstance().getResult().getOpenid();
        String displayname = WeChatLoginHelper.getInstance().getResult().getNickname();

        TeammodelRequestConfig teammodelRequestConfig
                = TeammodelRequestConfig.getInstance();

        TEAMModelIdBoundParamExtraInfoWithTicketGson extraInfo =
                new TEAMModelIdBoundParamExtraInfoWithTicketGson();
        // The ticket comes from the earlier wechatbind URL and travels as extra info of the bind
        // request.
        extraInfo.setTicket(ticket);

        // The openid and nickname have already been read from the result, so the flow can be
        // stopped before the request is sent.
        WeChatLoginHelper.getInstance().stopLoginFlow();

        TeammodelIdBoundCommand teammodelIdBoundCommand
                = new TeammodelIdBoundCommand<>(this, teammodelRequestConfig,
                new TeammodelIdBoundResponseCallback(getApplicationContext()));
        teammodelIdBoundCommand.setPreExecutor(preExecutor);
        // Binds the WeChat identity by openid and nickname with action update; the empty fourth
        // argument and the device token go as given.
        teammodelIdBoundCommand.setParam("wechat", openid, displayname,
                "", "update", extraInfo);
        teammodelIdBoundCommand.setDeviceToken(
                TeamModelPreference.getInstance().getTeammodelDeviceToken());
        teammodelIdBoundCommand.execute(new Void[0]);
    }

    private class TeammodelIdBoundResponseCallback extends TeammodelResponseJsonObjectCallback {
        TeammodelIdBoundResponseCallback(Context context) {
            super(context);
        }

        @Override
        public void onCallback(JSONObject response) {
            try {
                // Only status 1 loads the server's redirectionUrl into the WebView, if it still
                // exists; any other status or a JSON error leaves the page as is, and the loading
                // dialog closes either way.
                if("1".equals(response.getString("status"))) {
                    String bindAccountSelectJsp = response.getString("redirectionUrl");
                    LogHelper.debugLog("WebViewClient", "TeammodelIdBoundResponseCallback onCallback - "
                            + bindAccountSelectJsp);
                    if (webView != null) {
                        webView.loadUrl(bindAccountSelectJsp);
                    }
                }
            } catch (JSONException e) {
                // empty
            }
            hideLoading();
        }

        @Override
        public void onFailed(int vcode, String vmessage) {
            hideLoading();
        }
    }

    private class TeamModelAccountWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.debugLog("WebViewClient", "shouldOverrideUrlLoading - " + url);
            try {
                // Every intercepted URL is kept in uri for onBackPressed and onReceivedError, even
                // when it is not an app-scheme link.
                uri = Uri.parse(url);
                // Registration needs name, id and ticket; the caller gets -3 with the whole URI as
                // data to read them.
                if (url.startsWith("aclassonemobile://tmid.regist") &&
                        uri.getQueryParameter("name") != null &&
                        uri.getQueryParameter("id") != null &&
                        uri.getQueryParameter("ticket") != null) {
                    LogHelper.debugLog("WebViewClient", "shouldOverrideUrlLoading skip - "
                            + "aclassonemobile://tmid.regist");
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(-3, intent);
                    finish();
                    return super.shouldOverrideUrlLoading(view, "");
                }
                if (url.startsWith("aclassonemobile://tmid.forgetpassword")) {
                    LogHelper.debugLog("WebViewClient", "shouldOverrideUrlLoading skip - "
                            + "aclassonemobile://tmid.forgetpassword");
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(-4, intent);
                    finish();
                    return super.shouldOverrideUrlLoading(view, "");
                }
                // Binding needs only a ticket and returns result 0 with the URI.
                if (url.startsWith("aclassonemobile://tmid.bind") &&
                        uri.getQueryParameter("ticket") != null) {
                    LogHelper.debugLog("WebViewClient", "shouldOverrideUrlLoading skip - "
                            + "aclassonemobile://tmid.bind");
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(0, intent);
                    finish();
                    return super.shouldOverrideUrlLoading(view, "");
                }
                // Unlike the other schemes, wechatbind keeps the activity open: it saves the
                // ticket and starts the WeChat login, and onCreate completes the binding when
                // WeChatLoginHelper reports the callback.
                if (url.startsWith("aclassonemobile://wechatbind") &&
                    uri.getQueryParameter("ticket") != null) {
                    LogHelper.debugLog("WebViewClient", "shouldOverrideUrlLoading skip - hita://wechatbind");
                    ticket = uri.getQueryParameter("ticket");
                    WeChatLoginHelper.getInstance().initNewLoginFlow(TeamModelAccountActivity.this);
                    WeChatLoginHelper.getInstance().startLoginFlow();
                    return super.shouldOverrideUrlLoading(view, "");
                }
            } catch (Exception e) {
                // empty
            }
            // Reached for ordinary URLs and when parsing or a query throws, so those load as
            // usual.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.debugLog("WebViewClient", "onPageStarted url before:" + url);
            LogHelper.debugLog("WebViewClient", "onPageStarted comfirm - " + url);

            // Each page start resets the close button to the close icon and tag, which
            // onBackPressed and the close click read.
            closeTeammodelImageView.setImageResource(R.drawable.hita_close);
            closeTeammodelImageView.setTag(R.drawable.hita_close);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.debugLog("WebViewClient", "onPageFinished - " + url);
            // Closes the loading dialog, including the one preExecutor opened for the bind
            // request.
            LoadingDialogHelper.getInstance().closeDialog();

            // Flushes cookies set by the page to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogHelper.debugLog("WebViewClient", "onLoadResource - " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // no URL has been intercepted yet, e.g. the first page failed to load
            if (uri == null) {
                super.onReceivedError(view, request, error);
                return;
            }
            LogHelper.debugLog("WebViewClient", "onReceivedError - " + uri.toString());
            // An error while the last intercepted URL was a bind link shows a blank page instead
            // of the default error page.
            if (uri.toString().startsWith("aclassonemobile://tmid.bind") ||
                    uri.toString().startsWith("aclassonemobile://wechatbind")) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView,
                                                   ValueCallback<Uri[]> filePathCallback,
                                                   WebChromeClient.FileChooserParams fileChooserParams) {
        // Returns true to claim the request; the stored callback is answered from
        // onActivityResult.
        mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
        return true;
    }

    /**
     * 显示选项
     */
    public void showOptions() {
        // Resets the selection so the picker opens empty and allows one image without the folder
        // view; the pick returns through onActivityResult with request code 233.
        selectImagePaths = new ArrayList<>();
        FilePickerBuilder.getInstance().setMaxCount(1)
                .setSelectedFiles(selectImagePaths)
                .setActivityTheme(R.style.LibAppTheme)
                .setActivityTitle(getResources().getString(R.string.dc_gallery_pick_title))
                .enableImagePicker(true)
                .showFolderView(false)
                .pickPhoto(this);
    }

    /**
     * 解决选择文件的回调，返回null
     */
    private void restoreUploadMsg() {
        // Only one callback is answered: the single-URI one takes priority when both are set, and
        // the answered one is cleared.
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

}
