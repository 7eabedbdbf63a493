/*
 * Runs the real Wifi_Service against loopback sockets and Robolectric's WiFi shadows. Each test
 * sets mSSIDSerial to "Flow1", starts the app joined to that network and lets one simulated second
 * start the link task on its own thread; await then polls while idling the main looper so the
 * task's reports reach mHandler. The tests cover a new link with frames both ways, bad replies
 * becoming Rx errors and a port error, a refused port, joining the target from a scan, and signal
 * averaging; any ServerSocket a test opens is closed after it.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {

	private GlobalVariables app;
	private ServerSocket ecu;
	private WifiInfo network;

	@Before
	public void setUp() {
		// The host's thread pool: each test's never-ending link task gets its own thread
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(task);
			// Daemon threads keep a link task that never finishes from holding the JVM open.
			thread.setDaemon(true);
			thread.start();
		});
		app = (GlobalVariables) RuntimeEnvironment.getApplication();
		// Set before MainActivity starts, so its onResume makes "Flow1" the link target, matching
		// the network's SSID below.
		app.mSSIDSerial = "Flow1";
	}

	@After
	public void tearDown() throws IOException {
		if (ecu != null) ecu.close();
	}

	/** Starts the app on the network "Flow1" and lets the WiFi timer start the link. */
	private void startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		network = ShadowWifiInfo.newInstance();
		shadowOf(network).setSSID("Flow1");
		shadowOf(app.mWifiService.wifi).setConnectionInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 seconds of real time, idling the main looper each
	 * round; the final assert fails if the condition never came true.
	 */
	private void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private boolean wirelessHas(String line) {
		// getPosition gives -1 unless a line equals the text exactly.
		return app.mWirelessArrayAdapter.getPosition(line) >= 0;
	}

	@Test
	public void linkReportsNewNetworkCountsFramesAndSendsUpdatedData() throws Exception {
		EcuStandIn standIn = new EcuStandIn();
		try {
			startApp();
			await(() -> wirelessHas("New link: Flow1") && app.mWifiRx >= 2 && app.mWifiTx >= 2);
			byte[] frame = {(byte) 0xF2, 5, 0, 7, 9};
			// Update_TCP_Data hands the service a frame to send; the wait succeeds once EcuStandIn
			// has received the same bytes.
			app.mWifiService.networktask.Update_TCP_Data(frame, frame.length);
			await(() -> {
				for (byte[] got : standIn.received) if (Arrays.equals(got, frame)) return true;
				return false;
			});
			// The first frame the app sends must be this fixed six-byte frame.
			assertArrayEquals(new byte[] {(byte) 0xF1, 0x0F, 0x10, 0x10, 0, 0}, standIn.received.get(0));
		} finally {
			standIn.close();
		}
	}

	@Test
	public void replyWithWrongDeclaredLengthIsAnRxErrorAndTenDropTheWifi() throws Exception {
		ecu = new ServerSocket(Wifi_Service.TCP_PORT, 5, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			try {
				while (true) {
					Socket client = ecu.accept();
					client.getInputStream().read(new byte[64]);
					// Each connection gets a six-byte reply whose second byte declares a length of
					// 4.
					client.getOutputStream().write(new byte[] {(byte) 0xF1, 4, 0, 0, 0, 0});
				}
			} catch (IOException closed) {
				// test over
			}
		});
		server.setDaemon(true);
		server.start();
		startApp();
		await(() -> wirelessHas("Port error: Flow1"));
		assertEquals(0, app.mWifiRx);
		int portError = app.mWirelessArrayAdapter.getPosition("Port error: Flow1");
		for (int i = 1; i < portError; i++) assertEquals("Rx error: Flow1", app.mWirelessArrayAdapter.getItem(i));
		// Position 11 means ten Rx errors, items 1 to 10, came after the first line and before the
		// port error.
		assertEquals(11, portError);
	}

	@Test
	public void refusedConnectionIsAPortError() throws Exception {
		// Nothing listens on TCP_PORT here, so the connection is refused.
		startApp();
		await(() -> wirelessHas("Port error: Flow1"));
	}

	@Test
	public void withNoNetworkOnlyTheTargetIsKeptAddedAsWpa2AndJoinedWhenAScanShowsIt() throws Exception {
		startApp();
		WifiManager wifi = app.mWifiService.wifi;
		WifiConfiguration other = new WifiConfiguration();
		other.SSID = "\"Other\"";
		wifi.addNetwork(other);
		// With no active network and a disconnected supplicant, a scan showing Flow1 at -60 must
		// lead the service to join it.
		shadowOf(app.mWifiService.connManager).setActiveNetworkInfo(null);
		shadowOf(network).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Flow1", -60)));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
		// The other network is removed and the target is kept with its SSID in quotes, WPA_PSK key
		// management, and its network id enabled.
		List<WifiConfiguration> kept = wifi.getConfiguredNetworks();
		assertEquals(1, kept.size());
		assertEquals("\"Flow1\"", kept.get(0).SSID);
		assertTrue(kept.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(kept.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void matchingScanLevelsAreAveragedEveryFour() throws Exception {
		startApp();
		// Scans are only judged once the service has a wifi_name.
		await(() -> app.mWifiService.wifi_name != null);
		WifiManager wifi = app.mWifiService.wifi;
		int[] levels = {-100, -70, -60, -55};
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Flow1", levels[0]), scan("Other", -40),
				scan("Flow1", levels[1]), scan("Flow1", levels[2])));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Only Flow1 entries count; three of them are fewer than four, so no average is taken yet.
		assertEquals(0, app.mWifiService.rssi_percentage);

		shadowOf(wifi).setScanResults(Arrays.asList(scan("Flow1", levels[3])));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		int sum = 0;
		for (int level : levels) sum += WifiManager.calculateSignalLevel(level, 100);
		// The fourth reading completes the set: the result is the integer mean of each level
		// mapped to 0 to 99 by calculateSignalLevel.
		assertEquals(sum / 4, app.mWifiService.rssi_percentage);
	}

	private static ScanResult scan(String ssid, int level) {
		// Only the SSID and level vary: a fixed BSSID, a WPA2 capability string and a 2412 MHz
		// frequency.
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", level, 2412);
	}
}
