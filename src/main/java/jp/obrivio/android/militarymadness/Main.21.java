package jp.obrivio.android.militarymadness;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibSound;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {
	private int Stage;
	private int mCnt;
	private LibTouch mTouch = null;
	private LibSound mSound = null;
	private TitleScene mScT = null;
	private MapScene mScM = null;
	private int mFadeAlpha = 0;
	private float mVolumeCtrl = 0;
	private int mVolumeCtrlOfs = 0;
	private int[] mStageLevel = new int[32];
	private int mTempOptionSetting = 0;
	private float mTempOptionVolumeCtrl = 0;
	private int mTempOptionVolumeCtrlOfs = 0;
	private int NowPlayBGM = -1;
	private int Option = 3;
	
	private class Scene implements Serializable {
		private static final long serialVersionUID = 1;
		public void Execute() {
		}
		public void Resume() {
		}
	}
	
	private class StackInt {
		public static final int  MAX_POINTER = 256;
		private int mStackPointer = -1;
		private int[] mStack = new int[MAX_POINTER];
		public StackInt() {
			mStack = new int[MAX_POINTER];
			for (int n = 0; n < MAX_POINTER; n++) {
				mStack[n] = -1;
			}
		}
		/**
		 * No bound check: a 257th push throws ArrayIndexOutOfBoundsException.
		 */
		public void push(int val) {
			mStackPointer++;
			mStack[mStackPointer] = val;
		}
		public int pop() {
			int pointer = mStackPointer;
			mStackPointer--;
			// At index 0 or below this returns slot 0 (initially -1), while the pointer keeps
			// dropping.
			if (pointer <= 0) {
				pointer = 0;
			}
			return mStack[pointer];
		}
		public boolean empty() {
			return (mStackPointer <= 0)? true:false;
		}
		public int[] getStack() {
			return mStack;
		}
		public int size() {
			return mStackPointer + 1;
		}
		public void setSize(int size) {
			mStackPointer = size;
		}
	}

	//タイトル画面
	class TitleScene extends Scene implements Serializable {
		private static final long serialVersionUID = 2;
		private int ScStat = 0;
		private int SubScStat = 0;
		private int NowSelectMenu = 0;
		private int NowSelectMap = 0;
		private int SaveData = 0;
		private int mScrollPageY = 0;
		private static final int OPENING_SCROLL_Y = 320;
		private Bundle saveState() {
			Bundle map = new Bundle();
			return map;
		}

		public void restoreState(Bundle map) {
		}
		
		//コンストラクタ
		TitleScene() {
			int[] tmp = new int[32];
			//そのときのステージの進み具合によって表示をかえる
			mMapList = new int[22];
			
			InputStream in = null;
			DataInputStream din = null;
			try {
				in = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources().openRawResource(R.raw.data);
				din = new DataInputStream(in);
				din.skipBytes(3744);
				for (int n = 0; n < 32; n++) {
					tmp[n] = din.readInt();
				}
			} catch (Throwable e) {
			} finally {
				try {
					if (din != null) din.close();
					if (in != null) in.close();
				} catch (Throwable e) {
				}
			}

			SaveData = Main.this.LoadScr("SaveData");
			// With save data, entry 1 starts highlighted, which locateState maps to stage select.
			if ( SaveData == 1 ) {
				NowSelectMenu = 1;
			}

			CreateMapList();
			
			SetFrameRate(20);
			
			// Uses Option before the stored value is loaded below.
			if ((Option & 1) != 0) {
				SetSoftKeyStr(6, 8);
			} else {
				SetSoftKeyStr(7, 8);
			}
			
			// SoundCtrl 0 means nothing is stored: the same defaults as below apply and Option
			// keeps its current value.
			if (Main.this.LoadScr("SoundCtrl") == 0) {
				mVolumeCtrl = 5;
				mVolumeCtrlOfs = 70;
				mSound.setVolume(mVolumeCtrl);
			} else {
				float vol = Main.this.LoadScrF("SoundVolume", 5);
				int volo = Main.this.LoadScr("SoundVolumeOfs", 70);
				mVolumeCtrl = vol;
				mVolumeCtrlOfs = volo;
				mSound.setVolume(mVolumeCtrl);
				Option = Main.this.LoadScr("Option", 3);
			}
			
			NowPlayBGM = -1;
		}
		
		@Override
		public void Resume() {
			mSound.setVolume(mVolumeCtrl);
			// Music restarts only when a track was playing and bit 0 of Option is set; otherwise
			// it stays stopped.
			if (NowPlayBGM != -1) {
				StopSound();
				if ((Option & 1) != 0) {
					PlaySound(NowPlayBGM, 0, true);
				}
			}
		}
		
		@Override
		public void Execute() {
			Option |= 2;
			if (ScStat == 0) {//ノーマル
				g.getBBoxWidth(GetMessage(NowSelectMenu + 20));
				SprSet(6, 0, 0, 1);
				// Triples of sprite, x, y per menu entry; entry 1 is sprite 90 at (151, 192).
				final int[] menuPosTbl = {
					90, 94, 224, 
					90, 151, 192,
					90, 264, 192,
					90, 321, 224,
					81, 423, 263
				};
				int n = 0;
				for (n = 0; n < 5; n++) {
					SprSet(menuPosTbl[n * 3 + 0], menuPosTbl[n * 3 + 1], menuPosTbl[n * 3 + 2], 1);
				}
				//選択色のまわりの選択色ボーダー
				if (mSysMenuProc > 0) {
					// Entry 4 never gets the border.
					if (NowSelectMenu < 4) {
						SprSet(68, menuPosTbl[NowSelectMenu * 3 + 1], menuPosTbl[NowSelectMenu * 3 + 2], 1);
					}
				}
				if (SaveData == 0) {	//はじめから
					// Labels come from 60 x 34 cells of sprite 87, offset 5, 15 into each entry.
					SprUVSet(87,	menuPosTbl[1] + 5, menuPosTbl[2] + 15,
						0, 0,	60, 34,	1);
				} else {				//つづきから
					SprUVSet(87,	menuPosTbl[1] + 5, menuPosTbl[2] + 15,
						60, 0,	60, 34,	1);
				}
				SprUVSet(87,	menuPosTbl[4] + 5, menuPosTbl[5] + 15,
						0, 34,	60, 34,	1);
				SprUVSet(87,	menuPosTbl[7] + 5, menuPosTbl[8] + 15,
						60, 34,	60, 34,	1);
				SprUVSet(87,	menuPosTbl[10] + 5, menuPosTbl[11] + 15,
						0, 68,	60, 34,	1);

				g.setFont(20);

				
				switch (SubScStat){
				case 0:
					mFadeAlpha = 0xff;
					SubScStat++;
					CoverPlayMusic(0, 0, true);
					break;
				case 1:		//スクリーンフェードイン
					if (screenFadeOut() == true) {
						SubScStat++;
					}
					break;
				case 2:
					if (mSysMenuProc == 0) {
						//選択状態にする
						for (n = 0; n < 5; n++) {
							// Hit box is 70 x 70 from each entry's x, y.
							if ( mTouch.touchCheckSquare(menuPosTbl[n * 3 + 1],
															menuPosTbl[n * 3 + 2],
															70, 70) ) {
								mTouch.clearTouchPosition();
								NowSelectMenu = n;
								mSysMenuProc++;
								PlaySE(1);
								return;
							}
						}
					} else {
						// After a tap, the selection is shown for two more frames before the fade
						// starts at count 3.
						mSysMenuProc++;
						if (mSysMenuProc == 3) {
							SubScStat++;
							mSysMenuProc = 0;
						}
					}
					break;
				case 3:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						// Row is SaveData (0 or 1), column is the chosen entry: 0 opening, 1 help,
						// 2 option, 3 continue, 4 stage select, -1 quit. Any other SaveData or
						// entry would index out of bounds.
						int[][] locateState = {
							{ 0, 4, 1, 2, -1 },
							{ 3, 4, 1, 2, -1 }
						};
						int locate = locateState[SaveData][NowSelectMenu];
						if (locate == 0) {
							//オープニングへ
							Stage = 0;
							ScStat = 4;
							mScrollPageY = OPENING_SCROLL_Y;
						} else if (locate == 1) {
							//ヘルプ
							ScStat = 2;
						} else if (locate == 2) {
							//オプション
							ScStat = 3;
							mTempOptionSetting = Option;
							mTempOptionVolumeCtrl = mVolumeCtrl;
							mTempOptionVolumeCtrlOfs = mVolumeCtrlOfs;
						} else if (locate == 3) {
							JumpScene(mScM = new MapScene(), "MapScene");
							((MapScene)mScM).initialize(true);
							mScT = null;
						} else if (locate == 4) {
							//ステージセレクトへ
							ScStat = 1;
							SetSoftKeyStr(0, 1);
							// Stage select opens on the last entry of the map list.
							NowSelectMap = mMapListNum - 1;
							CoverPlayMusic(2, 0, true);
						} else if (locate == -1) {
							mSound.stopBgm();
							mSound.stopSe();
							mSound.destruct();
							MilitaryMadnessMain.getCurrentActivity().finish();
						}
						SubScStat = 0;
					}
					break;
				}
			} else if (ScStat == 1) {
				SprSet(13, 0, 0, 2);

				String message = GetMessage(133) + (mMapList[NowSelectMap] + 1) + " " + GetMessage(mMapList[NowSelectMap] + 23);
				int str_w = g.stringWidth(message);
				int y = 280;
				
				BoxfSet(0, y, 480, 50, 2, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255));
				StrSet(message, (480 - str_w) / 2, y + 13, 2, LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				// Level 1 uses the cell at u = 0, level 2 at u = 30, and so on; level 0 draws
				// nothing.
				if (mStageLevel[mMapList[NowSelectMap]] > 0) {
					SprUVSet(2, (480 - str_w) / 2 + str_w + 6, y + 3,  (mStageLevel[mMapList[NowSelectMap]] - 1)* 30, 0,  30, 28, 7);
				}

				if (mSysMenuProc > 0) {
					if (mSysSelectStat == 0) {
						SprUVSet(88, 95, y + 3, 0, 88, 44, 32, 2);
					} else {
						SprUVSet(88, 95, y + 3, 0, 56, 44, 32, 2);
					}
				} else {
					SprUVSet(88, 95, y + 3, 0, 56, 44, 32, 2);
				}
				if (mSysMenuProc > 0) {
					if (mSysSelectStat == 1) {
						SprUVSet(88, 365, y + 3, 0, 152, 44, 32, 2);
					} else {
						SprUVSet(88, 365, y + 3, 0, 120, 44, 32, 2);
					}
				} else {
					SprUVSet(88, 365, y + 3, 0, 120, 44, 32, 2);
				}
				
				// Joins each point to the next. The last point, or one whose next map id is above
				// 15, is joined to itself, so no visible line is drawn.
				for (int n = 0; n < mMapListNum; n++) {
					int sp = n + 0;
					int ep = n + 1;
					if (ep == mMapListNum) {
						ep = n;
					}
					if (mMapList[ep] > 15) {
						ep = n;
					}
					LineSet(
						MAP_SELECT_POSITION[mMapList[sp] * 2 + 0], MAP_SELECT_POSITION[mMapList[sp] * 2 + 1], 
						MAP_SELECT_POSITION[mMapList[ep] * 2 + 0], MAP_SELECT_POSITION[mMapList[ep] * 2 + 1], 
						3, 
						LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255));
					int pattern;
					if (n == NowSelectMap) {
						// The marker flips between two 30 px cells every 5 counts of mCnt.
						if (mCnt % 10 < 5) {
							pattern = 0;
						} else {
							pattern = 1;
						}
						SprUVSet(14, 
							MAP_SELECT_POSITION[mMapList[n] * 2 + 0] - 15, MAP_SELECT_POSITION[mMapList[n] * 2 + 1] - 15,
							pattern * 30 + 0, 0, 
							30, 30,
							3);
					} else {
						SprUVSet(14, 
							MAP_SELECT_POSITION[mMapList[n] * 2 + 0] - 6, MAP_SELECT_POSITION[mMapList[n] * 2 + 1] - 6,
							60, 0, 
							12, 12,
							3);
					}
				}
				//戻るボタン
				SprSet(82, 7, 220, 4);
				
				switch (SubScStat){
				case 0:		//スクリーンフェードイン
					if (screenFadeOut() == true) {
						SubScStat++;
					}
					break;
				case 1:
					if (mSysMenuProc == 0) {
						//選択状態にする(縦)
						for (int n = 0; n < mMapListNum; n++) {
							if ( mTouch.touchCheckSquare(
									MAP_SELECT_POSITION[mMapList[n] * 2 + 0] - 24, 
									MAP_SELECT_POSITION[mMapList[n] * 2 + 1] - 24,
									48, 48) ) {
								mTouch.clearTouchPosition();
								// The first tap on a point only selects it; a second tap on the
								// same point confirms.
								if (NowSelectMap == n) {
									//決定
									NowSelectMap = n;
									SubScStat++;
									PlaySE(1);
									return;
								}
								NowSelectMap = n;
								return;
							}
						}
						//選択状態にする(横)
						if ( mTouch.touchCheckSquare(
										0, 280, 
										140, 50) ) {
							mTouch.clearTouchPosition();
							// Moves one entry and wraps at both ends. mSysMenuProc = 1 starts the
							// arrow highlight that the else branch clears after two more frames.
							NowSelectMap--;
							mSysSelectStat = 0;
							mSysMenuProc = 1;
							if (NowSelectMap < 0) {
								NowSelectMap = mMapListNum - 1;
							}
							return;
						}
						if ( mTouch.touchCheckSquare(
								340, 280, 
								140, 50) ) {
							mTouch.clearTouchPosition();
							NowSelectMap++;
							mSysSelectStat = 1;
							mSysMenuProc = 1;
							if (NowSelectMap > mMapListNum - 1) {
								NowSelectMap = 0;
							}
							return;
						}
						if ( mTouch.touchCheckSquare(
								0, 270, 
								480, 50) ) {
							mTouch.clearTouchPosition();
							SubScStat++;
							PlaySE(1);
							return;
						}
						// Tested last, so a tap in y 270-280 over this button hits the confirm
						// band first.
						if ( mTouch.touchCheckSquare(
								3, 220, 
								60, 60) ) {
							mTouch.clearTouchPosition();
							SubScStat = 3;
							PlaySE(2);
						}
					} else {
						mSysMenuProc++;
						if (mSysMenuProc == 3) {
							mSysMenuProc = 0;
							mSysSelectStat = 0;
						}
					}
					break;
				case 2:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						Stage = mMapList[NowSelectMap];
						SubScStat = 0;
						// Stage 0 runs the opening story before the map scene.
						if (Stage > 0) {
							JumpScene(mScM = new MapScene(), "MapScene");
							((MapScene)mScM).initialize(false);
							mScT = null;
						} else {
							ScStat = 4;
							mScrollPageY = OPENING_SCROLL_Y;
						}
					}
					break;
				case 3:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						SubScStat = 0;
						ScStat = 0;
					}
					break;
				}
			} else if (ScStat == 2) {
			//ヘルプ画面
				if (helpStat() != 0) {
					SubScStat = 0;
					ScStat = 0;
				}
			} else if (ScStat == 3) {
			//オプション画面
				if (optionStat() != 0) {
					SubScStat = 0;
					ScStat = 0;
				}
			} else if (ScStat == 4) {
				//story
				SprSet(84, 0, 0, 2);
				// Draws the 37 story lines from message 175 on, 22 px apart. Starting at 320 and
				// rising 1 px per frame, the block is 37 * 22 = 814 px tall, so at -850 the last
				// line sits at -58, fully above the screen.
				for (int n = 0; n < 37; n++) {
					int y = 0;
					int x = (480 - g.stringWidth(GetMessage(n + 175))) >> 1;
					y = mScrollPageY;
					StrSet(GetMessage(n + 175), x, y + n * 22, 2,
							LibGraphics.getColorOfRGB(0xff, 0xff, 0xff), LibGraphics.getColorOfRGB(0xff, 0xff, 0xff), 20);
				}
				// Scrolling stops at -850, which takes 1170 frames; case 1 treats that as the end
				// of the story.
				mScrollPageY = mScrollPageY > -850? mScrollPageY - 1: mScrollPageY;

				switch (SubScStat) {
				case 0:
					if (screenFadeOut() == true) {
						SubScStat++;
						NowPlayBGM = 5;
						PlaySound(NowPlayBGM, 0, true);
					}
					break;
				case 1:
					if (mTouch.touchCheckSquare(
							0, 0, 
							480, 320) || mScrollPageY <= -850) {
						mTouch.clearTouchPosition();
						SubScStat++;
					}
					break;
				case 2:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						JumpScene(mScM = new MapScene(), "MapScene");
						((MapScene)mScM).initialize(false);
						mScT = null;
						SubScStat = 0;
					}
					break;
				}
			}
		}
	}
	
	//マップリスト設定
	private int[]	mMapList = null;	//マップリスト内の順番を格納
	private int mMapListNum = 0;	//マップリスト内の個数

	private int mSysMenuProc = 0;
	private int mSysSelectStat = 0;
	
	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	private String[] str;

}
