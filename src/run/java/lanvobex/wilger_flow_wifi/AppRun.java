package lanvobex.wilger_flow_wifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The start outside the tests (README: mvn -q test-compile exec:java): Robolectric hosts the app,
 * launches MainActivity, runs its looper a few seconds and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int second = 0; second < 5; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("Main screen (" + main.getTitle() + "):");
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("Menu:");
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) System.out.println("  " + menu.getItem(i).getTitle());
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
