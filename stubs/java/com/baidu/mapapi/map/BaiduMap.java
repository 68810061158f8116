// Stands in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: holds the overlays, the camera state and the app's listeners for a MapView (renders no map tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** 墨卡托投影可表示的最大纬度 */
	private static final double MAX_LATITUDE = 85.05112878;

	private final MapView mMapView;
	private final UiSettings mUiSettings = new UiSettings();
	final List<Overlay> mOverlays = new ArrayList<Overlay>();

	// 初始视野：北京，12级
	private LatLng mTarget = new LatLng(39.915, 116.404);
	private float mZoom = 12f;
	private Point mTargetScreen;
	private float mMaxZoom = 21f;
	private float mMinZoom = 3f;

	OnMapClickListener mMapClickListener;
	OnMapLongClickListener mMapLongClickListener;
	OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlay.mMap = this;
		mOverlays.add(overlay);
		refresh();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		refresh();
	}

	/** Applies the update at once (no animation). */
	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus status = update.mStatus;
		if (status.target != null) {
			mTarget = status.target;
		}
		if (!Float.isNaN(status.zoom)) {
			mZoom = clampZoom(status.zoom);
		}
		if (status.targetScreen != null) {
			mTargetScreen = new Point(status.targetScreen);
		}
		refresh();
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** The stand-in draws no buildings. */
	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		mMaxZoom = max;
		mMinZoom = min;
		mZoom = clampZoom(mZoom);
		refresh();
	}

	/** The stand-in draws no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	private float clampZoom(float zoom) {
		return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
	}

	void refresh() {
		mMapView.invalidate();
	}

	/** Moves the map so the point under screen pixel (fromX, fromY) ends up under (toX, toY). */
	void pan(float fromX, float fromY, float toX, float toY) {
		Point ts = targetScreen();
		mTarget = fromScreen(ts.x + fromX - toX, ts.y + fromY - toY);
		refresh();
	}

	// ---- Web Mercator projection: the target is drawn at the target screen point ----

	private Point targetScreen() {
		if (mTargetScreen != null) {
			return mTargetScreen;
		}
		return new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
	}

	private double worldSize() {
		return 256 * mMapView.getResources().getDisplayMetrics().density * Math.pow(2, mZoom);
	}

	/**
	 * Plain Web Mercator on the given degrees. Baidu's BD-09 offset and projection are not
	 * modelled, so points are drawn as if they were plain latitude and longitude.
	 */
	private static double worldX(double longitude, double size) {
		return (longitude + 180) / 360 * size;
	}

	private static double worldY(double latitude, double size) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}

	double[] toScreen(LatLng latLng) {
		double size = worldSize();
		Point ts = targetScreen();
		return new double[] {
				ts.x + worldX(latLng.longitude, size) - worldX(mTarget.longitude, size),
				ts.y + worldY(latLng.latitude, size) - worldY(mTarget.latitude, size) };
	}

	LatLng fromScreen(double x, double y) {
		double size = worldSize();
		Point ts = targetScreen();
		double wx = worldX(mTarget.longitude, size) + x - ts.x;
		double wy = worldY(mTarget.latitude, size) + y - ts.y;
		double longitude = wx / size * 360 - 180;
		longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
		double n = Math.PI * (1 - 2 * wy / size);
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(latitude, longitude);
	}
}
