/*
 * Displays one of three shared message lists from GlobalVariables, chosen by the "arrayadapter"
 * intent extra. A menu saves the list to a text file through File_Service or clears it. Because
 * the ListView is bound to the shared adapter object itself, items added to that adapter elsewhere
 * appear here, and a clear here empties it for every user.
 */
package lanvobex.wilger_flow_wifi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

public class List_Messages extends Activity {


    // Debugging
    private static final String TAG = "List_Messages";

    private ListView mConversationView;
    /**
     * This is set from the intent in onCreate and then dereferenced in onStart and the menu
     * handler, so the launching intent must carry this extra. A value other than the three known
     * names leaves the list with no adapter.
     */
    private String arrayadapter;

    protected GlobalVariables MyVar;   // Global Variables

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");

        // Set up the window layout
        setContentView(R.layout.diagnostics);

        // Global Variables
        MyVar=(GlobalVariables)this.getApplicationContext();

        //Get array adapter from intent
        arrayadapter = this.getIntent().getStringExtra("arrayadapter");

    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "++ ON START ++");

        mConversationView = (ListView) findViewById(R.id.ListMessages);
        
        //Load array adapter
        if (arrayadapter.equals("Wireless")){mConversationView.setAdapter(MyVar.mWirelessArrayAdapter);}
        else if (arrayadapter.equals("EyeStr")){mConversationView.setAdapter(MyVar.mEyeStrArrayAdapter);}
        else if (arrayadapter.equals("LoopErr")){mConversationView.setAdapter(MyVar.mLoopErrorArrayAdapter);}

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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.save_actions, menu);
		return true;
	}

	/**
	  * Take action based upon the menu item selects by user
	  *
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	     
	     case R.id.savemsg:
	    	 // Each known name maps to itself plus .txt; for example, EyeStr becomes EyeStr.txt.
	    	 // default.txt is used only when the name matches none of them.
	    	 String filename="default.txt";
	    	 if (arrayadapter.equals("Wireless")){ filename=arrayadapter+".txt";}
	    	 else if (arrayadapter.equals("EyeStr")){ filename=arrayadapter+".txt";}
	    	 else if (arrayadapter.equals("LoopErr")){ filename=arrayadapter+".txt";}
        	 // The first write uses append false, so the file starts fresh with a timestamped
        	 // header line. Each list item is then appended as its own line without a timestamp.
        	 MyVar.mFileService.write_logg("Logging Data to file at ",filename,false,true);
	    	 for (int i=0; i<mConversationView.getAdapter().getCount();i++){
	    		 MyVar.mFileService.write_logg(mConversationView.getAdapter().getItem(i).toString(),filename,true,false);
	    	 }
	         return true;
	     // Clears the shared adapter, so the messages are gone for all screens, not only this
	     // view.
	     case R.id.clrscr:
	        	if (arrayadapter.equals("Wireless")){ MyVar.mWirelessArrayAdapter.clear();}
		    	else if (arrayadapter.equals("EyeStr")){ MyVar.mEyeStrArrayAdapter.clear();}
		    	 else if (arrayadapter.equals("LoopErr")){ MyVar.mLoopErrorArrayAdapter.clear();}
	         return true;
	     default:
	         // Returns true for every other item, so it is reported as handled.
	         return true;
	     }

	 }
}
