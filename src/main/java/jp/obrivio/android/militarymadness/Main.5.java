package jp.obrivio.android.militarymadness;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {

	private LibKey 			 	 mKey = null;
	private LibTouch 		 	 mTouch = null;
	private int				 	 mMapFlick = 0;

	// Settings
	private float			 	 mVolumeCtrl = 0.0f;
	private int			 	 	 mVolumeCtrlOfs = 0;
	private int				 	 mTempOptionSetting = 0;
	private float			 	 mTempOptionVolumeCtrl = 0.0f;
	private int				 	 mTempOptionVolumeCtrlOfs = 0;
	private int				 	 mSysMenuProc = 0;
	private int 			 	 Option = 3;

	//-----------------------------
	// Scene Interface

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;

		public void Resume() { }
		public void Execute() { }
	}

	//-----------------------------
	// Map Scene

	class MapScene extends Scene implements java.io.Serializable {

	    // Stage Information
	    private int   	MapW; 	// 30
	    private int   	MapH; 	// 20
	    int			  	acmd[];		// computer command buffer
	    private StackInt	ScStatSt;

	    // Turn Flow
	    private int Turn_Op;		  				// phase of turn

	    private int ScStat;
	    private int SubScStat;
	    private int NextScStat;
	    private int mSysMenuCur;
	    private int mScrollTime;					// scroll time
	    private int mScrollAlpha;
	    private int mReturnViewX;
	    private int mReturnViewY;
	    private int mTurnViewX;
	    private int mTurnViewY;
		private int mUsrUnitActiveOnMapTotal;
		private int mTurnAnimCnt;
		private boolean mTurnAnimFlag;
		private int mStatusProc;
		private int mAttrStatusProc;
		private int mFactoryStat;
		private int mDestroyUnit;
		private int mTotalFactoryNum;

		// Map Data
	    private int[]     UnitFlag;  			// unit flag data
	    private int[]     UnitExp;	  			// experience point of unit
	    private int[]     UnitX;	  			// x-position
	    private int[]     UnitY;	  			// y-position
	    private int[]     UnitGroup; 			// group number
	    private int[][]   MapData;
	    private int[]     CellAttr;  			// cell Attribute
	    private int[]     FactoryTable; 		// factory table
	    private int[]     TerrainDefense; 		// terrain defense bonus
	    private int[]     CapitalTable; 		// capital table (comm.tower table)

		// Map Shift
	    private int   	MapCurX;
	    private int   	MapCurY;
	    private int   	MapShiftCnt;
	    private int   	MapSxVec;
	    private int   	MapSyVec;
		private int   	ChangeTurnCnt;

		// Select Unit
		private int		NowSelectUnit;
		int				un;

		// Command Menu
		private int		CmdMenuCur;

	    //-----------------------------
		// Map Load
	    private void LoadMap(int map_num) {
			Resources res;
			InputStream in = null;
			DataInputStream din = null;
			byte head[] = new byte[16];

			// 変数初期化
			mFactoryStat = 0;
			mDestroyUnit = 0;
			mTotalFactoryNum = 0;

			// ユニットデータ初期化
			for (int i = 0; i < 7 * 8; i++) {
				// A low byte of 0xff marks an empty unit slot, and the base-factory pass below
				// skips such slots; there are 7 * 8 = 56 slots.
				UnitFlag[i] = 0xff;
			}

			// Any read failure is swallowed, and the table setup after this block still runs with
			// whatever MapW, MapH and MapData already hold.
			try {
				// ファイル情報取得
				res = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources();
				in = res.openRawResource(STAGE_RES_ID[map_num]);
				din = new DataInputStream(in);

				// マップファイルチェック
				din.read(head);
				// The 16-byte header must match exactly, including the trailing spaces, or neither
				// branch loads anything.
				String mapcheck = new String(head);

				// マップを読み込み
				if (mapcheck.equals("NEC MAP V1.00   ")) { //15バイト目は半角スペース
					// マップサイズ読み込み
					MapW = (int)din.read();
					MapH = (int)din.read();
					
					// マップデータ読み込み
					for (int iy = 0; iy < MapH; iy++) {
						for (int ix = 0; ix < MapW; ix++) {
							// マップチップ番号を読み込み、上位ビットを埋める
							MapData[iy][ix] = din.read() | 0x00ffff00;
							// UVの設定
							int ww = MapData[iy][ix] & 0x000000ff;
							int x = ((ww % 16) * 48);
							int y = ((ww / 16) * 48);
							int u2 = x % 384;
							int v2 = y % 384;
							int u = (x / 384) * 16;
							int v = (y / 384) * 16;
							int w = u2 / 48;
							int h = v2 / 48;
							int attr = CellAttr[MapData[iy][ix] & 0x000000ff];
							if ((attr == 11) ||
								(attr == 12) ||
								(attr == 13)) {
								mTotalFactoryNum += 1;
							}
							// Attribute 11 is also tallied in mFactoryStat; the V1.01 branch below
							// does not tally it.
							if (attr == 11) {
								mFactoryStat++;
							}
						}
					}

					// マップサイズを補正
					MapW = (MapW == 16 ? 15 : 30);
					MapH = (MapH == 11 ? 10 : 20);

					// ユニットデータを読み込み
					for (int iy = 0; iy < (7 * 8); iy++) {
						int IdNum = din.read();  // ユニット番号
						if (IdNum == 255) {		// FFの場合終了する
							break;
						}
						int fx = din.read(); 	// X ＆ 本拠地情報
						int fy = din.read();    // Y
						// Bits 5-7 of the X byte hold the base number, where 0 means no base, and
						// bits 0-4 hold X. For example 0x43 gives base 2 and X 3.
						int BaseId = (fx >>> 5) & 0x07; // 本拠地番号 (0～7)
						fx &= 0x1f;
						fy &= 0x1f;
						UnitExp[iy] = 7; 		// 経験値
						// Keeps the upper 16 flag bits, then puts the base in bits 8-10 and the
						// unit id in bits 0-7. An id of 255 ends the list above, so a loaded slot
						// never looks empty.
						UnitFlag[iy] &= 0xffff0000;
						UnitFlag[iy] |= ((BaseId << 8) | IdNum);
						UnitX[iy] = 0xff00 | fx;
						UnitY[iy] = 0xff00 | fy;
						UnitGroup[iy] = 255;	// まだグループを指定してない場合は255(0xff))を代入
						// Units in odd columns are stored one row lower. For example X 3, Y 4 is
						// stored with Y 5, and that row also indexes MapData.
						if ((fx & 0x01) != 0) {		// 奇数位置の場合は、格納はy位置一個先に
							fy += 1;
							UnitY[iy] = 0xff00 | fy;
						}

						// 本拠地にいないユニットはマップにユニット番号を設定
						if ((UnitFlag[iy] & 0x00000700) == 0) {
							MapData[fy][fx] &= 0xffff00ff;  // 消して
							MapData[fy][fx] |= (iy << 8);	  // 新ユニットで上書き
						}
					}
				} else if (mapcheck.equals ("NEC MAP V1.01   ")) {
					// マップ名を読み込み
					byte[] mapname = new byte[8];
					din.read(mapname);

					// マップサイズ読み込み
					MapW = (int)din.read();
					MapH = (int)din.read();

					// マップデータ読み込み
					for (int iy = 0; iy < MapH; iy++) {
						for (int ix = 0; ix < MapW; ix++) {
							int wCellNo1 = din.read() & 0x000000ff;
							int wCellNo2 = din.read() & 0x000000ff;
							// The OR sets bits 8-23 after the second byte is shifted in, so the
							// unit field again reads 255.
							MapData[iy][ix] = ((wCellNo2 << 8) | (wCellNo1)) | 0x00ffff00;
							int attr = CellAttr[MapData[iy][ix] & 0x000000ff];
							if ((attr == 11) ||
								(attr == 12) ||
								(attr == 13)) {
								mTotalFactoryNum += 1;
							}
						}
					}

					// マップサイズを補正
					MapW = (MapW == 16 ? 15 : 30);
					MapH = (MapH == 11 ? 10 : 20);

					// ユニットデータを読み込み
					for (int iy = 0; iy < (7 * 8); iy++) {
						int IdNum = din.read();  // ユニット番号
						if (IdNum == 255) {		// FFの場合終了する
							break;
						}
						int fx = din.read(); 	// X ＆ 本拠地情報
						int fy = din.read();    // Y
						int BaseId = (fx >>> 5) & 0x07; // 本拠地番号 (0～7)
						fx &= 0x1f;
						fy &= 0x1f;
						UnitExp[iy] = 7; 		// 経験値
						UnitFlag[iy] &= 0xffff0000;
						UnitFlag[iy] |= ((BaseId << 8) | IdNum);
						UnitX[iy] = 0xff00 | fx;

						UnitY[iy] = 0xff00 | fy;
						UnitGroup[iy] = 255;	// まだグループを指定してない場合は255(0xff))を代入
						if ((fx & 0x01) != 0) {		// 奇数位置の場合は、格納はy位置一個先に
							fy += 1;
							UnitY[iy] = 0xff00 | fy;
						}

						// 本拠地にいないユニットはマップにユニット番号を設定
						if ((UnitFlag[iy] & 0x00000700) == 0) {
							MapData[fy][fx] &= 0xffff00ff;  // 消して
							MapData[fy][fx] |= (iy << 8);	  // 新ユニットで上書き
						}
					}
				}
			} catch (Exception e) {
			} finally {
				// ファイルを閉じる
				try {
					if (in != null) in.close();
					if (din != null) din.close();
				} catch (Throwable t) {}
			}

			int ix, iy, i, j;

			// 工場テーブル初期化
			for (i = 0; i < 320; i++) {
				FactoryTable[i] = 255;
			}
			// 首都テーブル初期化
			for (i = 0; i < 80; i++) {
				CapitalTable[i] = 255;
			}

			// ユニットの本拠地工場を登録
			for (iy = 0; iy < (7 * 8); iy++) {
				if ((UnitFlag[iy] & 0x0000000ff) != 0x000000ff) {
					i = (UnitFlag[iy] >>> 8) & 0x000000007;
					if (i != 0) {  // 本拠地あり
						FactoryTable[((i - 1) * 2) + 0] = UnitX[iy] & 0x000000ff;
						FactoryTable[((i - 1) * 2) + 1] = UnitY[iy] & 0x000000ff;
					}
				}
			}

			// マップ上の首都・工場を登録
			for (iy = 0; iy <= MapH; iy++) {
				for (ix = 0; ix < MapW; ix++) {
					int err = 0;
					switch (CellAttr[MapData[iy][ix] & 0x000000ff]) {
					// If several cells have the same capital attribute, the last one scanned wins.
					case 8:
						CapitalTable[0] = ix;
						CapitalTable[1] = iy;
						break;
					case 10:
						CapitalTable[2] = ix;
						CapitalTable[3] = iy;
						break;
					case 11:
					case 12:
					case 13:
						// A factory already claimed as a unit's base is not added again. Otherwise
						// it takes the first free pair, and it is dropped if all 8 pairs are
						// taken.
						for (i = 0; i < 8; i++) {
							if ((FactoryTable[(i * 2) + 0] == ix) &&
									(FactoryTable[(i * 2) + 1] == iy)) {
								err++;
								break;
							}
						}
						if (err == 0) {
							for (i = 0; i < 8; i++) {
								if (FactoryTable[(i * 2) + 0] == 255) {
									FactoryTable[(i * 2) + 0] = ix;
									FactoryTable[(i * 2) + 1] = iy;
									break;
								}
							}
						}
						break;
					}
				}
			}

			// ZOCを計算
			SetZOC();
			// ユニット数を計算
			CalcUnitTotal();
			// マップ上稼働ユニットを計算
			CalcActiveUnitOnMap();
			// マップ上占領工場数及び残り占領数を計算
			CalcFactoryTotal();

		}

	    //-----------------------------
		// Jump Stat

	    boolean JumpStat(int next_stat) {
			// 着火済みなら何もしない
			if (NextScStat != -1) {
				// NextScStat of -1 means no transition is pending, so only the first transition
				// requested in a frame takes effect.
				return false;
			}

			// 呼び出しスタックを空にする
			try {
				// A jump discards every pending return, so a later ReturnStat has nothing to go
				// back to.
				while (!ScStatSt.empty()) {
					ScStatSt.pop();
				}
			} catch (Throwable e) { }

			// ステートをジャンプ
			NextScStat = next_stat;
			return true;
		}

		boolean CallStat(int sub_stat) {
			// 着火済みなら何もしない
			if (NextScStat != -1) {
				return false;
			}

			// リターンスタックに積む
			ScStatSt.push(ScStat);

			// ステートをコール
			NextScStat = sub_stat;
			return true;
		}

		private void ReturnStat() {
			// ステートをリターン
			try {
				// With an empty stack, the failure is ignored and NextScStat keeps its value.
				NextScStat = ScStatSt.pop();
			} catch (Throwable e) { }
		}

	    //-----------------------------
		// Change Turn Start
	    private void ChangeTurnStat() {
			// ターン切替
			if (--ChangeTurnCnt < 0) {
				// ターン開始
				Option |= 2;
				// BGM再生
				PlayBGM();
	            // 待機状態へ
	            GotoWait();
	            mScrollAlpha = 255;
	            // 残り稼働ユニットを計算
	            CalcActiveUnitOnMap();
	            // マップ上占領工場数及び残り占領数を計算
	            CalcFactoryTotal();
			}
		}
	    
	    private void WaitStat() {
	    	// An even Turn_Op is the user's phase; an odd one is the computer's.
	    	if ((Turn_Op & 1) == 0) {
	    		// ユーザ待機
	    		UsrWait();
	    	} else {
	    		// コンピューター待機
	    		CpuWait();
	    	}
		}

		private void UsrWait() {
			int tw;
			int th;
			Option |= 2;

			tw = th = 0;

			if (mUsrUnitActiveOnMapTotal > 0) {
				// 操作可能ユニット表示アイコン
				SprSet(83, mTurnViewX, mTurnViewY, 20);
			} else  {
				// 操作不能ユニット表示アイコン
				if(mTurnAnimFlag == true) {
					SprSet(83, mTurnViewX, mTurnViewY, 20);
				} else {
					// When no unit can act, the icon alternates every 5 frames between normal and
					// scaled. While scaled, the tap box grows by 10 and is shifted left and up by
					// half of that.
					tw = 10;
					th = 10;
					SprScaleSet(83, mTurnViewX - (tw >> 1), mTurnViewY - (th >> 1), 255, 120, 120, 20);
				}
				mTurnAnimCnt += 1;
				if ((mTurnAnimCnt % 5) == 0) {
					mTurnAnimFlag = !mTurnAnimFlag; // true,false切替
					mTurnAnimCnt = 0;
				}
			}

			// 地形ステータス
			if (mAttrStatusProc > 0) {
				// The terrain panel shows while the counter is 1-14. The counter keeps rising, so
				// the panel hides itself; 0 means not shown.
				if (mAttrStatusProc < 15) {
					int grdType = CellAttr[MapData[MapCurY][MapCurX] & 0x000000ff];
					SprUVSet(2, 8, 8, grdType * 30, 28, 30, 36, 7);
					StrSet(TerrainDefense[grdType] + "%", 43, 32, 7,
							LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255),
							LibGraphics.getColorOfARGB(getCrossFade(), 63, 63, 63), 20);
				}
				mAttrStatusProc++;
			}
			if (mKey.trgKey(23)) {
				// ミニマップ表示
				float stage_w = (MapW + 0) * 48;
				float stage_h;
				stage_h = ((MapH + 1) * 48 + 24);
				float bai_w = stage_w / 480.0f;
				float bai_h = stage_h / 320.0f;
				// Uses the larger ratio so the whole map fits in 480 x 320. For example 30 x 20
				// gives 1440 / 480 = 3 and 1032 / 320 = 3.225, so the scale is about 0.31.
				float bai = Math.max(bai_w, bai_h);
				makeMiniMap(1.0f / bai);
				setDefaultMiniMap();
				calcMiniMapPosition();
				mScrollTime = 0;
				mAttrStatusProc = 0;
				CallStat(27);
			} else if (mKey.trgKey(82)) {
				// システムメニュー表示
				PlaySE(1);
				OpenSysMenu_D();
				mAttrStatusProc = 0;
			} else {
				if (mTouch.releaseCheckSquare(mTurnViewX - (tw >> 1), mTurnViewY - (th >> 1), tw + 52, th + 52)) {
					// ターン終了
					if (mMapFlick == 0) {
						PlaySE(1);
						mTouch.clearReleasePosition();
						ExecuteCmd(3);
						mScrollTime = 0;
						return;
					}
					mAttrStatusProc = 0;
				}

				if (touchCellAction() != 0) {
					int cellId = CellAttr[MapData[MapCurY][MapCurX] & 0x000000ff]; // セル配置のコンディション(地形・工場)
					mAttrStatusProc = 0;
					// 工場に入るとき
					if ((cellId == 11) ||
					    	(cellId == 12) ||
							(cellId == 13)) {
						mAttrStatusProc = 0;
						PlaySE(1);
						IntoFactory(GetFactoryNum(MapCurX, MapCurY));
					} else {
						int unf = (MapData[MapCurY][MapCurX] >>> 8) & 0x000000ff;
						// マップ上にユニット無しの場合は地形ステータスを表示、有りの場合はユニットステータスを表示する
						if ((unf == 255)) {
							// Tapping an empty cell moves the counter from 0 to 1, which starts
							// the terrain panel.
							mAttrStatusProc++;
						} else {
							mAttrStatusProc = 0;
							PlaySE(1);
							CallStat(60);
						}
					}
				}
			}
		}

		private void CpuWait() {
			// Commands 0 and 1 first bring the cursor onto unit un and open the menu on a later
			// call. 6 does the same for the factory at acmd[1], acmd[2], and 255 opens the menu at
			// once.
			if ((acmd[0] == 0) || (acmd[0] == 1)) {
				// マップ上行動中ユニット選択
				int UnitX_temp = UnitX[un] & 0x000000ff;
				int UnitY_temp = UnitY[un] & 0x000000ff;
				if (MapCurX == UnitX_temp && MapCurY == UnitY_temp) {
					// コマンドメニュー表示へ
					OpenCmdMenu();
				} else {
					// マップカーソルを選択ユニットに表示
					SetMapCursor(UnitX_temp, UnitY_temp);
				}
			} else if (acmd[0] == 6) {
				// 工場選択実行
				if (MapCurX == acmd[1] && MapCurY == acmd[2]) {
					// 工場に入る
					IntoFactory(GetFactoryNum(MapCurX, MapCurY));
				} else {
					// マップカーソルを選択工場に表示
					SetMapCursor(acmd[1], acmd[2]);
				}
			}
			else if (acmd[0] == 255) {
				// コマンドメニュー表示
				OpenCmdMenu();
			}

			// CPU ウェイト
			ThreadSleep(150);
		}

		private void MapShiftStat() {
			if (--MapShiftCnt < 0) {
				// マップスクロール終了
				ReturnStat();
			} else {
				// マップスクロール実行
				Option |= 2;
				SetMapShift(MapSxVec, MapSyVec);
			}
		}

		private void CmdMenuStat() {
			// コマンド入力制御
			if ((Turn_Op & 1) != 0) {
				// コンピュータ操作
				CpuCmdMenuAct();
			}
		}

		//-----------------------------
		// Cpu Command Menu

		private void CpuCmdMenuAct() {
			// コンピュータ操作
			if (acmd[0] == 0) {
				// コマンドメニュー移動
				if (CmdMenuCur != 0) {
					OperateCmdMenu(2);
				} else {
					// コマンド実行
					OperateCmdMenu(4);
				}
			} else if (acmd[0] == 1) {
				// コマンドメニュー移動
				if (CmdMenuCur != 1) {
					OperateCmdMenu(2);
				} else {
					// コマンド実行
					OperateCmdMenu(4);
				}
			} else if (acmd[0] == 255) {
				// コマンドメニュー移動
				if (CmdMenuCur != 3) {
					OperateCmdMenu(2);
				} else {
					// コマンド実行
					OperateCmdMenu(4);
				}
			}
		}

		private void SysMenuStat_D() {
			Option |= 2; // 再描画
			
			int px = 148; // x座標
			int py = 98; // y座標
			
			// Proc 0 waits for input. After a choice, proc counts up and the action runs when it
			// reaches 3, two frames later.
			if (mSysMenuProc == 0) {
				// オペレーション入力チェック
				if (mKey.trgKey(82)) {
					mSysMenuCur = 1;
					PlaySE(2);
					mSysMenuProc++;

				} else if (mTouch.touchCheckSquare(px + 57, py     , 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 0;
					PlaySE(1);
					mSysMenuProc++;
				} else if (mTouch.touchCheckSquare(px     , py + 32, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 1;
					PlaySE(2);
					mSysMenuProc++;
				} else if (mTouch.touchCheckSquare(px + 114, py + 32, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 2;
					PlaySE(1);
					mSysMenuProc++;
				} else if (mTouch.touchCheckSquare(px + 57, py + 64, 70, 70)) {
					mTouch.clearTouchPosition();
					PlaySE(1);
					mSysMenuCur = 3;
					mSysMenuProc++;
				}
			} else {
				// 選択後のプロシージャー処理
				mSysMenuProc++;
				if (mSysMenuProc == 3) {
					mTouch.clearTouchPosition();
					mTouch.clearReleasePosition();
					mTouch.clearFlickPosition();
					switch(mSysMenuCur) {
					case 0:
						// Copies of the option and volume settings are kept before the options
						// screen opens.
						mTempOptionSetting = Option;
						mTempOptionVolumeCtrl = mVolumeCtrl;
						mTempOptionVolumeCtrlOfs = mVolumeCtrlOfs;
						// ゲームオプションへ
						CallStat(100);
						break;
					case 1:
						Option |= 2;
						SetSoftKeyStrEx(10, 3);
						ReturnStat();
						break;
					case 2:
						CallStat(51); // ID_SS_HELP
						break;
					case 3:
						// セーブ
						Save();
						break;
					}
					mSysMenuProc = 0;
					mSysMenuCur = 0;
				}
			}
			DrawSysMenu_D();
		}

		private void SysMenuSurrenderStat() {
			// メニュー描画依頼
			Option |= 2;
			
			int px = 148; // x座標
			int py = 114; // y座標
			
			if (mSysMenuProc == 0) {
				
				// オペレーション入力チェック
				// リタイア受付
				if (mTouch.touchCheckSquare(px     , py, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 0;
					mSysMenuProc++;
					PlaySE(1);
				// リターン受付
				} else if (mTouch.touchCheckSquare(px + 114, py, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 1;
					mSysMenuProc++;
					PlaySE(2);
				}

			} else {
				// 選択時プロシージャー
				mSysMenuProc++;
				if (mSysMenuProc == 3) {
					switch(mSysMenuCur) {
					case 0:
						// (ゲームを) リタイアする ?
						CallEvent(2);
						break;
					case 1:
						// イベント前ステートへ
						ReturnStat();
						break;
					}
					mSysMenuProc = 0;
					mSysMenuCur = 0;
				}
			}
			DrawSysSurrenderMenu();
		}

	    private void HelpMenuStat() {
			Option |= 2; // 再描画

			// 0 fades in, 1 runs until it returns nonzero, and 2 fades out. SubScStat is reset to
			// 0 so the next entry starts with a fade-in.
			switch(SubScStat) {
			case 0:
				if (screenFadeIn()) {
					SubScStat++;
				}
				DrawMap();
				DrawUnitOnMap();
				break;
			case 1:
				if (helpStat() != 0) {
					SubScStat++;
				}
				break;
			case 2:
				DrawMap();
				DrawUnitOnMap();
				if (screenFadeOut()) {
					SubScStat = 0;
					ReturnStat();
					DrawSysMenu_D();
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				}
				break;
			}
		}

	    private void OptionMenuStat() {
			Option |= 2; // 再描画
			switch(SubScStat) {
			case 0:
				if (screenFadeIn()) {
					SubScStat++;
				}
				DrawMap();
				DrawUnitOnMap();
				break;
			case 1:
				if (optionStat() != 0) {
					SubScStat++;
				}
				break;
			case 2:
				DrawMap();
				DrawUnitOnMap();
				DrawSysMenu_D();
				if (screenFadeOut()) {
					SubScStat = 0;
					ReturnStat();
					MilitaryMadnessMain.getCurrentTouch().clearTouchPosition();
					MilitaryMadnessMain.getCurrentTouch().clearFlickPosition();
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				}
				break;
			}
		}

	    private void ViewStatusStat() {
			Option |= 2; // 再描画
			// The status view closes by itself once mStatusProc reaches 90, or earlier when the
			// return icon is tapped.
			if (mStatusProc < 90) {
				DrawStatOnMap(NowSelectUnit);
				mStatusProc++;
				mReturnViewY = 180 + 16;
			} else {
				mReturnViewY = 260;
			}
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4, 60, 60) || mStatusProc >= 90) {
				// ステータス表示終了
				mTouch.clearReleasePosition();
				Option |= 2;
				SetSoftKeyStrEx(0, 1);
				mReturnViewY = 260;
				PlaySE(2);
				GotoWait();
			}
		}
	}
}
