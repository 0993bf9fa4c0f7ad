package com.am.wrapper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The activity callbacks that an app forwards to Wrapper.
 */
public interface WrapperLifecycle {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onBackPressed(Activity activity);

	void onConfigurationChanged(Activity activity, Configuration newConfiguration);
}
