/*
 * Draws a bar chart of daily values on a 32-slot grid. setRecordList copies the values and
 * requests a redraw, and maxValue sets the amount that reaches the top of the box. onSizeChanged
 * fixes the box edges in pixels before drawing. onDraw then paints the grid and labels, then one
 * vertical line per non-zero value, scaled against maxValue.
 */
package com.obrovik.dailywater.main.fragment.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obrovik.dailywater.R;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View
{	
	private Paint border, grid, textX, textY, graph;
	/**
	 * Pixel positions set in onSizeChanged; the division values sit 7 px outside the box's left
	 * and bottom edges, so grid lines stick out as ticks.
	 */
	private float borderMinX, borderMaxX, borderMinY, borderMaxY, borderDivisionX, borderDivisionY;

	private Path path;

	private List<Float> recordList;

	/**
	 * The grid draws one row per 500 of this value, so the default gives seven rows.
	 */
	private int maxValue = 3500;

	public ChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	public void setRecordList(List<Float> recordList)
	{
		// Copies the entries, so later changes to the caller's list don't alter what is drawn.
		this.recordList.clear();
		this.recordList.addAll(recordList);

		invalidate();
	}

	public int getMaxValue()
	{
		return maxValue;
	}
	public void setMaxValue(int maxValue)
	{
		// Does not invalidate, so the new maximum shows on the next redraw, such as the one
		// setRecordList requests.
		this.maxValue = maxValue;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawGrid(canvas);
		drawGraph(canvas);
	}
	private void drawGrid(Canvas canvas)
	{
		// 차트 박스
		canvas.drawRect(borderMinX, borderMinY, borderMaxX, borderMaxY, border);

		// Y축
		int divisions = maxValue/500;
		float addY = (borderMaxY - borderMinY)/divisions;
		// Walks up from the bottom edge, labelling rows 0.0, 0.5, 1.0 and so on; the minus one
		// still catches the top edge when float subtraction lands just above it.
		for (float i = borderMaxY, x = 0; i>=borderMinY-1; i-=addY, x++)
		{	
			Rect rect = new Rect();
			textY.getTextBounds(String.valueOf(0.5f*x), 0, String.valueOf(0.5f*x).length(), rect);
			canvas.drawLine(borderDivisionX, i, borderMaxX, i, grid);
			// rect.top is negative, so subtracting half of it lowers the baseline by half the text
			// height, centring the label on its line.
			canvas.drawText(String.valueOf(0.5f*x), borderDivisionX - getDipFromPixel(2.0f), i-rect.top/2, textY);
		}

		// X축
		float addX = (borderMaxX - borderMinX)/32;
		int x = 1;
		// Ticks go at each slot boundary inside the box, numbered from 1.
		for (float i = borderMinX + addX; i<borderMaxX; i+=addX, x++)
		{
			float width = textX.measureText(String.valueOf(x));	// 수치의 길이 반으로 나눠서 센터 맞추기
			canvas.drawLine(i, borderMinY, i, borderDivisionY, grid);
			canvas.drawText(String.valueOf(x), i - width/2, borderDivisionY + getDipFromPixel(15.0f), textX);
		}
	}
	private void drawGraph(Canvas canvas)
	{
		float addX = (borderMaxX - borderMinX)/32;
		int position;
		float posX, value, posY;

		// The path field is reused across draws, so old segments must be cleared first.
		path.reset();

		// 레코드 데이터가 없는 경우 그래프를 그리지 않고 종료
		if (recordList.isEmpty()) return;

		for (int i=0; i<recordList.size(); i++)
		{
			// 0일 경우 건너뜀
			if (recordList.get(i) != 0.0f)
			{		
				position = i;
				// Entry i sits one pixel left of the tick labelled i+1.
				posX = borderMinX + (addX * position) + addX - getDipFromPixel(1.0f);
				// Percent of maxValue: 1750 of 3500 gives 50, a line half the box height, and
				// values at or over the maximum reach the top edge.
				value = recordList.get(i)/maxValue*100;

				path.moveTo(posX, borderMaxY);
				if (value >= 100.0f)
					path.lineTo(posX, borderMinY);
				else
				{
					posY = borderMaxY - ((borderMaxY-borderMinY)/100) * value;
					path.lineTo(posX, posY);
				}
			}
		}		
		canvas.drawPath(path, graph);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMod = MeasureSpec.getMode(widthMeasureSpec); 
		int heightMod = MeasureSpec.getMode(heightMeasureSpec);
		int width = 800, height = 800;

		switch(widthMod)
		{
		// AT_MOST keeps the 800 default; UNSPECIFIED has zero mode bits, so the raw spec equals
		// its size.
		case MeasureSpec.UNSPECIFIED:	width = widthMeasureSpec;		break;
		case MeasureSpec.EXACTLY:		width = MeasureSpec.getSize(widthMeasureSpec);	break;
		}
		switch(heightMod)
		{
		case MeasureSpec.UNSPECIFIED:	height = heightMeasureSpec;		break;
		case MeasureSpec.EXACTLY:		height = MeasureSpec.getSize(heightMeasureSpec);	break;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Margins leave 60 px at the left for Y labels and 30 px at the bottom for X labels.
		borderMinX = getDipFromPixel(60.0f);
		borderMaxX = getDipFromPixel(w-20);
		borderMinY = getDipFromPixel(15.0f);
		borderMaxY = getDipFromPixel(h-30);

		borderDivisionX = getDipFromPixel(53.0f);
		borderDivisionY = getDipFromPixel(h - 23);
	}

	public void init()
	{
		path = new Path();

		border = new Paint(Paint.ANTI_ALIAS_FLAG);
		border.setColor(Color.rgb(0, 150, 219));
		border.setStrokeWidth(3.0f);
		border.setStyle(Paint.Style.STROKE);

		grid = new Paint(Paint.ANTI_ALIAS_FLAG);
		grid.setColor(Color.rgb(73, 162, 178));

		textX = new Paint(Paint.ANTI_ALIAS_FLAG);
		textX.setColor(Color.rgb(0, 150, 219));
		textX.setTextSize(getResources().getDimensionPixelSize(R.dimen.graph_text_size_x));
		textX.setTextScaleX(0.7f);

		textY = new Paint(Paint.ANTI_ALIAS_FLAG);
		textY.setColor(Color.rgb(0, 150, 219));
		textY.setTextAlign(Paint.Align.RIGHT);
		textY.setTextSize(getResources().getDimensionPixelSize(R.dimen.graph_text_size_y));

		graph = new Paint(Paint.ANTI_ALIAS_FLAG);
		graph.setColor(Color.rgb(80, 190, 210));
		graph.setStrokeWidth(8.0f);
		graph.setStyle(Paint.Style.STROKE);
		graph.setShadowLayer(2, 2, 2, Color.rgb(50, 50, 50));

		recordList = new ArrayList<Float>();
	}

	// COMPLEX_UNIT_PX 단위로 변환하므로 입력한 px값이 그대로 반환된다.
	private float getDipFromPixel(float pxValue)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pxValue, getResources().getDisplayMetrics());
	}
}
