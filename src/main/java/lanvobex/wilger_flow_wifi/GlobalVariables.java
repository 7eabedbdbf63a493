/*
 * Holds state shared by the activities and services as public fields on the Application object,
 * which screens reach by casting getApplicationContext(). The constructor fixes every array size,
 * so indexes must stay within those bounds. The service and activity references start null until
 * other code assigns them. Fields are read and written directly, with no locking.
 */
package lanvobex.wilger_flow_wifi;

import android.app.Application;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class GlobalVariables extends Application {

	public MainActivity mWifiMain;
	public Wifi_Service mWifiService;
	public File_Service mFileService;
	public Audio_Service mAudioService;
    /**
     * There is one adapter per message list. List_Messages picks one by the names Wireless, EyeStr
     * and LoopErr and can clear it, which empties it for every screen holding the same object.
     */
    public ArrayAdapter<String> mWirelessArrayAdapter;
    public ArrayAdapter<String> mEyeStrArrayAdapter;
    public ArrayAdapter<String> mLoopErrorArrayAdapter;
	
	//User Defined
	public int[] mJetsel;
	public float[] mFlowCal;
	public float[] mSpacing;
	public int[] mAlarm;
	public String[] mProdLabel;
    public ArrayList<CharSequence> LabelList;
	/**
	 * These four arrays share the shape 3 x 10 x 24, so one index triple addresses matching
	 * entries in each.
	 */
	public int[][][] mSnrNode;
	public int[][][] mSnrDiv;
	public int[][][] mSnrCh;
	public String[][][] mSnrText;
	public int[] mSnrLabel;
	public int[] mSnrprod;
	public int[] mSnralarm;
	public int mPageScroll;
	
	//Calculated On the Fly
	public float[][] mSeedFlow;
	public float[] mGpm;
	public float mAvgSpeed;
	public float[] mGpmAvg;
	public int mSnrCnt;
			
	//Runtime Only
	public int mPageNum;
	public int[] mSnrSw;   // Reported Software Version
	public int[] mSnrHw;   // Reported Hardware Version
	public int[] mType;   // Board Types
	
	public int mProdNum;
	public int mAppUnits;
	public int mFlowUnits;
		
	public int[] mSeedCnt;
	public float[] mSeedRate;
	public int[] mSnrVin;
	public int[] mSnrTemp;
	public int[] mSnrVreg;
	public int[] mSnrTime;
	
	public boolean mPrivateUnlocked;
	public int mPrivatePin;

	// ECU parameters
	public int mEcuTemp;
	public int mEcuInVolt;
	public int mEcuRegVolt;

	//loop current parameters
	public int[] mRxMsgCnt;
	public int[] mTxMsgCnt;
	public int mLpAmp;
	public int mLpEnable;
	public int mLpOverld;
	public int mLpFwdMsgCnt;
	public int mLpRevMsgCnt;
	public int mLpFwdLast;
	public int mLpRevLast;
	public int mLpDataCnt;
	public int mLpInpCnt;
	public int mLpSnrCnt;
	public int mLpCommDel;
	public int mErrBuff;
	public int mErrHist;
	public int[] mFwdMsgCnt;
	public int[] mRevMsgCnt;
	public int mLpVersion;

	//Wifi parameters
	public int mWifiTx;
	public int mWifiRx;
	/**
	 * EcuInfo shows mWifiTx minus this value, and its reset copies mWifiTx here instead of zeroing
	 * the counter.
	 */
	public int mWifiTXMark;
	public String mSSIDSerial;

	/**
	 * These are two-slot counters; EcuInfo displays the sum of both slots, and its reset zeroes
	 * both.
	 */
	public int[] mFwdTx;
	public int[] mRevTx;
	public int[] mFwdRx;
	public int[] mRevRx;
	public int[] mFwdCrc;
	public int[] mRevCrc;

	
	public boolean mLoggData;
	
/**
 * Fields not set here keep Java defaults, so the ECU and loop values read 0 and mLoggData reads
 * false until something updates them.
 */
public GlobalVariables(){
		
		//User Defined
		mJetsel = new int[3];
		mFlowCal = new float[3];
		mSpacing = new float[3];
		mAlarm = new int[3];
		mProdLabel = new String[6];
		mSnrNode = new int[3][10][24];
		mSnrDiv = new int[3][10][24];
		mSnrCh = new int[3][10][24];
		mSnrText = new String[3][10][24];
		mSnrLabel = new int[10];
		mSnrprod = new int[3];
		mSnralarm = new int[10];
		mSeedFlow = new float[3][24];
		mGpm = new float[3];
		mGpmAvg = new float[3];
		mSnrSw = new int[16];
		mSnrHw = new int[16];
		mType = new int[16];
		mSeedCnt = new int[256];
		mSeedRate = new float[256];
		mSnrVin = new int[16];
		mSnrTemp = new int[16];
		mSnrVreg = new int[16];
		mSnrTime = new int[16];
		mRxMsgCnt = new int[16];
		mTxMsgCnt = new int[16];
		mFwdMsgCnt = new int[16];
		mRevMsgCnt = new int[16];
		mFwdTx = new int[2];
		mRevTx = new int[2];
		mFwdRx = new int[2];
		mRevRx = new int[2];
		mFwdCrc = new int[2];
		mRevCrc = new int[2];
		// No target SSID until one is typed in Seeder setup; "" lets the link run with any network.
		mSSIDSerial = "";
		mWifiService = null;
		mFileService = null;
		mAudioService = null;
		mWifiMain = null;
	}
}
