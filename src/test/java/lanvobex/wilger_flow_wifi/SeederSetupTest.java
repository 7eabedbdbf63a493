/*
 * Checks how Seedersetup copies typed values into GlobalVariables. Text fields are read on a
 * one-second tick and everything, spinners included, is saved when the screen closes; a jet choice
 * presets its product's calibration, stored floats survive a decimal-comma locale, and empty or
 * half-typed numbers leave the stored value alone.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SeederSetupTest {

	private Seedersetup screen;

	private void type(int input, String text) {
		((EditText) screen.findViewById(input)).setText(text);
	}

	@Test
	public void typedValuesReachGlobalsOnTheTickAndAllOnClose() {
		ActivityController<Seedersetup> controller = Screens.open(R.id.seedersetup, Seedersetup.class);
		screen = controller.get();
		GlobalVariables globals = (GlobalVariables) screen.getApplication();
		type(R.id.input1, "12");
		type(R.id.input2, "FLOW7");
		type(R.id.input3, "5");
		type(R.id.input4, "3");
		type(R.id.input7, "6.5");
		type(R.id.prod2_space, "7.5");
		type(R.id.prod2_alarm, "40");
		type(R.id.prod3_cal, "321.5");
		// Nothing is copied until the one-second tick has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(12, globals.mLpInpCnt);
		assertEquals("FLOW7", globals.mSSIDSerial);
		assertEquals(5, globals.mErrHist);
		assertEquals(3, globals.mPageScroll);
		assertEquals(6.5f, globals.mAvgSpeed, 0);
		// Product fields are zero-based in the arrays: prod2 fills index 1, prod3 index 2.
		assertEquals(7.5f, globals.mSpacing[1], 0);
		assertEquals(40, globals.mAlarm[1]);
		assertEquals(321.5f, globals.mFlowCal[2], 0);

		((Spinner) screen.findViewById(R.id.input5)).setSelection(2);
		((Spinner) screen.findViewById(R.id.input6)).setSelection(1);
		// input1 is changed to 9 with no tick afterwards, so it, the spinners and the scrolloff
		// press can reach the globals only through the close below.
		screen.findViewById(R.id.scrolloff).performClick();
		type(R.id.input1, "9");
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		assertEquals(0, globals.mPageScroll);
		assertEquals(9, globals.mLpInpCnt);
		assertEquals(2, globals.mFlowUnits);
		assertEquals(1, globals.mAppUnits);
	}

	@Test
	public void choosingAJetPresetsThatProductsCalibration() {
		screen = Screens.open(R.id.seedersetup, Seedersetup.class).get();
		int[] jets = {R.id.prod1_jet, R.id.prod2_jet, R.id.prod3_jet};
		int[] cals = {R.id.prod1_cal, R.id.prod2_cal, R.id.prod3_cal};
		String[] presets = {"886", "500", "216", "150"};
		// Jets 3 and 0 both land on product 0 (3 % 3 = 0); counting down makes jet 0 a change away
		// from 3 there. Positions 0 to 3 preset 886, 500, 216 and 150.
		for (int jet = 3; jet >= 0; jet--) {
			int product = jet % 3;
			((Spinner) screen.findViewById(jets[product])).setSelection(jet);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(presets[jet], ((EditText) screen.findViewById(cals[product])).getText().toString());
			assertEquals(jet, ((GlobalVariables) screen.getApplication()).mJetsel[product]);
		}
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void reopeningKeepsTheStoredSpeedSpacingAndCustomCalibrationUnderADecimalComma() {
		GlobalVariables globals = (GlobalVariables) RuntimeEnvironment.getApplication();
		globals.mAvgSpeed = 7.5f;
		globals.mSpacing[1] = 30f;
		globals.mJetsel[0] = 2;
		globals.mFlowCal[0] = 700f;
		screen = Screens.open(R.id.seedersetup, Seedersetup.class).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Product 1's stored 700 stays although its jet is 2, while product 2, whose jet is 0,
		// gets the 886 preset.
		assertEquals("700.0", ((EditText) screen.findViewById(R.id.prod1_cal)).getText().toString());
		assertEquals(700f, globals.mFlowCal[0], 0);
		assertEquals(886f, globals.mFlowCal[1], 0);
		assertEquals(7.5f, globals.mAvgSpeed, 0);
		assertEquals(30f, globals.mSpacing[1], 0);
	}

	@Test
	public void anEmptyOrHalfTypedNumberKeepsTheStoredValueOnTheTickAndOnClose() {
		ActivityController<Seedersetup> controller = Screens.open(R.id.seedersetup, Seedersetup.class);
		screen = controller.get();
		GlobalVariables globals = (GlobalVariables) screen.getApplication();
		type(R.id.input1, "12");
		type(R.id.prod1_cal, "321.5");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// An empty field and a lone "." are not numbers; the tick and the close must both keep 12
		// and 321.5 while still saving the valid input3.
		type(R.id.input1, "");
		type(R.id.prod1_cal, ".");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(12, globals.mLpInpCnt);
		assertEquals(321.5f, globals.mFlowCal[0], 0);
		type(R.id.input3, "4");
		controller.pause().stop().destroy();
		assertEquals(12, globals.mLpInpCnt);
		assertEquals(4, globals.mErrHist);
	}
}
