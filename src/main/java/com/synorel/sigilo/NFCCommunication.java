package com.synorel.sigilo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runnable that reports NFC host state back to the UI thread
 * through a Handler.
 */
public class NFCCommunication implements Runnable {
	 
    // Handler for this thread
    private Handler handler = null;
 
    volatile boolean keepThreadAlive;
    
	/**
	 * @param handler receives the notifications
	 */
	public NFCCommunication(Handler handler) {
 		this.handler = handler;
		this.keepThreadAlive = true;
	}
	
	@Override
	public void run() {
		if (!openHost()) {
            // -2: host could not be opened
            sendControlNotification(-2);
        }
		readTag();
	}

	public boolean openHost() {
		
		// -1: host opened
		sendControlNotification(-1);
		
		return true;
	}

	private void readTag() {

		while (keepThreadAlive) {

		}
	}
	
	private void authenticateAndRecord(String tagId) {
		
	}

	/**
	 * Ask thread to stop and call closeHost();
	 */
    public synchronized void requestStop(){
    	keepThreadAlive = false;
    	closeHost();
    }

    private void closeHost() {
    	
    }
    
    /**
     * Pass data back to UI thread
     * @param msg
     */
    private void sendMessage(String msg) {
        Message message= handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("id", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }
    
    private void sendControlNotification(int num) {
        Message message= handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
