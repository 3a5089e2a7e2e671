package jp.obrivio.android.lib;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Music and effects through two MediaPlayers, one for the music (BGM) and one for an effect (SE)
 * over it. play and stop calls are requests; playSoundExec carries out those of the frame on the
 * game thread, stops first, then plays. Volumes are 0 to 10.
 */
public class LibSound {

	/** 音量の最大値 */
	private static final float VOLUME_MAX = 10.0f;

	/** シングルトン */
	private static LibSound mInstance = null;

	/** BGMのプレイヤー */
	private MediaPlayer mBgm = null;
	/** 再生中のBGMのリソースID */
	private int mBgmId = 0;
	/** 効果音のプレイヤー */
	private MediaPlayer mSe = null;

	/** BGMの再生要求(0:なし) */
	private int mBgmRequest = 0;
	/** BGMのループ要求 */
	private boolean mBgmRequestLoop = false;
	/** BGMの停止要求 */
	private boolean mBgmStop = false;
	/** 効果音の再生要求(0:なし) */
	private int mSeRequest = 0;
	/** 効果音の停止要求 */
	private boolean mSeStop = false;

	/** 音量 */
	private float mBgmVolume = VOLUME_MAX;
	private float mSeVolume = VOLUME_MAX;

	/**
	 * インスタンスの取得
	 * @return : インスタンス
	 */
	public static synchronized LibSound getInstance() {
		if (mInstance == null) {
			mInstance = new LibSound();
		}
		return mInstance;
	}

	/**
	 * インスタンスの破棄
	 */
	public static synchronized void destructInstance() {
		if (mInstance != null) {
			mInstance.destruct();
			mInstance = null;
		}
	}

	/**
	 * BGMをループ再生
	 * @param id : リソースID
	 */
	public synchronized void playBgm(int id) {
		mBgmRequest = id;
		mBgmRequestLoop = true;
	}

	/**
	 * BGMを一回だけ再生
	 * @param id : リソースID
	 */
	public synchronized void playBgm3(int id) {
		mBgmRequest = id;
		mBgmRequestLoop = false;
	}

	/**
	 * 効果音を再生
	 * @param id : リソースID
	 */
	public synchronized void playSe(int id) {
		mSeRequest = id;
	}

	/**
	 * BGMを停止
	 */
	public synchronized void stopBgm() {
		mBgmStop = true;
		mBgmRequest = 0;
	}

	/**
	 * 効果音を停止
	 */
	public synchronized void stopSe() {
		mSeStop = true;
		mSeRequest = 0;
	}

	/**
	 * 音量を設定
	 * @param volume : 音量(0-10)
	 */
	public synchronized void setVolume(float volume) {
		setBgmVolume(volume);
		setSeVolume(volume);
	}

	/**
	 * BGMの音量を設定
	 * @param volume : 音量(0-10)
	 */
	public synchronized void setBgmVolume(float volume) {
		mBgmVolume = volume;
		if (mBgm != null) {
			mBgm.setVolume(mBgmVolume / VOLUME_MAX, mBgmVolume / VOLUME_MAX);
		}
	}

	/**
	 * 効果音の音量を設定
	 * @param volume : 音量(0-10)
	 */
	public synchronized void setSeVolume(float volume) {
		mSeVolume = volume;
		if (mSe != null) {
			mSe.setVolume(mSeVolume / VOLUME_MAX, mSeVolume / VOLUME_MAX);
		}
	}

	/**
	 * このフレームの要求を実行(ゲームスレッドでフレームに一回)
	 * @param context : リソースを読むコンテキスト
	 */
	public synchronized void playSoundExec(Context context) {
		if (mSeStop) {
			releaseSe();
			mSeStop = false;
		}
		if (mBgmStop) {
			releaseBgm();
			mBgmStop = false;
		}
		if (mBgmRequest != 0) {
			// The same track still playing in the same mode goes on.
			if (mBgm == null || mBgmId != mBgmRequest || !mBgm.isPlaying()
					|| mBgm.isLooping() != mBgmRequestLoop) {
				releaseBgm();
				mBgm = MediaPlayer.create(context, mBgmRequest);
				if (mBgm != null) {
					mBgmId = mBgmRequest;
					mBgm.setLooping(mBgmRequestLoop);
					mBgm.setVolume(mBgmVolume / VOLUME_MAX, mBgmVolume / VOLUME_MAX);
					mBgm.start();
				}
			}
			mBgmRequest = 0;
		}
		if (mSeRequest != 0) {
			releaseSe();
			mSe = MediaPlayer.create(context, mSeRequest);
			if (mSe != null) {
				mSe.setVolume(mSeVolume / VOLUME_MAX, mSeVolume / VOLUME_MAX);
				mSe.start();
			}
			mSeRequest = 0;
		}
	}

	/**
	 * プレイヤーを解放(二度呼んでもよい)
	 */
	public synchronized void destruct() {
		releaseBgm();
		releaseSe();
		mBgmRequest = 0;
		mSeRequest = 0;
		mBgmStop = false;
		mSeStop = false;
	}

	/**
	 * BGMのプレイヤーを解放
	 */
	private void releaseBgm() {
		if (mBgm != null) {
			mBgm.stop();
			mBgm.release();
			mBgm = null;
		}
		mBgmId = 0;
	}

	/**
	 * 効果音のプレイヤーを解放
	 */
	private void releaseSe() {
		if (mSe != null) {
			mSe.stop();
			mSe.release();
			mSe = null;
		}
	}
}
