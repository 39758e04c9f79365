/*
 * Draws a pie chart as a custom View. Each entry of count is a sweep angle in degrees, painted in
 * the color at the same index, and each nonzero slice gets a leader line and a percentage label
 * outside it. Slices are laid clockwise from angle 0 of the bounding oval, and onDraw hands each
 * slice's midpoint angle to drawLabel, which places the label using the stored center point and
 * radius. The setters store the new value and invalidate the view, so the next onDraw uses it. The
 * color array must be at least as long as count, since both are indexed by the same loop variable.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;

public class ChartView extends View{

	/**
	 * Sweep angles in degrees, not raw totals: onDraw passes each one straight to drawArc, so
	 * values that sum to 360 fill the circle.
	 */
	private int[] count;								//统计图数值
	private int[] color;								//统计图颜色
	/**
	 * Oval the arcs are drawn inside. centerX, centerY and radius are kept separately and are used
	 * only for label placement, so they must agree with this oval for the labels to line up with
	 * the slices.
	 */
	private RectF bounds = null;
	private int centerX = 0;
	private int centerY = 0;
	private int radius;
	private int textColor = Color.BLACK;                //文本颜色，默认黑色
	private float textSize = 25f;                       //文本大小，默认25
	
	/**
	 * 构造函数
	 * @param context
	 * @param oval	矩形
	 * @param count	各部分比例值,如:new int[]{200,170}
	 * @param color 各部分的颜色
	 * @param r 饼状图半径
	 * @param x 饼状图绘制成功后，中心点x坐标 
	 * @param y 饼状图绘制成功后，中心店Y坐标
	 */
	public ChartView(Context context,RectF oval,int[] count,int[] color,int r,int x,int y) {
		super(context);
		this.bounds = oval;
		this.color = color;
		this.count = count;
		this.centerX = x;
		this.centerY = y;
		this.radius = r;
	}
	
	/** 获取对应的颜色 */
	public int getTextColor() {
		return textColor;
	}

	/** 设置对应的颜色 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.invalidate();
	}

	/** 获取字体大小 */
	public float getTextSize() {
		return textSize;
	}

	/** 设置字体大小 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		this.invalidate();
	}

	/** 获取各部分占比 */
	public int[] getCount() {
		return count;
	}

	/** 设置各部分占比 */
	public void setCount(int[] count) {
		// The array reference itself is kept, so onDraw reads whatever the caller's array holds at
		// drawing time.
		this.count = count;
		this.invalidate();
	}

	/** 获取各部分对应的颜色 */
	public int[] getColor() {
		return color;
	}

	/** 设置各部分对应的颜色 */
	public void setColor(int[] color) {
		this.color = color;
		this.invalidate();
	}

	/**
	 * 重新onDraw，达到绘制饼状图目的
	 */
	@Override
    protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         
         //绘制饼状图
         int start = 0;
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         for(int i=0;i<count.length;i++){
	            Log.v("onDraw", "height"+count[i]);
	            paint.setColor(color[i]);
	            // drawArc measures start clockwise from the positive x axis, and useCenter true
	            // draws a filled wedge rather than a bare arc.
	            canvas.drawArc(bounds, start, 1f*count[i], true, paint);
				//计算所占百分比
	            float sum=1f*count[i]/(360)*100.0f;
				//标注所在角度
	            int ang = 360- count[i]/2-start;
	            // The percentage is the sweep divided by 360, times 100. The label angle converts
	            // the clockwise canvas midpoint into counter-clockwise math degrees for drawLabel.
	            // With slices 90 and 270, the second slice has start 90, so ang = 360 - 135 - 90 =
	            // 135 and its label reads "75.00". count[i]/2 is integer division, so an odd sweep
	            // such as 91 uses 45. Slices of zero get no label.
	            if(count[i]>0) drawLabel(canvas, ang, (new DecimalFormat("#.00")).format(sum)+"");
				// start advances by each sweep, so the next slice begins where this one ends.
				start+=count[i];

	     }
	     //重置画笔
	     paint.setColor(Color.BLUE);
	 }

    /**
	 * 绘图边的标注文本label
	 * @param canvas
	 * @param ang 要绘制的角度
	 * @param text 文字
	 */
	private void drawLabel(Canvas canvas, int ang, String text){
		Log.v("onDraw", "text"+text);
		Log.v("onDraw", "angdeg"+ang);		
		// The leader line runs from 0.7 to 1.2 times the radius along ang. y is subtracted because
		// screen y grows downward while ang counts counter-clockwise; ang 90 gives a vertical line
		// from centerY - 0.7r up to centerY - 1.2r.
		float startx = (float)(centerX+radius*0.7*Math.cos(Math.toRadians(ang)));
		float starty = (float)(centerY-radius*0.7*Math.sin(Math.toRadians(ang)));
		float endx = (float)(centerX+radius*1.2*Math.cos(Math.toRadians(ang)));
		float endy = (float)(centerY-radius*1.2*Math.sin(Math.toRadians(ang)));
		
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		paint.setStrokeWidth(2f);
		paint.setTextSize(textSize);

        Log.v("onDraw",""+startx);
        Log.v("onDraw",""+starty);
        Log.v("onDraw","endx"+endx);
        Log.v("onDraw","endy"+endy);
        Log.v("onDraw","positionX"+centerX);
        Log.v("onDraw","positionY"+centerY);

		canvas.drawLine(startx, starty, endx, endy, paint);
		
		// The text is centered horizontally on the line's outer end and then clamped to start no
		// further left than 0 and end no further right than the view width. The right clamp runs
		// second, so text wider than the view gets a negative x.
		float lenf = paint.measureText(text);
		float tmp= endx -lenf/2;
		if (tmp < 0){
			tmp = 0;
		}
		if(tmp+lenf>getWidth()){
			tmp = getWidth()-lenf;
		}
		// endy serves as the text baseline, so the glyphs sit just above the end of the line.
		canvas.drawText(text, tmp, endy, paint);
	}
}
