/*
 * A floating action button the user can drag around inside its parent, which remembers its
 * position and can show a small filled hint circle on one corner. The constructor restores the
 * last saved x and y from PreferenceProvider, and the button registers itself as its own touch
 * listener. A press records the grab offset, each move repositions the view clamped inside the
 * parent's margins, and a release saves the final position back to preferences and turns a short
 * movement into a click. onDraw places the circle in a corner of the content area; whether it is
 * drawn comes from a preference flag that setShowHint writes, so the flag outlives the view.
 */
package com.velnedor.aclassonemobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.preference.HiLearningPreferencesUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

  /**
   * Offset from the finger's raw screen position to the view's x/y, taken at press time so that
   * rawX + dX during a move keeps the same point of the button under the finger.
   */
  private float dX;
  private float dY;
  /**
   * Pixels the finger may travel on each axis between press and release for the gesture to still
   * count as a click; 10 or more on either axis makes it a drag.
   */
  private final static float CLICK_DRAG_TOLERANCE = 10;
  private float downRawX;
  private float downRawY;
  private boolean isShowHint = false;
  private final static int RIGHT_TOP_POSITION = 0;
  private final static int LEFT_BOTTOM_POSITION = 1;
  private final static int LEFT_TOP_POSITION = 2;
  private final static int RIGHT_BOTTOM_POSITION = 3;
  /**
   * Selects the corner for the hint circle; 0 is RIGHT_TOP_POSITION, which onDraw also uses for
   * unknown values.
   */
  private int badgePosition = 0;
  /**
   * Saved on release; set to the view's current position on press, so a tap without any move saves
   * the position unchanged.
   */
  private float lastCoordinateX;
  private float lastCoordinateY;
  private static final String NORMAL_MAX_COUNT_TEXT = "99+";
  private static final String MINI_MAX_COUNT_TEXT = "9+";
  private static final int TEXT_SIZE_DP = 11;
  private static final int TEXT_PADDING_DP = 2;
  private static final int NORMAL_MAX_COUNT = 99;
  private static final int MINI_MAX_COUNT = 9;
  private static final int MASK_COLOR = Color.parseColor("#33000000");
  private static final Interpolator ANIMATION_INTERPOLATOR = new OvershootInterpolator();
  private Paint mTextPaint;
  private Paint mCirclePaint;
  private Paint mMaskPaint;
  private Rect mCircleBounds;
  private Rect mContentBounds;
  private float mTextHeight;
  private float mTextSize;
  private int mAnimationDuration;
  /**
   * Multiplies the circle radius in onDraw; 1.0 draws the circle at full size.
   */
  private float mAnimationFactor;

  public MovableFloatingActionButton(Context context) {
    this(context, null);
  }

  public MovableFloatingActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setUseCompatPadding(true);
    setOnTouchListener(this);
    initFABLocation();
    //prepare hint
    final float scale = getResources().getDisplayMetrics().density;
    mTextSize = TEXT_SIZE_DP * scale;
    final float padding = TEXT_PADDING_DP * scale;
    mAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    mAnimationFactor = 1.0f;
    mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setStyle(Paint.Style.STROKE);
    mTextPaint.setTextSize(mTextSize);
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    mTextPaint.setTypeface(Typeface.SANS_SERIF);
    mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCirclePaint.setStyle(Paint.Style.FILL);
    mCirclePaint.setColor(getResources().getColor(R.color.common_fab_hint));
    mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mMaskPaint.setStyle(Paint.Style.FILL);

    // Calculate circle bounds
    final Rect textMetrics = new Rect();
    mTextPaint.getTextBounds(NORMAL_MAX_COUNT_TEXT, 0, NORMAL_MAX_COUNT_TEXT.length(), textMetrics);
    mTextHeight = textMetrics.height();
    final float textWidth = mTextPaint.measureText(NORMAL_MAX_COUNT_TEXT);
    // circleWidth is half the larger of the widest badge text's width and height, plus the
    // padding, and circleSize is twice that; if "99+" measured 40 px wide and 16 px tall,
    // circleWidth = 20 + 4 = 24 and circleSize = 48.
    final float circleWidth = Math.max(textWidth, mTextHeight) / 2f + padding;
    final int circleSize= (int) (circleWidth * 2f);
    // A mini button gets a rect starting at half of circleWidth, so with the numbers above it
    // spans 12..48, a 36 px circle instead of 48; only the size matters, because onDraw moves the
    // rect with offsetTo.
    if (isSizeMini()) {
      int mLeft = (int) (circleWidth / 2f);
      int mRight = circleSize;
      int mTop = (int) (circleWidth / 2f);
      int mBottom = circleSize;
      mCircleBounds = new Rect(mLeft, mTop, mRight, mBottom);
    }
    else {
      int mLeft = 0;
      int mRight = circleSize;
      int mTop = 0;
      int mBottom = circleSize;
      mCircleBounds = new Rect(mLeft, mTop, mRight, mBottom);
    }

    // Initialize the content bounds
    mContentBounds = new Rect();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The cast requires the parent's layout params to carry margins, since those margins bound the
    // drag area below.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      downRawX = event.getRawX();
      downRawY = event.getRawY();
      // Raw coordinates are screen-based while getX is parent-relative; the offset mixes the two,
      // which cancels out as long as the parent does not move during the drag.
      dX = view.getX() - downRawX;
      dY = view.getY() - downRawY;
      lastCoordinateX = view.getX();
      lastCoordinateY = view.getY();
      return true;
    }
    else if (action == MotionEvent.ACTION_MOVE) {
      int viewWidth = view.getWidth();
      int viewHeight = view.getHeight();
      View viewParent = (View) view.getParent();
      int parentWidth = viewParent.getWidth();
      int parentHeight = viewParent.getHeight();
      // x is clamped to [leftMargin, parentWidth - viewWidth - rightMargin]; for example, a parent
      // of 1080, a button of 168 and a right margin of 32 cap x at 880, and the vertical range is
      // built the same way.
      float newX = event.getRawX() + dX;
      newX = Math.max(layoutParams.leftMargin, newX); // Don't allow the FAB past the left hand side of the parent
      newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin, newX); // Don't allow the FAB past the right hand side of the parent
      float newY = event.getRawY() + dY;
      newY = Math.max(layoutParams.topMargin, newY); // Don't allow the FAB past the top of the parent
      newY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin, newY); // Don't allow the FAB past the bottom of the parent
      // A zero-duration animation moves the view at once through its translation rather than
      // through a new layout pass.
      view.animate()
              .x(newX)
              .y(newY)
              .setDuration(0)
              .start();
      lastCoordinateX = newX;
      lastCoordinateY = newY;
      return true;
    }
    else if (action == MotionEvent.ACTION_UP) {
      float upRawX = event.getRawX();
      float upRawY = event.getRawY();
      float upDX = upRawX - downRawX;
      float upDY = upRawY - downRawY;
      // The position is saved on every release, whether click or drag, so the next construction
      // restores it.
      PreferenceProvider.getInstance().setFabCoordinateX(lastCoordinateX);
      PreferenceProvider.getInstance().setFabCoordinateY(lastCoordinateY);
      if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE)  // A small movement counts as a click
      {
        // performClick runs the click listener, and its result becomes the touch result.
        return performClick();
      } else
      {
        return true;
      }
    }
    else {
      // Actions other than down, move and up, such as cancel, go to the button's normal touch
      // handling.
      return super.onTouchEvent(event);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // getContentRect fills in the button's content area without the shadow padding and returns
    // false before the button is laid out, in which case no circle is drawn.
    if (getContentRect(mContentBounds)) {
      // Reposition the circle
      int cx;
      int cy;
      switch (badgePosition) {
        case LEFT_TOP_POSITION: {
          cx = mContentBounds.left;
          cy = mContentBounds.top;
          break;
        }
        case LEFT_BOTTOM_POSITION: {
          cx = mContentBounds.left;
          cy = mContentBounds.bottom - mCircleBounds.height();
          break;
        }
        case RIGHT_TOP_POSITION:
        default: {
          // left + width - circle width puts the circle's right edge on the content's right edge.
          cx = mContentBounds.left + mContentBounds.width() - mCircleBounds.width();
          cy = mContentBounds.top;
          break;
        }
        case RIGHT_BOTTOM_POSITION: {
          cx = mContentBounds.left + mContentBounds.width() - mCircleBounds.width();
          cy = mContentBounds.bottom - mCircleBounds.height();
          break;
        }
      }
      // offsetTo keeps the circle's size and moves its top-left corner to (cx, cy).
      mCircleBounds.offsetTo(cx, cy);

      // Draw the hint
      float xCircle = mCircleBounds.centerX();
      float yCircle = mCircleBounds.centerY();
      float radius = mCircleBounds.width() / 2f;
      radius *= mAnimationFactor;
      // The flag is read from preferences on every draw, so setShowHint on any instance affects
      // this one at its next redraw.
      if (HiLearningPreferencesUtil.getInstance().isFABHintLight()) {
        canvas.drawCircle(xCircle, yCircle, radius, mCirclePaint);
      }
    }
  }

  /**
   * Runs from the constructor and moves the button at once to the saved coordinates, which are the
   * parent-relative positions written by onTouch.
   */
  private void initFABLocation(){
    this.animate()
            .x(PreferenceProvider.getInstance().getFabCoordinateX())
            .y(PreferenceProvider.getInstance().getFabCoordinateY())
            .setDuration(0)
            .start();
  }

  private boolean isSizeMini() {
    return getSize() == SIZE_MINI;
  }

  /**
   * Stores the flag in preferences rather than in the isShowHint field, then invalidates so onDraw
   * reads it again.
   */
  public void setShowHint(boolean isShowHint) {
    HiLearningPreferencesUtil.getInstance().setFABHintLight(isShowHint);
    invalidate();
  }
}
