package com.ralrovex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour chooser for the save and rename dialogs: a row of colour swatches. A tap picks the swatch
 * under the finger, and the chosen one is framed. setColor with a colour that is not in the row
 * puts it into the first swatch, so the colour a dialog starts with can always be kept.
 */
public class ColorPickerView extends View {

	static final int[] COLORS = { 0xFF0000FF, 0xFFE40000, 0xFFFF1493, 0xFF00A000, 0xFFFFD700,
			0xFFFF8000, 0xFF00C0C0, 0xFF000000 };
	private final int[] colors = COLORS.clone();
	private int selected = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		selected = -1;
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == color)
				selected = i;
		}
		if (selected < 0) {
			colors[0] = color;
			selected = 0;
		}
		invalidate();
	}

	public int getColor() {
		return colors[selected];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = GeoUtils.dpToPx(getContext(), 40);
		setMeasuredDimension(resolveSize(side * colors.length, widthMeasureSpec),
				resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() / (float) colors.length;
		for (int i = 0; i < colors.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			// Drawn opaque, so a colour given without alpha still shows.
			paint.setColor(colors[i] | 0xFF000000);
			canvas.drawRect(i * w + 4, 4, (i + 1) * w - 4, getHeight() - 4, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.GRAY);
		canvas.drawRect(selected * w + 2, 2, (selected + 1) * w - 2, getHeight() - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
			int i = (int) (event.getX() * colors.length / getWidth());
			selected = Math.max(0, Math.min(colors.length - 1, i));
			invalidate();
		}
		return true;
	}
}
