package br.com.quadaro.taxi.drivermachine;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base for the screens shown before a session exists (entry, splash, password recovery). Like
 * BaseFragmentActivity it reports the screen, keeps the app's visibility flag and its own
 * destroyed flag, but it never requires a logged-in driver.
 */
abstract public class BaseActivity extends FragmentActivity {

	/**
	 * Returned by the isDestroyed() override below, so this is the flag callers see; it reads true
	 * from the start of onDestroy.
	 */
	private boolean isDestroyed;
	protected Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Cleared before super.onCreate, so the flag reads false for anything that runs during
		// creation.
		isDestroyed = false;

		super.onCreate(savedInstanceState);

		CustomApplication application = (CustomApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	/**
	 * The screen name is built as in BaseFragmentActivity: the app key from its third character up
	 * to the first '-', then the class name.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		CustomApplication.activityResumed();

		String company = Util.getAppKey(this);
		int endIdx = company.indexOf("-");
		if (endIdx < 0) {
			endIdx = company.length();
		}
		// For an app key "xxtaxi-01" the name is "taxi - " plus the class name. This throws when
		// the '-' sits before the third character, as in "a-b".
		String screenName = company.substring(2, endIdx) + " - " + this.getClass().getSimpleName();

		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		CrashUtil.setString("Screen", screenName);
	}

	@Override
	protected void onPause() {
		super.onPause();

		CustomApplication.activityPaused();
	}

	/**
	 * Set before super.onDestroy runs, so CoreCommOkHttp stops touching dialogs of a screen that is
	 * going away.
	 */
	@Override
	protected void onDestroy() {

		isDestroyed = true;

		super.onDestroy();
	}

	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}
}
