/*
 * Runs the whole app inside Robolectric from a plain main method and prints what it did. main
 * hands AppRun to JUnitCore, so the single test does the work and the exit code tells whether it
 * passed. The test starts EcuStandIn before the activity, marks the host as joined to a network,
 * then advances simulated and real time together for five seconds so both the app's timers and its
 * socket threads make progress.
 */
package lanvobex.wilger_flow_wifi;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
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
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start outside the tests (README: mvn -q test-compile exec:java): Robolectric hosts the app,
 * starts the ECU stand-in on this machine, launches MainActivity, runs its looper a few seconds and
 * prints the link's counts and messages and what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	public static void main(String[] args) {
		// Each failure's stack trace is printed, and the process exits with 1 unless the run
		// succeeded.
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		EcuStandIn ecu = new EcuStandIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GlobalVariables app = (GlobalVariables) main.getApplication();
		// The host's WiFi is joined to the ECU's network
		WifiInfo network = ShadowWifiInfo.newInstance();
		shadowOf(network).setSSID("FLOW-ECU");
		shadowOf(app.mWifiService.wifi).setConnectionInfo(network);
		for (int second = 1; second <= 5; second++) {
			// idleFor moves the paused main looper one simulated second so timed work fires, the
			// real sleep gives socket threads time, and idle() then delivers what they posted to
			// mHandler.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(second + " s: WiFi Tx " + app.mWifiTx + ", Rx " + app.mWifiRx);
		}
		ecu.close();
		System.out.println("Wireless messages:");
		for (int i = 0; i < app.mWirelessArrayAdapter.getCount(); i++) {
			System.out.println("  " + app.mWirelessArrayAdapter.getItem(i));
		}
		System.out.println("Main screen (" + main.getTitle() + "):");
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("Menu:");
		// RoboMenu needs no window; the activity inflates its menu into it so the titles can be
		// listed.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) System.out.println("  " + menu.getItem(i).getTitle());
	}

	/**
	 * Prints the view tree depth first, two more spaces per level, quoting the text of any
	 * TextView, which includes buttons and edit fields.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
