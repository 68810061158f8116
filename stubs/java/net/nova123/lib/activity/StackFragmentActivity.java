// Replaces net.nova123.lib.activity.StackFragmentActivity (outside base library): a FragmentActivity kept on a process-wide stack of live activities.
package net.nova123.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public class StackFragmentActivity extends FragmentActivity {

	/** 存活的Activity，按打开顺序，最后一个在栈顶；只在主线程使用 */
	private static final ArrayList<Activity> mActivityStack = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityStack.add(this);
	}

	@Override
	protected void onDestroy() {
		mActivityStack.remove(this);
		super.onDestroy();
	}

	/**
	 * Finishes every activity stacked above the most recent instance of cls and keeps that one.
	 * The caller itself is finished too when it lies above it; passing the caller's own class
	 * finishes nothing. An instance already finishing does not count. When no instance of cls is on
	 * the stack, every activity on it is finished.
	 */
	public void closeBackActivitysTo(Class<?> cls) {
		int keep = -1;
		for (int i = mActivityStack.size() - 1; i >= 0; i--) {
			Activity activity = mActivityStack.get(i);
			if (activity.getClass() == cls && !activity.isFinishing()) {
				keep = i;
				break;
			}
		}
		for (int i = mActivityStack.size() - 1; i > keep; i--) {
			Activity activity = mActivityStack.remove(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
