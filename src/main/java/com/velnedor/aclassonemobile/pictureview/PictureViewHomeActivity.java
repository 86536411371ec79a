/*
 * Shows one image file full screen and lets the user pan it and pinch-zoom it. onCreate binds the
 * views and reads the file path and title from the launching intent. onResume decodes the file to
 * fit the screen, centers it through mMatrix and installs the touch listener, or shows the error
 * panel when the path is empty or the file does not exist. onTouch rebuilds mMatrix from a
 * snapshot, mChangeMatrix, taken when each gesture starts, then Scale clamps the zoom; lifting the
 * last finger toggles the title bar.
 */
package com.velnedor.aclassonemobile.pictureview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.BitmapResizeProvider;
import com.velnedor.graphic.BitmapRecycleUtils;

import java.io.File;

public class PictureViewHomeActivity extends Activity implements  View.OnTouchListener, View.OnClickListener {
	
	/**
	 * Picks which image and which two-line message showErrorMessage displays.
	 */
	private enum ErrorType {
		DEFAULT_ERROR,
		FILE_MISSING_ERROR,
		FORMAT_ERROR
	}
	
	
	private String filePath;
	
	private String  titleString = "";

	private ImageView imgExit;
	private ImageView imgContent;
	private ImageView imgErrorImage;
	
	private TextView txtTitle;
	private TextView txtErrorMessage;
	
	private RelativeLayout relativeLayTitleContainer;
	private LinearLayout lineLayErrorMessageContainer;
	
	// 宣告影像的原始縮放比例、所要縮放的比例、移動的比例
    private Matrix mMatrix = new Matrix();
    /**
     * Snapshot of mMatrix taken when a gesture starts; each MOVE applies its offset or factor to
     * this snapshot, so steps are recomputed from the start instead of compounding.
     */
    private Matrix mChangeMatrix = new Matrix();
   
    // 宣告影像狀態值，參數("縮放模式", "拖曳模式")
    private static final int STATE_NONE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;
    
    
    /**
     * Zoom bounds that Scale enforces, only while in zoom state.
     */
    private float mMinScale = 1f;
    private float mMaxScale = 5f;
    /**
     * Offset that centers the bitmap on the display; set in onResume and reused by Scale when it
     * snaps back to the minimum scale.
     */
    private float mCenterX, mCenterY;
    private int mState = STATE_NONE;
    private PointF mFirstPointF = new PointF();
    private PointF mSecondPointF = new PointF();
    /**
     * Finger spacing when the second finger went down; the zoom factor is the current spacing
     * divided by this.
     */
    private float mDistance = 1f;
    
    private DisplayMetrics mDisplayMetrics;
    
    private BitmapResizeProvider bitmapResizeProvider = BitmapResizeProvider.getInstance();
	
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picture_viewer);
        
        imgExit = (ImageView) findViewById(R.id.img_exit);
        imgContent = (ImageView) findViewById(R.id.img_content);
        imgErrorImage = (ImageView) findViewById(R.id.img_error_image);
        
        
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtErrorMessage = (TextView) findViewById(R.id.txt_error_message);
        
        relativeLayTitleContainer = (RelativeLayout) findViewById(R.id.relative_lay_title_container);
        lineLayErrorMessageContainer = (LinearLayout) findViewById(R.id.line_lay_error_message_container);
        

        if (getIntent() != null) {

            // Either extra may be null; a null or empty path ends in the file-missing error in
            // onResume.
            filePath = getIntent().getStringExtra("PICTUREVIEW_PATH");
            titleString = getIntent().getStringExtra("PICTUREVIEW_TITLE");
            
        }
        else
        	showErrorMessage(ErrorType.DEFAULT_ERROR);
	}
	

	@Override
	public void onResume() {
		
		txtTitle.setText(titleString);
		
		imgExit.setOnClickListener(this);
        
        
		// Frees the previously shown bitmap before decoding, so repeated resumes do not keep two
		// images.
		BitmapRecycleUtils.recycleBitmapInsideImageView(imgContent);
		
		int phoneWidth = this.getResources().getDisplayMetrics().widthPixels;
		int phoneHeight = this.getResources().getDisplayMetrics().heightPixels;
		
		if(filePath != null && !filePath.isEmpty()){
			
			File imageFile = new File(filePath);
			
			if(imageFile.exists()){
			
				Bitmap imageBitmap = bitmapResizeProvider.decodeBitmap(imageFile, phoneWidth, phoneHeight);
				
				int imgWidth = imageBitmap.getWidth();
				int imgHeight = imageBitmap.getHeight();
				float scaleRatio = bitmapResizeProvider.getScaleForMatchContainer(imageBitmap, phoneWidth, phoneHeight);
				// Setup matrix.
		        Matrix matrix = new Matrix();
		        // Resize the bit map.
		        matrix.postScale(scaleRatio, scaleRatio);
				
				// Produces a scaled copy with filtering, sized by the ratio that fits the screen.
				Bitmap bitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imgWidth, imgHeight, matrix, true);
				
				
				imgContent.setImageBitmap(bitmap);
				
		        mDisplayMetrics = this.getResources().getDisplayMetrics();
		        
		        // Integer halves; for example a 1080-pixel-wide screen and an 800-pixel-wide
		        // bitmap give 540 - 400 = 140.
		        mCenterX = mDisplayMetrics.widthPixels/2-bitmap.getWidth()/2;
		        mCenterY = mDisplayMetrics.heightPixels/2-bitmap.getHeight()/2;
		        
		        // Reset first so a repeated resume does not stack a new translation onto the old
		        // one.
		        mMatrix.reset();
		        mMatrix.postTranslate(mCenterX, mCenterY);
		        imgContent.setImageMatrix(mMatrix);
		        
				// The listener is only installed once an image is loaded, so the error path never
				// gets gestures.
				imgContent.setOnTouchListener(this);
							
		        super.onResume();
				return;
			}
		} 
		
		showErrorMessage(ErrorType.FILE_MISSING_ERROR);
		super.onResume();
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {

		// Masking drops the pointer-index bits, so multi-touch events match the base action codes.
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
			mChangeMatrix.set(mMatrix);
		       mFirstPointF.set(event.getX(), event.getY());
		       mState = STATE_DRAG;
		    }
		    else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
		    	
		    	// spacing reads pointers 0 and 1, which exist because a second finger has just
		    	// gone down.
		    	mDistance = spacing(event);
		    	
		    	 // Fingers 10 pixels or less apart are ignored, leaving the state as drag, since
		    	 // so small a distance gives an unstable ratio.
		    	 if(spacing(event) > 10f){
				    mChangeMatrix.set(mMatrix);
				    midPoint(mSecondPointF, event);
				    mState = STATE_ZOOM;
				}
		    } 
		    else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
		    	
		    	// Lifting the last finger toggles the title bar, also at the end of a drag or a
		    	// zoom.
		    	if(relativeLayTitleContainer.getVisibility() == View.VISIBLE )
					relativeLayTitleContainer.setVisibility(View.GONE);
				else 
					relativeLayTitleContainer.setVisibility(View.VISIBLE);

		    } 
		    else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
		    	// Lifting one of two fingers ends the gesture; the remaining finger does not drag
		    	// until a new DOWN.
		    	mState = STATE_NONE;
		    } 
		    else if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE){
			    if(mState == STATE_DRAG){
			    	
				    float[] values = new float[9];
				    
				    mMatrix.getValues(values);
				    float scalex = values[Matrix.MSCALE_X];
				    float scaley = values[Matrix.MSCALE_Y];
				    
				    // An image still at scale 1 on both axes cannot be dragged, so the unzoomed
				    // picture stays centered.
				    if(scalex == 1 && scaley == 1)
				    	return true;
				    
				    mMatrix.set(mChangeMatrix);
				    // Offset is measured from the first touch; a down at (100,200) and a move to
				    // (130,180) shift the snapshot by (30,-20).
				    mMatrix.postTranslate(event.getX()-mFirstPointF.x, event.getY()-mFirstPointF.y);
			    }
			    else if(mState == STATE_ZOOM) {
			    	
			    	float newDistance = spacing(event);
			    	if(newDistance > 10){
			    		mMatrix.set(mChangeMatrix);
			    		// For example a start spacing of 200 and a current one of 300 give 1.5,
			    		// applied around the midpoint captured at POINTER_DOWN.
			    		float scale = (newDistance / mDistance);
			    		mMatrix.postScale(scale, scale,  mSecondPointF.x, mSecondPointF.y);
			    	}
			    }
		    }
		    else if(event.getAction() == MotionEvent.ACTION_UP) {
		        
	            if(relativeLayTitleContainer.getVisibility() == View.VISIBLE )
					relativeLayTitleContainer.setVisibility(View.GONE);
				else 
					relativeLayTitleContainer.setVisibility(View.VISIBLE);			                
	        }
        
		imgContent.setImageMatrix(mMatrix);
		
		// Clamps the zoom held in mMatrix.
		Scale();
		
        return true;
    }
	
	 @Override
		public void onClick(View v) {
			// Only the exit button is registered with this listener.
			switch(v.getId()){
				case R.id.img_exit:		//離開
					this.finish();
					break;
			}
		}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Below mMinScale the matrix is rebuilt at that scale and recentered, so 0.8 snaps to 1 at
	 * (mCenterX, mCenterY); above mMaxScale it reverts to the gesture-start snapshot. Both tests
	 * use the values read before any change.
	 */
	private void Scale()
    {
        float[] values = new float[9];
        mMatrix.getValues(values);
        
        if(mState == STATE_ZOOM){
	        if(values[Matrix.MSCALE_X] < mMinScale){
	        	mMatrix.setScale(mMinScale, mMinScale);
	    	    mMatrix.postTranslate(mCenterX, mCenterY);
	        }
	        
	        if(values[Matrix.MSCALE_X] > mMaxScale)
	            mMatrix.set(mChangeMatrix);
        }
    }
	
	 /**
	  * Euclidean distance between the first two pointers; (0,0) and (30,40) give 50.
	  */
	 private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	  }
	  
	 /**
	  * Writes into the given point instead of allocating; (0,0) and (30,40) give (15,20).
	  */
	 private void midPoint(PointF point, MotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	  }
	 
	/**
	 * Builds the two-line message, sets the matching error image and shows the error panel;
	 * nothing in this class hides the panel again.
	 */
	private void showErrorMessage(ErrorType errorType){
		
		String innerMessage = "";
		switch(errorType){
			case FILE_MISSING_ERROR:
				innerMessage = new StringBuffer().append(getString(R.string.viewer_file_missing_line1)).append("\n").append(getString(R.string.viewer_file_missing_line2)).toString();
				imgErrorImage.setImageResource(R.drawable.viewer_error_file_missing);
				break;
			case FORMAT_ERROR:
				new StringBuffer().append(getString(R.string.viewer_format_error_line1)).append("\n").append(getString(R.string.viewer_format_error_line2));
				imgErrorImage.setImageResource(R.drawable.viewer_error_format_error);
				break;
			case DEFAULT_ERROR:
				innerMessage = new StringBuffer().append(getString(R.string.viewer_error_line1)).append("\n").append(getString(R.string.viewer_error_line2)).toString();
				imgErrorImage.setImageResource(R.drawable.viewer_error_error);
				break;
		}
		
		Spannable errorSpan = new SpannableStringBuilder(innerMessage);
		// Enlarges only the first line, up to the newline, to an absolute size of 50 pixels.
		errorSpan.setSpan(new AbsoluteSizeSpan(50), 0 , innerMessage.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		txtErrorMessage.setText(errorSpan);
		lineLayErrorMessageContainer.setVisibility(View.VISIBLE);
		
	}

}
