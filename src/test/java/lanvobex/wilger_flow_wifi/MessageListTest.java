/*
 * Checks that List_Messages shows the shared adapter named by the menu item, saves its lines to a
 * text file and clears only its own list.
 */
package lanvobex.wilger_flow_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	@Test
	public void eachListShowsItsSharedAdapter() {
		int[] items = {R.id.wirelessmsg, R.id.LoopErrmsg, R.id.snrdatamsg};
		for (int i = 0; i < items.length; i++) {
			List_Messages screen = Screens.open(items[i], List_Messages.class).get();
			GlobalVariables globals = (GlobalVariables) screen.getApplication();
			// Ordered like items; assertSame proves the screen uses the very adapter held in
			// GlobalVariables, so lines added elsewhere show up live.
			ArrayAdapter<?>[] lists = {globals.mWirelessArrayAdapter, globals.mLoopErrorArrayAdapter, globals.mEyeStrArrayAdapter};
			assertSame(lists[i], ((ListView) screen.findViewById(R.id.ListMessages)).getAdapter());
		}
	}

	@Test
	public void saveReplacesNameTxtWithHeaderAndItemsAndClearEmptiesTheList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List_Messages screen = Screens.open(R.id.LoopErrmsg, List_Messages.class).get();
		GlobalVariables globals = (GlobalVariables) screen.getApplication();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// The first save writes "old"; the second must replace that file, which the three-line
		// check below proves.
		globals.mLoopErrorArrayAdapter.add("old");
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.savemsg)));
		globals.mLoopErrorArrayAdapter.clear();
		globals.mLoopErrorArrayAdapter.add("loop 1 open");
		globals.mLoopErrorArrayAdapter.add("loop 2 short");
		// A wireless line is added so the save and the clear can be seen to touch only the
		// loop-error list.
		globals.mWirelessArrayAdapter.add("New link: Flow1");
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.savemsg)));

		// The file lands under Wilger/FlowMonitor on external storage, named after the list.
		File saved = new File(Environment.getExternalStorageDirectory(), "Wilger/FlowMonitor/LoopErr.txt");
		List<String> lines = Files.readAllLines(saved.toPath());
		assertEquals(3, lines.size());
		// The header is fixed text, three spaces, then "date:" with a yyyy-MM-dd HH:mm:ss
		// timestamp.
		assertTrue(lines.get(0).matches("Logging Data to file at   date:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("loop 1 open", lines.get(1));
		assertEquals("loop 2 short", lines.get(2));

		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.clrscr)));
		assertEquals(0, globals.mLoopErrorArrayAdapter.getCount());
		assertEquals(1, globals.mWirelessArrayAdapter.getCount());
	}
}
