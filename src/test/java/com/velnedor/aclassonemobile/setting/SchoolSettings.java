/*
 * Wraps a Host with the steps the settings tests share. It logs in to a school account and opens
 * Settings, waits for the screen to settle, gathers its text fields and reads the head photo. It
 * also talks to the IES server over HTTP to read the kept user record or to check a password.
 * serverUser and photoUrl send the login token the app stored, so they need a prior login; get and
 * schoolAccepts work without one.
 */
package com.velnedor.aclassonemobile.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.testsupport.Host;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** A user's steps to the settings of a school (IES) login, and what the school's server keeps. */
final class SchoolSettings {

    private final Host host;

    SchoolSettings(Host host) {
        this.host = host;
    }

    /**
     * realName is the text that proves the overview has loaded; the 20 s wait for SettingActivity
     * covers the login and the menu taps.
     */
    void openSettings(String loginId, String password, String realName) throws Exception {
        host.loginIes(loginId, password);
        host.tap("id:menu_btn");
        host.tap("id:setting_container");
        host.until(() -> host.current() instanceof SettingActivity, 20000);
        settled(realName);
    }

    /** Settings open with a permission dialog, which the user allows; then the overview loads again. */
    void settled(String shown) throws Exception {
        // The fixed 1.5 s pause comes first, so the poll does not accept the overview as it stood
        // before loading again. It then needs the given text present and "Loading data..." gone.
        host.pass(1500);
        host.until(() -> host.texts().contains(shown) && !host.texts().contains("Loading data..."), 20000);
    }

    void waitFor(String text) throws Exception {
        host.until(() -> host.texts().contains(text), 20000);
    }

    List<EditText> fields() {
        // Fields are gathered depth-first in view order from the current activity's decor view.
        // Callers rely on that order: index 0 is the name field, and 0 to 2 are the current, new
        // and repeated passwords.
        List<EditText> out = new ArrayList<>();
        collect(host.current().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<EditText> out) {
        // An EditText is added and not searched further, other ViewGroups are walked child by
        // child, and plain views are skipped.
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    Bitmap headImage() {
        ImageView photo = (ImageView) host.find("id:user_info_area_photo");
        // The cast needs a BitmapDrawable; any other drawable in the photo view makes it fail.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    static byte[] get(String url, String jwt) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null jwt sends no Ies-jwt header, as schoolAccepts and the uploaded-photo fetch use
        // it.
        if (jwt != null) {
            c.setRequestProperty("Ies-jwt", jwt);
        }
        // For codes of 400 and above, HttpURLConnection's getInputStream throws. Reading the error
        // stream instead returns the body of a refused request.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The user as the school's server keeps it. */
    JSONObject serverUser() throws Exception {
        String jwt = PreferenceProvider.getInstance().getLoginToken();
        return new JSONObject(new String(get(host.ies.url + "/cms/aclass_one/api_user/user", jwt), "UTF-8")).getJSONObject("data");
    }

    String photoUrl() {
        try {
            // Any failure, including a network or JSON error, becomes an IllegalStateException, so
            // callers need not handle a checked exception.
            return serverUser().getString("photo_url");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    boolean schoolAccepts(String loginId, String password) throws Exception {
        // Login id and password are each Base64-encoded on one line and placed as two path
        // segments; for example "ab" becomes "YWI=".
        String path = "/Sso/sso_auth/validate/" + Base64.encodeToString(loginId.getBytes(), Base64.NO_WRAP)
                + "/" + Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        // Only a "result" of exactly "success" counts as accepted; a body with no "result" key
        // throws.
        return new JSONObject(new String(get(host.ies.url + path, null), "UTF-8")).getString("result").equals("success");
    }

    void tapOk() throws Exception {
        // page_set_button confirms the name, e-mail and password pages alike.
        host.tap("id:page_set_button");
    }
}
