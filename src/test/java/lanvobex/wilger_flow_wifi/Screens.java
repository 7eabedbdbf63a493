package lanvobex.wilger_flow_wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Opens a screen as the app does: the start's menu item gives the intent the screen is built from. */
final class Screens {

	static <T extends Activity> ActivityController<T> open(int menuItem, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		choose(main, menuItem);
		ActivityController<T> opened = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/** Chooses an item of the start's options menu, as the host does. */
	static boolean choose(MainActivity main, int menuItem) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return main.onOptionsItemSelected(menu.findItem(menuItem));
	}
}
