// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: Facebook's servers can't be reached
// here, so each request is answered on its own thread from what it carries.
package com.facebook.android;

import android.os.Bundle;

public class AsyncFacebookRunner
{
	private final Facebook m_Facebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		m_Facebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state)
	{
		// Nothing is sent to Facebook here, unlike the SDK: graphPath is ignored and the answer is
		// made from the session and parameters.
		new Thread(() -> {
			final String method = parameters.getString("method");
			final byte[] picture = parameters.getByteArray("picture");
			if (!m_Facebook.isSessionValid())
				listener.onFacebookError(new FacebookError("Session is not valid"));
			else if (!"photos.upload".equals(method))
				listener.onFacebookError(new FacebookError("Unknown method: " + method));
			else if (picture == null)
				listener.onFacebookError(new FacebookError("No picture"));
			else
				listener.onComplete("Uploaded a photo of " + picture.length + " bytes: " + parameters.getString("caption"), state);
		}).start();
	}

	public interface RequestListener
	{
		void onComplete(String response, Object state);
		void onFacebookError(FacebookError e);
	}
}
