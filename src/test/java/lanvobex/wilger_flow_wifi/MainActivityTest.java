/*
 * Checks that each menu item and the loop1 view start the expected screen with the right list
 * extra, and that opening the manual copies it to storage and starts a viewer for it, or shows a
 * toast when no viewer exists.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void menuAndEcuViewOpenTheirScreensAndManualIsCopiedAndViewed() throws Exception {
		// File_Service writes the manual to external storage, which has to read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);

		int[] items = {R.id.seedersetup, R.id.sensorsetup, R.id.wirelessmsg, R.id.LoopErrmsg, R.id.snrdatamsg};
		Class<?>[] screens = {Seedersetup.class, Sensorsetup.class, List_Messages.class, List_Messages.class, List_Messages.class};
		// The setup screens get no extra, so getStringExtra gives null for them.
		String[] lists = {null, null, "Wireless", "LoopErr", "EyeStr"};
		for (int i = 0; i < items.length; i++) {
			assertTrue(Screens.choose(main, items[i]));
			Intent started = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(lists[i], started.getStringExtra("arrayadapter"));
		}

		main.findViewById(R.id.loop1).performClick();
		assertEquals(EcuInfo.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		assertTrue(Screens.choose(main, R.id.openmanual));
		Intent viewer = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/html", viewer.getType());
		// The viewer's data is a path to the copy File_Service made, which the test reads back
		// from disk.
		File copied = new File(viewer.getData().getPath());
		assertTrue(new String(Files.readAllBytes(copied.toPath())).contains("manual"));
	}

	@Test
	public void manualWithNoViewerShowsAToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With checkActivities on, starting an activity that nothing resolves fails, which sends
		// File_Service down its no-viewer path.
		shadowOf(main.getApplication()).checkActivities(true);
		Screens.choose(main, R.id.openmanual);
		assertEquals("No Application Available to View File", ShadowToast.getTextOfLatestToast());
	}
}
