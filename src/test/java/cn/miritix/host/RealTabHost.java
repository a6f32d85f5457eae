package cn.miritix.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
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
 * Robolectric's ActivityController, with the group as their parent.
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

	@Implements(LocalActivityManager.class)
	public static class Children {

		@RealObject
		private LocalActivityManager realObject;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private Activity current;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			if (child == null) {
				Activity parent = ReflectionHelpers.getField(realObject, "mParent");
				Class<? extends Activity> type;
				try {
					type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				child = Robolectric.buildActivity(type, intent);
				ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
				ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
				child.create().start().postCreate(null);
				children.put(id, child);
				if (resumed) {
					child.resume();
				}
			} else {
				child.newIntent(intent);
			}
			current = child.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			for (ActivityController<? extends Activity> child : children.values()) {
				child.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (resumed) {
				resumed = false;
				for (ActivityController<? extends Activity> child : children.values()) {
					child.pause();
				}
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> child : children.values()) {
				child.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> child : children.values()) {
				child.destroy();
			}
			children.clear();
		}
	}
}
