/*
 * Host part (stand-in for the phone): runs the app's screens in Robolectric as Android would,
 * with the backend replacement started in-process and the app pointed at it.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public class Device {
	public static Backend backend;

	/** A new backend replacement from its seed, with the app pointed at it. */
	public static Backend startBackend() throws Exception {
		if (backend != null) {
			backend.stop();
		}
		backend = new Backend(0);
		System.setProperty("intelem.server", backend.url());
		return backend;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity an intent names, through its whole start-up, with the extras parcelled as Android does. */
	public static Activity launch(Intent intent) throws Exception {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result a started activity set (when it finished) back to the activity that started it for a result. */
	public static void result(Activity caller, Activity started) {
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Starts the app from its manifest's launcher. */
	public static Activity launcher() throws Exception {
		return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/**
	 * Selects a tab of a TabActivity and starts its activity. Robolectric records a TabHost's tabs without running
	 * their activities, so the host does what Android's TabHost does: it starts the selected tab's intent.
	 */
	public static Activity tab(TabActivity host, int index) throws Exception {
		host.getTabHost().setCurrentTab(index);
		return launch(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Runs the main looper, with time going on, until the condition holds or the real time is up. */
	public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The next activity the app starts, started; null when the app starts none in that time. */
	public static Activity next(long ms) throws Exception {
		if (!waitFor(ms, () -> shadowOf(app()).peekNextStartedActivity() != null)) {
			return null;
		}
		return launch(shadowOf(app()).getNextStartedActivity());
	}

	/** A finger drawn over a view from one edge to the other: up (from the bottom) or down (from the top). */
	public static void pull(View view, boolean up) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, from = up ? view.getHeight() - 1 : 1, to = up ? 1 : view.getHeight() - 1;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** The texts a user sees: the activity's views, the dialog on top and the last toast since the last look. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName() + ":");
		texts(activity.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append(" | dialog:");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
