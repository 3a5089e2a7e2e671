/*
 * Plays a splash screen: a centred bitmap on white fades in from black, holds, then fades back to
 * black, after which mainLoop returns -1. mLogoSwitch steps from initialize to per-frame drawing
 * to destruct. Inside the drawing state, mLogoSystem steps through fade-in, wait and fade-out.
 * Everything is drawn on a fixed 480x320 area.
 */
package jp.obrivio.android.militarymadness;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import jp.obrivio.android.lib.LibGraphics;

public class Logo implements IFrameWork {

	/** アルファ増減値 */
	private static final int LOGO_SUBALPHA = 30;
	/** 停止カウント */
	private static final int LOGO_WAITCOUNT = 20;
	/** ロゴフェード動作定数 */
	private static final int LOGO_FADEIN = 0;
	private static final int LOGO_FADEWAIT = 1;
	private static final int LOGO_FADEOUT = 2;
	/** ロゴ描画用 */
	private LibGraphics mGrp = null;
	/** ロゴビットマップ */
	private Bitmap mLogoBmp = null;
	/** ロゴ画面制御用 */
	private int mLogoSwitch = 0;
	/** ロゴ画面アルファ値 */
	private int mLogoAlpha = 255;
	/** ロゴ動作用 */
	private int mLogoSystem = 0;
	/** ロゴ動作用 */
	private int mLogoWait = 0;
	/** メインループ定数 */
	private static final int MAIN_INITIALIZE = 0;
	private static final int MAIN_LOOP = 1;
	private static final int MAIN_DESTRUCT = 2;
	/** 実行再開フラグ定数 */
	private static final int RESUME_OFF = 0;
	private static final int RESUME_ON = 1;
	/** 実行再開フラグ */
	private int mResume = RESUME_ON;

	/**
	 * コンストラクタ
	 */
	public Logo() {
		mLogoSwitch = MAIN_INITIALIZE;
		mLogoAlpha = 255;
		mLogoSystem = LOGO_FADEIN;
		mLogoWait = 0;
		mGrp = MilitaryMadnessMain.getCurrentGraphics();
	}

	/**
	 * 初期化
	 * @return : 固定値
	 */
	public int initialize() {
		mLogoSwitch = 0;
		mLogoAlpha = 255;
		mLogoSystem = LOGO_FADEIN;
		mLogoWait = 0;

		// ロゴビットマップ
		if(mLogoBmp == null) {
			// The bitmap is decoded only when absent, so repeated initialize calls reuse it until
			// destruct drops it.
			mLogoBmp = BitmapFactory.decodeResource(MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources(), R.drawable.ci);
		}

		return 0;
	}

	/**
	 * 破棄
	 * @return : 固定値
	 */
	public int destruct() {
		mLogoSwitch = 0;
		mLogoAlpha = 255;
		mLogoSystem = LOGO_FADEIN;
		mLogoWait = 0;
		mLogoBmp = null;
		return 0;
	}

	/**
	 * メインループ内容
	 * @param view :  メイン
	 * @return : -1なら終了
	 */
	public int mainLoop(MilitaryMadnessMain view) {

		if(mResume == RESUME_ON) {
			mResume = RESUME_OFF;
		}

		switch(mLogoSwitch) {
		case MAIN_INITIALIZE:
			// 初期化
			initialize();
			mLogoSwitch = MAIN_LOOP;
			break;
		case MAIN_LOOP:
			// ループ
		{
			// Paint alpha is reset to opaque, then a black rectangle with alpha mLogoAlpha covers
			// the logo: 255 is fully black and 0 shows the logo fully.
			mGrp.getPaint().setAlpha(255);
			mGrp.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
			mGrp.fillRect(0, 0, 480, 320);
			mGrp.drawImage(mLogoBmp, (480-mLogoBmp.getWidth())>>1, (320-mLogoBmp.getHeight())>>1);
			mGrp.setColor(LibGraphics.getColorOfARGB(mLogoAlpha, 0, 0, 0));
			mGrp.fillRect(0, 0, 480, 320);

			if(mLogoSystem == LOGO_FADEIN) {
				// Drops 30 per frame (255, 225 … 15); the ninth step gives -15, which clamps to 0.
				mLogoAlpha -= LOGO_SUBALPHA;
				if(mLogoAlpha < 0) {
					mLogoAlpha = 0;
					mLogoSystem = LOGO_FADEWAIT;
				}
			}
			else if(mLogoSystem == LOGO_FADEWAIT) {
				// The mask keeps the counter non-negative; it reaches 20 after 20 frames and
				// resets.
				mLogoWait = (mLogoWait+1)&0x7fffffff;
				if(mLogoWait == LOGO_WAITCOUNT) {
					mLogoWait = 0;
					mLogoSystem = LOGO_FADEOUT;
				}
			}
			else if(mLogoSystem == LOGO_FADEOUT) {
				// Rises 0, 30 … 240; the ninth step gives 270, which clamps to 255, and the next
				// call runs destruct and returns -1.
				mLogoAlpha += LOGO_SUBALPHA;
				if(mLogoAlpha > 255) {
					mLogoAlpha = 255;
					mLogoSystem = LOGO_FADEIN;
					mLogoSwitch = MAIN_DESTRUCT;
				}
			}
		}
			break;
		case MAIN_DESTRUCT:
			destruct();
			return -1;
		default:
			break;
		}

		return 0;
	}
	 /**
	  * 状態を復元する
	  * @param map : ステート
	  */
	 public void restoreState(Bundle map) {
		 if (null != map) {
			 // Only the switch and alpha are restored; the fade phase and wait counter keep their
			 // current values.
			 mLogoSwitch = map.getInt("mLogoSwitch");
			 mLogoAlpha = map.getInt("mLogoAlpha");
			// 復帰時はロゴビットマップを読み込み直す
			 mLogoBmp = BitmapFactory.decodeResource(MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources(), R.drawable.ci);
		 }
	 }
	 /**
	  * 状態を保存する
	  * @return : ステート
	  */
	 public Bundle saveState() {
		 Bundle map = new Bundle();
		 map.putInt("mLogoSwitch", mLogoSwitch);
		 map.putInt("mLogoAlpha", mLogoAlpha);
		 return map;
	 }
	 /**
	  * 実行再開
	  */
	 public void resume(){
 }
}
