package lanvobex.wilger_flow_wifi;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound resource at a time through a single MediaPlayer held in mMediaPlayer.
 */
public class Audio_Service  {
	
	public static final int GPS_NMEA_GGA = 1;
	public static final int GPS_NMEA_GSV = 2;
	public static final int GPS_NMEA_RMC = 3;
	
	private int mCurrentBeep;
	private Context mMainAct;
	
	private MediaPlayer mMediaPlayer;
	
	private static final String TAG = "Audio_Service";
	
	/**
	 * Default constructor
	 */
	public Audio_Service() {
		
	}
	
	// Starting point, sets context
	public Audio_Service(Context _context) {		
		Log.i(TAG, "Service Started");
		mMainAct = _context;
	}
	
	/**
	 * Plays the sent media file
	 * @param which_id
	 *						0 for stop
	 *						otherwise the resource id of the sound to play
	 */
	public void playAudio(int which_id) {

		// A new sound starts only while mCurrentBeep is 0. Any other call then does nothing unless
		// which_id is 0, which releases the player and clears mCurrentBeep so the next sound plays.
		// A player that can't be made or started clears mCurrentBeep too.
		if(mCurrentBeep == 0) {
			try{
				mCurrentBeep = which_id;
				mMediaPlayer = MediaPlayer.create(mMainAct, mCurrentBeep);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.start();

				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	                public void onCompletion(final MediaPlayer mp){
	                        if (mMediaPlayer != null){
	                        	mMediaPlayer.release();
	                        	mMediaPlayer = null;
	                        	// Clearing mCurrentBeep here is what lets the next playAudio call
	                        	// start a sound.
	                        	mCurrentBeep = 0;
	                        }
	                }
	        });
			} catch (Exception aex) {
				Log.e(TAG, aex.getMessage(), aex);
				// No sound is playing, so the next call may start one.
				mCurrentBeep = 0;
			}
		} else {
			if (which_id == 0) {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				mCurrentBeep = 0;
			}
		} 
	}

}
