/*
 * Host part: the app's start command. Starts the backend replacement, launches the manifest's launcher
 * in Robolectric and prints each screen it reaches until the app rests.
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		Device.startBackend();
		Activity screen = Device.launcher();
		while (screen != null) {
			Activity next = Device.next(8000);
			System.out.println(Device.screen(screen));
			screen = next;
		}
	}
}
