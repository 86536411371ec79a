/*
 * Shows one image file, passed in by path, and lets the user pan and pinch-zoom it. onResume
 * decodes the file to screen size and scales it to fit, and the pre-draw listener from
 * onActivityCreated centers that bitmap once the view is measured. Touch events update mMatrix
 * from a snapshot taken at the start of each gesture. Scale then keeps a zoom between mMinScale
 * and mMaxScale before the matrix is applied to the ImageView.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.BitmapResizeProvider;
import com.velnedor.graphic.BitmapRecycleUtils;

import java.io.File;

public class PictureViewFragment extends Fragment implements View.OnTouchListener
{
    private ImageView imgContent;

    public static final String EXTRA_PHOTO = "PHOTO_PATH";

    /**
     * mMatrix is the matrix shown. mChangeMatrix is its copy from the start of the current drag or
     * pinch, and each move is applied to that copy instead of adding up.
     */
    private Matrix mMatrix = new Matrix();
    private Matrix mChangeMatrix = new Matrix();
    private float mMinScale = 1f;
    private float mMaxScale = 5f;
    private static final int STATE_NONE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;
    private int mState = STATE_NONE;
    private int mCenterX;
    private int mCenterY;
    private PointF mFirstPointF = new PointF();
    private PointF mSecondPointF = new PointF();
    /**
     * Finger spacing when the pinch began; it is the divisor for the zoom factor.
     */
    private float mDistance = 1f;
    private DisplayMetrics mDisplayMetrics;

    private String filePath;

    private BitmapResizeProvider bitmapResizeProvider = BitmapResizeProvider.getInstance();
    private Bitmap newImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_hilearning_picture, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        imgContent = (ImageView) getView().findViewById(R.id.img_content);

        if (getView() == null || getActivity() == null) {
            return;
        }

        if (getArguments() != null) {
            filePath = getArguments().getString(PictureViewFragment.EXTRA_PHOTO);
        }

        final ViewTreeObserver observer = getView().getViewTreeObserver();

        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Removed on the first call so the image is centered once, not on every frame.
                if(observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                if(newImage != null) {
                    // Offsets that center the bitmap. A 1080-wide view and a 900-wide image give
                    // 540 - 450 = 90. Scale reuses these offsets when it resets the zoom.
                    mCenterX = imgContent.getWidth() / 2 - newImage.getWidth() / 2;
                    mCenterY = imgContent.getHeight() / 2 - newImage.getHeight() / 2;
                    imgContent.setImageBitmap(newImage);
                    mMatrix.postTranslate(mCenterX, mCenterY);
                    imgContent.setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BitmapRecycleUtils.recycleBitmapInsideImageView(imgContent);

        int outWidth = getResources().getDisplayMetrics().widthPixels;
        int outHeight = getResources().getDisplayMetrics().heightPixels;

        if(!filePath.isEmpty()) {
            File sourceFile = new File(filePath);
            if (sourceFile.exists()) {
                Bitmap sourceBitmap = bitmapResizeProvider.decodeBitmap(sourceFile, outWidth, outHeight);
                if (sourceBitmap != null) {
                    int width = sourceBitmap.getWidth();
                    int height = sourceBitmap.getHeight();
                    // Scales the decoded bitmap to fit the screen size, so a matrix scale of 1
                    // shows the fitted image.
                    float scaleRatio = bitmapResizeProvider.getScaleForMatchContainer(sourceBitmap, outWidth, outHeight);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleRatio, scaleRatio);
                    newImage = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                    imgContent.setImageBitmap(newImage);
                    imgContent.setOnTouchListener(this);
                }
                return;
            }
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            mChangeMatrix.set(mMatrix);
            // The down point is the origin for drag offsets until the next down.
            mFirstPointF.set(event.getX(), event.getY());
            mState = STATE_DRAG;
        } else if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            // mDistance is recorded even for a spacing of 10 or less, but only a wider pinch
            // starts zoom mode; that keeps tiny spacings from becoming the divisor.
            mDistance = spacing(event);
            if (spacing(event) > 10f) {
                mChangeMatrix.set(mMatrix);
                midPoint(mSecondPointF, event);
                mState = STATE_ZOOM;
            }
        } else if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
        } else if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // Lifting one of two fingers ends the gesture, so later moves do nothing until a new
            // first touch.
            mState = STATE_NONE;
        } else if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (mState == STATE_DRAG) {
                float[] value = new float[9];
                mMatrix.getValues(value);
                float currentScaleX = value[Matrix.MSCALE_X];    //當前x方向拉伸值
                float currentScaleY = value[Matrix.MSCALE_Y];    //當前y方向拉伸值
                if (currentScaleX == 1 && currentScaleY == 1)
                    return true;    //無縮放原圖，不移動圖片
                mMatrix.set(mChangeMatrix);
                // The offset is measured from the first touch: a finger moved 50 px right shifts
                // the snapshot 50 px, whatever the number of moves in between.
                mMatrix.postTranslate((event.getX() - mFirstPointF.x), (event.getY() - mFirstPointF.y));
            } else if (mState == STATE_ZOOM) {
                float mScale = spacing(event);
                if (mScale > 10f) {
                    mMatrix.set(mChangeMatrix);
                    // The ratio of the current spread to the starting spread. A spread of 200 px
                    // that grows to 300 px gives 1.5 times the snapshot's scale, centered on the
                    // pinch midpoint.
                    float scale = mScale / mDistance;
                    mMatrix.postScale(scale, scale, mSecondPointF.x, mSecondPointF.y);
                }
            }
        } else if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
        }
        // Clamping runs on every event, but it changes the matrix only in zoom mode.
        Scale();
        imgContent.setImageMatrix(mMatrix);
        return true;
    }

    //縮放
    private void Scale(){
        // Both checks read the scale from before either change. Below 1 the image goes back to its
        // fitted, centered place and any pan is lost. Above 5 the pinch is undone to its start: a
        // snapshot at scale 2 pinched to 3 times would give 6, so it stays at 2.
        float[] value = new float[9];
        mMatrix.getValues(value);
        if(mState == STATE_ZOOM){
            if(value[Matrix.MSCALE_X]<mMinScale){    //當前的尺寸小于拉伸的最小值
                mMatrix.setScale(mMinScale, mMinScale);    //重新設置自己的最小尺寸
                mMatrix.postTranslate(mCenterX, mCenterY);    //圖片居中
            }
            if(value[Matrix.MSCALE_X] >mMaxScale){    //超過拉伸的最大值
                mMatrix.set(mChangeMatrix);    //還原為縮放開始時的矩陣
            }
        }

    }

    //觸點距離;
    private float spacing(MotionEvent event) {
        // Needs at least two pointers; it is called only on a second finger down and on zoom-mode
        // moves. For points (0,0) and (30,40) it returns 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    //計算兩個觸點的中點;
    private void midPoint(PointF pointF, MotionEvent event) {
        // The average of the first two pointers: (100,200) and (300,400) give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        pointF.set(x / 2, y / 2);
    }
}
