package lanvobex.wilger_flow_wifi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Setup screen for the values held in GlobalVariables. They are copied into the inputs on create,
 * copied back every second for fields not being edited, and copied back in full in onDestroy.
 */
public class Seedersetup extends Activity implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "Systemsetup";
    protected GlobalVariables MyVar;
    private EditText mCnt, mSerial, mErr, mPageScroll, mAvgSpeed;
    private EditText mProdSpacing[] = new EditText[3];
    private EditText mProdAlarm[] = new EditText[3];
    private EditText mProdCal[] = new EditText[3];
    private Spinner mFlowUnit, mAppUnit, mProdJet[] = new Spinner[3];
    private TextView mScrollOff;
    
    // Periodically copies the inputs that are not being edited into the global variables
    private final Handler mHandler = new Handler();
    /**
     * Fields the keyboard is writing into are skipped, so a half-typed entry is not parsed and
     * stored while the user is still editing it. A field that holds no number keeps the stored value.
     */
    private Runnable update = new Runnable() {public void run() { 
    	if (mCnt.isInputMethodTarget() == false) {MyVar.mLpInpCnt = toInt(mCnt, MyVar.mLpInpCnt);}
    	if (mErr.isInputMethodTarget() == false) {MyVar.mErrHist = toInt(mErr, MyVar.mErrHist);}
    	if (mSerial.isInputMethodTarget() == false) {MyVar.mSSIDSerial = mSerial.getText().toString();}
    	if (mPageScroll.isInputMethodTarget() == false) {MyVar.mPageScroll = toInt(mPageScroll, MyVar.mPageScroll);}
    	if (mAvgSpeed.isInputMethodTarget() == false) {MyVar.mAvgSpeed = toFloat(mAvgSpeed, MyVar.mAvgSpeed);}
    	if (mProdCal[0].isInputMethodTarget() == false) {MyVar.mFlowCal[0] = toFloat(mProdCal[0], MyVar.mFlowCal[0]);}
    	if (mProdSpacing[0].isInputMethodTarget() == false) {MyVar.mSpacing[0] = toFloat(mProdSpacing[0], MyVar.mSpacing[0]);}
    	if (mProdAlarm[0].isInputMethodTarget() == false) {MyVar.mAlarm[0] = toInt(mProdAlarm[0], MyVar.mAlarm[0]);}
    	if (mProdCal[1].isInputMethodTarget() == false) {MyVar.mFlowCal[1] = toFloat(mProdCal[1], MyVar.mFlowCal[1]);}
    	if (mProdSpacing[1].isInputMethodTarget() == false) {MyVar.mSpacing[1] = toFloat(mProdSpacing[1], MyVar.mSpacing[1]);}
    	if (mProdAlarm[1].isInputMethodTarget() == false) {MyVar.mAlarm[1] = toInt(mProdAlarm[1], MyVar.mAlarm[1]);}
    	if (mProdCal[2].isInputMethodTarget() == false) {MyVar.mFlowCal[2] = toFloat(mProdCal[2], MyVar.mFlowCal[2]);}
    	if (mProdSpacing[2].isInputMethodTarget() == false) {MyVar.mSpacing[2] = toFloat(mProdSpacing[2], MyVar.mSpacing[2]);}
    	if (mProdAlarm[2].isInputMethodTarget() == false) {MyVar.mAlarm[2] = toInt(mProdAlarm[2], MyVar.mAlarm[2]);}
    	
    	// The update reschedules itself and keeps running while the screen is stopped. It ends
    	// only when onDestroy removes it.
    	mHandler.postDelayed(update, 1000); }
    };  //End update


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");
        setContentView(R.layout.seeder_setup);
        
        // This cast only works if the application class is GlobalVariables.
        MyVar = ((GlobalVariables)getApplicationContext());  // Get access to global variables

		// Get the input objects 
        mCnt = (EditText) findViewById(R.id.input1);
        mSerial = (EditText) findViewById(R.id.input2);
        mErr = (EditText) findViewById(R.id.input3);
        mPageScroll = (EditText) findViewById(R.id.input4);
        
        mFlowUnit = (Spinner) findViewById(R.id.input5);
        ArrayAdapter<CharSequence> FlowUnitadapter = ArrayAdapter.createFromResource(
        		this, R.array.flowunit_arrays, R.layout.nodespinner);
        FlowUnitadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFlowUnit.setAdapter(FlowUnitadapter);
        mFlowUnit.setOnItemSelectedListener(this);
        // The listener is attached before the stored index is restored, so the restore also
        // reaches onItemSelected once the spinner is laid out. That writes the same index back.
        mFlowUnit.setSelection(MyVar.mFlowUnits);
        
        mScrollOff = (TextView) findViewById(R.id.scrolloff);
        mScrollOff.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The zero reaches MyVar.mPageScroll on the next update tick or in onDestroy.
        		mPageScroll.setText(Integer.toString(0));
            }
        }
    	); 
        
        mAppUnit = ((Spinner) findViewById(R.id.input6));
        ArrayAdapter<CharSequence> AppUnitadapter = ArrayAdapter.createFromResource(
        		this, R.array.appunit_arrays, R.layout.nodespinner);
        AppUnitadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAppUnit.setAdapter(AppUnitadapter);
        mAppUnit.setOnItemSelectedListener(this);
        mAppUnit.setSelection(MyVar.mAppUnits);
        
        mAvgSpeed = (EditText) findViewById(R.id.input7);

        // Product1 stuff
        mProdSpacing[0] = (EditText) findViewById(R.id.prod1_space);
        mProdAlarm[0] = (EditText) findViewById(R.id.prod1_alarm);
        mProdJet[0] = (Spinner) findViewById(R.id.prod1_jet);
        ArrayAdapter<CharSequence> ProdJet1adapter = ArrayAdapter.createFromResource(
        		this, R.array.jetselect_arrays, R.layout.nodespinner);
        ProdJet1adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProdJet[0].setAdapter(ProdJet1adapter);
        mProdJet[0].setOnItemSelectedListener(this);
        // This restore reaches onItemSelected after layout, after the initial texts below have been
        // set. It keeps a stored calibration and presets only one that is still 0.
        mProdJet[0].setSelection(MyVar.mJetsel[0]);
        mProdCal[0] = (EditText) findViewById(R.id.prod1_cal);
        
        // Product2 stuff
        mProdSpacing[1] = (EditText) findViewById(R.id.prod2_space);
        mProdAlarm[1] = (EditText) findViewById(R.id.prod2_alarm);
        mProdJet[1] = (Spinner) findViewById(R.id.prod2_jet);
        ArrayAdapter<CharSequence> ProdJet2adapter = ArrayAdapter.createFromResource(
        		this, R.array.jetselect_arrays, R.layout.nodespinner);
        ProdJet2adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProdJet[1].setAdapter(ProdJet2adapter);
        mProdJet[1].setOnItemSelectedListener(this);
        mProdJet[1].setSelection(MyVar.mJetsel[1]);
        mProdCal[1] = (EditText) findViewById(R.id.prod2_cal);
        
        // Product3 stuff
        mProdSpacing[2] = (EditText) findViewById(R.id.prod3_space);
        mProdAlarm[2] = (EditText) findViewById(R.id.prod3_alarm);
        mProdJet[2] = (Spinner) findViewById(R.id.prod3_jet);
        ArrayAdapter<CharSequence> ProdJet3adapter = ArrayAdapter.createFromResource(
        		this, R.array.jetselect_arrays, R.layout.nodespinner);
        ProdJet3adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProdJet[2].setAdapter(ProdJet3adapter);
        mProdJet[2].setOnItemSelectedListener(this);
        mProdJet[2].setSelection(MyVar.mJetsel[2]);
        mProdCal[2] = (EditText) findViewById(R.id.prod3_cal);
        
        // Set the initial values 
		mCnt.setText(Integer.toString(MyVar.mLpInpCnt));
		mSerial.setText(MyVar.mSSIDSerial);
		mErr.setText(Integer.toString(MyVar.mErrHist));
		mPageScroll.setText(Integer.toString(MyVar.mPageScroll));
		// Speed is shown with one decimal and spacing with two, for example 7.46 becomes "7.5" and
		// 30 becomes "30.00", always with a decimal point, as the parse expects, whatever the
		// device's locale. Calibration uses Float.toString, so 886 shows as "886.0".
		mAvgSpeed.setText(String.format(Locale.US, "%.1f",MyVar.mAvgSpeed));
		mProdCal[0].setText(Float.toString(MyVar.mFlowCal[0]));
		mProdSpacing[0].setText(String.format(Locale.US, "%.2f", MyVar.mSpacing[0]));
		mProdAlarm[0].setText(Integer.toString(MyVar.mAlarm[0]));
		mProdCal[1].setText(Float.toString(MyVar.mFlowCal[1]));
		mProdSpacing[1].setText(String.format(Locale.US, "%.2f", MyVar.mSpacing[1]));
		mProdAlarm[1].setText(Integer.toString(MyVar.mAlarm[1]));
		mProdCal[2].setText(Float.toString(MyVar.mFlowCal[2]));
		mProdSpacing[2].setText(String.format(Locale.US, "%.2f", MyVar.mSpacing[2]));
		mProdAlarm[2].setText(Integer.toString(MyVar.mAlarm[2]));
    }
    
     
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "++ ON START ++");
        // Start the periodic copy of the inputs into the global variables
        startTimer();
    }
 
	@Override
	public synchronized void onResume() {
		super.onResume();
        Log.e(TAG, "+ ON RESUME +");
	}
	
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "-- ON STOP --");
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
        // The loop is removed first, so no tick runs after the final copy below.
        mHandler.removeCallbacks(update);
        
        // Unlike the update, this copies every field, including the one being edited; a field that
        // holds no number keeps the stored value.
        MyVar.mLpInpCnt = toInt(mCnt, MyVar.mLpInpCnt);
		MyVar.mSSIDSerial = mSerial.getText().toString();
		MyVar.mErrHist = toInt(mErr, MyVar.mErrHist);
		MyVar.mPageScroll = toInt(mPageScroll, MyVar.mPageScroll);
		MyVar.mAvgSpeed = toFloat(mAvgSpeed, MyVar.mAvgSpeed);
		MyVar.mFlowCal[0] = toFloat(mProdCal[0], MyVar.mFlowCal[0]);
		MyVar.mSpacing[0] = toFloat(mProdSpacing[0], MyVar.mSpacing[0]);
		MyVar.mAlarm[0] = toInt(mProdAlarm[0], MyVar.mAlarm[0]);
		MyVar.mFlowCal[1] = toFloat(mProdCal[1], MyVar.mFlowCal[1]);
		MyVar.mSpacing[1] = toFloat(mProdSpacing[1], MyVar.mSpacing[1]);
		MyVar.mAlarm[1] = toInt(mProdAlarm[1], MyVar.mAlarm[1]);
		MyVar.mFlowCal[2] = toFloat(mProdCal[2], MyVar.mFlowCal[2]);
		MyVar.mSpacing[2] = toFloat(mProdSpacing[2], MyVar.mSpacing[2]);
		MyVar.mAlarm[2] = toInt(mProdAlarm[2], MyVar.mAlarm[2]);
    }
    
    
    // Text that is not a number, such as an empty or half-typed field, leaves the stored value as it was.
    private static int toInt(EditText field, int stored) {
    	try { return Integer.valueOf(field.getText().toString()); } catch (NumberFormatException e) { return stored; }
    }

    private static float toFloat(EditText field, float stored) {
    	try { return Float.valueOf(field.getText().toString()); } catch (NumberFormatException e) { return stored; }
    }
    
    
    private void startTimer() {
        // Removing any pending run first keeps a repeated onStart from starting a second loop. The
        // first copy happens one second after start.
        mHandler.removeCallbacks(update);
        mHandler.postDelayed(update, 1000);
    }
    
    
    // Spinner Listener function
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    	// The spinner is found by reference. The value stored is the position in its resource
    	// array.
    	if( parent == mFlowUnit) {
    		MyVar.mFlowUnits = pos;
    	}
    	else if( parent == mAppUnit) {
    		MyVar.mAppUnits = pos;
    	}
    	else if( parent == mProdJet[0]) {
    		// Choosing a jet overwrites this product's calibration text with the preset for that
    		// position. Positions beyond 3 leave the text unchanged. The new text reaches mFlowCal
    		// through the update or onDestroy. The restore on open, which selects the stored jet
    		// again, leaves a stored calibration as it is.
    		if (MyVar.mJetsel[0] == pos && MyVar.mFlowCal[0] != 0) return;
    		MyVar.mJetsel[0] = pos;
    		switch(MyVar.mJetsel[0]) {
			case 0:
				mProdCal[0].setText("886");
				break;
			case 1:
				mProdCal[0].setText("500");
				break;
			case 2:
				mProdCal[0].setText("216");
				break;
			case 3:
				mProdCal[0].setText("150");
				break;
    		}
    	}
    	else if( parent == mProdJet[1]) {
    		// Same preset rule as product 1.
    		if (MyVar.mJetsel[1] == pos && MyVar.mFlowCal[1] != 0) return;
    		MyVar.mJetsel[1] = pos;
    		switch(MyVar.mJetsel[1]) {
			case 0:
				mProdCal[1].setText("886");
				break;
			case 1:
				mProdCal[1].setText("500");
				break;
			case 2:
				mProdCal[1].setText("216");
				break;
			case 3:
				mProdCal[1].setText("150");
				break;
    		}
    	}
    	else if( parent == mProdJet[2]) {
    		// Same preset rule as product 1.
    		if (MyVar.mJetsel[2] == pos && MyVar.mFlowCal[2] != 0) return;
    		MyVar.mJetsel[2] = pos;
    		switch(MyVar.mJetsel[2]) {
			case 0:
				mProdCal[2].setText("886");
				break;
			case 1:
				mProdCal[2].setText("500");
				break;
			case 2:
				mProdCal[2].setText("216");
				break;
			case 3:
				mProdCal[2].setText("150");
				break;
    		}
    	}
    }

    /**
     * With no selection, the stored index keeps its last value.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    // SPINNER
	// The following implements the Spinner Listener
	public class Spinner_Listener implements AdapterView.OnItemSelectedListener 
	{
	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) 
	    {
	        Toast.makeText(parent.getContext(), "On Item Select : \n" + 
	                parent.getItemAtPosition(pos).toString(), Toast.LENGTH_LONG).show();
	    }

	    public void onNothingSelected(AdapterView<?> parent) 
	    {
	    }
	}

}
