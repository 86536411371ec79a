/*
 * An image view whose height is forced to equal its measured width.
 */
package com.velnedor.aclassonemobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

  public SquareImageView(Context _context) {
    super(_context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // getDefaultSize takes the size from the spec in exact and at-most modes and returns 0 when
    // the spec is unspecified, so an unconstrained width yields a 0 by 0 view.
    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec));

    int childWidthSize = getMeasuredWidth();

    // 高度跟寬度一樣
    // Re-Measure with new dimensions
    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize,
            View.MeasureSpec.EXACTLY);
    // Passing the same exact spec for both axes makes the superclass measure a square of the
    // resolved width.
    heightMeasureSpec = widthMeasureSpec;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
