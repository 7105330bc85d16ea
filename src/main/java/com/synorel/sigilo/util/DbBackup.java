/*
 * Copies the app's database file between its private database path and a fixed file at the root of
 * external storage, in either direction, and only while that storage is mounted. exportDb
 * overwrites any earlier backup. restoreDb closes the helper held in GlobalState, swaps the files,
 * then installs a new helper and refreshes the event lookup. If the copy fails, the previous live
 * file is renamed back into place.
 */
package com.synorel.sigilo.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DbBackup {
	public final static String TAG = DbBackup.class.getName();
	
	public static boolean exportDb(Context context){
		boolean result = false; 
		if(!SdIsPresent()){
			return result;			
		}		
		File currentDb = context.getDatabasePath(DatabaseHelper.DB_NAME);
		// Any earlier backup is deleted first, so createNewFile starts from an empty file; a
		// delete that finds no file is harmless.
		File backupDb = new File(Environment.getExternalStorageDirectory(),"sigilobackup.db"); 
		backupDb.delete();
		try {
			backupDb.createNewFile();
			copyFile(currentDb, backupDb);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean restoreDb(File backupDb, GlobalState state, Context context){
		if(!SdIsPresent()){
			return false;
		}
		File currentDb = context.getDatabasePath(DatabaseHelper.DB_NAME);
		
		if(!checkDbIsValid(backupDb)){
			return false;
		}
		if(!backupDb.exists()){
			Log.d(TAG, "File does not exist");
			return false;
		}
		// The live database is kept aside until the copy is done, and put back if it fails.
		File previousDb = new File(currentDb.getPath() + ".old");
		try {
			// Both the success path and the IOException path end by installing a new helper, so
			// the closed one is not left in GlobalState.
			state.getDbHelper().close();	//Close Helper Here
			currentDb.renameTo(previousDb);
			currentDb.createNewFile();
			copyFile(backupDb, currentDb);
			previousDb.delete();
			state.setDbHelper(new DatabaseHelper(context)); //open helper on new db
			state.updateEventLookup();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			currentDb.delete();
			previousDb.renameTo(currentDb);
			state.setDbHelper(new DatabaseHelper(context));
			return false;
		}
	}
	protected static boolean checkDbIsValid(File backupDb) {
		return true;
	}
	private static void copyFile(File src, File dst) throws IOException {
	    // The whole source goes in one transferTo call from position 0, and the finally block
	    // closes both channels even when the transfer throws.
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    try
	    {
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    finally
	    {
	        if (inChannel != null)
	        {
	           inChannel.close();
	        }
	        if (outChannel != null)
	        {
	           outChannel.close();
	        }
	    }
	}
	/**
	 * A read-only mount counts as absent, since only MEDIA_MOUNTED passes.
	 */
	public static boolean SdIsPresent(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	} 
	public DbBackup(){
		
	}
}
