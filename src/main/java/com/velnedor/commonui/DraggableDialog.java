package com.velnedor.commonui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;

/**
 * This class is the class that allow dialog UI in any view can be freely moving<br>
 */
public abstract class DraggableDialog {
	
	public final static int DEFAULT_DIALOG_WIDTH = 300;
	public final static int DEFAULT_DIALOG_HEIGHT = 100;
	public final static int NULL_DIMENSION = -1;
	protected Context context;
	protected boolean canImageMove = false;
	protected boolean isFirstLoaded = true;
	protected boolean isDebugMode = false;
	protected int prevX, prevY, dragLeft, dragTop;
	protected int touchX, touchY;
	protected int senseAreaWidth, senseAreaHeight;
	protected Rect dragSenseRect;
	protected Point dragBoundary;
	protected Point dragLayoutSize;
	protected LinearLayout uiDragLayout;
	protected LinearLayout dialogLayout;
	protected LayoutInflater inflater;
	protected ProgressDialog progressDialog;
	
	/**
	 * Returns true for every event, so the container consumes all touches while dragging is
	 * enabled.
	 */
	private OnTouchListener dialogDraggingListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			int newx , newy; 	    	
	    	int eid = event.getAction();	    	
	    	switch (eid) {	    		
	    	case MotionEvent.ACTION_MOVE:	    	
	    		if(canImageMove){    			
		    		newx = touchX - prevX;
		    		newy = touchY - prevY;
	    			
		    		// The left and top edges stay at or beyond 0, the right and bottom edges inside
		    		// dragBoundary. If a move fails the check, prevX/prevY are left unchanged, so
		    		// the next move measures its offset from the last accepted point.
		    		if(dragSenseRect.left + newx >= 0 && dragSenseRect.top + newy >= 0
		    				&& dragSenseRect.right + newx < dragBoundary.x 
			    			&& dragSenseRect.bottom + newy < dragBoundary.y){    				
			    		dragSenseRect.left += newx;
			    		dragSenseRect.top += newy;
			    		dragSenseRect.right = dragSenseRect.left + senseAreaWidth;
			    		dragSenseRect.bottom = dragSenseRect.top + senseAreaHeight;
			    		dragLeft += newx;
			    		dragTop += newy;
	
			    		moveDialog();
			    	    prevX = touchX;
			    	    prevY = touchY;
	    				
	    			}
	    		}
	    		break;
	    	case MotionEvent.ACTION_DOWN:
	    		// A drag starts only when the press lands inside the sense rectangle. A press
	    		// outside it stops dragging until the next press.
	    		if(dragSenseRect.contains(touchX, touchY)){  	    			    		
	    			canImageMove = true;
	    		    prevX = touchX;
	    		    prevY = touchY; 
	    		    
	    		} else {
	    			canImageMove = false;
	    		}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		canImageMove = false;
	    		break;
	    	}
	    			    			    	
	    	return true;
		}
	};
	
	private OnTouchListener dialogFixedListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			return true;
		}
	};	
	
	
	/**
	 * Constructor 
	 * @param context 
	 * @param dragContainer
	 */
	public DraggableDialog(final Context context, final LinearLayout dragContainer) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		uiDragLayout = dragContainer;
		dragSenseRect = new Rect();
		dragLayoutSize = UIHelper.getCurrentDisplayDimension(context);
		// This abstract call runs during construction, before any subclass field initializers have
		// run.
		setDragBoundary(true);
	}
		
	
	/**
	 * Constructor
	 * @param context
	 * @param dragContainer
	 * @param dragLayoutWidth
	 * @param dragLayoutHeight
	 */
	public DraggableDialog(final Context context, final LinearLayout dragContainer,
							final int dragLayoutWidth, final int dragLayoutHeight) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		uiDragLayout = dragContainer;
		dragSenseRect = new Rect();
		dragLayoutSize = UIHelper.getCurrentDisplayDimension(context);						
		// The layout size is set before setDragBoundary so the boundary can use the given size.
		// NULL_DIMENSION keeps the display size for that axis.
		setDragLayoutDimension(dragLayoutWidth, dragLayoutHeight);
		setDragBoundary(false);
	}
	
	
	public void setDebugMode(final boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	
	/**
	 * Set the defined dragging boundary for Dragging Layout 
	 */
	public abstract void setDragBoundary(boolean isDragLayoutMatchParent);
	

	/**
	 * Show dialog at center of the Dragging Layout<br>
	 * Dragging Layout by default follow the Current Display's width and height<br>
	 * or defined by user
	 */
	private void moveDialogToScreenCenter() {		
		// Example: with a 1280 x 800 layout and a 300 x 100 sense area, the dialog's top-left
		// margin becomes 490, 350.
		touchX = dragLayoutSize.x / 2;
		touchY = dragLayoutSize.y / 2;
	    setSenseAreaRect();		    
	    moveDialog();	    	    		    	    
	}
	
	
	/**
	 * Set listener to define specific initial action of UI components
	 */
	public abstract void setUIListener();
	
	
	/**
	 * Enable or disable dragging of the dialog
	 * @param isEnable
	 */
	protected void enableDragging(final boolean isEnable) {
		if(isEnable)
			uiDragLayout.setOnTouchListener(dialogDraggingListener);
		else
			uiDragLayout.setOnTouchListener(null);
	}
	
		
	/**
	 * Change the pressed state of the buttons outside the Dialog
	 * @param isPressed
	 */
	public abstract void changeButtonPressedState(final boolean isPressed);
	

	/**
	 * Moving dialog to new coordinate 
	 */
	private void moveDialog() {
		if(dialogLayout != null) {
			// The dialog's layout params must be MarginLayoutParams, or this cast throws.
			final MarginLayoutParams mParams = (MarginLayoutParams) dialogLayout.getLayoutParams();
		    mParams.setMargins(dragLeft, dragTop, 0, 0);
		    dialogLayout.setLayoutParams(mParams);
		}
	}  
	
		
	/**
	 * Get the dimension of indicated background
	 */
	private void getDialogDimension() {
		// If there is no background, or reading its size fails, the sense area falls back to 300 x
		// 100.
		try {
			final Drawable background = dialogLayout.getBackground();
			senseAreaWidth = background.getIntrinsicWidth();
			senseAreaHeight = background.getIntrinsicHeight();
			if(isDebugMode)
				CommonLogger.log("DraggableDialog : senseAreaWidth/height = " + senseAreaWidth + "/" + senseAreaHeight);
		}
		catch(Exception e) {
			senseAreaWidth = DEFAULT_DIALOG_WIDTH;
			senseAreaHeight = DEFAULT_DIALOG_HEIGHT;					
			CommonLogger.log("DraggableDialog : error = " + e.getMessage());
			CommonLogger.log("DraggableDialog : senseAreaWidth/height = " + senseAreaWidth + "/" + senseAreaHeight);
		}			
	}

	
	/**
	 * Set sense area where it can trigger dragging
	 */
	private void setSenseAreaRect() {
		// The size is measured only on the first placement. That measurement replaces any size set
		// earlier through setDialogDimension; later calls to that method do take effect.
		if(isFirstLoaded) {
			getDialogDimension();		
			isFirstLoaded = false;
		}	
		
		dragSenseRect.left = touchX - senseAreaWidth / 2;
		dragSenseRect.top = touchY - senseAreaHeight / 2;
		dragSenseRect.right = dragSenseRect.left + senseAreaWidth;
		dragSenseRect.bottom = dragSenseRect.top + senseAreaHeight;
		dragLeft = dragSenseRect.left;
		dragTop = dragSenseRect.top;	
		if(isDebugMode)
			CommonLogger.log("DraggableDialog : touchX/senseAreaWidth/dragLeft = " 
								+ touchX + "/" + senseAreaWidth + "/" + dragLeft);
	}
	
	
	/**
	 * Set Dialog dimension 
	 * @param width
	 * @param height
	 */
	public void setDialogDimension(final int width, final int height) {
		senseAreaWidth = width;
		senseAreaHeight = height;		
	}

	
	/**
	 * Set Outer LinearLayout as DragArea dimension<br>
	 * Make sure the layout is initialized before set in this method
	 * @param width
	 * @param height
	 */
	public void setDragLayoutDimension(final int width, final int height) {
		if(width != NULL_DIMENSION)
			dragLayoutSize.x = width;
		if(height != NULL_DIMENSION)
			dragLayoutSize.y = height;
	}
	
	
	/**
	 * Show dialog UI at the center of the Dragging Layout
	 */
	public void loadDialog(final int layoutID, final int dialogLayoutID) {
		// Repeated calls do nothing until unloadDialog clears the flag. The order matters:
		// dialogLayout must exist before initializeUI, and the sense area is sized when the dialog
		// is first centered.
		if(!isDialogCreated) {
			isDialogCreated = true;							
					
			inflater.inflate(layoutID, uiDragLayout);
			dialogLayout = (LinearLayout) uiDragLayout.findViewById(dialogLayoutID);	
			
			initializeUI();
			setUIListener();
			enableDragging(true);
			moveDialogToScreenCenter();			
			changeButtonPressedState(false);
		}
		
	}
	
	/**
	 * Remove dialog UI from layout
	 */
	public void unloadDialog() {		
		changeButtonPressedState(true);
		enableDragging(false);
		// This removes every child of the container, not only the inflated dialog.
		uiDragLayout.removeAllViews();		
		isDialogCreated = false;
	}
	

	protected boolean isDialogCreated = false;
	
	
	/**
	 * Initialize the UI components of the dialog
	 */
	public abstract void initializeUI();
	
	public void displayProgressDialogHint(final int resourceID) {
		String hint = "<h1>" + context.getText(resourceID).toString() + "</h1>";
		progressDialog = UIHelper.createHTMLStyleProgressDialog(context, hint, Gravity.BOTTOM);
	}
	
	public void hideProgressDialogHint() {
		// This requires an earlier displayProgressDialogHint call; otherwise progressDialog is
		// null.
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	public boolean isDialogCreated() {
		return isDialogCreated;
	}
	
}
