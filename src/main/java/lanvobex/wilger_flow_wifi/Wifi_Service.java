/*
 * Keeps a WiFi link to a fixed TCP endpoint and runs a request/reply exchange over it, reporting
 * link and data events to a caller's Handler. The constructor registers a scan receiver and starts
 * a 15 s timer. The timer starts NetworkTask once and triggers WiFi scans. The receiver averages
 * signal strength from the scan results. NetworkTask loops forever on a background thread: while a
 * network is up, it opens a socket, sends the current tx frame and reads a length-prefixed reply
 * about once per second; while it is down, it prunes saved networks and reconnects to
 * current_ssid.
 */
package lanvobex.wilger_flow_wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;

public class Wifi_Service{
	private static final String TAG = "Wifi_Service";
	
	/**
	 * Status codes, sent as arg1 of a WIFI_UDP_CX message whose obj is the SSID.
	 */
	public final static int WIFI_CX_NONE=0;
	public final static int WIFI_CX_NEW=1;
	public final static int WIFI_CX_CHANGE=2;
	public final static int WIFI_CX_AVAILABLE=3;
	public final static int WIFI_CX_CLOSED=5;
	public final static int WIFI_CX_RX_ERROR=6;
	public final static int WIFI_CX_TX_ERROR=7;
	public final static int WIFI_CX_PORT_ERROR=8;
	
	/**
	 * Message what codes for mHandler; of these, this class posts only WIFI_UDP_CX, WIFI_TCP_RX
	 * and WIFI_TCP_TX.
	 */
	public final static int WIFI_UDP_CX=0;
	public final static int WIFI_UDP_DC=1;
	public final static int WIFI_UDP_RX=2;
	public final static int WIFI_UDP_TX=3;
	public final static int WIFI_TCP_RX=5;
	public final static int WIFI_TCP_TX=6;
	
	
	/**
	 * States of mTcp_state: OFF until the timer starts the task, CLOSED after a failure, and OPEN
	 * while the socket loop may run.
	 */
	private final static int TCP_PORT_OFF=0;
	private final static int TCP_PORT_CLOSED=1;
	private final static int TCP_PORT_OPEN=2;
	/**
	 * Sent as arg2 of WIFI_TCP_RX; only TCP_PORT_OK is posted here.
	 */
	public final static int TCP_PORT_FAIL=0;
	public final static int TCP_PORT_OK=1;
	
	public final static int TCP_PORT=61121;
	// The ECU's address; the system property ecu.host points it elsewhere (tests and the start: this machine).
	public final static String TCP_HOST=System.getProperty("ecu.host", "1.1.1.1");
	
	/**
	 * SSID of the network last seen connected, with the quotes stripped; null after the
	 * disconnected branch clears it, which makes the next connection report WIFI_CX_NEW.
	 */
	public String wifi_name;
	/**
	 * SSID to stay on; it is never assigned here, and while it is null the reconnect branch is
	 * skipped.
	 */
	public String current_ssid;
	public String wifi_ip;
	
	/**
	 * Running sum and count of signal levels for scan entries matching wifi_name, reset after each
	 * average.
	 */
	private int scanresult;
	private int scanidx;
	public int rssi_percentage;
	
	public boolean wificonnectivity;
	/**
	 * Set to 1 after a complete reply is received and to 0 whenever the network is not connected.
	 */
	public int mTcp_alive;
	
	WifiManager wifi = null;
	ConnectivityManager connManager = null;

    /**
     * Latest scan list, written by WifiReceiver and read by the background loop.
     */
    private List<ScanResult> results;
    private int mTcp_state;
    NetworkTask networktask;
    private Context mMainAct;
    /**
     * Receives every status and data message; the no-argument constructor leaves it null.
     */
    private final Handler mHandler;
    

    
    /**
     * Leaves wifi, connManager and the task unset and starts no timer.
     */
    public Wifi_Service(){
    	
    	
    	mHandler=null;
    }
    
    public Wifi_Service(Context mainact , Handler mMainHandler ){
    	
    	Log.i(TAG,"Service Started");
    	mMainAct= mainact;
    	mHandler=mMainHandler;
    	
    	//Obtain handles to the WiFi and ConnectivityManager instances
    	wifi= (WifiManager)mMainAct.getSystemService(Context.WIFI_SERVICE);
    	wificonnectivity=false;
    	connManager = (ConnectivityManager)mMainAct.getSystemService(Context.CONNECTIVITY_SERVICE);
    	mTcp_state=TCP_PORT_OFF;

    	// Each finished scan triggers WifiReceiver, which refreshes results and rssi_percentage.
    	IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    	WifiReceiver mReceiver = new WifiReceiver();
    	mMainAct.registerReceiver(mReceiver, intentFilter);
    	
    	networktask= new NetworkTask();
    	// mTimerHandler is a field initializer, so it already exists here. Clearing first keeps
    	// at most one pending update; the first tick comes after 1 s.
    	mTimerHandler.removeCallbacks(update);
		mTimerHandler.postDelayed(update, 1000);
    }
    
     /**
      * Averages the 0–100 signal level of scan entries whose SSID contains wifi_name. An average
      * is taken once more than three matches have accumulated, across scans if needed.
      */
     public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            results = wifi.getScanResults();
            if(wifi_name!=null){
            	for (int idx=0;idx<results.size();idx++){
            
            		if(results.get(idx).SSID.contains(wifi_name)){
            			scanresult+=WifiManager.calculateSignalLevel(results.get(idx).level,100);
            				scanidx++;
            				// Example: levels 60, 70, 80 and 90 make scanresult 300 and scanidx 4,
            				// so rssi_percentage becomes 75 and both counters reset.
            				if(scanidx>3){
            					rssi_percentage= scanresult/scanidx;
            					scanresult=0;
            					scanidx=0;
            				}
            			}
            		}
            	
            	
            }
            else{
            	
            	// With no connected network, the signal reads as zero.
            	rssi_percentage=0;
            }
            
            
        }
    }
     /**
      * Created during construction, so it posts to the constructing thread's Looper; update runs
      * there.
      */
     private final Handler mTimerHandler=new Handler();  
     private Runnable update = new Runnable() {
        public void run() {  
        	// Only OFF starts the task, and only onPostExecute sets OFF again. Because
        	// doInBackground never returns, execute is called once, and an AsyncTask may only be
        	// executed once.
        	if(mTcp_state==TCP_PORT_OFF){
        		mTcp_state=TCP_PORT_CLOSED;
    			networktask.execute();
        	}
        	wifi.startScan();
            // Reschedules itself, so a scan is requested every 15 s for the life of the handler.
            mTimerHandler.postDelayed(this, 15000); //milliseconds  
        }
	};
   
    
     /**
      * Owns the socket and the outgoing frame. doInBackground alternates between a connected
      * branch that talks TCP and a disconnected branch that steers WiFi back to current_ssid,
      * sleeping 2 s per pass.
      */
     public class NetworkTask extends AsyncTask<Void, byte[], Integer> {
    		Socket nsocket; //Network Socket
    		InputStream nis; //Network Input Stream
    		OutputStream nos; //Network Output Stream
    		/**
    		 * tx and tx_size are the frame sent on each exchange; they start as defbuf and 6, and
    		 * Update_TCP_Data swaps them.
    		 */
    		byte[] tx;
    		byte[] defbuf = new byte[6];
    		int tx_size=6;
    			
    	/**
    	 * Runs on the UI thread before doInBackground; the disconnect makes the loop start from
    	 * the disconnected branch.
    	 */
    	@Override
        protected void onPreExecute() {
		    	Log.i(TAG, "onPreExecute");
		    	wifi.disconnect();
		    	defbuf[0]=(byte)0xF1;
		    	defbuf[1]=(byte)0x0F;
		    	defbuf[2]=(byte)0x10;
		    	defbuf[3]=(byte)0x10;
		    	defbuf[4]=(byte)0x00;
		    	defbuf[5]=(byte)0x00;
		    	tx=defbuf;
    	}

        @Override
        protected Integer doInBackground(Void... params) //This runs on a different thread
        {
        	        	
            boolean socketOK = true;
            int retrycount=0;
				 
            while(true)//run forever
            {
            	
            	
            	WifiInfo MyWifi = wifi.getConnectionInfo();
            	NetworkInfo mNet= connManager.getActiveNetworkInfo();
            	
            	if(mNet!=null&&mNet.isConnected()){
            		// getSSID returns the name quoted; quotes become spaces and trim drops them,
            		// so "\"Lab\"" becomes "Lab".
            		String mWifiName=MyWifi.getSSID().replace('\"', ' ').trim();
            	
            	// An unset wifi_name is reported as a new connection; a name that does not contain
            	// the current SSID is reported as a change.
            	if(wifi_name==null)
            		mHandler.obtainMessage(Wifi_Service.WIFI_UDP_CX, Wifi_Service.WIFI_CX_NEW, 0,mWifiName).sendToTarget();
            	else if(!wifi_name.contains(mWifiName))
            		mHandler.obtainMessage(Wifi_Service.WIFI_UDP_CX, Wifi_Service.WIFI_CX_CHANGE, 0,mWifiName).sendToTarget();
            	
                wifi_name = mWifiName;
                // Marking OPEN and clearing retries lets the socket loop start fresh on every
                // connected pass.
                mTcp_state=TCP_PORT_OPEN;
                socketOK=true;
                retrycount=0;
                
                
            		while (socketOK&&mTcp_state==TCP_PORT_OPEN)
            		{
            			try
            				{
            					Log.i(TAG,"Creating TCP Socket");
            					// A 3 s connect timeout and a 3 s read timeout; a read timeout
            					// surfaces as an IOException and is reported as WIFI_CX_RX_ERROR.
            					SocketAddress remoteaddr=new InetSocketAddress(TCP_HOST,TCP_PORT);
            					nsocket = new Socket();
            					nsocket.connect(remoteaddr,3000);
            					nsocket.setTcpNoDelay(true);
            					nsocket.setSoTimeout(3000);
            					nsocket.setSoLinger(false, 0);
            					nsocket.setReceiveBufferSize(12000);
                
            			// The exchange repeats while the SSID captured at the start of this pass
            			// contains current_ssid.
            			while(nsocket.isConnected()&&MyWifi.getSSID().contains(current_ssid))
            			{
            				//WiFi Connected so send msgs
            				byte mytx[];
            				// tx and tx_size are read once per pass, as one pair under the lock that
            				// Update_TCP_Data takes when it replaces them from another thread.
            				int mytx_size;
            				synchronized (this) { mytx= tx; mytx_size=tx_size; }
            				
            				nis = nsocket.getInputStream();   
            				nos = nsocket.getOutputStream();
                
            					try
            					{
            						nos.write(mytx,0,mytx_size);
            						// arg1 carries the number of bytes written.
            						mHandler.obtainMessage(WIFI_TCP_TX, mytx_size, 0).sendToTarget();
                                    Log.i(TAG, "Tx'd Message Size: "+Integer.toString(mytx_size) + " bytes");
								}
            					catch (Exception e)
            					{
            						Log.e(TAG, "TCP Port Failed to Write Stream", e);
	    			    			mHandler.obtainMessage(WIFI_UDP_CX, WIFI_CX_TX_ERROR, 0,mWifiName).sendToTarget();
	    			    			// Leaving the exchange loop goes on to close the socket and
	    			    			// count a retry.
	    			    			break;
            					}
                        
            					try
	                        		{
	                        		// A flush failure is only logged; the reply is still read.
	                        		nos.flush();            
	                        		}
	                        		
	                        

	                        
            					catch (Exception e)
            					{
            						Log.e(TAG, "TCP Port Failed to Close Write Stream", e);
            					}
            				//end sending information

            				//////////////////////////////////////////////////////
                    

                    
	        		
            					byte buf_tcp_data[]=new byte[12000];
            					
            					int buf_ptr=0;
                        	
            					int TCP_size=0;
                        	
            					try
            					{
            						// The first read may return a partial reply; bytes 1 and 2 of
            						// it give the total length. A fresh zeroed buffer means a read
            						// of fewer than three bytes yields a length built from zeros.
            						int read_length=nis.read(buf_tcp_data,buf_ptr,buf_tcp_data.length);
            						
            						if(read_length>=0)
            						{
            							buf_ptr+=read_length;
            							//message length is carried little-endian in bytes 1 and 2
            							TCP_size=((buf_tcp_data[1]&0xff)|((buf_tcp_data[2]<<8)&0xff00));
            							

            							// Example: bytes 0x2C and 0x01 give 0x012C = 300, so
            							// reading continues until 300 bytes arrive. A length above
            							// 12000 skips the loop and ends as a size mismatch.
            							while(buf_ptr<TCP_size&&TCP_size<=buf_tcp_data.length)
            							{
            								read_length=nis.read(buf_tcp_data,buf_ptr,buf_tcp_data.length-buf_ptr);
            								
            								if(read_length>=0){
            									buf_ptr+=read_length;
            								}else{
            									break;
            								}
            							}
            							
            							// Only an exact length match counts as a reply. The whole
            							// 12000-byte buffer is sent as obj with the valid length
            							// in arg1, and a success resets the retry count.
            							if(buf_ptr==TCP_size){
            							mTcp_alive=1;
            							Log.i(TAG, "Rx'd Message: Size: "+ Integer.toString(buf_ptr) + " bytes");
	                        	    		mHandler.obtainMessage(Wifi_Service.WIFI_TCP_RX, buf_ptr, Wifi_Service.TCP_PORT_OK, buf_tcp_data).sendToTarget();
	                        	    		retrycount=0;
            							}else{
            								Log.i(TAG, "Message Size Mismatch: "+ Integer.toString(buf_ptr) + " bytes instead of : " +Integer.toString(TCP_size) + " bytes");
            								mHandler.obtainMessage(WIFI_UDP_CX, WIFI_CX_RX_ERROR, 0,mWifiName).sendToTarget();
            								break;
            							}
            						}
            						else{
            							// End of stream (-1) ends the exchange without an error
            							// message.
            							break;
            						}
                            
            					}
            					
	                        

            					catch (IOException e){
            							Log.e(TAG, "TCP Socket Rx Timeout Rx\'d: "+Integer.toString(buf_ptr) + " bytes of: " +Integer.toString(TCP_size) + " bytes");
            							mHandler.obtainMessage(WIFI_UDP_CX, WIFI_CX_RX_ERROR, 0,mWifiName).sendToTarget();
            							break;
            							}
            				//end receiving information

            				try
            				{
	                        		// Paces the exchange at roughly one request per second plus
	                        		// the transfer time.
	                        		Thread.sleep(1000);
	                        		
	                        	}catch (InterruptedException e){
	                        		Log.e(TAG, "Thread Failed to Sleep");
	                        		
	                        	}
                            
            			}//END TCP TX/RX
                    
        			try
            			{
	                		// Reached after any break from the exchange loop, so every socket
	                		// opened in this try is closed here.
	                		nsocket.close();//END NOW CLOSE SOCKET
	                		Log.i(TAG, "Closing TCP Socket");
                		
	                	}
	                	
	                	catch (IOException e)
	                	{
	                		Log.e(TAG, "TCP Socket Failed to Close");
	                	
	                	} 
            				// Counts ended sessions; a good reply resets it. After 10, the state
            				// goes CLOSED, WiFi is dropped and WIFI_CX_PORT_ERROR is sent. The 15
            				// s pause follows, and the socket loop then exits because the state is
            				// no longer OPEN.
            				retrycount+=1;
            				
            				if (retrycount>=10){
            					mTcp_state=TCP_PORT_CLOSED;
            					wifi.disconnect();
            					Log.i(TAG, "WiFi Disconnect to SSID: "+wifi_name);
            					mHandler.obtainMessage(Wifi_Service.WIFI_UDP_CX, Wifi_Service.WIFI_CX_PORT_ERROR, 0,mWifiName).sendToTarget();
            					try{
            						Thread.sleep(15000);
            					}catch (InterruptedException e){
            						Log.e(TAG, "Thread Failed to Sleep");
           						}
            				}
        			// 1 s gap before the next connection attempt.
        			try
        					{
        					Thread.sleep(1000);
        					}catch (InterruptedException e){
        						Log.e(TAG, "Thread Failed to Sleep");
        					}
            				}
            				
            				catch (UnknownHostException e1)
            				{
            					// A failure to resolve or connect drops WiFi and ends the socket
            					// loop; the outer loop retries on its next pass.
            					socketOK = false;
            					Log.e(TAG , "TCP Host nonresponsive");
            					mTcp_state=TCP_PORT_CLOSED;
            					wifi.disconnect();
            					Log.i(TAG, "WiFi Disconnect to SSID: "+wifi_name);
            					mHandler.obtainMessage(Wifi_Service.WIFI_UDP_CX, Wifi_Service.WIFI_CX_PORT_ERROR, 0,mWifiName).sendToTarget();
            				}
                 
            				catch (IOException e1)
            				{
            					socketOK = false;
            					Log.e(TAG , "TCP Socket Creation error");
            					mTcp_state=TCP_PORT_CLOSED;
            					wifi.disconnect();
            					Log.i(TAG, "WiFi Disconnect to SSID: "+wifi_name);
            					mHandler.obtainMessage(Wifi_Service.WIFI_UDP_CX, Wifi_Service.WIFI_CX_PORT_ERROR, 0,mWifiName).sendToTarget();

            				}
		
            		}//END TCP LOOP
                
            	}
            	else if((mNet==null||!mNet.isConnected())&&current_ssid!=null&&results!=null&&
            			(WifiInfo.getDetailedStateOf(MyWifi.getSupplicantState()) == DetailedState.SCANNING  ||
            			WifiInfo.getDetailedStateOf(MyWifi.getSupplicantState()) == DetailedState.DISCONNECTED)
            			)
            	{
            			// Runs only with no connected network, a target SSID, some scan results
            			// and a supplicant that is scanning or disconnected.
            			mTcp_alive=0;
            			boolean ssidsave=false;
            			// Removes every saved network whose SSID does not contain current_ssid,
            			// and notes whether a matching one remains.
            			List<WifiConfiguration> list = wifi.getConfiguredNetworks();
            			for( WifiConfiguration i : list ) {
                    		if(!i.SSID.contains(current_ssid)){
                   	    		wifi.removeNetwork(i.networkId);
                   	    	}
                    		else{
                    			ssidsave=true;
                    		}
                    	}
            			if(!ssidsave)
            			{
            				// When no saved entry matches, a WPA2-PSK (RSN, CCMP) configuration
            				// for current_ssid is added; saved SSIDs are quoted, which the
            				// contains checks rely on.
            				WifiConfiguration conf = new WifiConfiguration();
		            		conf.status=WifiConfiguration.Status.DISABLED;
		            		conf.SSID = "\""+current_ssid+"\"";
		            		conf.preSharedKey = "\""+current_ssid+"\"";

		            		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		            		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		            		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		            		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		            		wifi.addNetwork(conf);
            			}
            			// Reports the loss of the previous network once; clearing wifi_name keeps
            			// later passes from reporting it again.
            			if(wifi_name!=null)	
            				mHandler.obtainMessage(Wifi_Service.WIFI_UDP_CX, Wifi_Service.WIFI_CX_NONE, 0,wifi_name).sendToTarget();
		            		wifi_name=null;
		            		
            			// Reconnects only if the latest scan saw current_ssid, enabling the first
            			// matching saved network and disabling the others.
            			for (int idx=0;idx<results.size();idx++){
		            		if(results.get(idx).SSID.contains(current_ssid)){
		            			List<WifiConfiguration> list2 = wifi.getConfiguredNetworks();
		            			for( WifiConfiguration i : list2 ) {
		                    		if(i.SSID != null && i.SSID.contains(current_ssid)) {
		                    			wifi.disconnect();
		                    			wifi.enableNetwork(i.networkId, true );
		                    			
		                    			break;
		                    		}
		                    	}
		            			wifi.reconnect();
			            		Log.i(TAG, "WiFi Connect to SSID: "+current_ssid);
			            		try
		    					{
		    					Thread.sleep(1000);
		    					}catch (InterruptedException e){
		    						Log.e(TAG, "Thread Failed to Sleep");
		    					}
			            		
		            			break;
		            		}
		            	}
            		
            	}
            	else{
            		// Any other state (no target, no scan yet, or the supplicant busy) only marks
            		// the link as not alive and waits.
            		mTcp_alive=0;
            	}
            	try
    					{
    					// Sets the 2 s period of the outer loop.
    					Thread.sleep(2000);
    					}catch (InterruptedException e){
    						Log.e(TAG, "Thread Failed to Sleep");
    					}

            }
            
           
        }
        /**
         * Replaces the outgoing frame from any thread. The lock on this task matches the
         * synchronized read in doInBackground, so the loop never sees a new array with an old
         * length.
         */
        public synchronized void Update_TCP_Data(byte[] msg,int length)
        {
        	tx=msg;
        	tx_size=length;
        }
        
        @Override
      
        protected void onProgressUpdate(byte[]... values)
        {
        	
        }
        
        @Override
        protected void onCancelled() 
        {
            Log.i("AsyncTask", "Cancelled.");
        }

        @Override
        protected void onPostExecute(Integer result) 
        {
            Log.i("AsyncTask", "onPostExecute: Completed.");
            // Would let the timer start the task again, but is not reached while doInBackground
            // loops.
            mTcp_state=TCP_PORT_OFF;
        }
    }
}
