/*
 * Builds the app's shared state when the activity is created and routes menu choices to the other
 * screens. onCreate fills the GlobalVariables application object with this activity, the file and
 * audio services, three empty message adapters, the product labels and finally a Wifi_Service that
 * is given mHandler. The service's reports then arrive on the main thread through mHandler, which
 * appends link statuses to the wireless adapter and counts sent and received frames in the globals
 * that other screens read.
 */
package lanvobex.wilger_flow_wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: creates the shared services and message lists in GlobalVariables and opens the
 * other screens from its menu.
 */
public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";

	protected GlobalVariables MyVar;   // Global Variables

	// Wifi_Service's link statuses (WIFI_CX_*), by number, for the Wireless list
	private static final String[] LINK_STATUS = {"No link", "New link", "Link changed", "Link available", "",
			"Link closed", "Rx error", "Tx error", "Port error"};

	// Receives Wifi_Service's reports: link statuses go to the Wireless list, frames are counted
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Wifi_Service.WIFI_UDP_CX:
				// msg.arg1 indexes LINK_STATUS directly, so it must be 0 to 8; for example arg1 1
				// with obj "Flow1" adds the line "New link: Flow1".
				MyVar.mWirelessArrayAdapter.add(LINK_STATUS[msg.arg1] + ": " + msg.obj);
				break;
			case Wifi_Service.WIFI_TCP_TX:
				// Counts one per frame the service reports, not bytes; EcuInfo shows mWifiTx less
				// mWifiTXMark.
				MyVar.mWifiTx++;
				break;
			case Wifi_Service.WIFI_TCP_RX:
				MyVar.mWifiRx++;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "+++ ON CREATE +++");
		setContentView(R.layout.main);

		MyVar = (GlobalVariables) getApplicationContext();
		MyVar.mWifiMain = this;
		MyVar.mFileService = new File_Service(this, "FlowMonitor");
		MyVar.mAudioService = new Audio_Service(this);
		MyVar.mWirelessArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
		MyVar.mEyeStrArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
		MyVar.mLoopErrorArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
		String[] labels = getResources().getStringArray(R.array.pagelabel_arrays);
		// Copies no more labels than mProdLabel holds, so extra resource labels are dropped and a
		// shorter resource array leaves the remaining entries as they were.
		System.arraycopy(labels, 0, MyVar.mProdLabel, 0, Math.min(labels.length, MyVar.mProdLabel.length));
		// LabelList is a separate copy of the labels, so a rename has to change both it and
		// mProdLabel.
		MyVar.LabelList = new ArrayList<CharSequence>(Arrays.asList(MyVar.mProdLabel));
		MyVar.mWifiService = new Wifi_Service(this, mHandler);

		findViewById(R.id.loop1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { startActivity(new Intent(MainActivity.this, EcuInfo.class)); }
		});
	}

	/**
	 * Runs again each time this screen returns, for example after Seedersetup closes, so a changed
	 * serial becomes the link target without recreating the service.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The link's target is the SSID serial typed in Seeder setup
		MyVar.mWifiService.current_ssid = MyVar.mSSIDSerial;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.seedersetup:
			startActivity(new Intent(this, Seedersetup.class));
			return true;
		case R.id.sensorsetup:
			startActivity(new Intent(this, Sensorsetup.class));
			return true;
		case R.id.openmanual:
			MyVar.mFileService.open_file("text/html", "manual.html");
			return true;
		case R.id.wirelessmsg:
			return showMessages("Wireless");
		case R.id.LoopErrmsg:
			return showMessages("LoopErr");
		case R.id.snrdatamsg:
			return showMessages("EyeStr");
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The extra names the shared adapter List_Messages shows: "Wireless", "LoopErr" or "EyeStr";
	 * returning true tells the menu the item was handled.
	 */
	private boolean showMessages(String arrayadapter) {
		startActivity(new Intent(this, List_Messages.class).putExtra("arrayadapter", arrayadapter));
		return true;
	}
}
