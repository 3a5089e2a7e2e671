// Stands in for the device's display under Robolectric: a SurfaceView whose surface is a
// 480x320 screen bitmap.
package jp.obrivio.android.militarymadness.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The holder's lockCanvas() draws into the screen bitmap and unlockCanvasAndPost() posts it:
 * a copy of the last posted frame is kept for reading from any thread. Once the view is attached
 * to a window, the holder's callbacks get surfaceCreated and surfaceChanged, as on a device.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {

	public static final int WIDTH = 480;
	public static final int HEIGHT = 320;

	private final Screen mScreen = new Screen();

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : mScreen.getCallbacks()) {
			callback.surfaceCreated(mScreen);
		}
		mScreen.emitSurfaceChanged(PixelFormat.RGB_565, WIDTH, HEIGHT);
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mScreen;
	}

	/** The number of frames posted so far. */
	public int frames() {
		synchronized (mScreen) {
			return mScreen.mFrames;
		}
	}

	/** A copy of the last posted frame (ARGB, WIDTH*HEIGHT), or null before the first. */
	public int[] frame() {
		synchronized (mScreen) {
			return mScreen.mFrames == 0 ? null : mScreen.mPosted.clone();
		}
	}

	private static class Screen extends FakeSurfaceHolder {
		private final Bitmap mBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		private final Canvas mCanvas = new Canvas(mBitmap);
		private final int[] mPosted = new int[WIDTH * HEIGHT];
		private int mFrames = 0;

		@Override
		public Canvas lockCanvas() {
			return mCanvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				mBitmap.getPixels(mPosted, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
				mFrames++;
			}
		}
	}
}
