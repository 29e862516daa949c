/*
 * Keeps one selected point in map coordinates and rings it on each draw, using the host's current
 * centre, scale and rotation. selectAt turns a view pixel into map coordinates, and onDraw applies
 * the exact inverse, which is why refresh needs only to invalidate. clearOverlay and dispose drop
 * the selection. After dispose, onDraw returns early because host is null.
 */
package com.ralrovex.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Transparent layer between the map and its controls. It rings the point last tapped or selected
 * on the map. The point is kept in map coordinates, so after the map moves, refresh draws the ring
 * at the point's new place. Night mode draws the ring in a darker colour.
 */
public class MapOverlayView extends View {

	MainControl host;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean selected = false;
	// The selected point in map coordinates, valid while selected is true.
	private double selectedX;
	private double selectedY;

	public MapOverlayView(MainControl host) {
		super(host.getContext());
		this.host = host;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(GeoUtils.dpToPx(host.getContext(), 3));
		// Sets the first colour; until then the paint has its default colour.
		setNightMode(false);
	}

	public void setNightMode(boolean night) {
		ringPaint.setColor(night ? Color.rgb(160, 40, 40) : Color.MAGENTA);
		invalidate();
	}

	/**
	 * Rings the point under (x, y), in pixels of the map view. The host's map position is x =
	 * getMapX(), y = getMapY(), scale = getMapScale() and rotation in degrees = getMapRotation(),
	 * and the pixel turns into map coordinates as in MapView.screenToMap.
	 */
	public void selectAt(float x, float y) {
		double scale = host.getMapScale(), rad = Math.toRadians(host.getMapRotation());
		// Offsets are taken from the view centre, which stands at the map position. With rotation
		// 0, scale 2 and a 200 by 100 view, a tap at (150, 70) gives tx 50 and ty 20. The point is
		// then mapX + 100, mapY - 40, since map y grows upward while pixel y grows downward.
		double tx = x - getWidth() / 2.0, ty = y - getHeight() / 2.0;
		selectedX = host.getMapX() + (tx * Math.cos(rad) - ty * Math.sin(rad)) * scale;
		selectedY = host.getMapY() - (ty * Math.cos(rad) + tx * Math.sin(rad)) * scale;
		selected = true;
		invalidate();
	}

	/**
	 * A confirmed single tap on the map, in pixels of the map view.
	 */
	public void handleTap(float x, float y) {
		selectAt(x, y);
	}

	public void clearOverlay() {
		selected = false;
		invalidate();
	}

	/**
	 * Called after the map position changed.
	 */
	public void refresh() {
		invalidate();
	}

	/**
	 * Called after a configuration change, which changes the size of the view.
	 */
	public void updateLayout() {
		requestLayout();
		invalidate();
	}

	/**
	 * The last call: host is null afterwards and nothing is drawn.
	 */
	public void dispose() {
		selected = false;
		host = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!selected || host == null)
			return;
		// The inverse of selectAt: map coordinates back to pixels.
		double scale = host.getMapScale(), rad = Math.toRadians(host.getMapRotation());
		// Undoing the rotation gives back tx and ty exactly, because cos² + sin² = 1.
		double dx = (selectedX - host.getMapX()) / scale, dy = (host.getMapY() - selectedY) / scale;
		float sx = (float) (dx * Math.cos(rad) + dy * Math.sin(rad) + getWidth() / 2.0);
		float sy = (float) (dy * Math.cos(rad) - dx * Math.sin(rad) + getHeight() / 2.0);
		canvas.drawCircle(sx, sy, GeoUtils.dpToPx(getContext(), 16), ringPaint);
	}
}
