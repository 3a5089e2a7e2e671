package jp.obrivio.android.militarymadness;

import static org.junit.Assert.assertTrue;

import jp.obrivio.android.militarymadness.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launching the app shows the licence screen, drawn by License on the game thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	private Device mDevice = null;

	@After
	public void tearDown() {
		if (mDevice != null) {
			mDevice.close();
		}
	}

	@Test
	public void launchShowsTheLicenceScreen() {
		mDevice = Device.launch();
		assertTrue("no licence screen posted",
				mDevice.waitFor(() -> isLicence(mDevice.screen()), 10000));
	}

	/**
	 * In landscape the licence screen is a background with a slider track (440, 44, 16, 232), its
	 * knob at the top (442, 46, 12, 20), text lines inside the frame (20, 40, 440, 240), and the
	 * words Agree and Disagree below it.
	 */
	private static boolean isLicence(int[] screen) {
		if (screen == null) {
			return false;
		}
		int back = at(screen, 5, 5);
		int track = at(screen, 448, 150);
		int knob = at(screen, 447, 55);
		return track != back && knob != track && knob != back
				&& drawn(screen, back, 30, 50, 400, 220)
				&& drawn(screen, back, 120, 285, 60, 30)
				&& drawn(screen, back, 300, 285, 100, 30);
	}

	private static int at(int[] screen, int x, int y) {
		return screen[y * 480 + x];
	}

	/** Whether the area holds a pixel other than the background. */
	private static boolean drawn(int[] screen, int back, int x, int y, int w, int h) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				if (at(screen, i, j) != back) {
					return true;
				}
			}
		}
		return false;
	}
}
