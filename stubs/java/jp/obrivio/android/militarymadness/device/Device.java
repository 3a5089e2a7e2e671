// Stands in for the device under Robolectric: it launches the app, feeds it touches and keys, and
// reads the screen and the saved preferences. Tests and the start (Play) share it.
package jp.obrivio.android.militarymadness.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jp.obrivio.android.militarymadness.MilitaryMadness;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * The app runs at its own frame rate on its own game thread; the calling (main) thread only
 * sends input and idles the main looper, whose clock follows the real time. Coordinates are
 * those of the 480x320 screen. A test closes the device when done (e.g. in @After), which ends the
 * game thread.
 */
public class Device {

	/** Time long enough for a frame to see an input, in ms. */
	public static final int FRAME = 60;
	/** MOVE events of a drag. */
	public static final int DRAG_STEPS = 5;

	private ActivityController<MilitaryMadness> mController = null;
	private View mView = null;
	private ShadowScreen mScreen = null;
	private boolean mPaused = false;
	private boolean mDestroyed = true;
	private long mClock = 0;

	private Device() {
	}

	/** Launches the app as its launcher icon does. */
	public static Device launch() {
		Device device = new Device();
		device.start();
		return device;
	}

	private void start() {
		Media.install();
		mClock = System.currentTimeMillis();
		mController = Robolectric.buildActivity(MilitaryMadness.class).setup();
		mPaused = false;
		mDestroyed = false;
		ViewGroup content = mController.get().findViewById(android.R.id.content);
		mView = content.getChildAt(0);
		mScreen = Shadow.extract(mView);
	}

	public MilitaryMadness activity() {
		return mController.get();
	}

	/** False once the activity is destroyed (it finished, or close was called). */
	public boolean running() {
		return !mDestroyed;
	}

	/** Lets the app run for ms, idling the main looper. A finished activity is destroyed. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		idle();
	}

	/** Lets the app run until the condition holds, at most timeoutMs; tells whether it held. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			waitMs(10);
		}
		return true;
	}

	/** Down, one frame, up. */
	public void touch(int x, int y) {
		long down = SystemClock.uptimeMillis();
		motion(down, MotionEvent.ACTION_DOWN, x, y);
		nextFrame();
		motion(down, MotionEvent.ACTION_UP, x, y);
		nextFrame();
	}

	/** Down, held for ms, up. */
	public void press(int x, int y, long ms) {
		long down = SystemClock.uptimeMillis();
		motion(down, MotionEvent.ACTION_DOWN, x, y);
		nextFrame();
		waitMs(ms);
		motion(down, MotionEvent.ACTION_UP, x, y);
		nextFrame();
	}

	/** Down at (x1, y1), DRAG_STEPS moves to (x2, y2), one frame each, up there. */
	public void drag(int x1, int y1, int x2, int y2) {
		long down = SystemClock.uptimeMillis();
		motion(down, MotionEvent.ACTION_DOWN, x1, y1);
		nextFrame();
		for (int i = 1; i <= DRAG_STEPS; i++) {
			motion(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / DRAG_STEPS,
					y1 + (y2 - y1) * i / DRAG_STEPS);
			nextFrame();
		}
		motion(down, MotionEvent.ACTION_UP, x2, y2);
		nextFrame();
	}

	/** Key down, one frame, key up (82 MENU, 23 D-pad centre, 19-22 D-pad). */
	public void key(int code) {
		long down = SystemClock.uptimeMillis();
		mView.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		nextFrame();
		long up = SystemClock.uptimeMillis();
		mView.dispatchKeyEvent(new KeyEvent(down, up, KeyEvent.ACTION_UP, code, 0));
		nextFrame();
	}

	/** The number of frames posted to the screen so far. */
	public int frames() {
		return mScreen.frames();
	}

	/** The last posted frame (ARGB, 480x320, row by row), or null before the first. */
	public int[] screen() {
		return mScreen.frame();
	}

	/** One pixel (ARGB) of the last posted frame. */
	public int pixel(int x, int y) {
		return mScreen.frame()[y * ShadowScreen.WIDTH + x];
	}

	/** Writes the last posted frame as a PNG. */
	public void shot(File png) throws IOException {
		BufferedImage image = new BufferedImage(ShadowScreen.WIDTH, ShadowScreen.HEIGHT,
				BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, ShadowScreen.WIDTH, ShadowScreen.HEIGHT, screen(), 0, ShadowScreen.WIDTH);
		png.getAbsoluteFile().getParentFile().mkdirs();
		ImageIO.write(image, "png", png);
	}

	/** Pauses the activity, then saves its instance state, as Android does; returns the state. */
	public Bundle pause() {
		mController.pause();
		mPaused = true;
		Bundle state = new Bundle();
		mController.saveInstanceState(state);
		return state;
	}

	public void resume() {
		mController.resume();
		mPaused = false;
	}

	/** Finishes the activity and launches the app again; saved preferences stay. */
	public void restart() {
		activity().finish();
		close();
		start();
	}

	/** Every SharedPreferences file of the app, each key with its value, sorted. */
	public String prefs() {
		Context context = activity().getApplicationContext();
		String[] files = context.getSharedPreferencesPath("x").getParentFile().list();
		StringBuilder text = new StringBuilder();
		if (files != null) {
			Arrays.sort(files);
			for (String file : files) {
				String name = file.replaceFirst("\\.xml$", "");
				text.append(name).append('\n');
				Map<String, ?> all = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
				for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(all).entrySet()) {
					text.append("  ").append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
				}
			}
		}
		return text.toString();
	}

	/** Pauses, stops and destroys the activity (its game thread ends in onPause). */
	public void close() {
		if (mDestroyed) {
			return;
		}
		mDestroyed = true;
		if (!mPaused) {
			mController.pause();
			mPaused = true;
		}
		mController.stop().destroy();
	}

	private void motion(long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		mView.dispatchTouchEvent(event);
	}

	/** Waits FRAME ms and until two more frames are posted, so that one began after the input. */
	private void nextFrame() {
		int target = frames() + 2;
		waitMs(FRAME);
		waitFor(() -> mDestroyed || mPaused || frames() >= target, 2000);
	}

	/** Runs the main looper's due work, its clock moved on by the real time passed. */
	private void idle() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mClock));
		mClock = now;
		if (!mDestroyed && activity().isFinishing()) {
			close();
		}
	}
}
