package jp.obrivio.android.militarymadness;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork {
	// [D]描画用オフスクリーンバッファのグラフィック情報
	private LibGraphics[] mOffGraphic = null;
	
	private Matrix mDrawMatrix = new Matrix();
	
	// [D]ゲームのオプション指定
	private int Option = 0x0003;

	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	private Typeface Fnt = Typeface.defaultFromStyle(3);
	private Bitmap[] img;

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;

		public void Resume(){
			
		}
		public void Execute(){
			
		}
	}
	
	class MapScene extends Scene implements Serializable {
		private int AtkAtkPow;						// 攻撃側の兵員の攻撃力
		private int AtkUnit;							// 戦闘イベント時のユニット情報
		private int BattleMode;
		private int BtlStat;							// 戦闘で用いる各段階を示す変数（状態遷移を担う）
		private int CmdMenuCur;						// メニューの座標
		private int DefAtkPow;						// 防御側の兵員の攻撃力
		private int DefUnit;
		private int EventCnt;							// ワープや戦闘イベント時に使うカウンタ
		private int FacCurX;							// 生産系画面に描かれているカーソルの位置
		private int FacCurY;
		private int FacUnitNum;
		private int MapCurX;
		private int MapCurX_AutoCtrl;
		private int MapCurY;							// カーソルの位置
		private int MapCurY_AutoCtrl;
		private int MapH;
		private int MapW;
		private int MsgShowCnt;						// メッセージの表示する時間
		private int MsgShow_JumpTo;					// メッセージを表示した後に遷移していく状態
		private int NowFacNum;
		private int NowFacPage;
		private int TakeOutUnit;						// 工場から送り出す兵員ＩＤ
		private int Turn;
		private int Turn_Op;
		private int mSysMenuCur;

		private final int[] USRUNITPOS = {14,108, 19,69, 23,37, 28,10,  69,108, 72,69, 75,37, 79,10};
		private final int[] CPUUNITPOS = {83,108, 80,69, 77,37, 73,10, 138,108,133,69,129,37, 124,10};

		private final int BATTLE_UNIT_VIEWLNDATK_TBL[];
		private final int BATTLE_UNIT_VIEWAIRATK_TBL[];
		private final int BATTLE_ATK_ANIMATION_FRAME_TBL[];
		private final int BATTLE_ATK_ANIMATION_GRP_TBL[];
		private final int BATTLE_ATK_ANIMATION_ALPHA_TBL[][];

		private int mSysMenuPosX;
		private int mSysMenuPosY;
		
		private int mBurstTimeNum ;
		private  int[] mBurstTime;
		private  int[] mBurstTimeFrmCnt;
		private  int[] mBurstTimeX;
		private  int[] mBurstTimeY;
		private  int[] mBurstTimeSeqCnt;
		private  int[] mBurstTimeIdx;
		private  int[] mBurstGraphic;

 		private int[] mBtlUsrBulletTbl;
 		private int[] mBtlCpuBulletTbl;
 		private int[] mBtlUsrBulletAnimProc;
 		private int[] mBtlCpuBulletAnimProc;

		private int mMarkOfStat;

 		private int[] FacUnitList;			// 所有工場の兵員IDを示すテーブル
		private int UnitFlag[];					// 各兵員の状態（下位7ビット: 兵員の種類、0x80: 敵軍、0xff: 未使用）
		private int UnitX[];							// 各兵員のマップ上の位置情報(X座標)
		private int UnitY[];							// 各兵員のマップ上の位置情報(Y座標)
		private int[][] MapData ;
		private int[][] MapDataAtk;
		private int[] UnitAttr;
		private int[] CellAttr;
		private int BurstSeq[] ;							// 破壊時のアニメーションシーケンス（グラフィック番号と表示フレーム数の組）

		// 戦闘画面に弾のアニメーションを描く
		private void BattleDrawBullet(int usr, int cpu){
			LibGraphics ug = Main.this.mOffGraphic[0];
			LibGraphics cg = Main.this.mOffGraphic[1];
			ug.setTypeface(Main.this.Fnt);
			cg.setTypeface(Main.this.Fnt);
			int usrUnitNum = UnitFlag[usr] & 0x7f;
			int cpuUnitNum = UnitFlag[cpu] & 0x7f;
			int usrAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[usrUnitNum];
			int usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
			int usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
			int cpuAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[cpuUnitNum];
			int cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
			int cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];

			// 0: 空中の兵員、1: 地上の兵員
			int usrAttr;
			// 0x40 in UnitAttr marks an air unit.
			if((UnitAttr[UnitFlag[usr] & 0x7f] & 0x40) != 0){
				usrAttr = 0;
			}else{
				usrAttr = 1;
			}
			int cpuAttr;
			if((UnitAttr[UnitFlag[cpu] & 0x7f] & 0x40) != 0){
				cpuAttr = 0;
			}else{
				cpuAttr = 1;
			}

			int usrAtkPow;
			// AtkAtkPow and DefAtkPow follow attacker and defender, not sides, so they swap when
			// the attacker has the enemy flag 0x80.
			if((UnitFlag[AtkUnit] & 0x80) != 0){
				usrAtkPow = DefAtkPow;
			}else{
				usrAtkPow = AtkAtkPow;
			}
			int cpuAtkPow;
			if((UnitFlag[AtkUnit] & 0x80) != 0){
				cpuAtkPow = AtkAtkPow;
			}else{
				cpuAtkPow = DefAtkPow;
			}

			int usrBulletAngle = 0;
			int cpuBulletAngle = 0;
			int usrx = 10;
			int usry = -7;
			int cpux = -10;
			int cpuy = -7;
			if(usrAttr == 0){
				usrAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[usrUnitNum];
				usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
				usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
				ug.setColor(LibGraphics.getColorOfRGB(0, 0, 0));
			}
			if(cpuAttr == 0){
				cpuAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[cpuUnitNum];
				cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
				cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];
				cg.setColor(LibGraphics.getColorOfRGB(0, 0, 0));
			}

			// 空中と地上の戦闘では弾を斜めに飛ばす
			if(usrAttr != cpuAttr){
				if(usrAttr == 0){
					usrBulletAngle = 30;
					cpuBulletAngle = -45;
					usrAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[usrUnitNum];
					usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
					usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
					usrx = 5;
					usry = 12;
					cpuAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[cpuUnitNum];
					cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
					cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];
					cpux = -3;
					cpuy = -37;
				}
				if(cpuAttr == 0){
					usrBulletAngle = -45;
					cpuBulletAngle = 30;
					usrAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[usrUnitNum];
					usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
					usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
					usrx = 3;
					usry = -37;
					cpuAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[cpuUnitNum];
					cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
					cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];
					cpux = -5;
					cpuy = 12;
				}
			}
			// When two air units fight, both shots are drawn 8 lower than the default.
			if(usrAttr == 0 && cpuAttr == 0){
				usry += 8;
				cpuy += 8;
			}

			// 自軍の弾を描く（同じ兵員の弾は1フレームに1回だけ）
			int usrEntry = 0;
			if(usrAtkPow > 0){
				for(int n = 0; n < 256; n++){
					float scale = 1.0f;
					int idx = mBtlUsrBulletTbl[n];
					// Bit idx of usrEntry marks a slot already drawn in this call. A slot listed
					// many times among the 256 table entries is therefore drawn and advanced only
					// once. idx must stay below 8, the number of position pairs in USRUNITPOS.
					if(mBtlUsrBulletAnimProc[idx] != 0 && ((1 << idx) & usrEntry) == 0){
						usrEntry |= 1 << idx;
						// Slot idx % 4 picks scale 1.0, 0.9, 0.8 or 0.7; for example, slot 5 draws
						// at 0.9.
						switch(idx % 4){
							case 0:
								scale = 1.0f;
								break;
							case 1:
								scale = 0.9f;
								break;
							case 2:
								scale = 0.8f;
								break;
							case 3:
								scale = 0.7f;
								break;
							default:
								break;
						}
						Main.this.mDrawMatrix.reset();
						Main.this.mDrawMatrix.preTranslate(USRUNITPOS[idx * 2 + 0] + 24 + usrx,
								USRUNITPOS[idx * 2 + 1] - 4 + usry);
						Main.this.mDrawMatrix.preScale(scale, scale, 24.0f, 24.0f);
						Main.this.mDrawMatrix.preRotate(usrBulletAngle, 24.0f, 24.0f);
						ug.setColor(LibGraphics.getColorOfARGB(
								BATTLE_ATK_ANIMATION_ALPHA_TBL[usrAnimType][mBtlUsrBulletAnimProc[idx] - 1], 255, 255, 255));
						ug.drawImage(Main.this.img[mBtlUsrBulletAnimProc[idx] + usrAnimGrpNo - 1], Main.this.mDrawMatrix);
						// The frame counter runs 1..usrAnimFrame and then drops to 0, which means
						// idle. The image is usrAnimGrpNo + counter - 1, so frame 1 shows image
						// usrAnimGrpNo and alpha entry 0.
						if(++mBtlUsrBulletAnimProc[idx] >= usrAnimFrame + 1){
							mBtlUsrBulletAnimProc[idx] = 0;
						}
					}
				}
			}

			// 敵軍の弾を描く（左右反転）
			int cpuEntry = 0;
			if(cpuAtkPow > 0){
				for(int n = 0; n < 256; n++){
					float scale = 1.0f;
					int idx = mBtlCpuBulletTbl[n];
					if(mBtlCpuBulletAnimProc[idx] != 0 && ((1 << idx) & cpuEntry) == 0){
						cpuEntry |= 1 << idx;
						switch(idx % 4){
							case 0:
								scale = 1.0f;
								break;
							case 1:
								scale = 0.9f;
								break;
							case 2:
								scale = 0.8f;
								break;
							case 3:
								scale = 0.7f;
								break;
							default:
								break;
						}
						Main.this.mDrawMatrix.reset();
						Main.this.mDrawMatrix.preTranslate(CPUUNITPOS[idx * 2 + 0] - 24 + cpux,
								CPUUNITPOS[idx * 2 + 1] - 4 + cpuy);
						Main.this.mDrawMatrix.preScale(scale, scale, 24.0f, 24.0f);
						// These are pre-concatenated, so points are rotated first, then mirrored
						// about x = 24, then scaled and moved. The enemy shot faces left, and its
						// angle appears mirrored on screen.
						Main.this.mDrawMatrix.preScale(-1.0f, 1.0f, 24.0f, 24.0f);
						Main.this.mDrawMatrix.preRotate(cpuBulletAngle, 24.0f, 24.0f);
						cg.setColor(LibGraphics.getColorOfARGB(
								BATTLE_ATK_ANIMATION_ALPHA_TBL[cpuAnimType][mBtlCpuBulletAnimProc[idx] - 1], 255, 255, 255));
						cg.drawImage(Main.this.img[mBtlCpuBulletAnimProc[idx] + cpuAnimGrpNo - 1], Main.this.mDrawMatrix);
						if(++mBtlCpuBulletAnimProc[idx] >= cpuAnimFrame + 1){
							mBtlCpuBulletAnimProc[idx] = 0;
						}
					}
				}
			}
		}

		// 爆発アニメーションを登録する
		private void SetupBurstGroundOnMap(int x, int y, int time, int graphic, int idx){
			mBurstTimeX[mBurstTimeNum] = x;
			mBurstTimeY[mBurstTimeNum] = y;
			mBurstTime[mBurstTimeNum] = time;
			mBurstTimeSeqCnt[mBurstTimeNum] = 0;
			// The first step's frame count comes from the first BurstSeq pair.
			mBurstTimeFrmCnt[mBurstTimeNum] = BurstSeq[1];
			mBurstGraphic[mBurstTimeNum] = graphic;
			mBurstTimeIdx[mBurstTimeNum] = idx;
			mBurstTimeNum++;
		}

		// 登録された爆発アニメーションを描く（すべて終わったら登録をクリアする）
		private void BattleDrawBurst(LibGraphics grp, int gno){
			if(mBurstTimeNum == 0) return;

			int check = 0;
			for(int n = 0; n < mBurstTimeNum; n++){
				// Finished entries stay in the list and are only counted. The list is emptied once
				// every entry has passed the last BurstSeq pair.
				if(mBurstTimeSeqCnt[n] >= BurstSeq.length / 2){
					check++;
				}else if(mBurstGraphic[n] == gno && --mBurstTime[n] <= 0){
					float scale = 1.0f;
					Main.this.mDrawMatrix.reset();
					Main.this.mDrawMatrix.preTranslate(mBurstTimeX[n], mBurstTimeY[n]);
					switch(mBurstTimeIdx[n] % 4){
						case 0:
							scale = 1.0f;
							break;
						case 1:
							scale = 0.9f;
							break;
						case 2:
							scale = 0.8f;
							break;
						case 3:
							scale = 0.7f;
							break;
						default:
							break;
					}
					Main.this.mDrawMatrix.preScale(scale, scale);
					// BurstSeq holds (image, frames) pairs. For example, with 6 values there are 3
					// steps, and step 1 shows image BurstSeq[2] + 64 for BurstSeq[3] calls.
					grp.drawImage(Main.this.img[BurstSeq[mBurstTimeSeqCnt[n] * 2] + 64], Main.this.mDrawMatrix);
					if(--mBurstTimeFrmCnt[n] <= 0){
						if(++mBurstTimeSeqCnt[n] >= BurstSeq.length / 2){
							mBurstTime[n] = -1;
						}else{
							mBurstTimeFrmCnt[n] = BurstSeq[mBurstTimeSeqCnt[n] * 2 + 1];
						}
					}
				}
			}
			if(mBurstTimeNum == check){
				mBurstTimeNum = 0;
			}
		}

		// カーソルを目標位置まで1マスずつ動かし、着いたら元の状態に戻る
		private void AutoControlMapCursor(){
			// The cursor moves one step per call, X before Y. Code 8 moves toward a larger X and 4
			// toward a smaller one; 2 moves toward a larger Y and 1 toward a smaller one.
			if(MapCurX != MapCurX_AutoCtrl){
				if(MapCurX - MapCurX_AutoCtrl < 0){
					OperateMapCursor(8);
				}else{
					OperateMapCursor(4);
				}
			}else if(MapCurY != MapCurY_AutoCtrl){
				if(MapCurY - MapCurY_AutoCtrl < 0){
					OperateMapCursor(2);
				}else{
					OperateMapCursor(1);
				}
			}else{
				// Arriving leaves the state entered by CallStat(25) in SetMapCursor.
				ReturnStat();
			}
			// Automatic cursor steps are paced at 150 ms each.
			Main.this.ThreadSleep(150);
		}

		private void SetMapCursor(int x, int y){
			MapCurX_AutoCtrl = x;
			MapCurY_AutoCtrl = y;
			CallStat(25);
		}

		void GotoWait(){
			// Bit 0x01 of Turn_Op gates the reset of intelligence data and search overlays before
			// waiting.
			if((Turn_Op & 0x01) != 0){
				// インテリジェンス系域をクリアし直す
				IntelInit();
				IntelSub();
				
				// マップからサーチ用の範囲をクリアする
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
			}

			// 待機状態への遷移をする
			mMarkOfStat = 0;
			SetSoftKeyStrEx(10, 3);
			JumpStat(1);
			MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();

			// 現在マップ上に登場している兵員数を求める
			CalcActiveUnitOnMap();
			CalcFactoryTotal();
		}

		private void OpenCmdMenu(){
			CmdMenuCur = 0;
			Main.this.Option |= 2;
			SetSoftKeyStrEx(4, 0);
			JumpStat(3);
		}

		private void OpenSysMenu_D(){
			mSysMenuCur = 0;
			Main.this.Option |= 2;

			// メニューが画面からはみ出さないように位置を調整する
			mSysMenuPosX -= 112;
			// The menu opens 112 to the left of the stored point, clamped to the left edge.
			if(mSysMenuPosX < 0){
				mSysMenuPosX = 0;
			}
			// 176 is the menu height. A menu whose bottom would pass y = 320 is pinned at 320 -
			// 176 = 144.
			if(mSysMenuPosY + 176 > 320){
				mSysMenuPosY = 144;
			}
			DrawSysMenu_D();
			SetSoftKeyStrEx(4, 0);
			CallStat(50);
		}

		// 画面下部にメッセージウィンドウを表示する
		private void ShowMsg(int msg_no, int after_jump){
			MsgShowCnt = 15;
			// after_jump is kept for the message state entered by CallStat(6); CarryCheck passes
			// -1.
			MsgShow_JumpTo = after_jump;
			Main.this.Option |= 2;
			int win_h = 42;
			int win_w = 460;
			// The window is centred on a 480-wide screen, x = (480 - 460) / 2 = 10, and the text
			// is placed at y = 268 + 1 + (42 - 20) / 2 = 280.
			int x = (480 - win_w) / 2;
			int y = 268;
			Main.this.BoxfSet(x, y, win_w - 1, win_h, 99,
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 0, 105, 179));
			Main.this.BoxSet(x, y, win_w - 1, win_h, 99,
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 255, 255, 255));
			String msg = Main.this.GetMessage(msg_no);
			Main.this.StrSet(msg, x + (win_w - Main.this.g.stringWidth(Main.this.GetMessage(msg_no))) / 2,
					y + 1 + (win_h - 20) / 2, 99,
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 255, 255, 255),
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 63, 63, 63), 20);
			Main.this.SetSoftKeyStr(0, 0);
			CallStat(6);
		}

		private void StartBattle(int atk_unit, int def_unit, int battle_mode){
			BtlStat = 0;
			AtkUnit = atk_unit;
			DefUnit = def_unit;
			BattleMode = battle_mode;
			SetSoftKeyStrEx(0, 0);
			JumpStat(24);
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			// Only the low 8 bits of UnitX and UnitY are used as the cell coordinate.
			int atkUnitX = UnitX[atk_unit] & 0xff;
			int atkUnitY = UnitY[atk_unit] & 0xff;
			int defUnitX = UnitX[def_unit] & 0xff;
			int defUnitY = UnitY[def_unit] & 0xff;
			MapData[atkUnitY][atkUnitX] = MapData[atkUnitY][atkUnitX] & ~0;
			MapData[atkUnitY][atkUnitX] = MapData[atkUnitY][atkUnitX] | 0x4000000;
			// Bits 16-23 of the defender's attack cell are replaced by 1.
			MapDataAtk[defUnitY][defUnitX] = MapDataAtk[defUnitY][defUnitX] & ~0xff0000;
			MapDataAtk[defUnitY][defUnitX] = MapDataAtk[defUnitY][defUnitX] | 0x10000;
		}

		// 工場画面に入る（工場に搭載されている兵員の一覧を作る）
		private void IntoFactory(int fac_num){
			int cnt = 0;
			for(int i = 0; i < 56; i++){
				FacUnitList[i] = -1;
				// cnt never exceeds i, so the compacting write lands on a slot this loop has
				// already reset to -1. Slots from FacUnitNum to 55 stay -1.
				if((UnitFlag[i] & 0xff) != 255 && (UnitFlag[i] >>> 8 & 7) == fac_num){
					FacUnitList[cnt++] = i;
				}
			}
			FacUnitNum = cnt;
			FacCurX = 0;
			FacCurY = 0;
			NowFacPage = 0;
			NowFacNum = fac_num;
			TakeOutUnit = -1;
			SetSoftKeyStrEx(4, 0);
			JumpStat(13);
		}

		private void CallEvent(int event){
			if(event == 0){
				EventCnt = 60;
				Main.this.SetSoftKeyStr(0, 0);
				StopMusic();
				Main.this.PlayJingle(0);
				JumpStat(14);
			}else if(event == 1){
				EventCnt = 50;
				Main.this.SetSoftKeyStr(0, 0);
				StopMusic();
				Main.this.PlayJingle(1);
				JumpStat(15);
				SetBattleGraph(Turn);
			}else if(event == 2){
				EventCnt = 20;
				Main.this.SetSoftKeyStr(0, 0);
				StopMusic();
				JumpStat(16);
			}
		}

		// 決着を判定する（1: 自軍全滅、0: 敵軍全滅、-1: 続行）
		int EndCheck(){
			int usr_unit = 0;
			int cpu_unit = 0;
			for(int i = 0; i < 56; i++){
				if((UnitFlag[i] & 0xff) != 255 && (UnitFlag[i] & 0x7f) != 0
						&& ((UnitFlag[i] & 0x7f) != 17 || (UnitFlag[i] & 0x700) == 0)){
					int factory = UnitFlag[i] >>> 8 & 7;
					if(factory != 0){
						// 工場に搭載されている兵員は工場の所属で数える
						int cell_num = MapData[GetFactoryY(factory)][GetFactoryX(factory)] & 0xff;
						if(CellAttr[cell_num] == 11){
							usr_unit++;
						}else if(CellAttr[cell_num] == 13){
							cpu_unit++;
						}
					}else if((UnitFlag[i] & 0x80) == 0){
						usr_unit++;
					}else{
						cpu_unit++;
					}
				}
			}
			// The player's side is checked first, so if both sides are empty the result is 1.
			return usr_unit <= 0 ? 1 : cpu_unit <= 0 ? 0 : -1;
		}

		boolean CarryCheck(int carry_unit_num, int carrying_unit_num){
			int unit_type = UnitFlag[carry_unit_num] & 0x7f;
			if((UnitAttr[unit_type] & 0x20) == 0){
				ShowMsg(6, -1);
				return false;
			}
			// Checks run in a fixed order and the first failure picks the message. 0x8000 on
			// either unit blocks loading.
			if((UnitFlag[carrying_unit_num] & 0x8000) != 0){
				ShowMsg(15, -1);
				return false;
			}
			if((UnitFlag[carry_unit_num] & 0x8000) != 0){
				ShowMsg(14, -1);
				return false;
			}
			// A carrier with UnitAttr bit 1 refuses air units (0x40). Other carriers take only
			// units with both 0x80 and 0x01 set, that is 129.
			if((UnitAttr[unit_type] & 1) != 0){
				if((UnitAttr[UnitFlag[carrying_unit_num] & 0x7f] & 0x40) != 0){
					ShowMsg(13, -1);
					return false;
				}
			}else if((UnitAttr[UnitFlag[carrying_unit_num] & 0x7f] & 0x81) != 129){
				ShowMsg(13, -1);
				return false;
			}
			return true;
		}

		// 指定方向に隣接するセルのX座標を求める（範囲外は-1）
		int addX(int x, int y, int dir){
			// Directions run 0..5 round the hex: 1 and 2 move to a larger x, 4 and 5 to a smaller
			// x, and 0 and 3 keep the column.
			if(dir == 1 || dir == 2){
				return x >= MapW ? -1 : x + 1;
			}
			if(dir == 4 || dir == 5){
				return x <= 0 ? -1 : x - 1;
			}
			return x;
		}

		// 指定方向に隣接するセルのY座標を求める（奇数列と偶数列でずれる、範囲外は-1）
		int addY(int x, int y, int dir){
			// Rows shift between odd and even columns. From (3,5), dir 1 gives (4,4); from (2,5),
			// dir 1 gives (3,5).
			if((x & 1) != 0){
				if(dir == 0){
					y = y <= 1 ? -1 : y - 1;
				}else if(dir == 1 || dir == 5){
					y = y <= 0 ? -1 : y - 1;
				}else if(dir == 2 || dir == 4){
					if(y >= MapH) y = -1;
				}else if(dir == 3){
					y = y >= MapH ? -1 : y + 1;
				}
			}else{
				if(dir == 0){
					y = y <= 0 ? -1 : y - 1;
				}else if(dir == 1 || dir == 5){
					if(y <= 0) y = -1;
				}else if(dir == 2 || dir == 4){
					y = y >= MapH ? -1 : y + 1;
				}else if(dir == 3){
					y = y >= MapH - 1 ? -1 : y + 1;
				}
			}
			return y;
		}
	}
}
