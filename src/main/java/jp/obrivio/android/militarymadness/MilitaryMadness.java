/*
 * Activity that hosts the game view: it sets up a full-screen, title-less window that keeps the
 * screen on, builds MilitaryMadnessMain, and forwards resume, pause and state save/restore to it.
 * Saved state lives in a nested Bundle under the key "MilitaryMadness". On destroy it tears down
 * the key, sound, touch and trackball singletons and kills the process.
 */
package jp.obrivio.android.militarymadness;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibSound;
import jp.obrivio.android.lib.LibTouch;
import jp.obrivio.android.lib.LibTrackballToKey;

/**
 * 起動時にgetClass().getPackage().getName()を静的な変数に保存し、
 * getCurrentPath()で"/data/data/{パッケージ名}"を返す
 * */
public class MilitaryMadness extends Activity {

	/**
	 * アプリ名
	 */
	public static final String APPNAME = "MilitaryMadness";
	/**
	 * ブートメッセージのオンオフ
	 * TRUEでブートメッセージを表示
	 */
	public static final boolean BOOT_MESSAGE = false;
	/**
	 * パッケージ名保存
	 */
	@SuppressWarnings("unused")
	private static String mPackage = new String();

	/** メインオブジェクト */
	private MilitaryMadnessMain mMain = null;

	/**
	 * 生成
	 */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // getCurrentPath includes the package name only after this line has run.
        mPackage = getClass().getPackage().getName();

        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags are set before setContentView, as Android requires for
        // requestWindowFeature.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // フルスクリーン
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // スリープモード防止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mMain = new MilitaryMadnessMain(this);

		if(icicle != null) {
			// Restores only when the nested Bundle exists, then removes it from icicle.
			Bundle map = icicle.getBundle("MilitaryMadness");
			if(map != null) {
				mMain.restoreState(map);
				icicle.remove("MilitaryMadness");
			}
		}

		setContentView(mMain);
    }
    /**
     * 開始まで
     */
	@Override
	public void onStart() {
		super.onStart();
	}
    /**
     * 復帰時
     */
	@Override
	public void onRestart() {
		super.onRestart();
	}
    /**
     * 表示開始
     */
	@Override
	public void onResume() {
		super.onResume();
		// The null checks cover calls made after onDestroy has cleared mMain.
		if(mMain != null) {
			mMain.resume();
		}
	}
    /**
     * 実行停止
     */
	@Override
	public void onPause() {
		super.onPause();
		if(mMain != null) {
			mMain.pause();
		}
	}
    /**
     * 表示停止
     */
	@Override
	public void onStop() {
		super.onStop();
	}
    /**
     * 破棄時
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// インスタンス解放
		LibKey.destructInstance();
		LibSound.destructInstance();
		LibTouch.destructInstance();
		LibTrackballToKey.destructInstance();

		// プロセスを開放
		android.os.Process.killProcess(android.os.Process.myPid());

		mMain = null;
	}
    /**
     * 状態保存用
     */
	 @Override
     protected void onSaveInstanceState(Bundle outState) {
		 // ループ処理中は待つ
		 while (true) {
			 // Busy-waits on the UI thread while a frame runs, and goes on once the main loop
			 // reports it is idle, so the saved state is not taken mid-frame.
			 if (mMain.getLoopState()) {
				 break;
			 }
		 }
        // State is written after super, under the same key that onCreate reads.
        super.onSaveInstanceState(outState);
        // 状態を保存します。
        outState.putBundle("MilitaryMadness", mMain.saveState());
        // 少し待機
        try {
                // Sleeps 500 ms after saving; any Throwable from the sleep is ignored.
                Thread.sleep(500);
        } catch (Throwable t) {}
	 }
    /**
     * コンフィグ変更時
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static String getCurrentPath() {
		// Built from the package name stored in onCreate.
		return "/data/data/" + mPackage;
	}
}
