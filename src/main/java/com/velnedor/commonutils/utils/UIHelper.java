/*
 * Android view and display helpers: they read the screen size and metrics, read the status bar
 * height, hide the soft keyboard, resize toast text and build a shown progress dialog. Each method
 * is static and works only on the Context, view or toast passed in, with no shared state.
 */
package com.velnedor.commonutils.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Display dimensions, keyboard and small dialog helpers.
 */
public class UIHelper {

    /**
     * The real size of the default display in pixels (status and navigation bars included).
     */
    public static Point getCurrentDisplayDimension(Context context) {
        // The point starts at 0,0, so when no window manager is available the zero check below
        // triggers the fallback.
        Point dimension = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(dimension);
        }
        // A zero or negative side means the real size was not read, so the app resources' display
        // metrics are used instead.
        if (dimension.x <= 0 || dimension.y <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            dimension.set(metrics.widthPixels, metrics.heightPixels);
        }
        return dimension;
    }

    /**
     * Fills displayMetrics with the real metrics of the default display and returns it.
     */
    public static DisplayMetrics getDisplayMetrics(Context context, DisplayMetrics displayMetrics) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            // setTo copies into the caller's object, so the same instance is returned in both
            // branches.
            displayMetrics.setTo(context.getResources().getDisplayMetrics());
        }
        return displayMetrics;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the method then returns 0.
        int resourceID = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceID > 0 ? resources.getDimensionPixelSize(resourceID) : 0;
    }

    public static void hideInputMethodKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flags 0 hides the keyboard however it was shown, not only when it was shown
            // implicitly.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the text size (sp) of a text toast made by Toast.makeText.
     */
    public static void adjustToastTextSize(Toast toast, float textSize) {
        View toastView = toast.getView();
        // Without a view there is no message TextView to resize, so the toast is left unchanged.
        if (toastView == null) {
            return;
        }
        View messageView = toastView.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setTextSize(textSize);
        }
    }

    /**
     * Creates and shows an indeterminate, non-cancelable progress dialog whose message is HTML,
     * placed at the given gravity.
     */
    public static ProgressDialog createHTMLStyleProgressDialog(Context context, String htmlMessage, int gravity) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY));
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
        // The dialog is shown before it is returned and cannot be cancelled by the user, so the
        // caller must dismiss it.
        progressDialog.show();
        return progressDialog;
    }

}
