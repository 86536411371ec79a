/*
 * Wraps a ShapeDrawable drawn as a black stroked outline centred on a cursor point; callers move
 * it, toggle visibility through alpha and draw it onto a canvas.
 */
package com.velnedor.commonui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * This class provides the shape displayed at indicated cursor
 */
public class CursorShape {
	
	private ShapeDrawable shapeDrawable;
	private int halfWidth, halfHeight;
	
	public CursorShape(final int cursorWidth, final int cursorHeight, final Shape shape) {
		shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		shapeDrawable.getPaint().setColor(Color.BLACK);
		// The sizes are stored as half extents, so the drawn box is twice cursorWidth wide and
		// twice cursorHeight tall.
		halfWidth = cursorWidth;
		halfHeight = cursorHeight;
	}
	
	public void setHalfWidthAndHeight(final int width, final int height) {
		halfWidth = width;
		halfHeight = height;
	}
	
	public void setColor(final int color) {
		shapeDrawable.getPaint().setColor(color);
	}
	
	public void show() {
		shapeDrawable.setAlpha(255);
	}
	
	public void hide() {
		shapeDrawable.setAlpha(0);
	}
	
	public void move(final int destCursorX, final int destCursorY) {
		// Centres the bounds on the point: half sizes 10 and 5 moved to (100, 50) give (90, 45,
		// 110, 55).
		shapeDrawable.setBounds(destCursorX - halfWidth, destCursorY - halfHeight,
								destCursorX + halfWidth, destCursorY + halfHeight);
	}
	
	public void draw(final Canvas canvas) {
		shapeDrawable.draw(canvas);
	}

}
