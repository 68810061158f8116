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
		return option != null && plan(option.mFrom, option.mTo, false);
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		return option != null && plan(option.mFrom, option.mTo, true);
	}

	/** Answers the listener, on the main thread, with the straight line from one node to the other. */
	private boolean plan(PlanNode from, PlanNode to, final boolean driving) {
		if (mDestroyed) {
			return false;
		}
		final LatLng start = location(from);
		final LatLng end = location(to);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				SearchResult.ERRORNO error = start == null || end == null
						? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
				int distance = error == SearchResult.ERRORNO.NO_ERROR ? (int) Math.round(DistanceUtil.getDistance(start, end)) : 0;
				if (driving) {
					List<DrivingRouteLine> lines = null;
					if (error == SearchResult.ERRORNO.NO_ERROR) {
						lines = new ArrayList<DrivingRouteLine>();
						// Baidu's route search times the planned route itself. Here the time is
						// the straight-line distance over a fixed speed: 1000 m gives round(1000 /
						// 8.33) = 120 s driving and round(1000 / 1.25) = 800 s walking.
						lines.add(new DrivingRouteLine(start, end, distance, (int) Math.round(distance / DRIVING_SPEED)));
					}
					mListener.onGetDrivingRouteResult(new DrivingRouteResult(error, lines));
				} else {
					List<WalkingRouteLine> lines = null;
					if (error == SearchResult.ERRORNO.NO_ERROR) {
						lines = new ArrayList<WalkingRouteLine>();
						lines.add(new WalkingRouteLine(start, end, distance, (int) Math.round(distance / WALKING_SPEED)));
					}
					mListener.onGetWalkingRouteResult(new WalkingRouteResult(error, lines));
				}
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
