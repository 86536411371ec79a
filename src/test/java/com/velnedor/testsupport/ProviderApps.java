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

    /** What the provider's app does with the app's request: the intent it opens the app with, or null. */
    static Intent answer(Intent request) throws Exception {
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
}
