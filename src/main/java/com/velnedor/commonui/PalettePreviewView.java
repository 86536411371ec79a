/*
 * Custom view that draws one filled ShapeDrawable to preview the pencil's shape, size, colour and
 * alpha. Each setter updates that drawable, and all but setPosition request a redraw. The shape,
 * fill style and stored colour are installed only when setShapeType runs initialize.
 */
package com.velnedor.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class provides a preview of the vector pencil shape.
 */
public class PalettePreviewView extends View {

	public static final int CIRCLE_SHAPE = 1001;
	public static final int SQUARE_SHAPE = 1002;
	private ShapeDrawable previewShape = new ShapeDrawable();
	private int centerX = 0;
	private int centerY = 0;
	private int diameter = 4;
	private int color = Color.RED;									//pen color 0xFFFF0000
	private int alpha = 255;
	
	private int shapeType = CIRCLE_SHAPE;							//pencil shape circle or square

	public PalettePreviewView(Context context) {
		super(context);
	}
	
	public PalettePreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PalettePreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setShapeType(int type) {
		shapeType = type;
		initialize();
		invalidate();
	}
	
	private void initialize() {
		// CIRCLE_SHAPE installs an oval and SQUARE_SHAPE a rectangle. For any other value the
		// current shape stays in place.
		if(shapeType == CIRCLE_SHAPE)
			previewShape.setShape(new OvalShape());
		else if(shapeType == SQUARE_SHAPE)
			previewShape.setShape(new RectShape());
		
		previewShape.getPaint().setStyle(Paint.Style.FILL);
		previewShape.getPaint().setColor(color);
	}
	
	/**
	 * No redraw is requested here; the new bounds show at the next draw, such as one a later
	 * setter triggers.
	 */
	public void setPosition(final int x, final int y) {
		centerX = x;
		centerY = y;
		// Integer halving drops odd remainders: diameter 5 at (10, 10) gives bounds (8, 8, 12,
		// 12), a 4-pixel box.
		previewShape.setBounds(centerX - diameter / 2, centerY - diameter / 2, centerX + diameter / 2, centerY + diameter / 2);
	}
	
	public void setDiameter(final int diameter) {
		this.diameter = diameter;
		// The parameter shadows the field but holds the same value, so the bounds use the new
		// diameter around the stored centre.
		previewShape.setBounds(centerX - diameter / 2, centerY - diameter / 2, centerX + diameter / 2, centerY + diameter / 2);
		invalidate();
	}
	
	public void setColor(final int color) {
		this.color = color;
		previewShape.getPaint().setColor(color);
		invalidate();
	}
	
	public void setColorAlpha(final int alpha) {
		this.alpha = alpha;
		// Paint.setColor replaces alpha as well, so a later setColor or setShapeType call
		// overrides this value with the colour's own alpha channel.
		previewShape.getPaint().setAlpha(alpha);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		previewShape.draw(canvas);
	}
}
