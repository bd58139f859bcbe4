/*
 * Each test starts from StartTest's fresh state with a user logged in to the hub, then drives one
 * screen through Robolectric. The shake screen gets accelerometer readings through the shadow
 * SensorManager. The photo upload screen is only created. The sale screen gets a photo result and
 * shows it as a tile. The shared state in Device.backend is edited before a screen starts, so the
 * screen reads the changed value when it loads.
 */
package com.braretix.intelem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braretix.intelem.activity.CramerProActivity;
import com.braretix.intelem.activity.DtestActivity;
import com.braretix.intelem.activity.ShakeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the parts the jobs rest on, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	/**
	 * Reuses StartTest's own setup and then logs in, so every test here begins on the hub with a
	 * user signed in.
	 */
	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
	}

	@Test
	public void aShakeIsAJoltAboveTheThresholdBetweenTwoReadings() throws Exception {
		SensorManager sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer with the shadow manager so the shake screen finds one to
		// listen to, and so feed can look the same sensor up later.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// With zero chances left, a detected shake ends in the no-chances toast, and that toast is
		// how the test sees that a shake was counted.
		Device.backend.state().getJSONArray("users").getJSONObject(0).put("shakechances", "0");
		Robolectric.buildActivity(ShakeActivity.class).setup();
		// Clears toasts raised while the screen started, so the null check below sees only what
		// the readings cause.
		ShadowToast.reset();
		// Between successive readings the values move by at most 3 on x and 2 on y, and no toast
		// follows. The last reading jumps by 15, -8 and -7.8 on the three axes, and that jolt is
		// taken as a shake.
		float[][] readings = { { 0, 0, 9.8f }, { 3, 2, 9.8f }, { 3, 2, 9.8f } };
		for (float[] values : readings) {
			feed(sensors, values);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		feed(sensors, new float[] { 18, -6, 2 });
		assertEquals("你当前没有摇奖机会!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Advances the main looper by 200 ms before each event, so the readings reach the screen
	 * spaced out on the clock it sees rather than at one instant.
	 */
	private void feed(SensorManager sensors, float[] values) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
	}

	/** Android refuses to start an activity whose onCreate did not reach Activity.onCreate (mCalled). */
	@Test
	public void thePhotoUploadScreenStarts() throws Exception {
		assertTrue(ReflectionHelpers.<Boolean>getField(Robolectric.buildActivity(CramerProActivity.class).create().get(), "mCalled"));
	}

	@Test
	public void aPhotoTileIsScaledToFitItsSquareKeepingItsShape() throws Exception {
		File photo = new File(Device.app().getCacheDir(), "big.jpg");
		// A blank 1000 by 500 JPEG in the cache directory serves as the picture the screen is
		// handed.
		ImageIO.write(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		DtestActivity sale = Robolectric.buildActivity(DtestActivity.class).setup().get();
		// Hands the screen a result with request code 2, result code 5 and the file's path under
		// the "path" extra; the screen then adds a tile to its gallery.
		sale.onActivityResult(2, 5, new Intent().putExtra("path", photo.getPath()));
		LinearLayout gallery = (LinearLayout) sale.findViewById(R.id.activity_xszjf_gallery_id);
		ImageView tile = (ImageView) gallery.getChildAt(0).findViewById(R.id.layout_xszjf_gallery_item_img_id);
		BitmapDrawable shown = (BitmapDrawable) tile.getDrawable();
		// Traced: the longer side 1000 is brought down to 100, a factor of 0.1, so the height 500
		// becomes 50 and the 2:1 shape is kept.
		assertEquals(100, shown.getBitmap().getWidth());
		assertEquals(50, shown.getBitmap().getHeight());
	}
}
