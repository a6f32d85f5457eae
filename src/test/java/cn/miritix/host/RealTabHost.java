package cn.miritix.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows keep tabs as a list and never show their content. These
 * empty shadows take their place (robolectric.properties), so that the framework's TabHost,
 * TabActivity and ActivityGroup run as on a device; the activities of intent tabs are started by
 * Robolectric's ActivityController, with the group as their parent, as the group's
 * LocalActivityManager does.
 */
public class RealTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * The group's LocalActivityManager in single mode, as the framework's: a tab's intent is
	 * resolved through the PackageManager (an undeclared activity fails as on a phone), a tab
	 * started again with the same intent keeps its activity, and only the current tab's activity
	 * is resumed.
	 */
	@Implements(LocalActivityManager.class)
	public static class Children {

		private static final int DESTROYED = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

		/** A tab's activity, the intent it was last started with, and its state. */
		private static class Child {
			ActivityController<? extends Activity> controller;
			Intent intent;
			int state;
		}

		@RealObject
		private LocalActivityManager realObject;
		private final Map<String, Child> children = new LinkedHashMap<>();
		private Child current;
		private int state = CREATED;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
			if (info == null) {
				throw new ActivityNotFoundException("Unable to find explicit activity class "
						+ intent.getComponent().toShortString() + "; have you declared this activity in your AndroidManifest.xml?");
			}
			Child child = children.get(id);
			if (current != null && current != child && state == RESUMED) {
				moveTo(current, STARTED);
			}
			boolean fresh = child == null || !child.intent.filterEquals(intent)
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			if (fresh) {
				if (child != null) {
					moveTo(child, DESTROYED);
				}
				child = new Child();
				try {
					child.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				Activity activity = child.controller.get();
				ReflectionHelpers.setField(Activity.class, activity, "mParent", ReflectionHelpers.getField(realObject, "mParent"));
				ReflectionHelpers.setField(Activity.class, activity, "mEmbeddedID", id);
				child.controller.create().start().postCreate(null);
				child.state = STARTED;
				children.put(id, child);
			}
			child.intent = intent;
			current = child;
			// a new activity is at least started, even while the group is only created
			moveTo(child, fresh ? Math.max(state, STARTED) : state);
			return child.controller.get().getWindow();
		}

		/** Takes a child from its state to another through the framework's lifecycle. */
		private void moveTo(Child child, int to) {
			ActivityController<? extends Activity> c = child.controller;
			if (child.state == RESUMED && to < RESUMED) {
				c.pause();
			}
			if (child.state >= STARTED && to < STARTED) {
				c.stop();
			}
			if (child.state == CREATED && to >= STARTED) {
				c.restart();
			}
			if (child.state < RESUMED && to == RESUMED) {
				c.resume();
			}
			if (to == DESTROYED) {
				c.destroy();
			}
			child.state = to;
		}

		@Implementation
		protected Activity getActivity(String id) {
			Child child = children.get(id);
			return child == null ? null : child.controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.controller.get();
		}

		@Implementation
		protected void dispatchResume() {
			state = RESUMED;
			if (current != null) {
				moveTo(current, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			if (current != null) {
				moveTo(current, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			state = CREATED;
			for (Child child : children.values()) {
				moveTo(child, CREATED);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (Child child : children.values()) {
				moveTo(child, DESTROYED);
			}
			children.clear();
			current = null;
		}
	}
}
