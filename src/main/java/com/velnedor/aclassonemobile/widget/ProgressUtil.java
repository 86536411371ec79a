/*
 * A lazily created, process-wide holder for one horizontal progress dialog on a 0..100 scale, plus
 * a background animation that steps the bar through a range.
 */
package com.velnedor.aclassonemobile.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {

    private ProgressDialog progressDialog;
    private static ProgressUtil ourInstance;
    private int percent;

    public static ProgressUtil getInstance() {
        if (ourInstance == null) {
            ourInstance = new ProgressUtil();
        }
        return ourInstance;
    }

    private ProgressUtil() {

    }

    /**
     * Builds a new dialog on each call and replaces the reference, so hideProgress and the setters
     * only reach the latest one; percent is stored for setProgressPercent(min, max).
     */
    public void showProgress(Context context, String message, int percent) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage(message);
        progressDialog.setProgress(percent);
        progressDialog.hide();
        progressDialog.show();
        this.percent = percent;
    }

    /**
     * Requires a prior showProgress call, since progressDialog starts as null.
     */
    public void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Steps the bar from min up to max - 1 on a new thread, sleeping m + 10 ms per step, where m =
     * m / 3 * 2 + i in integer math. From min 0 the delays run 10, 10, 11, 12, 13, 16 ms and keep
     * growing. Once the stored percent reaches max, the remaining steps pass without updating the
     * bar.
     */
    public void setProgressPercent(final int min, final int max) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i, m;
                i = min;
                m = 0;
                while (i < max) {
                    if (percent < max) {
                        progressDialog.setProgress(i);
                        long delay = m + 10;
                        try {
                            Thread.sleep(delay);
                            m = m / 3 * 2 + i;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    i++;
                }
            }
        }).start();
    }

    public void setProgressPercent(int percent) {
        this.percent = percent;
        progressDialog.setProgress(percent);
    }
}
