/*
 * Hosts the Unity player in a CUnityPlayer view and hooks third-party SDKs into the activity
 * lifecycle. Each lifecycle callback forwards to the PushConnector singleton when it exists,
 * onStart and onNewIntent start or restart a Branch session that only logs referral data, and
 * after resume or a configuration change the decor view height goes to ClickRects.setScreenHeight.
 * Google sign-in runs in one of two flows chosen by the static ONE_TAP_INTERFACE flag: the classic
 * sign-in intent or the One Tap client. Each trigger stores the caller's callback and launches a
 * UI under its own request code, and onActivityResult routes the result by that code back as an ID
 * token plus an error message, with an empty string for whichever is absent.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixledor.Logger;
import com.ixledor.googlesignin.GoogleSignInCallback;
import com.ixledor.webviewplugin.ClickRects;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayerActivity;

import ie.imobile.extremepush.PushConnector;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

public class CUnityPlayerActivity extends UnityPlayerActivity
{
	/**
	 * View tag strings; UNITY_PLAYER_VIEW is set on the player view in onCreate.
	 */
	public static final String WEB_VIEW = "WEB_VIEW";
	public static final String UNITY_PLAYER_VIEW = "UNITY_PLAYER_VIEW";

	// google sign in
	private boolean showOneTapUI = true;
	public static final String SIGNIN_TAG = "GoogleSignIn";
	/**
	 * Shared between both trigger methods and onActivityResult; each trigger overwrites it, so
	 * only the most recent caller gets a result.
	 */
	private GoogleSignInCallback _signInCallback;
	/**
	 * The two request codes must differ so the switch in onActivityResult can tell the flows
	 * apart.
	 */
	private static final int RC_SIGN_IN = 4;
	private static final int REQ_ONE_TAP = 2;
	/**
	 * Static, so every instance sees the same choice; it is checked both when a flow starts and
	 * when its result arrives, so a result that comes in after the flag flips is dropped without a
	 * callback.
	 */
	public static boolean ONE_TAP_INTERFACE = false;
	/**
	 * Both are set only by triggerOneTapGoogleSignIn, and oneTapClient is read when a REQ_ONE_TAP
	 * result arrives, so that result is handled only after a One Tap trigger has run.
	 */
	BeginSignInRequest signInRequest;
	SignInClient oneTapClient;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBX_8888);

		// Assigns the inherited mUnityPlayer field, so the base activity works with this
		// CUnityPlayer instance.
		mUnityPlayer = new CUnityPlayer(this);
		mUnityPlayer.setTag(UNITY_PLAYER_VIEW);
		setContentView(mUnityPlayer);
		// Focus goes to the player so it receives key input.
		mUnityPlayer.requestFocus();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onNewIntent(intent);
		}

		// The activity is already running when a new intent arrives, so the Branch session is
		// re-initialised rather than started again; the callback logs either the error or the
		// referring parameters.
		Branch.sessionBuilder(this).withCallback(new Branch.BranchReferralInitListener()
		{
			@Override
			public void onInitFinished(@Nullable JSONObject referringParams, @Nullable BranchError error)
			{
				if (error != null)
				{
					Logger.log("BranchIO" + error.getMessage());
				}
				// Retrieve deeplink params
				else if (referringParams != null)
				{
					Logger.log("BranchIO" + referringParams);
				}
			}
		}).reInit();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onStart(this);
		}

		// Runs on every onStart, so each return to the foreground starts a Branch session.
		initBranchIO();
	}

	private void initBranchIO()
	{
		// Branch init
		Branch.sessionBuilder(this).withCallback(new Branch.BranchUniversalReferralInitListener()
		{
			@Override
			public void onInitFinished(@Nullable BranchUniversalObject branchUniversalObject, @Nullable LinkProperties linkProperties, @Nullable BranchError error)
			{
				if (error != null)
				{
					Logger.log("BranchIO init failed. Caused by -" + error.getMessage());
				}
				else
				{
					Logger.log("BranchIO init complete!");
					if (branchUniversalObject != null)
					{
						Logger.log("BranchIO title " + branchUniversalObject.getTitle());
						Logger.log("BranchIO CanonicalIdentifier " + branchUniversalObject.getCanonicalIdentifier());
						Logger.log("BranchIO metadata " + branchUniversalObject.getContentMetadata().convertToJson());
					}
					if (linkProperties != null)
					{
						Logger.log("BranchIO Channel " + linkProperties.getChannel());
						Logger.log("BranchIO control params " + linkProperties.getControlParams());
					}
				}
			}
		}).withData(this.getIntent().getData()).init();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onPause(this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onStop(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onDestroy(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onResume(this);
		}

		// The listener is added on every resume because it removes itself after one layout pass.
		getWindow().getDecorView().addOnLayoutChangeListener(screenHeightAfterLayout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		getWindow().getDecorView().addOnLayoutChangeListener(screenHeightAfterLayout);
	}

	/**
	 * The decor view takes its size for a new start or configuration only in the next layout pass,
	 * which comes after onResume and onConfigurationChanged, so its height is read then. A view
	 * holds a listener once, however often it is added before that pass.
	 */
	private final View.OnLayoutChangeListener screenHeightAfterLayout = new View.OnLayoutChangeListener()
	{
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			// Removing itself first makes this one-shot: later layout changes do not update the
			// height until the next resume or configuration change adds the listener again.
			v.removeOnLayoutChangeListener(this);
			// v is the decor view, so this is the full window height in pixels after layout.
			ClickRects.setScreenHeight(v.getHeight());
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		return super.onTouchEvent(motionEvent);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent motionEvent)
	{
		return super.onGenericMotionEvent(motionEvent);
	}

	/**
	 * Does nothing, and never calls the callback, when ONE_TAP_INTERFACE is true; requestIdToken
	 * makes the returned account carry an ID token issued for webClientId.
	 */
	public void triggerGoogleSignIn(GoogleSignInCallback signInCallback, String webClientId)
	{
		if (!ONE_TAP_INTERFACE)
		{
			Logger.log("GoogleSignIn triggerGoogleSignIn");
			_signInCallback = signInCallback;

			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(webClientId)
					.build();

			GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
			Intent signInIntent = client.getSignInIntent();

			Logger.log("GoogleSignIn triggerGoogleSignIn intent: " + signInIntent);
			// The outcome arrives in onActivityResult under RC_SIGN_IN.
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	/**
	 * True whenever a cached account from an earlier classic sign-in exists; the token is not
	 * checked.
	 */
	public boolean IsSignedInWithGoogle()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		return account != null;
	}

	/**
	 * getResult throws ApiException when sign-in failed, so success reports (token, "") and
	 * failure reports ("", message).
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
	{
		if (!ONE_TAP_INTERFACE)
		{
			try
			{
				GoogleSignInAccount account = completedTask.getResult(ApiException.class);

				Logger.log("GoogleSignIn signIn successful: " + account.getIdToken());
				_signInCallback.onSignInResult(account.getIdToken(), "");
			}
			catch (ApiException e)
			{
				Logger.log("GoogleSignIn signInResult:failed code=" + e.getStatusCode());
				_signInCallback.onSignInResult("", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Does nothing when ONE_TAP_INTERFACE is false. The request lists only accounts already used
	 * with this app and may pick one automatically when a single one matches.
	 */
	public void triggerOneTapGoogleSignIn(GoogleSignInCallback signInCallback, String webClientId)
	{
		if (ONE_TAP_INTERFACE)
		{
			Logger.log("GoogleSignIn triggerGoogleSignIn");
			_signInCallback = signInCallback;

			oneTapClient = Identity.getSignInClient(this);
			signInRequest = BeginSignInRequest.builder()
					.setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
							.setSupported(true)
							// Your server's client ID, not your Android client ID.
							.setServerClientId(webClientId)
							// Only show accounts previously used to sign in.
							.setFilterByAuthorizedAccounts(true)
							.build())
					.setAutoSelectEnabled(true)
					.build();

			// beginSignIn is asynchronous; listeners registered with this activity are dropped
			// when it stops, so a late answer then reaches neither listener.
			oneTapClient.beginSignIn(signInRequest)
					.addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>()
					{
						@Override
						public void onSuccess(BeginSignInResult result)
						{
							try
							{
								// Launches the One Tap UI; its outcome returns through
								// onActivityResult under REQ_ONE_TAP, with no fill-in intent and
								// no flags.
								startIntentSenderForResult(
										result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
										null, 0, 0, 0);
							}
							catch (IntentSender.SendIntentException e)
							{
								Logger.log("GoogleSignIn Couldn't start One Tap UI: " + e.getLocalizedMessage());
								signInCallback.onSignInResult("", e.getLocalizedMessage());
							}
						}
					})
					.addOnFailureListener(this, new OnFailureListener()
					{
						@Override
						public void onFailure(@NonNull Exception e)
						{
							Logger.log("GoogleSignIn " + e.getLocalizedMessage());
							signInCallback.onSignInResult("", e.getLocalizedMessage());
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result also goes to PushConnector, whatever its request code; codes other than the
		// two sign-in ones are otherwise ignored.
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log("GoogleSignIn onActivityResult");

		PushConnector mPushConnector = PushConnector.mPushConnector; // get the push connector singleton for this app
		if (mPushConnector != null)
		{
			mPushConnector.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode)
		{
			case REQ_ONE_TAP:
				if (ONE_TAP_INTERFACE)
				{
					Logger.log("GoogleSignIn On Activity Result REQ_ONE_TAP.");
					try
					{
						// Throws ApiException when the UI was dismissed or failed, which is
						// reported as ("", message).
						SignInCredential credential =
								oneTapClient.getSignInCredentialFromIntent(data);
						String idToken = credential.getGoogleIdToken();
						String password = credential.getPassword();
						// The ID token is checked first, so a credential carrying both a token and
						// a password is reported as a token.
						if (idToken != null)
						{
							// Got an ID token from Google, pass it on to the callback.
							Logger.log("GoogleSignIn Got ID token.");
							_signInCallback.onSignInResult(idToken, "");
						}
						else if (password != null)
						{
							// Password logins are not supported and are reported as an error.
							Logger.log("GoogleSignIn Got password.");
							_signInCallback.onSignInResult("", "Got unexpected password login");
						}
						else
						{
							_signInCallback.onSignInResult("", "No credentials retrieved");
						}
					}
					catch (ApiException e)
					{
						_signInCallback.onSignInResult("", e.getLocalizedMessage());
					}
				}
				break;
			case RC_SIGN_IN:
				if (!ONE_TAP_INTERFACE)
				{
					// Only OK and CANCELED are handled; a cancel reports empty token and empty
					// message, which differs from a failure, and any other result code gets no
					// callback.
					if (resultCode == Activity.RESULT_OK)
					{
						Logger.log("GoogleSignIn onActivityResult result ok");
						// This task is always completed immediately, there is no need to attach an
						// asynchronous listener.
						Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
						handleSignInResult(task);
					}
					else if (resultCode == Activity.RESULT_CANCELED)
					{
						Logger.log("GoogleSignIn onActivityResult result canceled intent: " + data);
						_signInCallback.onSignInResult("", "");
					}
				}
				break;
		}
	}
}
