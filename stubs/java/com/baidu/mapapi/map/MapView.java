// Stands in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain view that holds what the app adds to its BaiduMap, draws the markers and route lines on a blank ground (no map tiles) and calls the app's click, long-click and marker listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

	private final BaiduMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestureDetector;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xe8, 0xe8, 0xe8));
		// Handles only taps, long presses and one-finger panning. It has no pinch or double-tap
		// zoom, rotation or tilt, which the Baidu MapView has.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mMap.mMapLongClickListener != null) {
					mMap.mMapLongClickListener.onMapLongClick(mMap.fromScreen(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMap.pan(e2.getX() + distanceX, e2.getY() + distanceY, e2.getX(), e2.getY());
				return true;
			}
		});
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty here, unlike the Baidu MapView, whose rendering must be resumed and paused through
	 * these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only drops the overlays and listeners, since there is no native map to free as in the Baidu
	 * MapView.
	 */
	public void onDestroy() {
		mMap.mOverlays.clear();
		mMap.mMapClickListener = null;
		mMap.mMapLongClickListener = null;
		mMap.mMarkerClickListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** A tap on a marker goes to the marker listener; if it does not take it, to the map listener. */
	private void onTap(float x, float y) {
		List<Marker> markers = markersTopFirst();
		for (Marker marker : markers) {
			float[] box = iconBox(marker);
			if (box != null && x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3]) {
				if (mMap.mMarkerClickListener != null && mMap.mMarkerClickListener.onMarkerClick(marker)) {
					return;
				}
				break;
			}
		}
		// onMapPoiClick is never called, because the blank ground has no points of interest.
		if (mMap.mMapClickListener != null) {
			mMap.mMapClickListener.onMapClick(mMap.fromScreen(x, y));
		}
	}

	private List<Marker> markersTopFirst() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Marker && overlay.mVisible) {
				markers.add((Marker) overlay);
			}
		}
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return b.mZIndex - a.mZIndex;
			}
		});
		return markers;
	}

	/** left, top, right, bottom of a marker's icon in view pixels; null without position or icon. */
	private float[] iconBox(Marker marker) {
		Bitmap bitmap = marker.mIcon == null ? null : marker.mIcon.getBitmap(getContext());
		if (marker.mPosition == null || bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		double[] xy = mMap.toScreen(marker.mPosition);
		float left = (float) (xy[0] - marker.mAnchorX * bitmap.getWidth());
		float top = (float) (xy[1] - marker.mAnchorY * bitmap.getHeight());
		return new float[] { left, top, left + bitmap.getWidth(), top + bitmap.getHeight() };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Polyline && overlay.mVisible) {
				Polyline line = (Polyline) overlay;
				mPaint.setColor(line.mColor);
				mPaint.setStrokeWidth(line.mWidth);
				double[] last = null;
				for (LatLng point : line.mPoints) {
					double[] xy = mMap.toScreen(point);
					if (last != null) {
						canvas.drawLine((float) last[0], (float) last[1], (float) xy[0], (float) xy[1], mPaint);
					}
					last = xy;
				}
			}
		}
		List<Marker> markers = markersTopFirst();
		Collections.reverse(markers);
		for (Marker marker : markers) {
			float[] box = iconBox(marker);
			if (box != null) {
				canvas.drawBitmap(marker.mIcon.getBitmap(getContext()), box[0], box[1], null);
			}
		}
	}
}
