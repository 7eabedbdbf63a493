/*
 * Checks that EcuInfo shows values from GlobalVariables, refreshes them on a one-second tick, and
 * that its reset zeroes the shown counters without clearing the globals.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcuInfoTest {

	private EcuInfo screen;

	private String shown(int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	@Test
	public void showsGlobalsRefreshesEachSecondAndResetZeroesTheCounters() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GlobalVariables globals = (GlobalVariables) main.getApplication();
		globals.mEcuInVolt = 12400;
		globals.mEcuTemp = 35;
		globals.mWifiTx = 530;
		globals.mWifiTXMark = 500;
		globals.mWifiRx = 7;
		globals.mLpAmp = 2;
		globals.mFwdTx[0] = 2;
		globals.mFwdTx[1] = 3;
		globals.mRevCrc[1] = 4;
		main.findViewById(R.id.loop1).performClick();
		screen = Robolectric.buildActivity(EcuInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The input voltage is shown in thousands with one decimal: 12400 gives "12.4", and later
		// 11960 rounds to "12.0".
		assertEquals("12.4", shown(R.id.ecuinvolt));
		assertEquals("35", shown(R.id.ecutemp));
		// The Tx count is mWifiTx less mWifiTXMark: 530 - 500 = 30.
		assertEquals("30", shown(R.id.wifitxcnt));
		assertEquals("7", shown(R.id.wifirxcnt));
		assertEquals("2", shown(R.id.loopamp1));
		// Forward Tx counts of both entries are summed: 2 + 3 = 5.
		assertEquals("5", shown(R.id.fwdtxcnt1));
		assertEquals("4", shown(R.id.revcrc1));

		globals.mEcuInVolt = 11960;
		globals.mRevRx[0] = 9;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("12.0", shown(R.id.ecuinvolt));
		assertEquals("9", shown(R.id.revrxcnt1));

		screen.findViewById(R.id.ecureset).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Reset leaves mWifiTx at 530 while its display reads 0, and 533 then shows 3, so the
		// reset moves the mark rather than the counter.
		assertEquals(530, globals.mWifiTx);
		for (int counter : new int[] {R.id.wifitxcnt, R.id.wifirxcnt, R.id.fwdtxcnt1, R.id.revtxcnt1,
				R.id.fwdrxcnt1, R.id.revrxcnt1, R.id.fwdcrc1, R.id.revcrc1}) {
			assertEquals("0", shown(counter));
		}
		globals.mWifiTx = 533;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("3", shown(R.id.wifitxcnt));
	}
}
