/*
 * Shows ECU values and communication counters from the shared GlobalVariables application object,
 * refreshing them once a second while the screen is visible. A Runnable rewrites every field and
 * then posts itself again on a Handler. startTimer, called from onStart and onResume, removes any
 * pending run before posting, so only one refresh chain exists. onPause, onStop and onDestroy
 * remove the pending run. The reset button changes only the shared counters, and the next refresh
 * shows the result.
 */
package lanvobex.wilger_flow_wifi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows ECU and communication statistics, refreshed once per second.
 * The reset button clears the counters.
 */

public class EcuInfo extends Activity {
	
    private static final String TAG = "Ecuinfo";
    
    private TextView mecuinvolt;
	private TextView mecutemp;
	private TextView mwifitxcnt;
	private TextView mwifirxcnt;
 	private TextView mloopamp1;
 	private Button mReset;
 	
 	private TextView mCommfwdtx1;
 	private TextView mCommrevtx1;
 	private TextView mCommfwdrx1;
 	private TextView mCommrevrx1;
 	private TextView mCommfwdcrc1;
 	private TextView mCommrevcrc1;
	
    protected GlobalVariables MyVar;   // Global Variables
   
    /**
     * The Handler is created while the Activity is constructed on the main thread, so posted runs
     * execute on the UI thread, where the TextViews may be updated.
     */
    private final Handler mHandler = new Handler();
	private Runnable update = new Runnable() {

		public void run() {
			// Divides by 1000 and shows one decimal place: a stored 12345 becomes 12.345 and
			// prints as 12.3.
			mecuinvolt.setText(String.format("%.1f", (float) (MyVar.mEcuInVolt / 1000.0)));
			mecutemp.setText(Integer.toString(MyVar.mEcuTemp));
			// The transmit count is shown relative to the mark set by reset: with mWifiTx at 250
			// and mWifiTXMark at 200, it shows 50.
			mwifitxcnt.setText(Integer.toString(MyVar.mWifiTx-MyVar.mWifiTXMark));
			mwifirxcnt.setText(Integer.toString(MyVar.mWifiRx));
			mloopamp1.setText(Integer.toString(MyVar.mLpAmp));
			// Each comm counter has two slots, and the screen shows their sum, so reset must clear
			// both slots.
			mCommfwdtx1.setText(Integer.toString(MyVar.mFwdTx[0]+MyVar.mFwdTx[1]));
			mCommrevtx1.setText(Integer.toString(MyVar.mRevTx[0]+MyVar.mRevTx[1]));
			mCommfwdrx1.setText(Integer.toString(MyVar.mFwdRx[0]+MyVar.mFwdRx[1]));
			mCommrevrx1.setText(Integer.toString(MyVar.mRevRx[0]+MyVar.mRevRx[1]));
			mCommfwdcrc1.setText(Integer.toString(MyVar.mFwdCrc[0]+MyVar.mFwdCrc[1]));
			mCommrevcrc1.setText(Integer.toString(MyVar.mRevCrc[0]+MyVar.mRevCrc[1]));
		
			// Each run schedules the next one, which keeps the refresh going until removeCallbacks
			// drops the pending post.
			mHandler.postDelayed(update, 1000);

		}
	};
    

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");
        
        setContentView(R.layout.ecu_info);
        
        // The application context is the app's Application instance; the cast succeeds only when
        // GlobalVariables is registered as the application class.
        MyVar=(GlobalVariables)this.getApplicationContext();
 
		mecuinvolt = (TextView) findViewById(R.id.ecuinvolt);
		mecutemp= (TextView) findViewById(R.id.ecutemp);
		mwifitxcnt=(TextView) findViewById(R.id.wifitxcnt);
		mwifirxcnt=(TextView) findViewById(R.id.wifirxcnt);
		mloopamp1= (TextView) findViewById(R.id.loopamp1);
		
		mCommfwdtx1=(TextView) findViewById(R.id.fwdtxcnt1);
		mCommrevtx1=(TextView) findViewById(R.id.revtxcnt1);
		mCommfwdrx1=(TextView) findViewById(R.id.fwdrxcnt1);
		mCommrevrx1=(TextView) findViewById(R.id.revrxcnt1);
		mCommfwdcrc1=(TextView) findViewById(R.id.fwdcrc1);
		mCommrevcrc1=(TextView) findViewById(R.id.revcrc1);
		
		// Fills the fields at once, so the first second shows current values instead of whatever
		// the layout holds.
		mecuinvolt.setText(String.format("%.1f", (float) (MyVar.mEcuInVolt / 1000.0)));
		mecutemp.setText(Integer.toString(MyVar.mEcuTemp));
		mwifitxcnt.setText(Integer.toString(MyVar.mWifiTx-MyVar.mWifiTXMark));
		mwifirxcnt.setText(Integer.toString(MyVar.mWifiRx));
		mloopamp1.setText(Integer.toString(MyVar.mLpAmp));
		mCommfwdtx1.setText(Integer.toString(MyVar.mFwdTx[0]+MyVar.mFwdTx[1]));
		mCommrevtx1.setText(Integer.toString(MyVar.mRevTx[0]+MyVar.mRevTx[1]));
		mCommfwdrx1.setText(Integer.toString(MyVar.mFwdRx[0]+MyVar.mFwdRx[1]));
		mCommrevrx1.setText(Integer.toString(MyVar.mRevRx[0]+MyVar.mRevRx[1]));
		mCommfwdcrc1.setText(Integer.toString(MyVar.mFwdCrc[0]+MyVar.mFwdCrc[1]));
		mCommrevcrc1.setText(Integer.toString(MyVar.mRevCrc[0]+MyVar.mRevCrc[1]));
		
		mReset=(Button)findViewById(R.id.ecureset);
		mReset.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) 
          	{
				// The transmit counter itself is not zeroed; storing its current value as the mark
				// makes the displayed difference 0, while mWifiTx keeps its value.
				MyVar.mWifiTXMark=MyVar.mWifiTx;
				MyVar.mWifiRx=0;
				MyVar.mFwdTx[0]=MyVar.mFwdTx[1]=0;
				MyVar.mRevTx[0]=MyVar.mRevTx[1]=0;
				MyVar.mFwdRx[0]=MyVar.mFwdRx[1]=0;
				MyVar.mRevRx[0]=MyVar.mRevRx[1]=0;
				MyVar.mFwdCrc[0]=MyVar.mFwdCrc[1]=0;
				MyVar.mRevCrc[0]=MyVar.mRevCrc[1]=0;
          	}
        });
        
}
    
    @Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "++ ON START ++");

        // Starts the update timer
        startTimer();

	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.e(TAG, "+ ON RESUME +");
		// onPause stopped the refresh; a resume without a stop starts it again here.
		startTimer();
	}      

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.e(TAG, "- ON PAUSE -");
        // Shut down timer
        mHandler.removeCallbacks(update);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "-- ON STOP --");
        // Shut down timer
        mHandler.removeCallbacks(update);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
        mHandler.removeCallbacks(update);
	}

  
	/**
	  *Starts/Restarts the timer
	  */
	 private void startTimer() {
        // Shut down timer to reset it
        mHandler.removeCallbacks(update);
        // The first refresh after a start or resume comes 1 s later; until then the values already
        // on screen stay.
        mHandler.postDelayed(update, 1000);
	 }

}
