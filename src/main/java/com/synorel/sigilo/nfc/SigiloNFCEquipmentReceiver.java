package com.synorel.sigilo.nfc;

/**
  *SigiloNFCEquipmentReceiver is an interface for anything that resides in the Application Layer who would like
  *to receive an application/sigilo ndef message it. 
  *
  *@category NFC
  */
public interface SigiloNFCEquipmentReceiver {

	/**
	 * Receives the tag's text payload; implementers validate and parse it themselves.
	 */
	public void didRecieveSigiloEquipmentInformation(String pipe_delimited_string);
	
}
