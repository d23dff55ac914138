package ru.pelraro.doodle_ok;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the Facebook request listeners; each subclass handles its request's answer and errors.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
}
