/*
 * Draws up to two text lines, a formatted distance and an optional area, on top of the scale bar
 * drawn by the parent view. setDistanceLabels and clearLabels change the strings and invalidate.
 * onDraw paints each line twice, a black stroke under a green fill, so the text stays readable
 * over the map.
 */
package com.ralrovex.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Adds distance and area lines, right-aligned at four fifths of the canvas width.
 */
public class ScaleBarLabelView extends ScaleBarView {

    final float textSizeBase = 20;
    float lineHeight = textSizeBase*1.5f;
    
    MainControl mapProvider;
    Paint fillTextPaint,strokeTextPaint;
    String lineLabel0 = null;
    String lineLabel1 = null;
    String lineLabel2 = null;
    String distanceText = null;
    String areaText = null;
    
    public ScaleBarLabelView(MainControl mapProvider) 
	{
		super(mapProvider.getContext());

		this.mapProvider = mapProvider;
		initPaints();
	}
    
    private void initPaints()
    {
		float textSizePixels = GeoUtils.toScaledPixels(mapProvider.getContext(),textSizeBase);
		// From here on lineHeight equals the scaled text size, which onDraw uses for both the
		// first baseline and the line spacing.
		lineHeight = textSizePixels;

		fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillTextPaint.setColor(Color.GREEN);
        fillTextPaint.setTextSize(textSizePixels);
        fillTextPaint.setStyle(Paint.Style.FILL);

        
        strokeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeTextPaint.setColor(Color.BLACK);
        strokeTextPaint.setTextSize(textSizePixels);
        strokeTextPaint.setStyle(Paint.Style.STROKE);
        strokeTextPaint.setStrokeWidth(6);
    }

    void clearLabels()
    {
    	distanceText = null;
    	areaText = null;
    	invalidate();
    }

    void setDistanceLabels(double distance,double area)
    {
    	distanceText  = GeoUtils.formatDistanceMetric(distance);
    	// The second line is only shown for a positive area.
    	if (area > 0)
        	areaText = GeoUtils.formatArea(area);
    	else 
    		areaText = null;
    	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // With 30 px text, the lines sit at baselines 30 and 70.
        float baselineY = lineHeight;
        // The right edge uses integer division, so a 500 px canvas gives 500 - 100 = 400; each
        // line ends there because its measured width is subtracted.
        float width = canvas.getWidth()-canvas.getWidth()/5;

        if (distanceText != null)
        {
	        float textWidth = strokeTextPaint.measureText(distanceText);
	        canvas.drawText(distanceText, width-textWidth, baselineY, strokeTextPaint);
	        canvas.drawText(distanceText, width-textWidth, baselineY, fillTextPaint);
	        baselineY += (lineHeight+(lineHeight/3));
        }

        // When no distance is set, the area line takes the first baseline.
        if (areaText != null)
        {
	        float textWidth = strokeTextPaint.measureText(areaText);
	        canvas.drawText(areaText, width-textWidth, baselineY, strokeTextPaint);
	        canvas.drawText(areaText, width-textWidth, baselineY, fillTextPaint);
        }


	}  

	public void detach() {
		this.mapProvider = null;
	}
}
