/*
 * Posts an image file with a caption to Facebook using the Facebook Android SDK and asks for
 * authorization first when needed. The caller sets the caption and file path with setMessage, then
 * calls tryToAuthorizeFB. With a valid session, the upload starts at once. Otherwise the authorize
 * dialog runs, and on completion it saves the token and expiry to SharedPreferences and uploads.
 * The activity must forward its results through onActivityResultHandler so authorization can
 * finish. The activity, preferences and Facebook object are static, so building a new connector
 * replaces the ones every instance uses.
 */
package ru.pelraro.doodle_ok;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;

public final class FacebookConnector {
	
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private static Activity root;
	private static SharedPreferences mPrefs;
	/**
	 * Static, so the session survives across connector instances.
	 */
	private static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	public String FILENAME = "AndroidSSO_data";
	private Handler mHandler;
	private String messageToPost;
	private String fileToPost;
	
	
	public FacebookConnector(Activity _root, SharedPreferences _mPrefs) 
			{
		    root = _root;
		    mPrefs = _mPrefs;
			// A null token or a zero expiry means nothing was saved, and the SDK defaults are left
			// as they are.
			String access_token = mPrefs.getString("access_token", null);
		    long expires = mPrefs.getLong("access_expires", 0);

		    if(access_token != null) {
		      facebook.setAccessToken(access_token);
		    }
		    if(expires != 0) {
		      facebook.setAccessExpires(expires);
		    }
		    
		    // Bound to the constructing thread's Looper; upload callbacks post their toasts
		    // through it.
		    mHandler = new Handler();

	}
	
			
	public void tryToAuthorizeFB() {
		if (!facebook.isSessionValid())
		{
			Log.d("TEST", "Session is not valid");
			Toast.makeText(root.getApplicationContext(), "Session is not valid", Toast.LENGTH_SHORT).show();
			// The outcome arrives through the DialogListener in facebookAuthorize.
			facebookAuthorize();
		} else 
		{
			Toast.makeText(root.getApplicationContext(), "Session is valid", Toast.LENGTH_SHORT).show();
			doPublishFB();
		}
		
	}
	
	private void facebookAuthorize() {
		facebook.authorize(root, new String[] {FACEBOOK_PERMISSION}, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
			
			@Override
			public void onComplete(Bundle values) {
				
				SharedPreferences.Editor edit = mPrefs.edit();
				// Persisted so the next constructor can restore the session without a dialog.
				edit.putString("access_token", facebook.getAccessToken());
				edit.putLong("access_expires", facebook.getAccessExpires());
				edit.commit();
				Toast.makeText(root.getApplicationContext(), "Authorization is succeful", Toast.LENGTH_SHORT).show();
				doPublishFB();
			}
			
			@Override
			public void onFacebookError(FacebookError e) {
				// Errors are only logged; no upload is attempted.
				Log.d("TEST", "onFacebookError" + e.getMessage());
				
			}
			
			@Override
			public void onError(DialogError e) {
				Log.d("TEST", "DialogError" + e.getMessage());
				
			}
			
			@Override
			public void onCancel() {
				Log.d("TEST", "onCancel");
				// With no valid session, doPublishFB only logs, so a cancel normally posts
				// nothing.
				doPublishFB();
			}
		});
}
	
	public void onActivityResultHandler(int requestCode, int resultCode, Intent data)
	{
		// Must be called from the activity's onActivityResult so that single sign-on can deliver
		// its result to the authorize listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	private void doPublishFB() { //это собственно публикация, тут нужны файлы
		Log.d("TEST", "doPublishFB");	
		
		if (facebook.isSessionValid()) { // если сессия валидна
			Log.d("TEST", "doPublishFB if (facebook.isSessionValid()) ");
			
			Bundle parameters = new Bundle();
			
			// Reads the path stored by setMessage and re-encodes the image as JPEG at quality 100
			// for the "picture" parameter.
			Bitmap bi = BitmapFactory.decodeFile(fileToPost);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			parameters.putByteArray("picture", data);

			// A null graph path together with a "method" parameter makes the SDK send an old REST
			// API call.
			parameters.putString("method", "photos.upload");
			parameters.putString("caption", messageToPost);
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
			mAsyncRunner.request(null, parameters, "POST", new PhotoUploadListener(), null);
				
		} else {
			Log.d("TEST", "doPublishFB if (!facebook.isSessionValid()) ");
		}		
	}
	
	/**
	 * Must be called before tryToAuthorizeFB; fullName is the image file path that doPublishFB
	 * decodes.
	 */
	public void setMessage(String msg, String fullName) {
		messageToPost = msg;
		fileToPost = fullName;
	}
	
		
	/**
	 * AsyncFacebookRunner calls this listener on its own worker thread, so the toasts are posted
	 * back through mHandler.
	 */
	public class PhotoUploadListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(root.getApplicationContext(), 
				"Post succeful", Toast.LENGTH_SHORT).show();		
				}
			});
		}

		/**
		 * Shows the SDK's error message in a long toast.
		 */
		public void onFacebookError(final FacebookError e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(root.getApplicationContext(), 
							"Facebook Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
}
