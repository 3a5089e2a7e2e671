/*
 * Shows the end user license text as a scrolling list with an Agree/Disagree choice, and stores
 * agreement in shared preferences. mainLoop is a three-state machine driven by mLicenseSwitch.
 * State 0 returns -1 at once if agreement is already stored; otherwise it loads the text and moves
 * to state 1. State 1 reads keys, trackball input and touches each frame, updates the scroll
 * position and the choice, and redraws; state 2 returns -1 after agreement and otherwise finishes
 * the activity. AddTrackBall and PushTrackBall feed trackball input between frames through shared
 * fields that mainLoop consumes, and the layout is fixed by the constructor to 320x480 portrait or
 * 480x320 landscape.
 */
package jp.obrivio.android.militarymadness;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibTouch;

public class License implements IFrameWork {

	/** ライセンス画面描画用 */
	private LibGraphics mGrp = null;
	/** ライセンス画面制御用 */
	private int mLicenseSwitch = 0;
	/** ライセンス画面アルファ値 */
	private int mLicenseAlpha = 255;
	/** ライセンス画面X幅 */
	private int mWidth = 0;
	/** ライセンス画面Y幅 */
	private int mHeight = 0;
	/** 同意フラグ */
	private boolean mAgree = false;
	/** タッチ用 */
	private LibTouch mTouch = null;
	/** ライセンス用テキスト */
	private String[] mText = null;
	/** テキスト描画位置 */
	private int mTextpos = 0;
	/** テキスト位置の下限 */
	private int mMaxTextpos = 0;
	/** スライダ描画用座標 */
	private int mDrawTextpos = 0;
	/** 向き保存用 */
	private int mOrientatior = 0;
	/** テキストX位置 */
	private int mDrawableX = 0;
	/** トラックボールX移動量 */
	private float mTrackBallX = 0.0f;
	/** トラックボールY移動量 */
	private float mTrackBallY = 0.0f;
	/** トラックボール押下フラグ */
	private boolean mPushTrackBall = false;
	/** キー入力 */
	private LibKey mKey = null;
	/** トラックボール操作後のキー無視カウンタ */
	private int mTrackBallCount = 0;

	/** メインループ定数 */
	private static final int MAIN_INITIALIZE = 0;
	private static final int MAIN_LOOP = 1;
	private static final int MAIN_DESTRUCT = 2;

	/** 縦定数 */
	public static final int PORTRAIT = 0;
	/** 横定数 */
	public static final int LANDSCAPE = 1;

	/**
	 * コンストラクタ
	 * @param orientatior : 縦横指定
	 */
	public License(int orientatior) {
		mLicenseSwitch = 0;
		mLicenseAlpha = 255;

		// 向きを保存
		mOrientatior = orientatior;

		// Any value other than 0 (PORTRAIT) gets the landscape size.
		if(mOrientatior == 0) {
			mWidth = 320;
			mHeight = 480;
		}
		else {
			mWidth = 480;
			mHeight = 320;
		}

		mAgree = false;
	}

	/**
	 * 初期化
	 * @return : 固定値
	 */
	public int initialize() {
		mLicenseSwitch = 0;
		mLicenseAlpha = 255;

		mGrp = MilitaryMadnessMain.getCurrentGraphics();

		// 縦向きかどうか
		byte[] buff;
		if(mOrientatior == PORTRAIT) {
			buff = MilitaryMadnessMain.getResourceData(R.raw.android_license_30m);
		}
		else {
			buff = MilitaryMadnessMain.getResourceData(R.raw.android_license_50m);
		}

		// バッファを解析して行数を取得
		int line = 0;
		// The first pass sizes the array: each CR LF pair counts as one line, so text after the
		// final CR LF is not stored; e.g. "A\r\n\r\nB" gives 2 lines, "A" and "".
		for(int i = 0; i < buff.length-1; i++) {
			if(buff[i] == 0x0d && buff[i+1] == 0x0a) {
				line++;
			}
		}
		// 行配列を作成
		mText = new String[line];

		// テキストを解析
		line = 0;

		// The second pass copies each line from last up to the CR; the extra i++ plus the loop
		// increment skip the LF, and last moves past both bytes.
		for(int i = 0, last = 0; i < buff.length-1; i++) {
			if(i >= buff.length-1) {
				break;
			}
			if(buff[i] == 0x0d && buff[i+1] == 0x0a) {
				int size = (int)i-last;
				if(size != 0) {
					byte[] wtx = new byte[size];
					for(int j = 0; j < wtx.length; j++) {
						wtx[j] = buff[last+j];
					}
					// Bytes are decoded with the platform default charset.
					mText[line] = new String(wtx);
				}
				else {
					mText[line] = "";
				}
				line++;
				// The array was sized exactly, so this stops once every counted line is filled.
				if(mText.length == line) {
					break;
				}
				last = i+2;
				i++;
			}
		}

		// 座標を固定する
		mTextpos = 0;
		// mTextpos is the committed scroll offset (0 is the top, going negative to scroll down);
		// mDrawTextpos is the one drawn, and it differs only while a drag is in progress.
		mDrawTextpos = mTextpos;


		// スクロール位置の下限を設定
		if(mOrientatior == PORTRAIT) {
			// This is the lowest offset that still shows the last row, with rows 20 px apart; e.g.
			// 50 lines gives -610 here or -770 in landscape. Because 390 and 230 are not multiples
			// of 20 it is never 0, so the slider divisions never divide by zero; text that fits
			// gives a positive value, and the clamps then pin the offset at 0.
			mMaxTextpos = -20*mText.length+390;
		}
		else {
			mMaxTextpos = -20*mText.length+230;
		}

		// テキストのX幅を取得
		mGrp.setFont(14);
		int maxLengthX = 0;
		for(int i = 0; i < mText.length; i++) {
			int length = mGrp.stringWidth(mText[i]);
			if(maxLengthX < length) {
				maxLengthX = length;
			}
		}
		// Centres the widest line; e.g. width 320 and widest 280 gives x 20, and a line wider than
		// the screen makes x negative.
		mDrawableX = (mWidth-maxLengthX)>>1;

		// トラックボールXを初期化
		mTrackBallX = 0.0f;

		// トラックボールYを初期化
		mTrackBallY = 0.0f;

		// トラックボールを押したかどうか
		mPushTrackBall = false;

		// LibTouchをクリア
		ClearLibTouch();

		return 0;
	}

	/**
	 * 破棄
	 * @return : 固定値
	 */
	 public int destruct() {
		// Resetting the switch to 0 makes a later mainLoop start again at the license check.
		mLicenseSwitch = 0;
		mLicenseAlpha = 255;

		return 0;
	}

	/**
	 * メインループ内容
	 * @param view :  メイン
	 * @return : -1なら終了
	 */
	 public int mainLoop(MilitaryMadnessMain view) {

		 // The singletons are fetched every frame; initialize relies on mTouch already being set
		 // here when case 0 calls it.
		 mTouch = LibTouch.getInstance();
		 mKey = LibKey.getInstance();

		switch(mLicenseSwitch) {
		case 0:
			// ライセンスのチェック
			if(LicenseCheck() == true) {
				// When agreement is already stored, the screen ends without loading any text.
				return -1;
			}
			// 初期化
			initialize();
			mLicenseSwitch = 1;
			break;
		case 1:
			// ループ
			{
				// 十字キーカウンタ
				mTrackBallCount = Math.max(mTrackBallCount, 0);
				// トラックボール操作直後はキー入力を捨てる
				if(mTrackBallCount > 0) {
					// For the 10 frames set by AddTrackBall or PushTrackBall, the five keys read
					// below are cleared and ignored; the trackball fields are still processed
					// further down.
					mKey.clearKeyStat(23);
					mKey.clearKeyStat(19);
					mKey.clearKeyStat(20);
					mKey.clearKeyStat(21);
					mKey.clearKeyStat(22);
					mTrackBallCount--;
				}

				// キーチェック
				else if(mKey.pressKey(23) == true) {		// ENTER
					// Confirming saves only when Agree is selected; either way state 2 runs on the
					// next call and finishes the activity on Disagree.
					if(mAgree == true) {
						Save();
					}
					mLicenseSwitch = 2;
				}
				else if(mKey.pressKey(19) == true) {			// UP
					// Keys move both offsets by one 20 px row; the clamps further down keep them
					// in range.
					mTextpos += 20;
					mDrawTextpos += 20;
				}
				else if(mKey.pressKey(20) == true) {		// DOWN
					mTextpos -= 20;
					mDrawTextpos -= 20;
				}
				else if(mKey.pressKey(21) == true) {		// LEFT
					mAgree = true;
				}
				else if(mKey.pressKey(22) == true) {		// RIGHT
					mAgree = false;
				}
				// Horizontal trackball input must build past ±1 before it flips the choice, and
				// the accumulated X is kept until then.
				if(mTrackBallX < -1.0f) {
					mAgree = true;
					mTrackBallX = 0.0f;
				}
				else if(mTrackBallX > 1.0f) {
					mAgree = false;
					mTrackBallX = 0.0f;
				}
				if(mPushTrackBall == true) {
					mPushTrackBall = false;
					if(mAgree == true) {
						Save();
					}
					mLicenseSwitch = 2;
				}
				// The compound assignment truncates the float product to int; e.g. Y 0.5 lowers
				// both offsets by 10 px.
				mTextpos -= mTrackBallY*20;
				mDrawTextpos -= mTrackBallY*20;
				mTrackBallY = 0.0f;

				if(mOrientatior == PORTRAIT) {
					// スライダーチェック
					if(mTouch.touchCheckSquare(272, 34, 48, 410) == true) {
						// スライダーを操作
						int lTmpslider;
						// A flick Y other than -256 is preferred over the touch Y; the point is
						// shifted by 54, clamped to the 0..370 track and scaled to an offset. E.g.
						// Y 239 with 50 lines gives 185, then -610*185/370 = -305.
						if(mTouch.getFlickPositionY() != -256) {
							lTmpslider = mTouch.getFlickPositionY()-54;
						}
						else {
							lTmpslider = mTouch.getTouchPositionY()-54;
						}
						lTmpslider = Math.min(Math.max(lTmpslider, 0), 370);
						mTextpos = (mMaxTextpos*lTmpslider)/370;
						mDrawTextpos = mTextpos;
					}
					else if(mTouch.touchCheckSquare(10, 40, 300, 400) == true) {
							if(mTouch.getFlickPositionY() != -256) {
								// Dragging the text moves only the drawn offset, by the drag
								// distance; mTextpos stays put until the release branch commits
								// it.
								mDrawTextpos = mTextpos+(mTouch.getFlickPositionY()-mTouch.getTouchPositionY());
							}
					}
					else if(mTouch.getReleasePositionY() != -256) {
						// Commits the dragged offset once a release is recorded and neither area
						// above matched.
						mTextpos = mDrawTextpos;
					}
					else if(mTouch.touchCheckSquare(40, 440, 100, 40) == true) {	// ○
							// Tapping Agree saves at once and leaves; tapping Disagree leaves
							// without saving.
							mAgree = true;
							Save();
							mLicenseSwitch = 2;
					}
					else if(mTouch.touchCheckSquare(160, 440, 130, 40) == true) {				// ×
						mAgree = false;
						mLicenseSwitch = 2;
					}
					// Once a release is seen, all touch data is cleared after the commit above, so
					// the next gesture starts fresh.
					if(mTouch.getReleasePositionX() != -256) {
						mTouch.clearAnsyncTouchPosition();
						mTouch.clearAnsyncFlickPosition();
						mTouch.clearAnsyncReleasePosition();
						mTouch.clearTouchPosition();
						mTouch.clearFlickPosition();
						mTouch.clearReleasePosition();
					}
					// Clamps both offsets to [mMaxTextpos, 0] after all input, so drawing and the
					// slider division only see offsets in range.
					mTextpos = Math.min(Math.max(mTextpos, mMaxTextpos), 0);
					mDrawTextpos = Math.min(Math.max(mDrawTextpos, mMaxTextpos), 0);

					mGrp.setColor(LibGraphics.getColorOfName(0));
					mGrp.fillRect(0, 0, mWidth, mHeight);
					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.setFont(14);
					for(int i = 0; i < mText.length; i++) {
						// Rows whose offset is at or above -30 are skipped, and the loop stops at
						// the first row at or past the screen height; baselines sit 60 px below
						// the offset.
						if(mDrawTextpos+(i*20) <= -30) {
							continue;
						}
						else if(mDrawTextpos+(i*20) >= mHeight) {
							break;
						}
						mGrp.drawString(mText[i], mDrawableX, mDrawTextpos+60+(i*20));
					}

					mGrp.setColor(LibGraphics.getColorOfName(0));
					// These black bars hide text scrolled past the frame, so they must be painted
					// after the text.
					mGrp.fillRect(0, 0, mWidth, 40);
					mGrp.fillRect(0, 440, mWidth, 40);

					// ワク
					mGrp.setColor(LibGraphics.getColorOfName(1));
					mGrp.drawRect(10, 40, 300, 400);

					// スライダー
					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.fillRect(292, 46-2, 16, 410-16);
					mGrp.setColor(LibGraphics.getColorOfName(8));
					// This is the inverse of the slider mapping; e.g. -305*370/-610 = 185, drawn
					// at y 231.
					int sliderY = mDrawTextpos*370/mMaxTextpos;
					mGrp.fillRect(294, sliderY+46, 12, 20);

					// タイトル
					mGrp.setFont(20);
					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.drawString("End User License Agreement", 30, 25);

					// ○ ×
					mGrp.setFont(24);
					mGrp.setColor(LibGraphics.getColorOfName(4));
					if(mAgree == true) {
						// The selected word is first drawn in colour 4 at eight offsets, then
						// drawn in colour 7 at its own place below, which gives an outlined
						// highlight.
						DrawStringEX(mGrp, "Agree", 60, 468);
					}
					else {
							DrawStringEX(mGrp, "Disagree", 180, 468);
					}
					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.drawString("Agree", 60, 468);
					mGrp.drawString("Disagree", 180, 468);
				}
				else {
					// スライダーチェック
					if(mTouch.touchCheckSquare(425, 34, 56, 248) == true) {
						// スライダーを操作
						int lTmpslider;
						if(mTouch.getFlickPositionY() != -256) {
							lTmpslider = mTouch.getFlickPositionY()-54;
						}
						else {
							lTmpslider = mTouch.getTouchPositionY()-54;
						}
						// Same slider mapping as portrait, over a 208 px track (248-40).
						lTmpslider = Math.min(Math.max(lTmpslider, 0), 248-40);
						mTextpos = (mMaxTextpos*lTmpslider)/(248-40);
						mDrawTextpos = mTextpos;
					}
					else if(mTouch.touchCheckSquare(20, 40, 440, 240) == true) {
							if(mTouch.getFlickPositionY() != -256) {
								mDrawTextpos = mTextpos+(mTouch.getFlickPositionY()-mTouch.getTouchPositionY());
							}
					}
					else if(mTouch.getReleasePositionY() != -256) {
						mTextpos = mDrawTextpos;
					}
					else if(mTouch.touchCheckSquare(100, 280, 100, 40) == true) {	// ○
							mAgree = true;
							Save();
							mLicenseSwitch = 2;
					}
					else if(mTouch.touchCheckSquare(280, 280, 130, 40) == true) {				// ×
						mAgree = false;
						mLicenseSwitch = 2;
					}
					if(mTouch.getReleasePositionX() != -256) {
						// Clears all touch data through the helper, as portrait does inline.
						ClearLibTouch();
					}

					mTextpos = Math.min(Math.max(mTextpos, mMaxTextpos), 0);
					mDrawTextpos = Math.min(Math.max(mDrawTextpos, mMaxTextpos), 0);

					mGrp.setColor(LibGraphics.getColorOfName(0));
					mGrp.fillRect(0, 0, mWidth, mHeight);
					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.setFont(14);
					for(int i = 0; i < mText.length; i++) {
						if(mDrawTextpos+(i*20) <= -30) {
							continue;
						}
						else if(mDrawTextpos+(i*20) >= mHeight) {
							break;
						}
						mGrp.drawString(mText[i], mDrawableX, mDrawTextpos+60+(i*20));
					}

					mGrp.setColor(LibGraphics.getColorOfName(0));
					mGrp.fillRect(0, 0, mWidth, 40);
					mGrp.fillRect(0, 280, mWidth, 40);

					mGrp.setColor(LibGraphics.getColorOfName(1));
					mGrp.drawRect(20, 40, 440, 240);

					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.fillRect(440, 46-2, 16, 248-16);
					mGrp.setColor(LibGraphics.getColorOfName(8));
					// 208 matches the landscape track length used for input above.
					int sliderY = mDrawTextpos*208/mMaxTextpos;
					mGrp.fillRect(442, sliderY+46, 12, 20);

					// ○ ×

					mGrp.setFont(24);
					mGrp.setColor(LibGraphics.getColorOfName(4));
					if(mAgree == true) {
						DrawStringEX(mGrp, "Agree", 120, 310);
					}
					else {
							DrawStringEX(mGrp, "Disagree", 300, 310);
					}
					mGrp.setColor(LibGraphics.getColorOfName(7));
					mGrp.drawString("End User License Agreement", 80, 25);
					mGrp.drawString("Agree", 120, 310);
					mGrp.drawString("Disagree", 300, 310);
				}
			}
			break;
		case 2:
			destruct();
			// After agreement the caller gets -1; otherwise the key singleton is destroyed, the
			// activity is finished and 0 is returned.
			if(mAgree == true) {
				return -1;
			}
			// 終了処理
			LibKey.destructInstance();
			MilitaryMadnessMain.getCurrentActivity().finish();
			return 0;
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
		 // Only the state switch and alpha are kept; a null Bundle leaves every field unchanged.
		 if (null != map) {
			 mLicenseSwitch = map.getInt("mLicenseSwitch");
			 mLicenseAlpha = map.getInt("mLicenseAlpha");
		 }
	 }
	 /**
	  * 状態を保存する
	  * @return : ステート
	  */
	 public Bundle saveState() {
		 Bundle map = new Bundle();
		 map.putInt("mLicenseSwitch", mLicenseSwitch);
		 map.putInt("mLicenseAlpha", mLicenseAlpha);
		 return map;
	 }
	 /**
	  * 実行再開
	  */
	 public void resume(){
	 }

	 /**
	  * 保存(ライセンスに同意したとき)
	  */
	 private void Save() {
			// Writes the flag that LicenseCheck reads, with the same file name and key; commit
			// writes it before returning.
			SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("LICENSE", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("License", true);
			ed.commit();
	 }
	 /**
	  * ライセンスチェック
	  * @return : 合否
	  */
	 private boolean LicenseCheck() {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("LICENSE", Context.MODE_PRIVATE);
		// Defaults to false, so the screen is shown until agreement has been saved.
		return prefs.getBoolean("License", false);
	 }
		/**
		 * 縁取り文字を描画
		 * @param g : 描画先
		 * @param str : 文字列
		 * @param x	: x座標
		 * @param y	: y座標
		 */
		private void DrawStringEX(LibGraphics g, String str, int x, int y) {
		 	// Draws the string at the eight 1 px neighbours of (x, y); the caller then draws it at
		 	// the centre in another colour.
		 	g.drawString(str, x-1, y-1);
		 	g.drawString(str, x  , y-1);
		 	g.drawString(str, x+1, y-1);
		 	g.drawString(str, x-1, y  );
		 	g.drawString(str, x+1, y  );
		 	g.drawString(str, x-1, y+1);
		 	g.drawString(str, x  , y+1);
		 	g.drawString(str, x+1, y+1);
		}

		/**
		 * スライダー調整値を登録
		 * @param x : x値
		 * @param y : y値
		 */
		public void AddTrackBall(float x, float y) {
			// Deltas accumulate until mainLoop consumes them, and the counter mutes the keys for
			// the next 10 loop frames.
			mTrackBallX += x;
			mTrackBallY += y;
			mTrackBallCount = 10;
		}

		/**
		 * 決定ボタンを押す
		 */
		public void PushTrackBall() {
			mTrackBallCount = 10;
			mPushTrackBall = true;
		}

	/**
	 * Resets the current and asynchronous touch, flick and release positions; mTouch must already
	 * be set.
	 */
	private void ClearLibTouch() {
		mTouch.clearAnsyncTouchPosition();
		mTouch.clearAnsyncFlickPosition();
		mTouch.clearAnsyncReleasePosition();
		mTouch.clearTouchPosition();
		mTouch.clearFlickPosition();
		mTouch.clearReleasePosition();
	}
}
