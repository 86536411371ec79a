/*
 * Downloads one image over HTTP on a background thread, saves a PNG copy under the preference
 * picture path, and shows the bitmap in the given ImageView. showImage creates a Handler on the
 * calling thread and starts the worker, which shares the bitmap field with it and reports back
 * with what 1 for success, 2 for an IOException and 3 for any other failure.
 */
package com.velnedor.aclassonemobile.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAPictureFromInternet extends View {
    private Activity activity;
    private ImageView urlImage;
    private String url;
    private Bitmap bitmap;
    private Handler mHandler;
    private int imageSampleSize=1;


    public GetAPictureFromInternet(Context context, String url, ImageView view) {
        super(context);
        // The context must be an Activity, since it is cast here and later used for toasts;
        // anything else throws ClassCastException.
        activity = (Activity) context;
        this.url = url;
        this.urlImage = view;
    }


    @SuppressLint("HandlerLeak")
    public void showImage() {
        // A no-argument Handler binds to the calling thread's Looper, so showImage must run on a
        // thread that has one, normally the main thread, for the view update to happen.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    //設定圖片
                    urlImage.setImageBitmap(bitmap);

                }
                if (msg.what == 2) {
                    //顯示訊息
                    Toast.makeText(activity, "沒有任何圖片!", Toast.LENGTH_SHORT).show();
                }
                if (msg.what == 3) {
                    //顯示訊息
                    Toast.makeText(activity, "讀取圖片發生錯誤!", Toast.LENGTH_SHORT).show();
                }

                super.handleMessage(msg);
            }
        };
        //設定執行緒
        Thread thread = new Thread(runnable);
        thread.start();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 取得圖片設為執行緒給mHandler
            String FileurlTemp = url;
            try {
                // getImage returns null on a non-200 response or an undecodable stream; compress
                // then throws a NullPointerException, which lands in the generic catch and posts
                // what 3.
                bitmap = getImage(FileurlTemp,imageSampleSize);
                //暫存圖片檔案
                isExist(PreferenceProvider.getInstance().getPicturePath());
                // Fixed name, so each download overwrites the previous temporary copy.
                String Filename = "ImageTemp.png";
                String FileFolder = PreferenceProvider.getInstance().getPicturePath();
                File file = new File(FileFolder, Filename);
                FileOutputStream FOut = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, FOut);
                    FOut.flush();
                } finally {
                    FOut.close();
                }
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }

    };


    private static Bitmap getImage(String urlString,int inSampleSize) throws Exception {
        Bitmap bitmap = null;
        // 初始化URL
        URL Url = new URL(urlString);
        // 取得連線
        HttpURLConnection con = (HttpURLConnection) Url.openConnection();
        try {
            // 設定請求方式
            con.setRequestMethod("GET");
            // 如果回應是 200 ok
            if (con.getResponseCode() == 200) {
                // 取得inputStream
                InputStream is = con.getInputStream();
                try {
                    // 轉換為bitmap
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // A sample size of 2 returns an image half the width and height of the source,
                    // a quarter of the pixels.
                    options.inSampleSize = inSampleSize;
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } finally {
                    is.close();
                }
            }
        } finally {
            con.disconnect();
        }
        return bitmap;
    }

    /**
     * The worker reads this field when it runs, so set it before showImage.
     */
    public void setImageSampleSize(int sampleSize) {
        this.imageSampleSize = sampleSize;
    }

    private boolean isExist(String folderPath) {
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // mkdir creates only the last folder in the path, and the result is always false and
        // unused.
        return false;
    }
}
