/*
 * Checks Sensorsetup's rows of node, divide and sensor spinners, each with a text field. Choices
 * are kept per product and page in GlobalVariables' three-level arrays, switching page or product
 * loads that slot's rows, the node spinner's background colour flags duplicate and out-of-range
 * rows, and the label dialog renames a product in both label lists.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SensorSetupTest {

	/**
	 * Opaque ARGB background colours the screen gives a node spinner for a duplicate row, a
	 * warning and a plain row.
	 */
	private static final int DUPLICATE = 0xFFFF8080, WARNING = 0xFFFFFF00, PLAIN = 0xFFD0D0D0;

	private ActivityController<Sensorsetup> controller;
	private Sensorsetup screen;
	private GlobalVariables globals;

	@Before
	public void open() {
		controller = Screens.open(R.id.sensorsetup, Sensorsetup.class);
		screen = controller.get();
		globals = (GlobalVariables) screen.getApplication();
	}

	private Spinner spinner(String kind, int row) {
		// Ids are named like node1_3 for row 3, so the view is found by building its resource
		// name.
		return screen.findViewById(screen.getResources().getIdentifier(kind + "1_" + row, "id", screen.getPackageName()));
	}

	private void choose(int row, int node, int divide, int sensor) {
		spinner("node", row).setSelection(node);
		spinner("divide", row).setSelection(divide);
		spinner("sensor", row).setSelection(sensor);
		// Idling lets the selection listeners run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int button) {
		screen.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int colour(int row) {
		return ((ColorDrawable) spinner("node", row).getBackground()).getColor();
	}

	@Test
	public void rowChoicesAndPageLabelAreKeptPerProductPageAndRow() {
		// Row 3 on product 1, page 1: node 5, divide 2, sensor 4.
		choose(3, 5, 2, 4);
		((EditText) screen.findViewById(R.id.nodetxt_3)).setText("Left 3");
		((Spinner) screen.findViewById(R.id.pagelabelA)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(R.id.page2);
		assertEquals("", ((EditText) screen.findViewById(R.id.nodetxt_3)).getText().toString());
		assertEquals(0, spinner("node", 3).getSelectedItemPosition());
		choose(3, 7, 1, 1);
		((EditText) screen.findViewById(R.id.nodetxt_4)).setText("Right 4");
		// Product 2 starts blank; returning to product 1 keeps page 2, whose row 3 holds node 7.
		click(R.id.prod2);
		assertEquals(0, spinner("node", 3).getSelectedItemPosition());
		assertEquals(0, ((Spinner) screen.findViewById(R.id.pagelabelA)).getSelectedItemPosition());
		click(R.id.prod1);
		assertEquals(4, ((Spinner) screen.findViewById(R.id.pagelabelA)).getSelectedItemPosition());
		assertEquals(7, spinner("node", 3).getSelectedItemPosition());
		assertEquals("Right 4", ((EditText) screen.findViewById(R.id.nodetxt_4)).getText().toString());
		click(R.id.page1);
		assertEquals(5, spinner("node", 3).getSelectedItemPosition());
		assertEquals(2, spinner("divide", 3).getSelectedItemPosition());
		assertEquals(4, spinner("sensor", 3).getSelectedItemPosition());
		assertEquals("Left 3", ((EditText) screen.findViewById(R.id.nodetxt_3)).getText().toString());
		// The arrays are indexed by product, page, then zero-based row: row 3 of page 1 is
		// [0][0][2] and of page 2 is [0][1][2].
		assertEquals(5, globals.mSnrNode[0][0][2]);
		assertEquals(7, globals.mSnrNode[0][1][2]);
		((EditText) screen.findViewById(R.id.nodetxt_5)).setText("Left 5");
		// The text typed into row 5 with no tick is saved by the close, at [0][0][4].
		controller.pause().stop().destroy();
		assertEquals("Left 5", globals.mSnrText[0][0][4]);
	}

	@Test
	public void rowsAreColouredForDuplicatesNodesPastTheLoopAndDividesOnType129() {
		globals.mLpInpCnt = 8;
		// With 8 loop inputs node 9 is past the loop, and type 129 in mType[3] makes a row with
		// node 4 and divide 1 a warning while divide 0 stays plain.
		globals.mType[3] = 129;
		choose(1, 2, 1, 3);
		assertEquals(PLAIN, colour(1));
		// Two rows with the same node, divide and sensor are both marked; changing one row's
		// sensor clears both.
		choose(2, 2, 1, 3);
		assertEquals(DUPLICATE, colour(1));
		assertEquals(DUPLICATE, colour(2));
		choose(2, 2, 1, 4);
		assertEquals(PLAIN, colour(1));
		choose(5, 9, 0, 0);
		assertEquals(WARNING, colour(5));
		choose(6, 4, 1, 0);
		assertEquals(WARNING, colour(6));
		choose(6, 4, 0, 0);
		assertEquals(PLAIN, colour(6));
	}

	@Test
	public void renamingALabelChangesBothListsAndEmptyInputChangesNothing() {
		((Spinner) screen.findViewById(R.id.pagelabelA)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Renaming the selected label 2 changes both LabelList and mProdLabel; an empty name is
		// ignored.
		rename("Front");
		assertEquals("Front", globals.LabelList.get(2).toString());
		assertEquals("Front", globals.mProdLabel[2]);
		rename("");
		assertEquals("Front", globals.LabelList.get(2).toString());
		assertEquals("Front", globals.mProdLabel[2]);
	}

	private void rename(String label) {
		click(R.id.pagelabelAalter);
		// The dialog's view is the EditText the new name is typed into; its positive button
		// applies it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(label);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
