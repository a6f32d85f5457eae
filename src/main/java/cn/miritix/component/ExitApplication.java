/*
 * Tracks open activities in one lazily created instance. add skips duplicates, remove drops one,
 * and exit empties the list under the lock, then finishes each activity from a copy.
 */
package cn.miritix.component;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities so that the app can be left from anywhere: exit() finishes them all.
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit() {
		List<Activity> activities;
		synchronized (this) {
			// Copying and clearing before finish() lets an activity's onDestroy call
			// removeActivity without changing a list being iterated or waiting on this lock.
			activities = new LinkedList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
