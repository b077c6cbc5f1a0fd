/*
 * Connects a native SDL game to Android services: in-app purchases through a Store object,
 * sign-in, achievements and leaderboards through Google Play Games services, and also dialogs,
 * toasts, sharing, links, email and sound effects. Results go back to native code through the
 * native methods declared here, such as onBillingActionComplete, purchasedProduct and
 * onRequestLeaderboardScoreComplete. The games client is built in onCreate, connected in onStart
 * and disconnected in onStop, and the store follows the same lifecycle. Leaderboard score requests
 * share one summary load and a pending list guarded by leaderboardMutex, so a score reply can wait
 * for the leaderboard sizes.
 */
package net.ixvolor.twenty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLHelper;

public class TwentyActivity extends SDLActivity
		implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final int RC_PLAYSTORE_PURCHASE = 1001;
	public static final int RC_HUAWEI_LOGIN = 2001;
	public static final int RC_HUAWEI_PURCHASE = 2002;
	private static final String LOG_TAG = "Twenty";

	/**
	 * Command codes passed through SDLHelper.sendCommand; onUnhandledMessage matches them to show
	 * a dialog builder or a toast.
	 */
	public static final int COMMAND_MESSAGEBOX = 0x8001;
	public static final int COMMAND_TOAST = 0x8002;

	/**
	 * One button of the message box being built: the label shown and the id sent back through
	 * sendMessageBoxReply when it is chosen.
	 */
	public static class DialogButton {
		public String text;
		public int id;
	}

	/**
	 * Staging state filled by createMessageBox and addMessageBoxButton and cleared by
	 * showMessageBox, so each dialog starts with a fresh createMessageBox call.
	 */
	private String dialogTitle = null;
	private String dialogMessage = null;
	private List<DialogButton> dialogButtons = null;
	/**
	 * Created along with the activity; its listener ignores the message and a null list, and
	 * reports each product id it is given to native code through purchasedProduct.
	 */
	private Store store = new Store(this, (message, productIds) -> {
		if (productIds != null) {
			for (String productId : productIds) {
				purchasedProduct(productId);
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//We don't control the audio output volume (music or effects)
		//With this it will adjust the correct volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//We call the store client initializer
		store.init();
		//We call the Google Play Store leaderboard initializer
		initPlayServices();
	}

	@Override
	protected void onDestroy() {
		// The store and the sound pool are released before the superclass teardown, and soundPool
		// cannot be used after this.
		store.destroy();
		soundPool.release();

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mGoogleApiClient was built in onCreate, which runs before onStart; the outcome arrives
		// in onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//We get the purchases made outside the game
		store.checkPurchases();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}


	//Return the user language code defined on the device
	public String getUILanguage()
	{
		// Locale.toString joins language and optional country with an underscore, for example
		// "en_US" or just "fr".
		return Locale.getDefault().toString();
	}

	public String getStoreName() {
		return store.getStoreName();
	}

	private boolean canRestorePurchase() {
		return store.canRestorePurchase();
	}

	/**
	 * Only the night bits of uiMode are tested, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
	 * both give false.
	 */
	public boolean isNightMode() {
		int nightModeFlags =
				getContext().getResources().getConfiguration().uiMode&
						Configuration.UI_MODE_NIGHT_MASK;
		return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
	}

	private void restorePurchases() {
		// A null product list means the restore failed and message carries the error; otherwise
		// each restored id is reported before the completion call with a null error.
		store.restorePurchases((message, productIds) -> {
			if (productIds == null) {
				onBillingActionComplete(message);
				return;
			}
			for (String productId : productIds) {
				purchasedProduct(productId);
			}
			//We call back the C++ purchase complete method to comunicate there was not any error
			onBillingActionComplete(null);
		});
	}

	protected void checkPurchases() {
		store.checkPurchases();
	}

	protected void updatePriceData(String productId) {
		// onPriceData is called only when the store returns price data, and
		// onBillingActionComplete always follows with the store's message, which may be null.
		if (store != null) {
			store.updatePriceData(productId, (message, priceData) -> {
				if (priceData != null) {
					onPriceData(priceData.productId, priceData.localisedPrice);
				}
				onBillingActionComplete(message);
			});
		}
	}

	//
	// PURCHASE SYSTEM
	//

	/**
	 * Starts the purchase of a product.
	 *
	 * @param productId identifier of the product in the store
	 */
	public void beginPurchase(final String productId) {
		// success has three states: null means the store failed and message is the error; true
		// reports the product as purchased; false completes with a null error and reports no
		// product.
		store.beginPurchase(productId, (message, success) -> {
			if (success == null) {
				onBillingActionComplete(message);
			} else {
				if (success)
					purchasedProduct(productId);
				onBillingActionComplete(null);
			}
		});
	}

	//----------------------------------------------------
	// PLAYSTORE FUNCTIONS (We call the PlayStore from here)
	//----------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RC_SIGN_IN results come from the resolution started in resolveConnectionFailure; when a
		// leaderboard or achievements screen returns RESULT_RECONNECT_REQUIRED, the client is
		// disconnected and native code is told the authentication state changed.
		if (requestCode == RC_SIGN_IN) {
			doPlayServicesSignIn(resultCode, data);
		} else if (requestCode == RC_SHOW_LEADERBOARD || requestCode == RC_SHOW_ACHIEVEMENTS) {
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				mGoogleApiClient.disconnect();
				onLeaderboardsAuthenticationChanged();
			}
		} else {
			//If we were not able to identify the requestCode here, we send the request back to
			//the Store object that will take care of it.
			store.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	//---------------
	// OTHER SDK API
	//---------------

	public void composeEmail(String to, String subject)
	{
		// The mailto URI carries only the recipient and the subject goes in an extra;
		// startActivity throws ActivityNotFoundException if no app handles the intent.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(intent);
	}

	public void openURL(String url)
	{
		String sendUrl = url;
		if (url.equals("rate://"))
			sendUrl = store.getStoreAppUrl();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sendUrl));
		startActivity(intent);
	}

	/**
	 * Must come before addMessageBoxButton, which appends to the list created here.
	 */
	public void createMessageBox(String title, String message)
	{
		dialogTitle = title;
		dialogMessage = message;
		dialogButtons = new ArrayList<DialogButton>();
	}

	public void addMessageBoxButton(String text, int id)
	{
		DialogButton button = new DialogButton();
		button.text = text;
		button.id = id;
		dialogButtons.add(button);
	}

	/**
	 * With one or two buttons the dialog shows title, message and positive and negative buttons;
	 * with three or more the buttons become a list and a non-empty message replaces the title,
	 * since setMessage and setItems do not show together. At least one button must have been
	 * added, because buttons.get(0) is read. The builder is queued as COMMAND_MESSAGEBOX, which
	 * onUnhandledMessage shows.
	 */
	public void showMessageBox()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// Captured locally because the fields are cleared below, before any click; the listeners
		// read this list.
		final List<DialogButton> buttons = dialogButtons;
		if (buttons.size() <= 2)
		{
			b.setTitle(dialogTitle);
			b.setMessage(dialogMessage);
			b.setPositiveButton (buttons.get(0).text, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendMessageBoxReply(buttons.get(0).id);
				}
			});
			if (buttons.size() >= 2) {
				b.setNegativeButton(buttons.get(1).text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendMessageBoxReply(buttons.get(1).id);
					}
				});
			}
		}
		else
		{
			// Example: title "Pause", message "" and buttons Resume, Options, Quit give a list
			// titled "Pause", and choosing Options sends the second button's id. dialogMessage
			// must not be null here.
			if (dialogMessage.length() > 0) {
				b.setTitle(dialogMessage);
			} else {
				b.setTitle(dialogTitle);
			}
			String[] items = new String[buttons.size()];
			for (int i = 0; i < buttons.size(); i++)
			{
				items[i] = buttons.get(i).text;
			}
			b.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendMessageBoxReply(buttons.get(which).id);
				}
			});
		}
		dialogTitle = null;
		dialogMessage = null;
		dialogButtons = null;
		SDLHelper.sendCommand(this, COMMAND_MESSAGEBOX, b);
	}

	public void showToast(String message)
	{
		// Queued like the message box; onUnhandledMessage shows it as a long toast at the top of
		// the screen.
		SDLHelper.sendCommand(this, COMMAND_TOAST, message);
	}


	//-----------
	// SHARE API
	//-----------

	public void clearShareImage()
	{
		try {
			// With no image stored, share sends plain text only.
			MemoryContentProvider.fileData = null;
		} catch (Exception e1) {}
	}

	public void captureShareScreenshot(final int[] pixels, final int width, final int height)
	{
		// pixels must hold at least width*height ARGB values in row order, or createBitmap throws.
		Bitmap screenshot = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		try
		{
			// If compression throws IOException, fileData keeps whatever it held before.
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect; the bytes stay in memory
			// and share points to them through MemoryContentProvider.CONTENT_URI.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, outstr);
			outstr.close();
			MemoryContentProvider.fileData = outstr.toByteArray();
		}
		catch (IOException e) {
		}
	}

	/**
	 * Share targets for share and isSharePlatformAvailable; SHARE_CHOOSE skips the package search
	 * and opens the system chooser.
	 */
	private static final int SHARE_CHOOSE = 0;
	private static final int SHARE_TWITTER = 1;
	private static final int SHARE_FACEBOOK = 2;

	/**
	 * Returns the first activity, in the order the package manager lists them, whose package
	 * equals or starts with the target's fixed name; SHARE_CHOOSE matches no package and so yields
	 * null.
	 */
	private String findSharePackage(Intent intent, int shareTarget)
	{
		List<ResolveInfo> acts = getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo resInfo : acts) {
			String packageName = resInfo.activityInfo.packageName;
			if (shareTarget == SHARE_FACEBOOK && packageName.equals("com.facebook.katana")) {
				return packageName;
			}
			if (shareTarget == SHARE_TWITTER && packageName.startsWith("com.twitter.")) {
				return packageName;
			}
		}
		return null;
	}

	public void share(int shareTarget, String text, String link)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (MemoryContentProvider.fileData != null) {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, MemoryContentProvider.CONTENT_URI);
		} else {
			intent.setType("text/plain");
		}
		// Text and link are joined by one space, so text "Top score" and link "L" give "Top score
		// L".
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);

		// Fall back to the system chooser when no matching package is found
		Intent starterIntent = intent;
		String targetPackage = null;
		// A specific target with no matching package also ends in the chooser, since
		// findSharePackage then returns null.
		if (shareTarget != SHARE_CHOOSE) {
			targetPackage = findSharePackage(intent, shareTarget);
		}
		if (targetPackage != null) {
			starterIntent.setPackage(targetPackage);
		} else {
			starterIntent = Intent.createChooser(intent, "Share...");
		}
		startActivity(starterIntent);
	}

	public boolean isSharePlatformAvailable(int shareTarget)
	{
		// Try to emulate what we may do in the share method to check target availability
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "test text");
		// Only a plain-text intent is probed, so the answer does not depend on whether a
		// screenshot is stored; SHARE_CHOOSE gives false here.
		return (findSharePackage(intent, shareTarget) != null);
	}


	public boolean isDarkMode() {
		// Same uiMode night test as isNightMode.
		int nightModeFlags =
				getContext().getResources().getConfiguration().uiMode&
						Configuration.UI_MODE_NIGHT_MASK;
		return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
	}

	@Override
	protected boolean onUnhandledMessage(int command, Object param)
	{
		// The message-box branch reports the command as handled; the toast branch shows the toast
		// and then reaches the final return.
		if (command == COMMAND_MESSAGEBOX)
		{
			AlertDialog.Builder b = (AlertDialog.Builder)param;
			b.show();
			return true;
		}
		else if (command == COMMAND_TOAST)
		{
			Toast toast = Toast.makeText(this, (String)param, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		}
		return false;
	}





	//-------------------
	// LEADERBOARD STUFF
	//-------------------
	private GoogleApiClient mGoogleApiClient = null;

	// request codes we use when invoking an external activity
	private static final int RC_SHOW_ACHIEVEMENTS = 9101;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats leaderboard and
	 * achievement results alike.
	 */
	private static final int RC_SHOW_LEADERBOARD = 9201;
	// is a resolution in progress?
	private boolean mResolvingConnectionFailure = false;

	// Has the user clicked the sign-in button?
	private boolean mSignInClicked = false;


	/**
	 * Leaderboard support is decided by the store in use, not by the games client state.
	 */
	private boolean isLeaderboardsSupported()
	{
		return store.isLeaderboardsAvailable();
	}

	private void initPlayServices()
	{
		// Built once in onCreate; connecting happens separately, in onStart and signInClicked.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
	}

	/**
	 * Alert texts used by doPlayServicesSignIn; the two format strings take the status message as
	 * {0}, for example "Failed to load leaderboard score (timeout)".
	 */
	private static final String MSG_LICENSE_FAILED = "You do not have a valid license.";
	private static final String MSG_APP_MISCONFIGURED = "???";
	private static final String MSG_SIGNINFAILURE = "Failed to sign in.";
	private static final String MSG_FMT_LEADERBOARD_SUMMARY_FAILED = "Failed to load leaderboard summary ({0})";
	private static final String MSG_FMT_LEADERBOARD_SCORE_FAILED = "Failed to load leaderboard score ({0})";


	@Override
	public void onConnected(Bundle bundle) {
		// Connection and suspension only notify native code; isAuthenticatedForLeaderboards
		// reports the resulting state.
		onLeaderboardsAuthenticationChanged();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		onLeaderboardsAuthenticationChanged();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution activity is running, further failures are ignored until
		// doPlayServicesSignIn clears the flag. Only a failure after signInClicked starts the
		// resolution flow; a failed automatic connect from onStart just notifies native code.
		if (mResolvingConnectionFailure) {
			// Already resolving
			return;
		}

		// If the sign in button was clicked, launch the sign-in flow
		if (mSignInClicked) {
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// When no resolution could start, the flag is cleared at once so a later attempt can
			// try again.
			if (!resolveConnectionFailure(result)) {
				mResolvingConnectionFailure = false;
				onLeaderboardsAuthenticationChanged();
			}
		} else
			onLeaderboardsAuthenticationChanged();
	}


	/**
	 * Returns true only when a resolution activity was started; its result comes back to
	 * onActivityResult under RC_SIGN_IN. Otherwise it shows a standard Play services error dialog
	 * if one exists for the code, or reconnects when sending the intent failed.
	 */
	private boolean resolveConnectionFailure(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, RC_SIGN_IN);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The intent was cancelled before it was sent. Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mGoogleApiClient.connect();
				return false;
			}
		} else {
			// not resolvable... so show an error message
			int errorCode = result.getErrorCode();
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN);
			if (dialog != null)
				dialog.show();
			return false;
		}
	}

	private static final int RC_SIGN_IN = 9001;

	/**
	 * Both flags are reset whatever the result, so the next failure can be handled again.
	 */
	private void doPlayServicesSignIn(int resultCode, Intent data) {
		mSignInClicked = false;
		mResolvingConnectionFailure = false;
		// On success the client reconnects and the result arrives in onConnected; on failure one
		// alert is picked by result code.
		if (resultCode == RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			// Bring up an error dialog to alert the user that sign-in failed
			Dialog errorDialog = null;
			switch (resultCode) {
				case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
					errorDialog = makeAlert(MSG_APP_MISCONFIGURED);
					break;
				case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
					errorDialog = makeAlert(MSG_SIGNINFAILURE);
					break;
				case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
					errorDialog = makeAlert(MSG_LICENSE_FAILED);
					break;
				// Any other code falls back to the device's Play services status for the dialog,
				// and if none results, the generic sign-in failure alert is used, so errorDialog
				// is never null when shown.
				default:
					// No meaningful Activity response code, so generate default Google
					// Play services dialog
					final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
					errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN, null);
					if (errorDialog == null) {
						// No default Google Play Services dialog could be
						// generated,
						// so show generic alert instead
						Log.e("BaseGamesUtils", "No standard error dialog available. "
								+ "Making fallback dialog.");
						errorDialog = makeAlert(MSG_SIGNINFAILURE);
					}
			}
			errorDialog.show();
		}
	}

	/**
	 * The neutral OK button has a null listener, so it only dismisses the dialog.
	 */
	public Dialog makeAlert(String errorString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorString).setNeutralButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * Setting the flag before connecting lets onConnectionFailed start the resolution flow for
	 * this attempt.
	 */
	private void signInClicked() {
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	/**
	 * Under the lock the summary cache and any in-flight summary request are dropped, so a late
	 * summary result is seen as superseded and released, and the next request loads a fresh
	 * summary. Pending replies are swapped out and answered with "request cancelled" after the
	 * lock is released, so these native callbacks run outside it.
	 */
	private void signOutclicked() {
		List<LeaderboardData> pending;
			synchronized (leaderboardMutex) {
			// user clicked sign-out button, so we ignore any incoming error
			// and don't try to resolve anything
			mSignInClicked = false;
			Games.signOut(mGoogleApiClient);

			// any pending leaderboards requests should be cancelled
			leaderboardSizeRequest = null;
			leaderboardSizes = null;
			leaderboardSizeError = null;
			pending = pendingLeaderboardReplies;
			pendingLeaderboardReplies = new ArrayList<LeaderboardData>();
		}

		// reply with an error to pending:
		for (LeaderboardData l : pending)
			onRequestLeaderboardScoreComplete(l.requestId, l.leaderboardId, l.friendsOnly, null, "request cancelled");
	}

	private void reportAchievement(String achievementId) {
		// Unlocks, like score submissions below, are dropped without error when the client is not
		// connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Games.Achievements.unlock(mGoogleApiClient, achievementId);
		}
	}

	private void displayAchievements() {
		// The achievements screen reports back to onActivityResult under RC_SHOW_ACHIEVEMENTS.
		startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_SHOW_ACHIEVEMENTS);
	}

	private void submitScore ( String id, int score) {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Games.Leaderboards.submitScore(mGoogleApiClient, id, score);
		}
	}

	private void displayLeaderboard(String id) {
		// The leaderboard screen reports back to onActivityResult under RC_SHOW_LEADERBOARD.
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, id), RC_SHOW_LEADERBOARD);
	}

	private boolean isAuthenticatedForLeaderboards() {
		return(mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}

	/**
	 * Callbacks into native code; each score request gets at most one
	 * onRequestLeaderboardScoreComplete call, carrying either data or an error.
	 */
	private native void onLeaderboardsAuthenticationChanged();
	private native void onRequestLeaderboardScoreComplete(int requestId, String leaderboardId, boolean friendsOnly, LeaderboardData data, String error);


	/**
	 * Guards leaderboardSizeRequest, leaderboardSizes, leaderboardSizeError and
	 * pendingLeaderboardReplies, which result callbacks and requestLeaderboardScore both touch.
	 */
	private Object leaderboardMutex = new Object();

	// if non-null, that's the pending (hopefully complete) request
	private Object leaderboardSizeRequest = null;
	/**
	 * Sizes per leaderboard id, kept until sign-out; after a summary finishes exactly one of
	 * leaderboardSizes and leaderboardSizeError is non-null, and both are null while it loads or
	 * before it starts.
	 */
	private HashMap<String, LeaderboardSize> leaderboardSizes = null;
	private String leaderboardSizeError = null;

	/**
	 * Replies whose player score has loaded but which still wait for the summary sizes.
	 */
	private List<LeaderboardData> pendingLeaderboardReplies = new ArrayList<LeaderboardData>();

	/**
	 * Does nothing while the summary is outstanding. Otherwise takes the whole pending list under
	 * the lock and fills each reply's totalScores, then calls native code outside the lock; a
	 * summary error goes to every pending reply, even those whose player score loaded.
	 */
	private void replyToPendingLeaderboardRequests() {
		List<LeaderboardData> finishedLeaderboardReplies = new ArrayList<>();
		List<LeaderboardData> unfinishedLeaderboardReplies;
		String errorReply = null;

		synchronized (leaderboardMutex) {
			if (leaderboardSizes == null && leaderboardSizeError == null) {
				// still waiting for the summary results
				return;
			}

			errorReply = leaderboardSizeError;

			unfinishedLeaderboardReplies = pendingLeaderboardReplies;
			pendingLeaderboardReplies = new ArrayList<LeaderboardData>();

			for (LeaderboardData l : unfinishedLeaderboardReplies) {
				// Example: the summary stored globalSize 9 for a board where the player had a
				// score, so a public request with playerScore 1200 gets totalScores 10, counting
				// the player back in. A board missing from the summary, or with an unknown count
				// of -1, gives -1.
				LeaderboardSize sizes = leaderboardSizes != null ? leaderboardSizes.get(l.leaderboardId) : null;
				if (sizes == null) {
					// total unknown
					l.totalScores = -1;
				} else {
					l.totalScores = l.friendsOnly ? sizes.friendSize : sizes.globalSize;

					if(l.playerScore >= 0 && l.totalScores != -1) {
						// the player has a score of their own, so count it in the total
						++ l.totalScores;
					}
				}
			}
		}

		for (LeaderboardData l : unfinishedLeaderboardReplies) {
			if (errorReply != null) {
				onRequestLeaderboardScoreComplete(l.requestId, l.leaderboardId, l.friendsOnly, null, errorReply);
			} else {
				onRequestLeaderboardScoreComplete(l.requestId, l.leaderboardId, l.friendsOnly, l, null);
			}
		}
	}

	/**
	 * Called from the metadata callback with the PendingResult that started it; an identity
	 * mismatch means sign-out dropped that request. For each board only the all-time variants are
	 * read: the public collection sets globalSize and any other collection sets friendSize. The
	 * buffer and result are released under the lock before waiting replies are flushed.
	 */
	private void leaderboardSummaryComplete(Object result, Leaderboards.LeaderboardMetadataResult metadataResult) {
		synchronized (leaderboardMutex) {
			if (leaderboardSizeRequest != result) {
				// superseded
				metadataResult.release();
				return;
			}

			leaderboardSizeRequest = null;

			if (!metadataResult.getStatus().isSuccess()) {
				leaderboardSizes = null;
				leaderboardSizeError = MessageFormat.format(MSG_FMT_LEADERBOARD_SUMMARY_FAILED, metadataResult.getStatus().getStatusMessage());
			} else {
				// likely success
				leaderboardSizeError = null;
				leaderboardSizes = new HashMap<>();

				LeaderboardBuffer data = metadataResult.getLeaderboards();

				for(int i = 0;i < data.getCount();++i) {
					Leaderboard l = data.get(i);
					LeaderboardSize scores = new LeaderboardSize();
					scores.leaderboardId = l.getLeaderboardId();
					List<LeaderboardVariant> variants = l.getVariants();
					for(LeaderboardVariant v : variants) {
						if(v.getTimeSpan() == LeaderboardVariant.TIME_SPAN_ALL_TIME) {
							long num_scores = v.getNumScores();

							// Unknown counts become -1 and are left as is; known counts that
							// include the local player lose one, which
							// replyToPendingLeaderboardRequests adds back when the player has a
							// score.
							if(num_scores == LeaderboardVariant.NUM_SCORES_UNKNOWN) {
								num_scores = -1;
							} else {
								if(v.hasPlayerInfo()) {
									// leave the local player out of the count
									-- num_scores;
								}
							}

							if(v.getCollection() == LeaderboardVariant.COLLECTION_PUBLIC) {
								scores.globalSize = num_scores;
							} else {
								scores.friendSize = num_scores;
							}
						}
					}

					leaderboardSizes.put(scores.leaderboardId, scores);
				}

				data.release();
			}

			// discard the metadata result
			metadataResult.release();
		}

		replyToPendingLeaderboardRequests();
	}

	/**
	 * Starts the shared summary load only if no summary is loading, loaded or failed, then always
	 * loads the player's own all-time score for the chosen collection. A failed score load replies
	 * with an error at once; a successful one is queued and answered once the summary is in, which
	 * may be straight away.
	 */
	public void requestLeaderboardScore(final int requestId, final String leaderboardId, final boolean friendsOnly) {
		synchronized (leaderboardMutex) {
			if (leaderboardSizeRequest != null || leaderboardSizes != null || leaderboardSizeError != null) {
				// the summary was already requested or loaded
			} else {
				// load the leaderboard summary once; its sizes are shared by all requests
				final PendingResult<Leaderboards.LeaderboardMetadataResult> pendingResult = Games.Leaderboards.loadLeaderboardMetadata(mGoogleApiClient, true);
				leaderboardSizeRequest = pendingResult;

				pendingResult.setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
					@Override
					public void onResult(Leaderboards.LeaderboardMetadataResult leaderboardMetadataResult) {
						leaderboardSummaryComplete(pendingResult, leaderboardMetadataResult);
					}
				});
			}

			// friendsOnly picks the social collection, matching the friendSize chosen later for
			// the total.
			int collection = friendsOnly ? LeaderboardVariant.COLLECTION_SOCIAL : LeaderboardVariant.COLLECTION_PUBLIC;
			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, collection)
					.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
						public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
							if(!loadPlayerScoreResult.getStatus().isSuccess()) {
								String errorReply = MessageFormat.format(MSG_FMT_LEADERBOARD_SCORE_FAILED, loadPlayerScoreResult.getStatus().getStatusMessage());
								onRequestLeaderboardScoreComplete(requestId, leaderboardId, friendsOnly, null, errorReply);
							} else {
								LeaderboardData l = new LeaderboardData();
								l.leaderboardId = leaderboardId;
								l.requestId = requestId;
								l.friendsOnly = friendsOnly;

								LeaderboardScore score = loadPlayerScoreResult.getScore();

								// With no score on the board, playerScore and playerRank are -1,
								// so the player is not added to the total.
								l.playerScore = score == null ? -1 : score.getRawScore();
								l.playerRank = score != null ? score.getRank() : -1;
								// total scores may not be known immediately
								synchronized (leaderboardMutex) {
									pendingLeaderboardReplies.add(l);
								}
								replyToPendingLeaderboardRequests();
							}
						}
					});
		}
	}


	/**
	 * Up to four sounds play at once, on the music stream whose volume keys onCreate binds.
	 */
	SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	protected int loadSound(String path)
	{
		int id = 0;
		// try-with-resources closes the descriptor once load returns; 0 is returned when the asset
		// cannot be opened or loading throws.
		try (AssetFileDescriptor descriptor = getAssets().openFd(path))
		{
			id = soundPool.load(descriptor, 1);
		}
		catch(Exception e)
		{
			Log.w(LOG_TAG, e);
		}
		return id;
	}

	protected void playSound(int id)
	{
		// Plays at full volume on both channels, priority 0, no loop and normal rate.
		soundPool.play(id, 1, 1, 0, 0, 1);
	}


	// Implemented in the C++ code

	private static native void sendMessageBoxReply(int buttonId);
	/**
	 * Implemented natively; a null error signals no failure.
	 */
	private static native void onBillingActionComplete(String error);
	private static native void onPriceData(String productId, String localisedPrice);
	private static native void purchasedProduct(String productId);

}
