/*
 * Talks to a DESFire card over an Android IsoDep link. It sends native commands wrapped as ISO
 * 7816 APDUs and reads the status from the last byte of each reply. selectApplication picks the
 * application named by SIGILO_AID, and the read and write methods address its KEY_FILE and
 * DATA_FILE. The data file holds a three-byte length prefix followed by the payload:
 * writeToDataFile writes both, and readFile reads the prefix first to learn how much to read next.
 * A reply ending in 0xAF means more frames follow, and the methods that handle it keep sending
 * continuation frames.
 */
package com.synorel.sigilo.util;

import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class DesfireProtocolSigilo {
	/**
	 * transceive calls need this tag to have been connected by the caller.
	 */
	IsoDep desfireTag;
	
	public static final byte[] getMore = { (byte) 0xaf };
	public static final byte BYTE_REPONSE_MORE = (byte) 0xAF;
	public static final byte BYTE_RESPONSE_OK = (byte) 0x00;
	public static final byte BYTE_RESPONSE_APPLICATION_ALREADY_SELECTED = (byte) 0x6e;
	public static final int FILE_SIZE = 7865;
	// This app's DESFire application (AID, LSB first) and its two plain, free-access files
	public static final byte[] SIGILO_AID = { (byte) 0x53, (byte) 0x4D, (byte) 0x43 };
	public static final byte KEY_FILE = 0x01;
	public static final byte DATA_FILE = 0x02;
	
	public DesfireProtocolSigilo(IsoDep desfireTag) {
        this.desfireTag = desfireTag;
    }
	
	public byte[] readFile() throws IOException {
	    byte[] fileContents = { (byte) 0xBD, DATA_FILE, 0x03, 0x00, 0x00 };

	    // ReadData (0xBD) of DATA_FILE at offset 0 for 3 bytes, with offset and length each as
	    // three LSB-first bytes, which fetches the length prefix.
	    byte[] command1 = wrapDesFireCommandInADPU(new byte[] { (byte) 0xBD, DATA_FILE, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00 });
	    byte[] rawRepsonse1 = desfireTag.transceive(command1);
	    
	    if (rawRepsonse1.length > 0 && rawRepsonse1[rawRepsonse1.length - 1] == BYTE_RESPONSE_OK) {
	        // Get the file ID from the raw response
	        byte[] fileInfo = Arrays.copyOfRange(rawRepsonse1, 0, 3);
	        // Builds the second read with offset 3 and, as its length, the prefix bytes as
	        // returned. If the prefix is 2C 01 00, it reads 300 bytes starting right after the
	        // prefix.
	        fileInfo = ByteUtils.concatAll(fileContents, fileInfo);
	        
	        byte[] request2 = wrapDesFireCommandInADPU(fileInfo);
	        byte[] response2 = desfireTag.transceive(request2);
	        if (response2.length >= 2
	        		&& (response2[response2.length - 1] == BYTE_RESPONSE_OK
	        		|| response2[response2.length - 1] == BYTE_REPONSE_MORE)) {
	        	// The two status bytes are dropped from every frame before its data is kept.
	        	byte[] data = Arrays.copyOfRange(response2, 0, response2.length - 2);
	        	byte[] moreCommand = {(byte) 0xAF};
	        	// A continuation reply with any other status ends the loop, and the data gathered
	        	// so far is returned.
	        	while(response2.length >= 2 && response2[response2.length - 1] == BYTE_REPONSE_MORE) {
	        		request2 = wrapDesFireCommandInADPU(moreCommand);
	        		response2 = desfireTag.transceive(request2);
	        		if (response2.length >= 2
	        			&& (response2[response2.length - 1] == BYTE_RESPONSE_OK
	        			|| response2[response2.length - 1] == BYTE_REPONSE_MORE)) {
	        			byte[] partial = Arrays.copyOfRange(response2, 0, response2.length - 2);
	        			data = ByteUtils.concatAll(data, partial);
	        		}
	        	}
	            return data;
	        } else {
	            return null;
	        }
	    }
	    return null;
	}
	
	public byte[] readKeyFile() throws IOException {
        byte[] command = wrapDesFireCommandInADPU(new byte[] { (byte) 0xBD, KEY_FILE, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00 });

        // Log command
        byte[] response = desfireTag.transceive(command);
        logCommandResponsePair("Read Key File", command, response);

        // Needs at least 16 bytes and an OK status; only the first 16 are returned.
        if (response.length >= 16 && response[response.length - 1] == BYTE_RESPONSE_OK) {
            byte[] fileContents = Arrays.copyOfRange(response, 0, 16);
            return fileContents;
        }
        return null;
    }

    public byte[] getUID() throws IOException {
        byte[] command = wrapDesFireCommandInADPU(new byte[] { (byte) 0x60 });

        // Log command
        byte[] response = desfireTag.transceive(command);
        logCommandResponsePair("Get UID", command, response);

        // Only the last frame is kept. Its first seven bytes are returned, and copyOfRange pads
        // with zeros if the frame is shorter.
        while (response.length > 0 && response[response.length - 1] == BYTE_REPONSE_MORE) {
            response = desfireTag.transceive(wrapDesFireCommandInADPU(getMore));
        }

        byte[] fileContents = Arrays.copyOfRange(response, 0, 7);
        return fileContents;
    }

    public boolean selectApplication() throws IOException, InterruptedException {
        // Prepare response arrays
        byte[] response = null;

        // Select application
        byte[] command = wrapDesFireCommandInADPU(ByteUtils.concatAll(new byte[] { (byte) 0x5A }, SIGILO_AID));

        // Log command
        response = desfireTag.transceive(command);
        logCommandResponsePair("Select Application", command, response);

        // With a two-byte reply, index 1 is the status byte.
        if (response.length > 1 && response[1] == BYTE_RESPONSE_OK) {
            return true;
        }
        return false;
    }

    public boolean writeToDataFile(byte[] data) throws IOException {
        byte[] dataStorage = { (byte) 0x3D, DATA_FILE, 0x00, 0x00, 0x00 };

        // Payloads of FILE_SIZE bytes or more are refused without contacting the card.
        if (data.length < FILE_SIZE) {
            // The written length also counts the three-byte prefix, so a 100-byte payload gives
            // length 67 00 00 and prefix 64 00 00.
            byte[] length = ByteUtils.lsbFirstIntToBytes(data.length + 3);
            byte[] fileLength = ByteUtils.lsbFirstIntToBytes(data.length);

            dataStorage = ByteUtils.concatAll(dataStorage, length, fileLength);

            // The first frame carries file number, offset, length and prefix (10 bytes) plus at
            // most 43 payload bytes, which makes 53 data bytes, the same as each continuation
            // frame after 0xAF.
            if (data.length > 43) {
                dataStorage = ByteUtils.concatAll(dataStorage,
                        Arrays.copyOfRange(data, 0, 43));
            } else {
                dataStorage = ByteUtils.concatAll(dataStorage,
                        Arrays.copyOfRange(data, 0, data.length));
            }

            byte[] command = wrapDesFireCommandInADPU(dataStorage);
            Log.d("WRITE", ByteUtils.toHexString(command));
            byte[] response = desfireTag.transceive(command);
            if (response.length == 0) {
                return false;
            }
            if (response[response.length - 1] == BYTE_REPONSE_MORE) {
                byte[] commandStep = { (byte) 0xAF };
                int dataWritten = 43;
                // For 100 bytes, 43 go in the first frame, then bytes 43 to 95, then 96 to 99;
                // dataWritten steps 43, 96, 149 and stops.
                while (dataWritten < data.length) {
                    byte[] commandCopy = {};
                    commandCopy = ByteUtils.concatAll(commandStep, commandCopy);
                    int copyTo = dataWritten + 53;
                    // length is reused here as the chunk buffer.
                    length = new byte[] {};
                    if (data.length > copyTo) {
                        length = ByteUtils
                                .concatAll(
                                        length,
                                        Arrays.copyOfRange(data, dataWritten,
                                                copyTo));
                    } else {
                        length = ByteUtils.concatAll(
                                length,
                                Arrays.copyOfRange(data, dataWritten,
                                        data.length));
                    }
                    commandCopy = ByteUtils.concatAll(commandCopy, length);
                    Log.d("WRITE", ByteUtils.toHexString(commandCopy));
                    commandCopy = wrapDesFireCommandInADPU(commandCopy);
                    desfireTag.transceive(commandCopy);
                    dataWritten = dataWritten + 53;
                }
                return true;
            } else if (response[response.length - 1] == BYTE_RESPONSE_OK) {
                return true;
            }
        }
        return false;
    }

    // Wraps a native DESFire command in an ISO 7816 APDU (CLA 0x90)
    private byte[] wrapDesFireCommandInADPU(byte[] command) {
        byte[] adpuCommand;
        int index = 1;
        // For {0x5A, 0x53, 0x4D, 0x43} this gives 90 5A 00 00 03 53 4D 43 00: INS, then P1 and P2
        // as zero, Lc as the count of bytes after INS, the data, and Le 00.
        if (command.length > 1) {
            adpuCommand = new byte[command.length + 5];
            adpuCommand[0] = (byte) 0x90;
            adpuCommand[1] = command[0];
            adpuCommand[2] = (byte) 0x00;
            adpuCommand[3] = (byte) 0x00;
            adpuCommand[4] = (byte) (command.length - 1);
            for (; index < command.length; index++) {
                adpuCommand[index + 4] = command[index];
            }
            adpuCommand[index + 4] = 0x00;
        } else {
            // A one-byte command has no Lc or data, so the array is five bytes ending in Le; an
            // empty command fails on command[0].
            adpuCommand = new byte[command.length + 4];
            adpuCommand[0] = (byte) 0x90;
            adpuCommand[1] = command[0];
            adpuCommand[2] = (byte) 0x00;
            adpuCommand[3] = (byte) 0x00;
            adpuCommand[4] = 0x00;
        }
        return adpuCommand;
    }
	
	private void logCommandResponsePair(String commandName, byte[] command,
            byte[] response) {
    }
}
