package cn.miritix.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitApplicationTest {

	@Test
	public void exitFinishesEveryRegisteredActivityButNotRemovedOnes() {
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		Activity removed = Robolectric.buildActivity(Activity.class).create().get();
		ExitApplication.getInstance().addActivity(first);
		ExitApplication.getInstance().addActivity(second);
		ExitApplication.getInstance().addActivity(removed);
		ExitApplication.getInstance().removeActivity(removed);

		ExitApplication.getInstance().exit();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(removed.isFinishing());
	}
}
