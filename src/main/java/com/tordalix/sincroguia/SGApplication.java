package com.tordalix.sincroguia;

import android.app.Application;

/**
 * Works around an Android framework problem with the AsyncTask initialization.
 */
public class SGApplication extends Application {

	public SGApplication() {
		// Force AsyncTask to be initialized
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {}
	}

}
