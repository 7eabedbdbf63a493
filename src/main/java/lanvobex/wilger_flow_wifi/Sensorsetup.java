/*
 * Lets the user assign a node, divide and sensor choice and a text label to each of 24 sensor
 * rows, for one of 3 products and 10 pages at a time. All values live in the shared
 * GlobalVariables application object, in arrays indexed [product][page][row]. The row views are
 * reused for every product and page: product and page buttons save the typed labels, change the
 * index, reload the rows through update_selector and recolor them through flag_duplicates. Spinner
 * changes are written straight back to MyVar, and a one-second Handler loop repaints the button
 * highlights and the product summary.
 */
package lanvobex.wilger_flow_wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Acts as the item-selected listener for all 72 row spinners and for the page label spinner;
 * onItemSelected tells them apart by object identity.
 */
public class Sensorsetup extends Activity 
 implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "Sensorsetup";
	
	private Spinner mpagelabelA;
	
	/**
	 * Pagebutton is indexed by mPageNum (0 to 9) and Prodbutton by mProdNum (0 to 2), so the
	 * update loop relies on those ranges.
	 */
	private Button Pagebutton[] = new Button[10], Prodbutton[] = new Button[3], Labelbutton;
	private TextView mprodA_alarm, mprodA_space, mprodA_cal, AppSpeed, mprodA_jet;
	
	private ArrayAdapter<CharSequence> pagelabelAdapter, ProdJetadapter;
	
	/**
	 * The application context cast in onCreate; every setting edited here is stored in it, so the
	 * values outlive this activity.
	 */
	protected GlobalVariables MyVar ;

	/**
	 * Slot i holds the views of layout row i+1; the same 24 slots show whichever product and page
	 * is current.
	 */
	private Spinner[] mSnrNode = new Spinner[24], mSnrDiv = new Spinner[24], mSnrCh = new Spinner[24];
	private ArrayAdapter<CharSequence>[] SnrNodeAdapter = new ArrayAdapter[24], SnrDivAdapter = new ArrayAdapter[24], SnrChAdapter = new ArrayAdapter[24];
	private EditText [] mSnrLabel = new EditText[24];
	/**
	 * Created with the activity on the main thread, so update runs there and can touch views
	 * directly.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Each run reposts itself, so the loop keeps ticking about once a second until onDestroy
	 * removes it.
	 */
	private Runnable update = new Runnable() {
		public void run() {
			if ( MyVar.mProdNum == 0 ) Prodbutton[0].setBackgroundColor(Color.BLUE);
			else Prodbutton[0].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mProdNum == 1 ) Prodbutton[1].setBackgroundColor(Color.BLUE);
			else Prodbutton[1].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mProdNum == 2 ) Prodbutton[2].setBackgroundColor(Color.BLUE);
			else Prodbutton[2].setBackgroundColor(0xFFD0D0D0);

			if ( MyVar.mPageNum == 0 ) Pagebutton[0].setBackgroundColor(Color.BLUE);
			else Pagebutton[0].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 1 ) Pagebutton[1].setBackgroundColor(Color.BLUE);
			else Pagebutton[1].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 2 ) Pagebutton[2].setBackgroundColor(Color.BLUE);
			else Pagebutton[2].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 3 ) Pagebutton[3].setBackgroundColor(Color.BLUE);
			else Pagebutton[3].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 4 ) Pagebutton[4].setBackgroundColor(Color.BLUE);
			else Pagebutton[4].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 5 ) Pagebutton[5].setBackgroundColor(Color.BLUE);
			else Pagebutton[5].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 6 ) Pagebutton[6].setBackgroundColor(Color.BLUE);
			else Pagebutton[6].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 7 ) Pagebutton[7].setBackgroundColor(Color.BLUE);
			else Pagebutton[7].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 8 ) Pagebutton[8].setBackgroundColor(Color.BLUE);
			else Pagebutton[8].setBackgroundColor(0xFFD0D0D0);
			if ( MyVar.mPageNum == 9 ) Pagebutton[9].setBackgroundColor(Color.BLUE);
			else Pagebutton[9].setBackgroundColor(0xFFD0D0D0);

			// The product number first indexes mSnrprod, and that result indexes the spacing,
			// alarm, jet and calibration arrays; for example mProdNum 1 with mSnrprod[1] equal to
			// 0 shows the first entry of each.
			mprodA_space.setText(Float.toString(MyVar.mSpacing[MyVar.mSnrprod[MyVar.mProdNum]]));	
			mprodA_alarm.setText(Integer.toString(MyVar.mAlarm[MyVar.mSnrprod[MyVar.mProdNum]]));	
			// The stored jet value is a position in jetselect_arrays and must be below the
			// adapter's count for getItem to succeed.
			mprodA_jet.setText(ProdJetadapter.getItem(MyVar.mJetsel[MyVar.mSnrprod[MyVar.mProdNum]]).toString());
			mprodA_cal.setText(Float.toString(MyVar.mFlowCal[MyVar.mSnrprod[MyVar.mProdNum]]));
			
			// Typed labels reach MyVar through save_labels: once per tick, before a switch and on
			// destroy.
			save_labels();
			
			mHandler.postDelayed(update, 1000 );
		}
	};
	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		Log.e(TAG, "+++ ON CREATE +++");
 		
 		// The layout must be set before any findViewById call in the loop below.
 		setContentView(R.layout.snr_setup); 		
 		MyVar = (GlobalVariables) getApplicationContext();

 		for(int i=0 ;i<24;i++) {
 			int id;
 			// Get references to the sensor row views from their IDs
 			id = getResources().getIdentifier("nodetxt_" +Integer.toString(i+1), "id", getPackageName());
 			mSnrLabel[i] = (EditText) findViewById(id);
 			
 			// The middle number is fixed at 1, so i = 0 looks up "node1_1" and i = 23 looks up
 			// "node1_24"; pages are not separate views.
 			id = getResources().getIdentifier("node" +Integer.toString(1) +"_" +Integer.toString(i+1), "id", getPackageName());
 			mSnrNode[i] = (Spinner) findViewById(id);
 			// Create and set the adapters for the spinner
 			SnrNodeAdapter[i] = ArrayAdapter.createFromResource(this, R.array.node_arrays, R.layout.nodespinner);
 			// Specify the layout to use when the list of choices appears
 			SnrNodeAdapter[i].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 			// Apply the adapter to the spinner
 			mSnrNode[i].setAdapter(SnrNodeAdapter[i]);
 			// Any selection on this spinner, from the user or from setSelection, is written into
 			// MyVar for the current product and page.
 			mSnrNode[i].setOnItemSelectedListener(this);
 			
 			id = getResources().getIdentifier("divide" +Integer.toString(1) +"_" +Integer.toString(i+1), "id", getPackageName());
 			mSnrDiv[i] = (Spinner) findViewById(id);
 			// Create and set the adapters for the spinner
 			SnrDivAdapter[i] = ArrayAdapter.createFromResource(this, R.array.divide_arrays, R.layout.nodespinner);
 			// Specify the layout to use when the list of choices appears
 			SnrDivAdapter[i].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 			// Apply the adapter to the spinner
 			mSnrDiv[i].setAdapter(SnrDivAdapter[i]);
 			mSnrDiv[i].setOnItemSelectedListener(this);

 			id = getResources().getIdentifier("sensor" +Integer.toString(1) +"_" +Integer.toString(i+1), "id", getPackageName());
 			mSnrCh[i] = (Spinner) findViewById(id);
 			// Create and set the adapters for the spinner
 			SnrChAdapter[i] = ArrayAdapter.createFromResource(this, R.array.sensor_arrays, R.layout.nodespinner);
 			// Specify the layout to use when the list of choices appears
 			SnrChAdapter[i].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 			// Apply the adapter to the spinner
 			mSnrCh[i].setAdapter(SnrChAdapter[i]);
 			mSnrCh[i].setOnItemSelectedListener(this);
 		}
 		
 		// Runs after the loop so that all 24 rows exist before their labels and selections are
 		// loaded.
 		this.update_selector();

 		// Get a reference to the page label spinner from the layout
 		mpagelabelA = (Spinner) findViewById(R.id.pagelabelA);
 		// Create an ArrayAdapter using the list and a default spinner layout
 		pagelabelAdapter = new ArrayAdapter(this, R.layout.labelspinner, MyVar.LabelList);
 		// Specify the layout to use when the list of choices appears
 		pagelabelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		// Apply the adapter to the spinner
 		mpagelabelA.setAdapter(pagelabelAdapter);
 		mpagelabelA.setOnItemSelectedListener(this);
 		// The chosen label is stored per product, not per page.
 		mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);
 		
  		mprodA_space = (TextView) findViewById(R.id.prodA_space);
 		mprodA_alarm = (TextView) findViewById(R.id.prodA_alarm);
 		mprodA_jet = (TextView) findViewById(R.id.prodA_jet);
 		mprodA_cal = (TextView) findViewById(R.id.prodA_cal);
 		AppSpeed = (TextView) findViewById(R.id.app_speed);
 		
 		// Never attached to a view; it only turns a stored jet index into its display text.
 		ProdJetadapter = ArrayAdapter.createFromResource(this, R.array.jetselect_arrays, R.layout.nodespinner);
 		
 		mprodA_space.setText(Float.toString(MyVar.mSpacing[MyVar.mSnrprod[MyVar.mProdNum]]));	
 		mprodA_alarm.setText(Integer.toString(MyVar.mAlarm[MyVar.mSnrprod[MyVar.mProdNum]]));
 		mprodA_jet.setText(ProdJetadapter.getItem(MyVar.mJetsel[MyVar.mSnrprod[MyVar.mProdNum]]).toString());
 		mprodA_cal.setText(Float.toString(MyVar.mFlowCal[MyVar.mSnrprod[MyVar.mProdNum]]));
 		// Rounded to one decimal, so 12.34 shows as "12.3 MPH". It is set only here, not in the
 		// update loop.
 		AppSpeed.setText(String.format("%.1f MPH", MyVar.mAvgSpeed));
 		
 		Labelbutton = (Button) findViewById(R.id.pagelabelAalter);
 		Labelbutton.setOnClickListener (new View.OnClickListener() {
			// Opens the rename dialog for the label entry currently chosen for this product.
			public void onClick(View v) { change_label(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});

 		Prodbutton[0] = (Button) findViewById(R.id.prod1);
 		Prodbutton[0].setOnClickListener (new View.OnClickListener() {
			// Order matters: the typed labels are saved, the product is set, then rows reload,
			// colors are recomputed and the label spinner follows. The button highlight changes on
			// the next tick.
			public void onClick(View v) { save_labels(); MyVar.mProdNum = 0; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Prodbutton[1] = (Button) findViewById(R.id.prod2);
 		Prodbutton[1].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mProdNum = 1; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);}
 		});
 		Prodbutton[2] = (Button) findViewById(R.id.prod3);
 		Prodbutton[2].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mProdNum = 2; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
	
 		Pagebutton[0] = (Button) findViewById(R.id.page1);
 		Pagebutton[0].setOnClickListener (new View.OnClickListener() {
			// A page switch follows the same order as a product switch. If save_labels ran after
			// mPageNum changed, the text typed on the old page would be stored under the new one.
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 0; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[1] = (Button) findViewById(R.id.page2);
 		Pagebutton[1].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 1; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);}
 		});
 		Pagebutton[2] = (Button) findViewById(R.id.page3);
 		Pagebutton[2].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 2; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[3] = (Button) findViewById(R.id.page4);
 		Pagebutton[3].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 3; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[4] = (Button) findViewById(R.id.page5);
 		Pagebutton[4].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 4; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[5] = (Button) findViewById(R.id.page6);
 		Pagebutton[5].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 5; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[6] = (Button) findViewById(R.id.page7);
 		Pagebutton[6].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 6; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[7] = (Button) findViewById(R.id.page8);
 		Pagebutton[7].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 7; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[8] = (Button) findViewById(R.id.page9);
 		Pagebutton[8].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 8; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 		Pagebutton[9] = (Button) findViewById(R.id.page10);
 		Pagebutton[9].setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) { save_labels(); MyVar.mPageNum = 9; update_selector(); flag_duplicates(); mpagelabelA.setSelection(MyVar.mSnrLabel[MyVar.mProdNum]);	}
 		});
 
 	}

 	@Override
 	public void onStart() {
 		super.onStart();
 		Log.e(TAG, "++ ON START ++");
		// Started in onStart but not stopped in onStop, so ticks continue while the activity is
		// hidden; startTimer's removeCallbacks keeps a restart from running two loops.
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
 		// The loop is stopped first, then the EditText contents are copied into MyVar one last
 		// time.
 		mHandler.removeCallbacks(update);
 		save_labels();
 	}

	/**
	 * Fills all 24 rows from MyVar for the current product and page. A stored index at or above
	 * the adapter's count is reset to 0 both in MyVar and on screen; for example node 30 with 25
	 * entries becomes 0.
	 */
	public void update_selector () {
		int  i;
		for (i=0;i<24; i++) {

			mSnrLabel[i].setText(MyVar.mSnrText[MyVar.mProdNum][MyVar.mPageNum][i]);
			if ( MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][i] < SnrNodeAdapter[i].getCount()) mSnrNode[i].setSelection(MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][i]);		
			else { MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][i] = 0; mSnrNode[i].setSelection(MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][i]); }
			
			if ( MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][i] < SnrDivAdapter[i].getCount()) mSnrDiv[i].setSelection(MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][i]);					
			else { MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][i] = 0; mSnrDiv[i].setSelection(MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][i]); }
			
			if ( MyVar.mSnrCh[MyVar.mProdNum][MyVar.mPageNum][i] < SnrChAdapter[i].getCount()) mSnrCh[i].setSelection(MyVar.mSnrCh[MyVar.mProdNum][MyVar.mPageNum][i]);							
			else { MyVar.mSnrCh[MyVar.mProdNum][MyVar.mPageNum][i] = 0; mSnrCh[i].setSelection(MyVar.mSnrCh[MyVar.mProdNum][MyVar.mPageNum][i]); }
		}
	}
	
	// Copies the typed row labels into MyVar for the current product and page.
	private void save_labels() {
		for(int i=0 ;i<24;i++) {
			// Overwrites whatever was stored, including with an empty string when a row was
			// cleared.
			MyVar.mSnrText[MyVar.mProdNum][MyVar.mPageNum][i] = mSnrLabel[i].getText().toString(); //string with the label
		}
	}
	
	private void startTimer() {
		// Removing first makes sure only one update chain is ever queued.
		mHandler.removeCallbacks(update);
		mHandler.postDelayed(update, 1000 );
	}

	/**
	 * For each shown row with a node other than 0, scans all 720 slots (3 products × 10 pages × 24
	 * rows), skipping itself, and counts those with the same node, divide and sensor. A node of 0
	 * means unassigned: such a row is never flagged and never counts as a match. Only the current
	 * page's rows are recolored, so the other half of a duplicate turns red when its own page is
	 * shown.
	 */
	public void flag_duplicates () {
		int i, j, k, l, flag;
		// For example, if row 2 here and product 1, page 4, row 9 both hold node 2, divide 0 and
		// sensor 5, flag becomes 1 and row 2 turns red.
		for (l=0; l<24; l++) {
			flag = 0;
			if (MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][l] != 0) {
				for (i=0; i<3; i++) {
					for (j=0; j<10; j++) {
						for (k=0; k<24; k++) {
							if ( MyVar.mProdNum == i && MyVar.mPageNum == j && l == k ) continue;
							if ( MyVar.mSnrNode[i][j][k] != 0) {
								if( MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][l] == MyVar.mSnrNode[i][j][k] && 
									MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][l] == MyVar.mSnrDiv[i][j][k] && 
									MyVar.mSnrCh[MyVar.mProdNum][MyVar.mPageNum][l] == MyVar.mSnrCh[i][j][k] ) flag++;
							}
						}
					}
				}
			}
			if ( flag > 0) {
				mSnrNode[l].setBackgroundColor(0xFFFF8080);
				mSnrDiv[l].setBackgroundColor(0xFFFF8080);
				mSnrCh[l].setBackgroundColor(0xFFFF8080);
			}
			else {
				// Nodes 1 to mLpInpCnt pass this test; with mLpInpCnt 4, node 5 is marked yellow.
				if( MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][l] > MyVar.mLpInpCnt ) {
					mSnrNode[l].setBackgroundColor(Color.YELLOW);
					mSnrDiv[l].setBackgroundColor(Color.YELLOW);
					mSnrCh[l].setBackgroundColor(Color.YELLOW);
				}
				else if ( ( MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][l] != 0 ) && ( MyVar.mType[ MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][l]-1 ] == 129 ) && ( MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][l] >= 1 ) ) {
					mSnrNode[l].setBackgroundColor(Color.YELLOW);
					mSnrDiv[l].setBackgroundColor(Color.YELLOW);
					mSnrCh[l].setBackgroundColor(Color.YELLOW);
				}
				else {
					mSnrNode[l].setBackgroundColor(0xFFD0D0D0);
					mSnrDiv[l].setBackgroundColor(0xFFD0D0D0);
					mSnrCh[l].setBackgroundColor(0xFFD0D0D0);
				}
			}
		}
	}

	public class Spinner_Listener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Toast.makeText(parent.getContext(), "On Item Select : \n" + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_LONG).show();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * The first matching spinner stores pos, recolors all rows and returns. Only a spinner that
	 * matches no row falls through to the label spinner test.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		int i;
		for (i=0; i<24; i++) {
			if ( parent == mSnrNode[i]) { MyVar.mSnrNode[MyVar.mProdNum][MyVar.mPageNum][i] = pos; flag_duplicates(); return; }
			else if ( parent == mSnrDiv[i]) { MyVar.mSnrDiv[MyVar.mProdNum][MyVar.mPageNum][i] = pos; flag_duplicates(); return; }
			else if ( parent == mSnrCh[i]) { MyVar.mSnrCh[MyVar.mProdNum][MyVar.mPageNum][i] = pos; flag_duplicates(); return; }
		}
		
		// Store the chosen label position for the current product; it is shared by all pages of
		// that product.
		if ( parent == mpagelabelA) MyVar.mSnrLabel[MyVar.mProdNum] = pos;
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
	
	/**
	 * index is a position in LabelList, and the title shows its current text. Accept with an empty
	 * field changes nothing. Otherwise the new text goes into both LabelList and mProdLabel at the
	 * same index.
	 */
	public void change_label(final int index) {
		
		final EditText input;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format("Change Label- *%s*",pagelabelAdapter.getItem(index)));
		input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setMessage("Enter New Label : ");
		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (input.getText().length()!=0){
					MyVar.LabelList.set(index, input.getText().toString());
					MyVar.mProdLabel[index] =  input.getText().toString();
					// Tells the label spinner's adapter that its list changed, so the renamed
					// entry is redrawn.
					runOnUiThread(new Runnable() {
				 		public void run() { pagelabelAdapter.notifyDataSetChanged(); }
				 	});
				}
			}
		});
		AlertDialog alert = builder.create();
		
		// The window exists only after create(), and its gravity is set before show() so the
		// dialog opens centered.
		WindowManager.LayoutParams WMLP = alert.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		alert.getWindow().setAttributes(WMLP);
		alert.show();
	}
}
