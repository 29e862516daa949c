/*
 * Draws a map scale bar. From the view width and the current map scale it picks the longest round
 * length in scaleValues that fits, builds a bracket-shaped path for it near the bottom edge, and
 * labels it with the matching entry of scaleLabels. onSizeChanged and setMapScale rebuild the
 * path, and onDraw only paints the cached path and label.
 */
package com.ralrovex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class ScaleBarView extends View {

    /**
     * scaleValues and scaleLabels are parallel arrays of 33 entries each, read with the same
     * scaleIndex, so both must change together.
     */
    static final int[] scaleValues = new int[] { 1, 2, 3, 5, 7, 10, 15, 20, 35, 50, 75, 100, 150, 200, 350, 500, 750, 1000, 1500, 2000, 3500, 5000, 7500, 10000, 15000,
            20000, 35000, 50000, 75000, 100000, 200000, 500000, 1000000 };

    static final String[] scaleLabels = new String[] { "1m", "2m", "3m", "5m", "7m", "10m", "15m", "20m", "35m", "50m", "75m", "100m", "150m", "200m", "350m", "500m",
            "750m", "1km", "1.5km", "2km", "3.5km", "5km", "7.5km", "10km", "15km", "20km", "35km", "50km", "75km", "100km", "200km", "500km", "1000km" };

    private int scaleIndex = 0;
    private Paint fillPaint, strokePaint, textFillPaint, textStrokePaint;
    private double mapScale;
    private Path scaleBarPath;
    private float barLeft;
    private float barLength;
	private static final float borderPadding = 2;
	private static final float tickLength = 20;
	private static final float textSize = 13;
	private final float minBarWidth = textSize;
	// Label text size in pixels, also the minimum size of the view
	private float textSizePixels = 20;
	private int width;
	private int height;
    
    private void initPaints()
    {

        scaleBarPath = new Path();

		textSizePixels = GeoUtils.toScaledPixels(getContext(),textSize);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);

        textFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textFillPaint.setColor(Color.GREEN);
        textFillPaint.setTextSize(textSizePixels);
        textFillPaint.setStyle(Paint.Style.FILL);

        textStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textStrokePaint.setColor(Color.BLACK);
        textStrokePaint.setTextSize(textSizePixels);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(4);
   	
    }

    public ScaleBarView(Context context) {
        super(context);
        initPaints();
    }
      
    protected void updateBar()
    {
		// The bar may span at most half the width minus 50 px, computed in integer pixels and then
		// converted to map length by multiplying with mapScale.
		double minLength = (width-50)/2;
		minLength *= mapScale;
		
		// Walks down from the largest value until one is shorter than the allowed length, stopping
		// at index 0. For example, width 450 and mapScale 2 give 200 px times 2 = 400, so 350
		// (350m) is chosen and the bar is 350 / 2 = 175 px long.
		scaleIndex = scaleValues.length-1;
		while (scaleIndex > 0 && minLength <= scaleValues[scaleIndex])
			scaleIndex--;
		barLength = (float)(scaleValues[scaleIndex] / mapScale);
        scaleBarPath.reset();	        
        
        // The outline rises 20 px for the left tick, runs along a 2 px thick base to a matching
        // right tick, and closes back at its start, 5 px above the bottom edge.
        int baseHeight = height-5;
        scaleBarPath.moveTo(0,baseHeight);
		scaleBarPath.lineTo(0,baseHeight-borderPadding);
        scaleBarPath.lineTo(0,baseHeight-tickLength); // Ticks on left of bar;
        scaleBarPath.lineTo(borderPadding, baseHeight-tickLength);

        scaleBarPath.lineTo(borderPadding, baseHeight-borderPadding);
        scaleBarPath.lineTo(borderPadding + barLength - borderPadding, baseHeight-borderPadding);
        
        scaleBarPath.lineTo(borderPadding + barLength - borderPadding, baseHeight-tickLength); // Ticks on right of bar
        scaleBarPath.lineTo(borderPadding + barLength, baseHeight-tickLength);
        scaleBarPath.lineTo(borderPadding + barLength, baseHeight-borderPadding);
        scaleBarPath.lineTo(borderPadding + barLength,baseHeight);
        
        scaleBarPath.close();

        RectF bounds = new RectF();
        scaleBarPath.computeBounds(bounds, false);

        // Centers the bar horizontally using its bounds; onDraw also centers the label from
        // barLeft.
        barLeft = (width-bounds.width())/2;
        scaleBarPath.offset(barLeft,0);
         
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is drawn before the fill, so the black outline frames the green bar; the
        // label is drawn the same way, 12 px above the bottom.
        canvas.drawPath(scaleBarPath, strokePaint);
        canvas.drawPath(scaleBarPath, fillPaint);

        float labelWidth = textFillPaint.measureText(scaleLabels[scaleIndex]);
        canvas.drawText(scaleLabels[scaleIndex], barLeft+(barLength-labelWidth)/2,height-12, textStrokePaint);
        canvas.drawText(scaleLabels[scaleIndex], barLeft+(barLength-labelWidth)/2,height-12, textFillPaint);
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Uses the size from each measure spec whatever its mode, but never less than the label
        // text size.
        int w = Math.max((int)textSizePixels, MeasureSpec.getSize(widthMeasureSpec));
        int h = Math.max((int)textSizePixels, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(w, h);
    }

    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw,oldh);
    	width = w;
    	height = h;
    	updateBar();
    }	

	public void setMapScale(double mapScale) {
		// Skips rebuilding and redrawing when the scale has not changed.
		if (mapScale != this.mapScale) {
			this.mapScale = mapScale;
			updateBar();
			invalidate();
		}
	}

	@Override
	protected int getSuggestedMinimumHeight() {
        return (int)textSizePixels;
	}

	@Override
	protected int getSuggestedMinimumWidth() {
        return (int)textSizePixels;
	}	

}
