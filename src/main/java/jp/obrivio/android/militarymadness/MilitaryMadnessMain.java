/*
 * Runs the game's frame loop on a SurfaceView. A worker thread locks the surface each frame,
 * copies a fixed 480x320 RGB_565 offscreen bitmap onto it, syncs touch and key state, runs one
 * stage (License, Logo or Main) chosen by mSystemSwitch, posts the canvas, then plays queued sound
 * and vibration and waits out the frame time. UI-thread callbacks for keys, touch, trackball,
 * accelerometer and orientation only record input into shared singletons and fields, which the
 * loop reads on its next frame. Static getters expose the activity, graphics, bitmap, canvas and
 * touch to other code. The thread starts when the surface is created or on resume, and pause stops
 * it and releases the sensors and sound.
 */
package jp.obrivio.android.militarymadness;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.DataInputStream;
import java.io.InputStream;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibSound;
import jp.obrivio.android.lib.LibTouch;
import jp.obrivio.android.lib.LibTrackballToKey;

public class MilitaryMadnessMain extends SurfaceView implements SurfaceHolder.Callback,
		View.OnKeyListener, SensorListener {

	public static final boolean DEBUG_EMULATOR = false;
	public static final boolean DEBUG_SENSOR_ACCELE = false;
	public static final boolean DEBUG_MEMORY = false;
	public static final boolean DEBUG_FPS = false;
	public static final boolean DEBUG_ORIENTATION = false;
	public static final boolean DEBUG_TOUCHTRACE = false;

	// ////////////////////////////////////////////////////////////////
	// メイン、オーバーライド
	// ////////////////////////////////////////////////////////////////

	/** FPS指定 */
	public static final int FPS = 25;
	/** 画面サイズ */
	public static final int SCREEN_WIDTH = 480;
	public static final int SCREEN_HEIGHT = 320;
	/** システムの1フレームの時間(ms) */
	public static final int SYSTEM_FRAME_TIME = 40;
	/** デフォルトのバイブレータタイム */
	public static final long DEFAULT_VIBRATOR_TIME = 1000;

	/** メインスレッド */
	private SubTaskThread mSubTask = new SubTaskThread();
	/** サーフェースのホルダ */
	private SurfaceHolder mCholder = null;
	/** サーフェースの有効性 */
	private boolean mHasSurface = false;
	/** 1フレームの時間(ms) */
	private long mFrameTime = SYSTEM_FRAME_TIME;

	/** スタティックグラフィクス */
	private static LibGraphics mGraphics = null;
	/** スタティックビットマップ描画オフスクリーン */
	private static Bitmap mBmp = null;
	/** スタティックアクティビティ */
	private static Activity mAppli = null;
	/** システムの描画 */
	private static Canvas mSysCanvas = null;
	/**
	 * setVibrate only stores a duration here. The loop vibrates once for that many milliseconds
	 * and resets it to 0.
	 */
	private static Vibrator mVib = null;
	private static long mVibTime = 0;

	/** キー入力 */
	private static LibKey mKey = null;
	/** サウンド */
	private static LibSound mSound = null;
	/** タッチ */
	private static LibTouch mTouch = null;

	/**
	 * Position of the offscreen bitmap on the surface canvas. In the code shown it is only ever
	 * set to 0, in surfaceCreated.
	 */
	private static int mCanvasOffsetX = 0;
	private static int mCanvasOffsetY = 0;

	// ////////////////////////////////////////////////////////////////
	// ゲーム中程度のスケール
	// ////////////////////////////////////////////////////////////////

	/** ロゴ機能 */
	private Logo mLogo = null;
	/** メイン機能 */
	private Main mMain = null;
	/** ライセンス */
	private License mLicense = null;

	/** 端末向き対応 */
	private DeviceOrientation mDevOrientation = null;
	/**
	 * Written by the orientation and accelerometer listener callbacks, outside the loop thread.
	 */
	private int mOrientationAngle = 0;
	private float mAcceleX = 0.0f;
	private float mAcceleY = 0.0f;
	private float mAcceleZ = 0.0f;

	/** トラックボール検出 */
	private float mTrackCurrentPowX = 0.0f;
	private float mTrackCurrentPowY = 0.0f;
	private float mTrackPowX = 0.0f;
	private float mTrackPowY = 0.0f;

	/** ループ処理中のカウンタ */
	private int mLooper = 0;

	/** システム切り替え */
	private int mSystemSwitch = 0;
	/**
	 * Stages run in order 0, 1, 2. The loop advances when a stage's mainLoop returns nonzero.
	 */
	private static final int MAIN_LICENSE = 0;
	private static final int MAIN_LOGO = 1;
	private static final int MAIN_LOOP = 2;

	/** タッチ押下時刻 */
	private long mTouchDownTime = 0;

	/** ほか、外部の要素 */
	public MotionEvent mTouchEvent = null;
	public MotionEvent mTrackballEvent = null;

	/**
	 * When set, the next ACTION_UP records no release position. Every ACTION_UP then clears the
	 * flag again.
	 */
	public boolean mLockRelease = false;

	// ////////////////////////////////////////////////////////////////
	// SubTaskThread、初期化、破棄
	// ////////////////////////////////////////////////////////////////

	public MilitaryMadnessMain(Activity activity) {
		super(activity.getApplicationContext());

		mCholder = getHolder();
		mCholder.setFixedSize(getWidth(), getHeight());
		mCholder.setFormat(PixelFormat.RGB_565);
		mCholder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		mCholder.addCallback(this);
		mHasSurface = false;

		// These static fields are overwritten by each new instance, so the static getters reflect
		// the most recently built view.
		mAppli = activity;
		mKey = LibKey.getInstance();
		mSound = LibSound.getInstance();
		mTouch = LibTouch.getInstance();
		// If the vibrator lookup fails, mVib stays null and the loop skips vibrating.
		try {
			mVib = (Vibrator) (getContext()
					.getSystemService(Context.VIBRATOR_SERVICE));
		} catch (Throwable e) {
			mVib = null;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);

		mDevOrientation = new DeviceOrientation(activity.getApplicationContext());
		// The offscreen bitmap has a fixed size no matter how large the surface is.
		mBmp = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT,
				Bitmap.Config.RGB_565);
		mGraphics = new LibGraphics(mBmp);

		mMain = new Main();
		mLogo = new Logo();
		mLicense = new License(1);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mSubTask != null) {
			mSubTask.start();
		}

		mCanvasOffsetX = 0;
		mCanvasOffsetY = 0;
	}

	/**
	 * The loop locks and posts this surface, so pause joins the thread before the surface goes
	 * away.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		pause();
	}

	// ////////////////////////////////////////////////////////////////
	// キー＆タッチイベントモニタ
	// ////////////////////////////////////////////////////////////////

	@Override
	/** キーイベントのモニタ */
	public boolean onKey(View view, int keyCode, KeyEvent key) {
		// Returns false so the listener never consumes a key.
		return false;
	}

	@Override
	/** キー押下のモニタ */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the key state, then defers to super so default key handling still runs.
		if (mKey != null) {
			mKey.setKeyStat(keyCode);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	/** キー解放のモニタ */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mKey != null) {
			mKey.clearKeyStat(keyCode);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	/** タッチイベントのモニタ */
	public boolean onTouchEvent(MotionEvent event) {
		// Each action is turned into asynchronous touch state. The loop latches it each frame
		// through setSyncTouchState.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mTouch != null) {
				mTouchDownTime = System.currentTimeMillis();
				mTouch.setAnsyncTouchPosition((int) event.getX(),
						(int) event.getY());
				// A new press clears the release left over from the previous tap.
				mTouch.clearAnsyncReleasePosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouch != null) {
				mTouch.clearAnsyncTouchPosition();
				mTouch.clearAnsyncFlickPosition();
				if (!mLockRelease) {
					mTouch.setAnsyncReleasePosition((int) event.getX(),
							(int) event.getY());
				}
				mLockRelease = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try {
				// Sleeps 50 ms on the UI thread for every move event, which throttles how often
				// flick positions update.
				Thread.sleep(50);
			} catch (Throwable th) {
			}
			if (mTouch != null) {
				// With no recorded press, mTouchDownTime is 0, so time is the full clock value and
				// still passes the check.
				long time = System.currentTimeMillis() - mTouchDownTime;
				if (time > 0) {
					mTouch.setAnsyncFlickPosition((int) event.getX(),
							(int) event.getY());
				}
			}
			break;
		}
		mTouchEvent = event;
		return true;
	}

	@Override
	/** トラックボールイベントのモニタ */
	public boolean onTrackballEvent(MotionEvent event) {
		// A trackball press is treated as a held DPAD_CENTER key. Each move overwrites, rather
		// than adds to, the pending X/Y movement.
		float x = event.getX();
		float y = event.getY();
		try {
			Thread.sleep(50);
		} catch (Throwable th) {
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mKey != null) {
				mKey.setKeyStat(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			if (mLicense != null) {
				mLicense.PushTrackBall();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mKey != null) {
				mKey.clearKeyStat(KeyEvent.KEYCODE_DPAD_CENTER);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mTrackCurrentPowX = x;
			mTrackCurrentPowY = y;
			if (mLicense != null) {
				mLicense.AddTrackBall(event.getX(), event.getY());
			}
			break;
		}
		mTrackballEvent = event;
		return true;
	}

	/** トラックボールのX検出 */
	public float getTrackPowX() {
		return mTrackPowX;
	}

	/** トラックボールのY検出 */
	public float getTrackPowY() {
		return mTrackPowY;
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	/**
	 * Only the accelerometer is handled, and its three axis values are copied as they arrive.
	 */
	public void onSensorChanged(int sensor, float[] values) {
		switch (sensor) {
		case SensorManager.SENSOR_ACCELEROMETER:
			mAcceleX = values[0];
			mAcceleY = values[1];
			mAcceleZ = values[2];
			break;
		}
	}

	/**
	 * Restarts the loop thread only if the surface already exists. Otherwise surfaceCreated starts
	 * it later.
	 */
	public void resume() {
		if (mSubTask == null) {
			mSubTask = new SubTaskThread();
			if (mHasSurface) {
				mSubTask.start();
			}
		}
		mDevOrientation.enable();
		SensorManager sensor = (SensorManager) mAppli.getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);
		sensor.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_GAME);

		// このタイミングで、インスタンスの再生成を行う
		LibKey.destructInstance();
		// After this, mKey, mSound and mTouch hold fresh instances, replacing the sound object
		// that pause destroyed. The trackball-to-key singleton is destroyed but not fetched again
		// here.
		LibTouch.destructInstance();
		LibTrackballToKey.destructInstance();
		LibSound.destructInstance();
		mKey = LibKey.getInstance();
		mSound = LibSound.getInstance();
		mTouch = LibTouch.getInstance();

		// Main and Logo are resumed but License is not.
		if (mMain != null) {
			mMain.resume();
		}
		if (mLogo != null) {
			mLogo.resume();
		}
	}

	/**
	 * Because finish joins the thread, the last frame completes before the sensors and sound are
	 * shut down.
	 */
	public void pause() {
		if (mSubTask != null) {
			mSubTask.finish();
			mSubTask = null;
		}
		mDevOrientation.disable();
		SensorManager sensor = (SensorManager) mAppli.getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);
		sensor.unregisterListener(this);

		mSound.stopBgm();
		mSound.stopSe();
		mSound.destruct();
	}

	/** 状態の復元 */
	public void restoreState(Bundle map) {
		if (map != null) {
			mSystemSwitch = map.getInt("mSystemSwitch");
			if (mMain != null) {
				Bundle sub = map.getBundle("main");
				if (sub != null) {
					mMain.restoreState(sub);
					map.remove("main");
				}
			}
			if (mLogo != null) {
				Bundle sub = map.getBundle("logo");
				if (sub != null) {
					mLogo.restoreState(sub);
					map.remove("logo");
				}
			}
			if (mLicense != null) {
				Bundle sub = map.getBundle("license");
				if (sub != null) {
					mLicense.restoreState(sub);
				}
				map.remove("license");
			}
		}
	}

	/** 状態の保存 */
	public Bundle saveState() {
		// The bundle holds only the stage number, with no "main", "logo" or "license" sub-bundles.
		Bundle map = new Bundle();
		map.putInt("mSystemSwitch", mSystemSwitch);
		return map;
	}

	// ////////////////////////////////////////////////////////////////
	// スタティックメソッド
	// ////////////////////////////////////////////////////////////////

	public static int getSystemCanvasOffsetX() {
		return mCanvasOffsetX;
	}

	public static int getSystemCanvasOffsetY() {
		return mCanvasOffsetY;
	}

	/** カレントアクティビティの取得 */
	public static Activity getCurrentActivity() {
		return mAppli;
	}

	/** カレントグラフィックの取得 */
	public static LibGraphics getCurrentGraphics() {
		return mGraphics;
	}

	/** カレントキャンバスの取得 */
	public static Bitmap getCurrentCanvasBitmap() {
		return mBmp;
	}

	/** システムの描画バッファの取得 */
	public static Canvas getSystemGraphics() {
		return mSysCanvas;
	}

	/** カレントタッチの取得 */
	public static LibTouch getCurrentTouch() {
		return mTouch;
	}

	/** バイブレータ */
	public static void setVibrate(long time) {
		mVibTime = time;
	}

	/** ルーパー状態の取得 */
	public boolean getLoopState() {
		return mLooper == 0;
	}

	public void setFPS(int FPS) {
		// Stores the frame time in milliseconds: setFPS(25) stores 1000 / 25 = 40. FPS must not
		// be 0, since integer division by zero throws.
		mFrameTime = 1000 / FPS;
	}

	// ////////////////////////////////////////////////////////////////
	// バイナリバッファから直接取得する
	// ////////////////////////////////////////////////////////////////

	public static byte[] getResourceData(int id) {
		// Returns null and logs the error if opening or reading the raw resource fails. mAppli
		// must have been set by the constructor first. Both streams are closed in every case.
		byte[] buff = null;
		InputStream is = null;
		DataInputStream dis = null;
		try {
			is = mAppli.getApplicationContext().getResources().openRawResource(id);
			dis = new DataInputStream(is);
			// The buffer is sized from available() and filled up to its end.
			buff = new byte[dis.available()];
			dis.readFully(buff);
		} catch (Throwable th) {
			Log.d("MilitaryMadness", th.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (Throwable th) {
			}
		}
		return buff;
	}

	// ////////////////////////////////////////////////////////////////
	// インナークラス
	// ////////////////////////////////////////////////////////////////

	/** 端末向きリスナ */
	private class DeviceOrientation extends OrientationListener {

		public DeviceOrientation(Context applicationContext) {
			super(applicationContext);
		}

		@Override
		public void onOrientationChanged(int position) {
			mOrientationAngle = position;
		}
	};

	/** サブスレッド */
	private class SubTaskThread extends Thread {
		/**
		 * Volatile so that the loop sees finish() setting it from another thread.
		 */
		private volatile boolean mFinished = false;
		private long mStartTimer = 0;
		private String mFps = "";
		private long mPrevTime = 0;
		private int mFrameCount = 0;

		@Override
		public void start() {
			super.start();
		}

		@Override
		/** ランナー */
		public void run() {
			// Each iteration is one frame.
			while (!mFinished) {
				mLooper++;

				mStartTimer = System.currentTimeMillis();
				mSysCanvas = mCholder.lockCanvas();

				// The bitmap is copied before the stage runs, so anything drawn into it during
				// this frame reaches the screen only on the next frame.
				mSysCanvas.drawBitmap(mBmp, mCanvasOffsetX, mCanvasOffsetY, new Paint());

				// タッチパネルの状態を反映
				mTouch.setSyncTouchState();
				// パッドの状態を同期的に反映
				mKey.getKeypadState();

				// トラックの差分(軸回転速度)検出
				mTrackPowX = mTrackCurrentPowX;
				mTrackPowY = mTrackCurrentPowY;
				if (mTrackCurrentPowX != 0) {
					mTrackCurrentPowX = 0;
				}
				if (mTrackCurrentPowY != 0) {
					mTrackCurrentPowY = 0;
				}

				// Only the active stage runs in a frame. A stage switch takes effect on the
				// following frame.
				switch (mSystemSwitch) {
				case MAIN_LICENSE:
					if (mLicense != null) {
						if (mLicense.mainLoop(MilitaryMadnessMain.this) != 0) {
							mSystemSwitch = MAIN_LOGO;
						}
					}
					break;
				case MAIN_LOGO:
					if (mLogo != null) {
						if (mLogo.mainLoop(MilitaryMadnessMain.this) != 0) {
							mSystemSwitch = MAIN_LOOP;
						}
					}
					break;
				case MAIN_LOOP:
					if (mMain != null) {
						if (mMain.mainLoop(MilitaryMadnessMain.this) != 0) {
							// Finishing the activity does not stop this loop. It keeps running
							// until pause calls finish().
							getCurrentActivity().finish();
						}
					}
					break;
				}
				// The canvas is posted before sound and vibration run, so those calls do not delay
				// the frame reaching the screen.
				mCholder.unlockCanvasAndPost(mSysCanvas);

				// サウンドの実行
				if (mSound != null) {
					mSound.playSoundExec(mAppli.getApplicationContext());
				}

				// バイブ実行
				if (mVibTime > 0) {
					if (mVib != null) {
						mVib.vibrate(mVibTime);
					}
					mVibTime = 0;
				}

				long now = System.currentTimeMillis();
				// Busy-waits until the frame has used mFrameTime milliseconds, so with the
				// default of 40 each frame takes at least 40 ms (about 25 frames a second).
				while ((now - mStartTimer) < mFrameTime) {
					now = System.currentTimeMillis();
					continue;
				}

				// FPS表示のための実時間計算
				calcFPS();

				mLooper = 0;
				mTouch.clearDebugState();
			}
		}

		/** 終了 */
		public void finish() {
			mFinished = true;
			try {
				super.join();
			} catch (Throwable th) {
			}
		}

		/** 実FPSの算出 */
		private void calcFPS() {
			long nowTime = System.currentTimeMillis();
			long dura = nowTime - mPrevTime;
			if (dura > 1000) {
				mPrevTime = System.currentTimeMillis();
				mFps = "" + mFrameCount;
				mFrameCount = 0;
			}
			mFrameCount++;
			mFrameCount &= 0x7fffffff; // 負の値にならないようにする
		}
	}

}
