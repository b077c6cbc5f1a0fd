/*
 * Answers connect from the in-memory sign-in flag of Games rather than from Play services; the
 * builder ignores its context, API and scope, and keeps only the last callbacks and listener
 * given, where the real builder keeps each one.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

/**
 * Stand-in for Google Play services' client. connect answers later on the main thread: connected
 * when the stand-in's player account is signed in, otherwise a failure whose resolution is the
 * sign-in screen.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private ConnectionCallbacks connectionCallbacks;
		private OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListener = listener;
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(connectionCallbacks, connectionFailedListener);
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private boolean connected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
		connectionCallbacks = callbacks;
		connectionFailedListener = listener;
	}

	public void connect() {
		mainHandler.post(() -> {
			if (connected) {
				return;
			}
			if (Games.isSignedIn()) {
				connected = true;
				connectionCallbacks.onConnected(null);
			} else {
				connectionFailedListener.onConnectionFailed(
						new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, Games.getSignInIntent()));
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
