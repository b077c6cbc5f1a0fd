package com.google.android.gms.common.api;

/** Stand-in for Google Play services' status of a call: success is code 0. */
public class Status {
	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		// Play services also counts negative codes as success.
		return statusCode == 0;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
