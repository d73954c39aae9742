/*
 * Draws a pie chart in which each PieEntity gets a slice of the full circle, sized by its share of
 * the total and filled with its own color. piedataview stores the list and schedules a redraw, and
 * onDraw then paints the slices on a white background. The center and radius come from the screen
 * size read at construction, not from the view's own size.
 */
package com.android.futures.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.futures.entity.PieEntity;

import java.util.List;

public class PanelPieChartView extends View{
	private int ScrHeight;
	private int ScrWidth;
	private List<PieEntity> listpie;
	private float rx;
	private float ry;
	public PanelPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public PanelPieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public PanelPieChartView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Caches the display's pixel size, from which drawpie derives all of its geometry.
	 */
	public void init(){
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		DisplayMetrics dm= this.getResources().getDisplayMetrics();  
		ScrHeight=dm.heightPixels;  
		ScrWidth=dm.widthPixels;  
		
	}
	
	public void onDraw(Canvas canvas) { // 重写onDraw方法         
		canvas.drawColor(Color.WHITE); // 设置背景颜色
		drawpie(canvas);
	}
	
	/**
	 * 绘制扇形
	 * 
	 * @param canvas
	 *            Canvas
	 */
	protected void drawpie(Canvas canvas) {
		if (listpie == null || listpie.size() == 0) {
			return;
		}
		Paint paint= new Paint();
		float cirX = ScrWidth / 2;
		float cirY = ScrHeight / 3;
		float radius = ScrHeight / 5;
		// Paint's default color is black, so this circle lies under the slices.
		canvas.drawCircle(cirX, cirY, radius, paint);
		float arcLeft = cirX - radius; // 左上角
		float arcTop = cirY - radius; // 左上角
		float arcRight = cirX + radius; // 右下角
		float arcBottom = cirY + radius; // 右下角
		RectF r0 = new RectF(arcLeft, arcTop, arcRight, arcBottom);
		float pievalue = 0;
		for(int i=0;i<listpie.size();i++){
			float temp = listpie.get(i).getPievalue();
			pievalue = pievalue + temp;
		}
		// Degrees per unit of value: for values 1 and 3, pier is 90, giving sweeps of 90 and 270
		// degrees.
		float pier = 360 / pievalue;
		float t = 270;
		for (int i =0; i<listpie.size();i++){
			paint.setColor(listpie.get(i).getPiecolor());
			paint.setAntiAlias(true);
			
			// The first slice starts at 270 degrees, the top of the circle, and each later slice
			// starts where the previous one ended.
			if (i == 0) {
				canvas.drawArc(r0, 270, listpie.get(i).getPievalue()*pier, true, paint);
			} else {
				t = t+listpie.get(i-1).getPievalue()*pier;
				canvas.drawArc(r0, t, listpie.get(i).getPievalue()*pier, true, paint);
			}
		}
	}
	
	public void piedataview(List<PieEntity> listpie1){ 
		this.listpie= listpie1; 
		// postInvalidate may be called from a non-UI thread.
		this.postInvalidate(); 
	} 
}
