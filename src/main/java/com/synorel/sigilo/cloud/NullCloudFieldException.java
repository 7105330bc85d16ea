package com.synorel.sigilo.cloud;

/**
 * Exception thrown by the CloudSyncers to avoid trying to push null values.
 */
public class NullCloudFieldException extends Exception {

	private static final long serialVersionUID = 653198120355088253L;

	public NullCloudFieldException() {
	}

	public NullCloudFieldException(String detailMessage) {
		super(detailMessage);
	}

	public NullCloudFieldException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NullCloudFieldException(Throwable throwable) {
		super(throwable);
	}

}
