/*
 * Draws a six-bar chart of score counts for the ranges 0%~59% through 100%, scaled so the largest
 * value nearly fills the height. The width is cut into twelve slots: each bar covers two, and its
 * range label and value sit at the centre of the odd slot. onDraw does all the work on each
 * redraw. It draws the range labels along the bottom edge, a grey backdrop per bar, a gradient bar
 * of proportional height, then the number above it.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.velnedor.aclassonemobile.R;

@SuppressLint("DrawAllocation")
public class ScoreDetailStatGraphicChartView extends View {
	private Context context;
	/**
	 * Scales the text size and the bottom margin, so both keep the same physical size on any
	 * screen.
	 */
	private float density;
	private float xLong;
	private int yLong;
	private int Textsizes = 0;
	/**
	 * Indexes 0 to 5 are read directly, so the array needs at least six counts once the maximum is
	 * non-zero.
	 */
	private int ChartValues[];
	/**
	 * Divisor for bar heights; this field persists between draws and is only ever raised, never
	 * lowered.
	 */
	private int HightChartValues = 0;
	private static final int YBAY = 18;	//下方陰影長度
    private static final int XBAY = 12;
    private static final int refrence = 30;

	@SuppressWarnings("static-access")
	public ScoreDetailStatGraphicChartView(Context context, float density, int[] ChartValues) {
		super(context);
		this.density = density;
		this.ChartValues = ChartValues;
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Textsizes = 13;
		
		xLong = canvas.getWidth();
		yLong = canvas.getHeight();
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		p.setTextSize(Textsizes * density);
		p.setTextAlign(Paint.Align.CENTER);
		// Using yLong as the baseline puts the labels on the bottom edge, at 1, 3 … 11 twelfths of
		// the width.
		canvas.drawText("0%~59%", xLong / 12f * 1f, yLong, p);
		canvas.drawText("60%", xLong / 12f * 3f, yLong, p);
		canvas.drawText("70%", xLong / 12f * 5f, yLong, p);
		canvas.drawText("80%", xLong / 12f * 7f, yLong, p);
		canvas.drawText("90%", xLong / 12f * 9f, yLong, p);
		canvas.drawText("100%", xLong / 12f * 11f, yLong, p);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		
		//取得最大值
		for (int i = 0; i < ChartValues.length; i++) {
			if( HightChartValues  < ChartValues[i] ) 
				HightChartValues  = ChartValues[i];
		}
		// If no value is positive, for example all zeros or an empty array, only the labels are
		// drawn, which also avoids dividing by zero below.
		if (HightChartValues == 0) {
			return;
		}

		//各長條左緣 (第一根從 0 開始)，與前一根相隔 0.2 格
		float ax1 = (float) (xLong / 12f * 2.2);
		float ax2 = (float) (xLong / 12f * 4.2);
		float ax3 = (float) (xLong / 12f * 6.2);
		float ax4 = (float) (xLong / 12f * 8.2);
		float ax5 = (float) (xLong / 12f * 10.2);

		//各長條右緣
		float bx0 = xLong / 12f * 2f;
		float bx1 = xLong / 12f * 4f;
		float bx2 = xLong / 12f * 6f;
		float bx3 = xLong / 12f * 8f;
		float bx4 = xLong / 12f * 10f;
		float bx5 = xLong / 12f * 12f;
		
		// Bar top is the base line yLong - 18·density minus the usable height (yLong - 36·density)
		// times value/max; with height 300 and density 2, base is 264 and usable is 228, so the
		// maximum gives 36 and half of it gives 150.
		float ay0 = (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[0] / (float) HightChartValues ) ) );
		float ay1 = (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[1] / (float) HightChartValues ) ) );
		float ay2 = (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[2] / (float) HightChartValues ) ) );
		float ay3 = (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[3] / (float) HightChartValues ) ) );
		float ay4 = (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[4] / (float) HightChartValues ) ) );
		float ay5 = (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[5] / (float) HightChartValues ) ) );
		// All bars share one bottom, 10 px above that base line, 254 in the example above.
		float by0 = (float) ( yLong - (YBAY * density ) - 10f );
		float by1 = (float) ( yLong - (YBAY * density ) - 10f );
		float by2 = (float) ( yLong - (YBAY * density ) - 10f );
		float by3 = (float) ( yLong - (YBAY * density ) - 10f );
		float by4 = (float) ( yLong - (YBAY * density ) - 10f );
		float by5 = (float) ( yLong - (YBAY * density ) - 10f );
		
		//設定表格暗色調
		p.setColor(Color.argb(255, 221, 221, 221));
		// 正面1
		canvas.drawRect(0f, 0f, bx0, by0, p);		//正面
		canvas.drawRect(ax1, 0f, bx1, by1, p);		//正面
		canvas.drawRect(ax2, 0f, bx2, by2, p);		//正面
		canvas.drawRect(ax3, 0f, bx3, by3, p);		//正面
		canvas.drawRect(ax4, 0f, bx4, by4, p);		//正面
		canvas.drawRect(ax5, 0f, bx5, by5, p);		//正面
		
		//設定表格明顯色調
		LinearGradient shader0 = new LinearGradient(0f, ay0, 0f, by0, 0xFF082A69, 0xFF041D4D, Shader.TileMode.CLAMP);
		p.setShader(shader0);
		canvas.drawRect(0f, ay0 , bx0, by0, p);		
		LinearGradient shader1 = new LinearGradient(ax1, ay1, ax1, by1, 0xFF0C3581, 0xFF082A69, Shader.TileMode.CLAMP);
		p.setShader(shader1);
		canvas.drawRect(ax1, ay1 , bx1, by1, p);		
		LinearGradient shader2 = new LinearGradient(ax2, ay2, ax2, by2, 0xFF1348AA, 0xFF0C3581, Shader.TileMode.CLAMP);
		p.setShader(shader2);
		canvas.drawRect(ax2, ay2 , bx2, by2, p);		
		LinearGradient shader3 = new LinearGradient(ax3, ay3, ax3, by3, 0xFF3562B5, 0xFF1348AA, Shader.TileMode.CLAMP);
		p.setShader(shader3);
		canvas.drawRect(ax3, ay3 , bx3, by3, p);		
		LinearGradient shader4 = new LinearGradient(ax4, ay4, ax4, by4, 0xFF547CC5, 0xFF3562B5, Shader.TileMode.CLAMP);
		p.setShader(shader4);
		canvas.drawRect(ax4, ay4 , bx4, by4, p);		
		LinearGradient shader5 = new LinearGradient(ax5, ay5, ax5, by5, 0xFF7D9ED9, 0xFF547CC5, Shader.TileMode.CLAMP);
		p.setShader(shader5);
		canvas.drawRect(ax5, ay5 , bx5, by5, p);		
		
		// 設定文字敘述
		p.reset();
		p.setColor( context.getResources().getColor( R.color.score_detail_text_color ) );
		p.setTextSize(Textsizes * density);
		p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		p.setTextAlign(Paint.Align.CENTER);
		// Repeats the bar-top formula and draws the number 10 px above it, centred over the bar.
		canvas.drawText(String.valueOf(ChartValues[0]), xLong / 12f * 1f, (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[0] / (float) HightChartValues ) ) - 10f ), p);
		canvas.drawText(String.valueOf(ChartValues[1]), xLong / 12f * 3f, (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[1] / (float) HightChartValues ) ) - 10f ), p);
		canvas.drawText(String.valueOf(ChartValues[2]), xLong / 12f * 5f, (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[2] / (float) HightChartValues ) ) - 10f ), p);
		canvas.drawText(String.valueOf(ChartValues[3]), xLong / 12f * 7f, (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[3] / (float) HightChartValues ) ) - 10f ), p);
		canvas.drawText(String.valueOf(ChartValues[4]), xLong / 12f * 9f, (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[4] / (float) HightChartValues ) ) - 10f ), p);
		canvas.drawText(String.valueOf(ChartValues[5]), xLong / 12f * 11f, (float) ( ( yLong - (YBAY * density ) ) - ( ( yLong - (YBAY * density ) - (YBAY * density ) ) * ( ChartValues[5] / (float) HightChartValues ) ) - 10f ), p);
	
	}

}
