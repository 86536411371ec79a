package com.velnedor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;

/**
 * The sign-in apps of other makers on the device, as the host plays them: each answers the app's
 * request with the provider's answer, built with the provider SDK's own classes, for the test
 * user a setting names. Unset, the provider's app is not installed.
 * WeChat (setting signin.wechat): the code WeChat gives for its test user (the core-service
 * stand-in's "wechatUsers" know it); "" = the user cancels.
 * Google Play services (on the device: PlayServices; setting signin.google): "ID NAME", the
 * Google account's id and display name; "" = the user cancels; unset, its sign-in gives no answer.
 * Facebook (setting signin.facebook): the browser, signed in to Facebook as the test user "ID
 * NAME", answers the SDK's login page (a Custom Tab at m.facebook.com, which FacebookHosts sends to
 * the core-service stand-in) with the redirect Facebook gives back to the app; "" = the user
 * cancels on that page. Unset, Facebook's page does not load here.
 */
final class ProviderApps {

    static final String WECHAT = "com.tencent.mm";

    private ProviderApps() {
    }

    /** Installs the providers' apps the settings name. */
    static void install() throws Exception {
        if (System.getProperty("signin.wechat") != null) {
            // signed as WeChat is: the SDK checks the package's signature against its own copy
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = WECHAT;
            wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
            shadowOf(Host.app().getPackageManager()).installPackage(wechat);
        }
    }

    /** The result the provider's screen gives back for the app's request, or null when none of them answers it. */
    static Intent result(Intent request) throws Exception {
        String user = System.getProperty("signin.google");
        if (user == null || !"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(request.getAction())
                || !PlayServices.PACKAGE.equals(request.getPackage())) {
            return null;
        }
        if (user.isEmpty()) {
            return new Intent(); // cancelled: RESULT_CANCELED
        }
        // Play services' answer: the signed-in account, built by the SDK from its JSON form
        String[] idName = user.split(" ", 2);
        org.json.JSONObject json = new org.json.JSONObject().put("id", idName[0]).put("displayName", idName[1])
                .put("email", idName[0] + "@gmail.example").put("expirationTime", String.valueOf(Long.MAX_VALUE / 2))
                .put("grantedScopes", new org.json.JSONArray()).put("obfuscatedIdentifier", idName[0]);
        Object account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zab(json.toString());
        java.lang.reflect.Constructor<com.google.android.gms.auth.api.signin.SignInAccount> make =
                com.google.android.gms.auth.api.signin.SignInAccount.class.getDeclaredConstructor(
                        String.class, com.google.android.gms.auth.api.signin.GoogleSignInAccount.class, String.class);
        make.setAccessible(true);
        return new Intent().putExtra("signInAccount", make.newInstance(idName[0] + "@gmail.example", account, idName[0]));
    }

    /** What the provider's app does with the app's request: the intent it opens the app with, or null. */
    static Intent answer(Intent request) throws Exception {
        Intent facebook = facebook(request);
        if (facebook != null) {
            return facebook;
        }
        String code = System.getProperty("signin.wechat");
        if (code == null || request.getComponent() == null || !WECHAT.equals(request.getComponent().getPackageName())
                || request.getExtras() == null || !request.getExtras().containsKey("_wxapi_sendauth_req_state")) {
            return null;
        }
        // WeChat's answer to SendAuth: the login code (or a cancel) sent back to <app>.wxapi.WXEntryActivity
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code.isEmpty() ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code.isEmpty() ? null : code;
        resp.state = req.state;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String app = Host.app().getPackageName();
        String content = "weixin://sendresdata";
        int sdk = request.getIntExtra("_mmessage_sdkVersion", 0);
        Intent back = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity").putExtras(bundle)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WECHAT))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return back;
    }

    /** The browser on Facebook's login dialog: its redirect back to the app (a VIEW intent), or null. */
    private static Intent facebook(Intent request) throws Exception {
        String user = System.getProperty("signin.facebook");
        android.net.Uri page = request.getData();
        if (user == null || !Intent.ACTION_VIEW.equals(request.getAction()) || page == null
                || !"m.facebook.com".equals(page.getHost()) || !page.getPath().endsWith("/dialog/oauth")) {
            return null;
        }
        String url = page.buildUpon().appendQueryParameter("fb_user", user).build().toString();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        String back = c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
        c.disconnect();
        return back == null ? null : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
    }
}
