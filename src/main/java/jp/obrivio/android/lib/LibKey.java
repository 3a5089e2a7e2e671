package jp.obrivio.android.lib;

/**
 * Key state by KeyEvent code. The UI thread reports presses and releases; getKeypadState latches
 * them once per frame on the game thread. A press is latched as well as the level, so a key that
 * goes down and up between two frames is still pressed for one frame.
 */
public class LibKey {

	/** キーコードの数 */
	private static final int KEY_MAX = 512;

	/** シングルトン */
	private static LibKey mInstance = null;

	/** 押されている(UIスレッド) */
	private boolean[] mHold = new boolean[KEY_MAX];
	/** 前のフレームから押された(UIスレッド) */
	private boolean[] mPush = new boolean[KEY_MAX];
	/** このフレームで押下中 */
	private boolean[] mPress = new boolean[KEY_MAX];
	/** このフレームで押された */
	private boolean[] mTrigger = new boolean[KEY_MAX];

	/**
	 * インスタンスの取得
	 * @return : インスタンス
	 */
	public static synchronized LibKey getInstance() {
		if (mInstance == null) {
			mInstance = new LibKey();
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
	 * キー押下を記録
	 * @param code : キーコード
	 */
	public synchronized void setKeyStat(int code) {
		if (code < 0 || code >= KEY_MAX) {
			return;
		}
		// Auto-repeat calls this again while held; only the first call is a new press.
		if (!mHold[code]) {
			mPush[code] = true;
		}
		mHold[code] = true;
	}

	/**
	 * キー解放を記録
	 * @param code : キーコード
	 */
	public synchronized void clearKeyStat(int code) {
		if (code < 0 || code >= KEY_MAX) {
			return;
		}
		mHold[code] = false;
	}

	/**
	 * キー状態をこのフレームに反映(フレームに一回)
	 */
	public synchronized void getKeypadState() {
		for (int i = 0; i < KEY_MAX; i++) {
			mPress[i] = mHold[i] || mPush[i];
			mTrigger[i] = mPush[i];
			mPush[i] = false;
		}
	}

	/**
	 * 押下中か
	 * @param code : キーコード
	 * @return : 押下中ならtrue
	 */
	public boolean pressKey(int code) {
		return mPress[code];
	}

	/**
	 * 押された最初のフレームか
	 * @param code : キーコード
	 * @return : 押された直後ならtrue
	 */
	public boolean trgKey(int code) {
		return mTrigger[code];
	}
}
