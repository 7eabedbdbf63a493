package lanvobex.wilger_flow_wifi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Writes log lines and opens documents in the directory Wilger/<_Dir>/ on external storage.
 */
public class File_Service  {
	
	public static final int GPS_NMEA_GGA = 1;
	public static final int GPS_NMEA_GSV = 2;
	public static final int GPS_NMEA_RMC = 3;
	private Context mMainAct;
	private String mFilePath;
		
	private static final String TAG = "File_Service";
		
     /**
     * Default constructor
     */
	public File_Service() {
		
	}

	
	// Starting point, sets context
	public File_Service(Context _context, String _Dir) {		
		Log.i(TAG, "Service Started");
		mMainAct = _context;
		
		
		//Check Sd-card availability
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			// mFilePath is set only if storage was mounted at construction, otherwise it stays
			// null.
			mFilePath = Environment.getExternalStorageDirectory() + "/Wilger/"+_Dir+"/";
			
			// Create Directory if necessary
			File LanvobexDir = new File(mFilePath);
			// The result is ignored. If the directory already exists this does nothing.
			LanvobexDir.mkdirs();
		}
	}
	
	/**
	 * Writes a line to a file
	 * @param _Data, String of data to write
	 * @param _FileName, String Name of file to create
	 * @param _Append, boolean create a new file or append to existing file
	 * @param _TimeStamp, boolean add timestamp to line
	 */
	public void write_logg(String _Data, String _FileName, boolean _Append,boolean _TimeStamp) {
        // "HH" is a 24-hour clock, so 14:05 is written as 14:05.
        CharSequence timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
        File logfile = new File(mFilePath,_FileName);
		
		//Check Sd-card availability
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			try 
			{    
				//Attempt to create FIle;
				logfile.createNewFile(); 
				// createNewFile returns false if the file exists. The FileWriter below truncates
				// it or appends, depending on _Append.
				FileWriter os = null;
				try 
				{
					os = new FileWriter(logfile,_Append);
					try
					{
						if(_TimeStamp == true)
						{
							// Each line ends with CRLF. A timestamped line is the data, two
							// spaces, "date:", then the time.
							os.write(_Data+"  date:" + timestamp+"\r\n");
						}
						else
						{
							os.write(_Data+"\r\n");
						}
					} catch(IOException ex) {
						Log.e(TAG, "Error writing to file", ex);
					}
					finally{
						try 
						{
							// Runs in finally so the writer is closed even when the write fails.
							os.close();
						} 
						catch(IOException ex) 
						{
							Log.e(TAG, "Error closing file", ex);
						}
					}
				}
				catch(IOException ex) 
				{
					Log.e(TAG, "Error opening file", ex);
				}
			}
			catch (IOException e) 
			{
				Log.e(TAG, "Error creating file", e);
			}        
		}
	}
	
	/**
	 * Open text,html, or pdf file in appropriate application
	 * @param _Type, String defines type of file
	 * @param _FileName, String Name of file to open
	 */
	public void open_file(String _Type,String _FileName)
	{
		File file = new File(mFilePath,_FileName);
		byte[] buffer = new byte[1024];
		
	  //Check Sd-card availability
	  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
	  {
		  //If file does not exist, copy from application folder to SD_Card
		  if(!file.exists())
		  {
			  AssetManager assetManager =  mMainAct.getAssets();

			  // Both streams are closed when the try ends, also on a read or write error.
			  try (
				  //Read File from Application folder 
				  InputStream in = assetManager.open(_FileName);

				  //File to write Data to
				  OutputStream out = new FileOutputStream(mFilePath+_FileName))
			  {

				  //Copy Buffer
				  int read;
				  // Copies in 1024-byte chunks. read returns -1 at end of stream.
				  while((read = in.read(buffer)) != -1){
					  out.write(buffer, 0, read);
				  }
				  // write the output file
				  out.flush();

			  } 
			  catch (IOException e) 
			  {
				  Log.e(TAG, e.getMessage());
				  // On a copy failure no viewer is started.
				  return;
			  }

		  }

		  file = new File(mFilePath,_FileName);
		  //Open document in external viewer
		  Uri path = Uri.fromFile(file);
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(path, _Type);
		  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  try
		  {
			  mMainAct.startActivity(intent);
		  }
		  catch(ActivityNotFoundException e)
		  {
			  // Shown when no installed app accepts the MIME type given in _Type.
			  Toast.makeText(mMainAct,"No Application Available to View File",Toast.LENGTH_SHORT).show();
		  }

	  }
	  
	}
}
