/*
 * Draws speed and heading as green text outlined in black, in a view sized to fit the text.
 * setReadings formats km/h, knots and a three-digit heading into strings and asks for a redraw.
 * onDraw picks the strings to draw from mode and paints each one twice, stroke then fill, so the
 * outline sits under the fill.
 */
package com.ralrovex.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.view.View;

public class SpeedHeadingOverlay
	extends View {

	/**
	 * All stacks the three readings in small text with units inline; single modes use large text,
	 * and the two speed modes add a small unit suffix; None draws nothing.
	 */
	enum DisplayMode {

		None,
		SpeedKMH,
		SpeedKNOT,
		Heading,
		All
	}
	;
	Paint largeStroke;
	Paint largeFill;
	final float largeTextSizeDefault = 48;
	final float largeTextMinSize = 18;
	/**
	 * Placeholder; initPaints replaces both sizes with the defaults scaled by
	 * GeoUtils.toScaledPixels.
	 */
	float largeTextSize = 30;
	Paint smallStroke;
	Paint smallFill;
	final float smallTextSizeDefault = 20;
	float smallTextSize = 30;
	DisplayMode mode = DisplayMode.None;
	MainControl host;
	String speedKmh = null;
	String speedKnots = null;
	String heading = null;

	public SpeedHeadingOverlay(MainControl host) {
		super(host.getContext());
		this.host = host;
		initPaints();
	}

	private void initPaints() {
		largeTextSize = GeoUtils.toScaledPixels(this.host.getContext(), this.largeTextSizeDefault);
		largeFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		largeFill.setColor(Color.GREEN);
		largeFill.setTextSize(largeTextSize);
		largeFill.setStyle(Style.FILL);
		largeStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		largeStroke.setColor(Color.BLACK);
		largeStroke.setTextSize(largeTextSize);
		largeStroke.setStyle(Style.STROKE);
		largeStroke.setStrokeWidth(12.0F);
		smallTextSize = GeoUtils.toScaledPixels(this.host.getContext(), this.smallTextSizeDefault);
		smallFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallFill.setColor(Color.GREEN);
		smallFill.setTextSize(smallTextSize);
		smallFill.setStyle(Style.FILL);
		smallStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallStroke.setColor(Color.BLACK);
		smallStroke.setTextSize(smallTextSize);
		smallStroke.setStyle(Style.STROKE);
		smallStroke.setStrokeWidth(6.0F);
	}

	/**
	 * 10 m/s gives "36" km/h and "19.4" kn; 7.4 degrees gives "007°". Formatting follows the
	 * default locale.
	 */
	void setReadings(float speedMps, float degrees) {
		speedKmh = String.format("%.0f", 3.6 * speedMps);
		speedKnots = String.format("%.1f", speedMps / 0.5144);
		heading = String.format("%03.0f°", degrees);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds();
		Paint stroke = largeStroke;
		Paint fill = this.largeFill;
		if (this.mode == DisplayMode.All) {
			stroke = smallStroke;
			fill = this.smallFill;
		}
		// ascent is negative, so the first baseline lands where glyph tops meet y = 0.
		float top = 0 - stroke.getFontMetrics().ascent;
		// Evaluates to 0, so text starts at the left edge.
		float ll = largeTextSize * 0f * 2;
		// Width of the last string drawn; the unit suffix is placed right after it.
		float unitsWidth = 0;
		if (this.mode == DisplayMode.SpeedKMH || this.mode == DisplayMode.All) {
			if (this.speedKmh != null) {
				String spdStr = this.speedKmh;
				if (this.mode == DisplayMode.All) {
					spdStr += " km/h";
				}
				unitsWidth = stroke.measureText(spdStr);
				canvas.drawText(spdStr, ll, top, stroke);
				canvas.drawText(spdStr, ll, top, fill);
				// Lines advance by smallTextSize + 6 even with the large paints; single modes draw
				// only one line.
				top += smallTextSize + 6;
			}
		}
		if (this.mode == DisplayMode.SpeedKNOT || this.mode == DisplayMode.All) {
			if (this.speedKnots != null) {
				String spdStr = this.speedKnots;
				if (this.mode == DisplayMode.All) {
					spdStr += " kn";
				}
				unitsWidth = stroke.measureText(spdStr);
				canvas.drawText(spdStr, ll, top, stroke);
				canvas.drawText(spdStr, ll, top, fill);
				top += smallTextSize + 6;
			}
		}
		if ((this.mode == DisplayMode.Heading || this.mode == DisplayMode.All) && this.heading != null) {
			unitsWidth = stroke.measureText(this.heading);
			canvas.drawText(this.heading, ll, top, stroke);
			canvas.drawText(this.heading, ll, top, fill);
		}
		// unit suffix next to a single speed reading
		switch (this.mode) {
		case SpeedKMH:
			canvas.drawText(" km/h", unitsWidth, smallTextSize, smallStroke);
			canvas.drawText(" km/h", unitsWidth, smallTextSize, smallFill);
			break;
		case SpeedKNOT:
			canvas.drawText(" kn", unitsWidth, smallTextSize, smallStroke);
			canvas.drawText(" kn", unitsWidth, smallTextSize, smallFill);
			break;
		}
	}

	/**
	 * Wants the wider of "000,0 km/h " in large text and "000 " large plus "km/h" small, and the
	 * taller of three small lines and one large line; with smallTextSize 40 px the height is at
	 * least 3 × 46 = 138.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		FontMetrics fm = this.largeStroke.getFontMetrics();
		int dht = Math.round(fm.descent - fm.ascent);
		int wd = Math.round(Math.max(this.largeStroke.measureText("000,0 km/h "),
			this.largeStroke.measureText("000 ") + this.smallStroke.measureText("km/h")));
		int ht = Math.round(Math.max(3 * (smallTextSize + 6), dht));
		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int wsize = MeasureSpec.getSize(widthMeasureSpec);
		int hmode = MeasureSpec.getMode(heightMeasureSpec);
		int hsize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;
		// EXACTLY takes the parent's size, AT_MOST clamps the wanted size to it, and UNSPECIFIED
		// uses the wanted size.
		if (wmode == MeasureSpec.EXACTLY) {
			width = wsize;
		} else if (wmode == MeasureSpec.AT_MOST) {
			width = Math.min(wd, wsize);
		} else {
			width = wd;
		}
		if (hmode == MeasureSpec.EXACTLY) {
			height = hsize;
		} else if (hmode == MeasureSpec.AT_MOST) {
			height = Math.min(ht, hsize);
		} else {
			height = ht;
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Only redraws; onMeasure does not depend on mode.
	 */
	void setMode(DisplayMode value) {
		this.mode = value;
		this.invalidate();
	}
}
