package jp.obrivio.android.lib;

/**
 * Touch state. The UI thread sets the asynchronous touch (down), flick (drag) and release
 * positions; setSyncTouchState latches them once per frame for the game thread. A release is
 * seen in one frame only. A touch that goes down and up between two frames is seen as a touch in
 * one frame and as its release in the next. NONE (-256) means no position.
 */
public class LibTouch {

	/** 位置なし */
	private static final int NONE = -256;

	/** シングルトン */
	private static LibTouch mInstance = null;

	/** 非同期(UIスレッド)の位置 */
	private int mAsyncTouchX = NONE;
	private int mAsyncTouchY = NONE;
	private int mAsyncFlickX = NONE;
	private int mAsyncFlickY = NONE;
	private int mAsyncReleaseX = NONE;
	private int mAsyncReleaseY = NONE;
	/** 前のフレームから押された位置 */
	private boolean mAsyncDown = false;
	private int mAsyncDownX = NONE;
	private int mAsyncDownY = NONE;

	/** このフレームの位置 */
	private int mTouchX = NONE;
	private int mTouchY = NONE;
	private int mFlickX = NONE;
	private int mFlickY = NONE;
	private int mReleaseX = NONE;
	private int mReleaseY = NONE;

	/**
	 * インスタンスの取得
	 * @return : インスタンス
	 */
	public static synchronized LibTouch getInstance() {
		if (mInstance == null) {
			mInstance = new LibTouch();
		}
		return mInstance;
	}

	/**
	 * インスタンスの破棄
	 */
	public static synchronized void destructInstance() {
		mInstance = null;
	}

	/**
	 * 押下位置を設定
	 * @param x : x座標
	 * @param y : y座標
	 */
	public synchronized void setAnsyncTouchPosition(int x, int y) {
		mAsyncTouchX = x;
		mAsyncTouchY = y;
		mAsyncDown = true;
		mAsyncDownX = x;
		mAsyncDownY = y;
	}

	/**
	 * 押下位置をクリア
	 */
	public synchronized void clearAnsyncTouchPosition() {
		mAsyncTouchX = NONE;
		mAsyncTouchY = NONE;
	}

	/**
	 * フリック位置を設定
	 * @param x : x座標
	 * @param y : y座標
	 */
	public synchronized void setAnsyncFlickPosition(int x, int y) {
		mAsyncFlickX = x;
		mAsyncFlickY = y;
	}

	/**
	 * フリック位置をクリア
	 */
	public synchronized void clearAnsyncFlickPosition() {
		mAsyncFlickX = NONE;
		mAsyncFlickY = NONE;
	}

	/**
	 * 解放位置を設定
	 * @param x : x座標
	 * @param y : y座標
	 */
	public synchronized void setAnsyncReleasePosition(int x, int y) {
		mAsyncReleaseX = x;
		mAsyncReleaseY = y;
	}

	/**
	 * 解放位置をクリア
	 */
	public synchronized void clearAnsyncReleasePosition() {
		mAsyncReleaseX = NONE;
		mAsyncReleaseY = NONE;
	}

	/**
	 * タッチ状態をこのフレームに反映(フレームに一回)
	 */
	public synchronized void setSyncTouchState() {
		mFlickX = mAsyncFlickX;
		mFlickY = mAsyncFlickY;
		if (mAsyncTouchX != NONE) {
			mTouchX = mAsyncTouchX;
			mTouchY = mAsyncTouchY;
		}
		else if (mAsyncDown) {
			// Down and up since the last frame: the touch is shown now, its release next frame.
			mTouchX = mAsyncDownX;
			mTouchY = mAsyncDownY;
			mAsyncDown = false;
			mReleaseX = NONE;
			mReleaseY = NONE;
			return;
		}
		else {
			mTouchX = NONE;
			mTouchY = NONE;
		}
		mAsyncDown = false;
		mReleaseX = mAsyncReleaseX;
		mReleaseY = mAsyncReleaseY;
		mAsyncReleaseX = NONE;
		mAsyncReleaseY = NONE;
	}

	/**
	 * 押下位置X
	 * @return : x座標(なければ-256)
	 */
	public int getTouchPositionX() {
		return mTouchX;
	}

	/**
	 * 押下位置Y
	 * @return : y座標(なければ-256)
	 */
	public int getTouchPositionY() {
		return mTouchY;
	}

	/**
	 * フリック位置X
	 * @return : x座標(なければ-256)
	 */
	public int getFlickPositionX() {
		return mFlickX;
	}

	/**
	 * フリック位置Y
	 * @return : y座標(なければ-256)
	 */
	public int getFlickPositionY() {
		return mFlickY;
	}

	/**
	 * 解放位置X
	 * @return : x座標(なければ-256)
	 */
	public int getReleasePositionX() {
		return mReleaseX;
	}

	/**
	 * 解放位置Y
	 * @return : y座標(なければ-256)
	 */
	public int getReleasePositionY() {
		return mReleaseY;
	}

	/**
	 * 押下位置が矩形内か
	 * @param x : x座標
	 * @param y : y座標
	 * @param w : 幅
	 * @param h : 高さ
	 * @return : 矩形内ならtrue
	 */
	public boolean touchCheckSquare(int x, int y, int w, int h) {
		return checkSquare(mTouchX, mTouchY, x, y, w, h);
	}

	/**
	 * フリック位置が矩形内か
	 * @param x : x座標
	 * @param y : y座標
	 * @param w : 幅
	 * @param h : 高さ
	 * @return : 矩形内ならtrue
	 */
	public boolean flickCheckSquare(int x, int y, int w, int h) {
		return checkSquare(mFlickX, mFlickY, x, y, w, h);
	}

	/**
	 * 解放位置が矩形内か
	 * @param x : x座標
	 * @param y : y座標
	 * @param w : 幅
	 * @param h : 高さ
	 * @return : 矩形内ならtrue
	 */
	public boolean releaseCheckSquare(int x, int y, int w, int h) {
		return checkSquare(mReleaseX, mReleaseY, x, y, w, h);
	}

	/**
	 * このフレームの押下位置をクリア
	 */
	public void clearTouchPosition() {
		mTouchX = NONE;
		mTouchY = NONE;
	}

	/**
	 * このフレームのフリック位置をクリア
	 */
	public void clearFlickPosition() {
		mFlickX = NONE;
		mFlickY = NONE;
	}

	/**
	 * このフレームの解放位置をクリア
	 */
	public void clearReleasePosition() {
		mReleaseX = NONE;
		mReleaseY = NONE;
	}

	/**
	 * デバッグ用の状態をクリア(このライブラリは持たない)
	 */
	public void clearDebugState() {
	}

	/**
	 * 位置が矩形内か
	 */
	private static boolean checkSquare(int px, int py, int x, int y, int w, int h) {
		if (px == NONE) {
			return false;
		}
		return x <= px && px < x + w && y <= py && py < y + h;
	}
}
