// Stands in for the Baidu search SDK's com.baidu.mapapi.search.route.RoutePlanSearch: a route plan is the straight line joining the two nodes, its length the great-circle distance.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

	/** 步行速度（米/秒），约 4.5 公里/小时 */
	private static final double WALKING_SPEED = 1.25;
	/** 市区驾车速度（米/秒），约 30 公里/小时 */
	private static final double DRIVING_SPEED = 8.33;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;
	private boolean mDestroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	/** The listener set when a result is delivered gets it. */
	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (mDestroyed || option == null) {
			return false;
		}
		final LatLng start = location(option.mFrom);
		final LatLng end = location(option.mTo);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (start == null || end == null) {
					mListener.onGetWalkingRouteResult(new WalkingRouteResult(
							SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
					return;
				}
				double distance = DistanceUtil.getDistance(start, end);
				List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
				lines.add(new WalkingRouteLine(start, end, (int) Math.round(distance),
						(int) Math.round(distance / WALKING_SPEED)));
				mListener.onGetWalkingRouteResult(new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines));
			}
		});
		return true;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (mDestroyed || option == null) {
			return false;
		}
		final LatLng start = location(option.mFrom);
		final LatLng end = location(option.mTo);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (start == null || end == null) {
					mListener.onGetDrivingRouteResult(new DrivingRouteResult(
							SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
					return;
				}
				double distance = DistanceUtil.getDistance(start, end);
				List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
				lines.add(new DrivingRouteLine(start, end, (int) Math.round(distance),
						(int) Math.round(distance / DRIVING_SPEED)));
				mListener.onGetDrivingRouteResult(new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines));
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private static LatLng location(PlanNode node) {
		return node == null ? null : node.mLocation;
	}
}
