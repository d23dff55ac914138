// Stand-in for the Facebook Android SDK's session (com.facebook.android.Facebook): Facebook's
// sign-in service can't be reached here, so a plain dialog signs in and makes a new token.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook
{
	public static final int FORCE_DIALOG_AUTH = -1;

	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private String m_AccessToken;
	private long m_AccessExpires;

	/**
	 * The app id is ignored here; the SDK keeps it for sign-in.
	 */
	public Facebook(String appId)
	{
	}

	public String getAccessToken() { return m_AccessToken; }
	public void setAccessToken(String token) { m_AccessToken = token; }
	public long getAccessExpires() { return m_AccessExpires; }
	public void setAccessExpires(long time) { m_AccessExpires = time; }

	/** A token, and no expiry (0) or one still ahead. */
	public boolean isSessionValid()
	{
		return m_AccessToken != null && (m_AccessExpires == 0 || System.currentTimeMillis() < m_AccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener)
	{
		// A plain dialog here instead of the SDK's Facebook sign-in; permissions and activityCode
		// are ignored.
		new AlertDialog.Builder(activity)
			.setTitle("Facebook")
			.setMessage("Log in to post your pictures")
			.setPositiveButton("Log in", (dialog, which) -> {
				setAccessToken(UUID.randomUUID().toString());
				setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME);
				final Bundle values = new Bundle();
				values.putString("access_token", m_AccessToken);
				listener.onComplete(values);
			})
			.setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
			.show();
	}

	/** The dialog finishes the sign-in itself, so no activity result is left to handle. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
}
