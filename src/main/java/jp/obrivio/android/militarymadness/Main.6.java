package jp.obrivio.android.militarymadness;

import java.io.Serializable;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {
	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;

		public void Resume() {
		}

		public void Execute() {
		}
	}

	/*
	 * ゲーム関係ワーク
	 */

	class MapScene extends Scene implements Serializable {

		/* ユニット状態フラグ */
		private int[] UnitFlag;
		private int NowSelectUnit;
		/* マップX位置,Y位置,移動順 */
		private int[] UnitX;
		private int[] UnitY;
		private int MvPos;
		/* カーソル地点保存用 */
		private int MapCurX;
		private int MapCurY;
		/* コマンドステータスカウンター */
		private int mStatusProc;
		/* 移動コマンド状態 */
		private int MoveCmdStat;
		/* ユニット移動処理ワーク */
		private int mUnitMoveX;
		private int mUnitMoveY;
		private int mUnitMoveNo;
		private int mUnitMoveStat;

		/* ユニットに関するデータ(移動力) */
		private int[] MoveRate;
		private int RemovementRate;
		/* マップデータ */
		private int[][] MapData;
		/* ターンOP値 0001:CPU 0010:PL */
		private int Turn_Op;
		/* マップ、ユニットに関するデータ(攻撃範囲マップ) */
		private int[][] MapDataAtk;
		/* ユニットの能力データ */
		private int[] UnitAttr;
		private int[] CellAttr;

		private int MsgShowCnt;
		private int MsgShow_JumpTo;
		private int mMoveAtkCommandStat;
		private int mMoveAtkAtkProc;
		private int mReturnViewX;
		private int mReturnViewY;
		/* 移動パス保存 */
		private int[] MvX;
		private int[] MvY;
		int acmd[];
		int un;

		/**
		 * メッセージ表示
		 */
		private void DrawMsgStat() {
			// Counts down once per call, and the message closes on the call that takes it below
			// zero.
			if (--MsgShowCnt < 0) {
				MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				Option = Option | 0x02;
				// Jump target 26 keeps the current soft keys.
				if (MsgShow_JumpTo != 26) { // 状態復帰
					SetSoftKeyStrEx(SoftKeyStrBeforeNum[0],
							SoftKeyStrBeforeNum[1]);
				}
				// 状態遷移
				if (MsgShow_JumpTo > 0) {
					if (MsgShow_JumpTo == 1) {
						GotoWait();
					} else {
						JumpStat(MsgShow_JumpTo);
					}
				} else
					ReturnStat();
			}
		}

		/**
		 * 移動攻撃コマンド
		 */
		private void MoveAtkCommandStat() {
			if (mMoveAtkCommandStat == 0) {
				mStatusProc = 0;
				MoveAtkCmd_SetupStat();
			} else if (mMoveAtkCommandStat == 1) {
				MoveAtkCmd_WaitStat();
			} else if (mMoveAtkCommandStat == 5) {
				if (MoveCmd_WalkUnitStat()) {
					mUnitMoveNo = -1;
					mUnitMoveStat = 0;
					mUnitMoveX = 0;
					mUnitMoveY = 0;
					mMoveAtkCommandStat = 6;
					if (CheckCreateAttackArea(NowSelectUnit)) {

						// Same rule as the setup: the attack area is built only for a nonzero unit
						// type with bit 15 clear. If CreateAttackAreaMap reports false, the count
						// drops back to 0.
						mMoveAtkAtkProc++;
						if ((UnitFlag[NowSelectUnit] & 127) != 0
								&& ((UnitFlag[NowSelectUnit] >>> 15) & 1) == 0) {
							if (!CreateAttackAreaMap(NowSelectUnit, true)) {
								mMoveAtkAtkProc = 0;
							}
						} else {
							mMoveAtkAtkProc = 0;
						}

					}
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
					Option = Option | 0x02;
				}
			} else if (mMoveAtkCommandStat == 6) {
				// Results 1 and 3 end the command. Result 2 returns to the wait state with fresh
				// move and attack areas.
				int ret = MoveCmd_DecisionWaitStat();
				if (ret == 1) {
					mMoveAtkCommandStat = 0;
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
				}
				if (ret == 2) {
					mMoveAtkCommandStat = 1;
					// With bit 0x80000 set, returning to the wait state leaves no attack.
					if ((UnitFlag[NowSelectUnit] & 0x80000) == 0) {
						mMoveAtkAtkProc++;
						if ((UnitFlag[NowSelectUnit] & 127) != 0
								&& ((UnitFlag[NowSelectUnit] >>> 15) & 1) == 0) {
							if (!CreateAttackAreaMap(NowSelectUnit, false)) {
								mMoveAtkAtkProc = 0;
							}
						} else {
							mMoveAtkAtkProc = 0;
						}
					} else {
						mMoveAtkAtkProc = 0;
					}
					CreateMoveAreaMap(NowSelectUnit, 0);
					SprSet(82, mReturnViewX, mReturnViewY, 20);
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
				}
				if (ret == 3) {
					mMoveAtkCommandStat = 0;
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
				}
			}
		}

		/**
		 * 移動後の位置から攻撃可能かを判定する(ユニット・マップの状態は元に戻す)
		 */
		boolean CheckCreateAttackArea(int unit) {
			int unit_attr;
			int my_fac, enemy_fac, my_zoc;

			int map_x = ((UnitX[unit] >>> 8) & 255);
			int map_y = ((UnitY[unit] >>> 8) & 255);
			int cell_attr = CellAttr[MapData[map_y][map_x] & 255];
			enemy_fac = 13;
			my_fac = 11;
			my_zoc = 1;

			// The snapshot must be taken before any write below. The sizes assume 56 units and a
			// 32x32 map.
			int tmpUnitX[] = new int[56];
			int tmpUnitY[] = new int[56];
			int tmpUnitFlag[] = new int[56];
			int tmpMapData[][] = new int[32][32];
			System.arraycopy(UnitX, 0, tmpUnitX, 0, 56);
			System.arraycopy(UnitY, 0, tmpUnitY, 0, 56);
			System.arraycopy(UnitFlag, 0, tmpUnitFlag, 0, 56);
			for (int i = 0; i < 32; i++) {
				System.arraycopy(MapData[i], 0, tmpMapData[i], 0, 32);
			}

			// Swapped so the factory and ZOC values match the side whose turn it is; bit 0 set is
			// the CPU turn.
			if ((Turn_Op & 1) != 0) {
				// c=usr 0 / cpu 1
				enemy_fac = 11;
				my_fac = 13;
				my_zoc = 2;
			}
			// The low bytes hold the square the unit stands on. Setting that cell's unit byte to
			// 255 marks the square empty.
			MapData[UnitY[unit] & 255][UnitX[unit] & 255] |= 0xFF00;
			// Moves the tentative coordinate into the low byte and sets byte 1 to 255. For
			// example, UnitX 0x0305 (tentative 3, current 5) becomes 0xFF03.
			UnitX[unit] = UnitX[unit] & 0xFFFF0000 | 0xFF00 | map_x;
			UnitY[unit] = UnitY[unit] & 0xFFFF0000 | 0xFF00 | map_y;

			// データチェック
			int carry_unit_num = ((MapData[map_y][map_x] >>> 8) & 255);
			// Another unit already holds the target square, so no attack can follow from there.
			if (carry_unit_num != 255 && carry_unit_num != unit) {
				System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
				System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
				System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
				for (int i = 0; i < 32; i++) {
					System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
				}
				return false;
			}

			MapData[map_y][map_x] &= 0xFFFF00FF;
			MapData[map_y][map_x] |= (unit << 8);
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			SetZOC();

			// For land units, attribute 12 or the enemy factory always refuses. Attributes 8 and
			// 10 refuse only on the CPU turn.
			if ((UnitAttr[UnitFlag[unit] & 127] & 0x90) == 128) { // 陸上
				if (cell_attr == 8) {
					if ((Turn_Op & 1) != 0) { // cpu
						System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
						System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
						System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
						for (int i = 0; i < 32; i++) {
							System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
									32);
						}
						return false;
					}
				} else if (cell_attr == 10) {
					if ((Turn_Op & 1) != 0) {
						System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
						System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
						System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
						for (int i = 0; i < 32; i++) {
							System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
									32);
						}
						return false;
					}
				} else if (cell_attr == 12) {
					System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
								32);
					}
					return false;
				} else if (cell_attr == enemy_fac) {

					System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
					}
					return false;

				}
			}
			if (cell_attr != my_fac
					&& (UnitAttr[(UnitFlag[unit] & 112)] & 0x20) != 0) {
				if (((UnitFlag[GetCarryingUnit(unit)] >>> 18) & 1) == 0) {
					System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
					}
					return false;
				}
			}

			// Standing on its own factory never allows an attack.
			if (cell_attr == my_fac) {
				System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
				System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
				System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
				for (int i = 0; i < 32; i++) {
					System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
				}
				return false;
			}

			if ((UnitFlag[unit] & 524288) == 0) {
				unit_attr = UnitAttr[UnitFlag[unit] & 127];
				// With all of bits 2-4 set in the unit attribute, the attack is allowed whatever
				// the ZOC.
				if ((unit_attr & 0x1c) == 28) {
					System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
								32);
					}
					return true;
				}
				// Otherwise three things are needed: the square's ZOC bits (24-25) differ from
				// this side's value, flag bit 15 is clear, and attribute bit 3 is clear.
				if (((MapData[map_y][map_x] >>> 24) & 3) != my_zoc
						&& ((UnitFlag[unit] >>> 15) & 1) == 0) {
					if ((unit_attr & 8) == 0) {
						System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
						System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
						System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
						for (int i = 0; i < 32; i++) {
							System.arraycopy(tmpMapData[i], 0, MapData[i],
									0, 32);
						}
						return true;
					}
				}
			}
			System.arraycopy(tmpUnitX, 0, UnitX, 0, 56);
			System.arraycopy(tmpUnitY, 0, UnitY, 0, 56);
			System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, 56);
			for (int i = 0; i < 32; i++) {
				System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
			}
			return false;
		}

		/**
		 * 移動攻撃コマンド・初期設定
		 */
		private void MoveAtkCmd_SetupStat() {
			int unit_num = ((MapData[MapCurY][MapCurX] >>> 8) & 255);
			Option = Option | 0x02;
			if (unit_num == 255) { // c=noExistUnit=255
				ShowMsg(10, 1);
			} else if ((UnitFlag[unit_num] & 262144) != 0) {
				NowSelectUnit = unit_num;
				JumpStat(5);
			} else if (MoveRate[UnitFlag[unit_num] & 127] == 0) {
				mMoveAtkAtkProc++;
				if ((UnitFlag[unit_num] & 127) != 0
						&& ((UnitFlag[unit_num] >>> 15) & 1) == 0) {
					if (!CreateAttackAreaMap(unit_num, false)) {
						mMoveAtkAtkProc = 0;
					}
				} else {
					mMoveAtkAtkProc = 0;
				}

				CreateMoveAreaMap(unit_num, 0);
				NowSelectUnit = unit_num;
				mMoveAtkCommandStat = 1;
				Option = Option | 0x02;
				SprSet(82, mReturnViewX, mReturnViewY, 20);
			} else if ((UnitFlag[unit_num] & 262144) != 0) {
				NowSelectUnit = unit_num;
				JumpStat(5);
			}

			else {
				// With bit 0x80000 set, no attack area is built and RemovementRate keeps its
				// previous value.
				if ((UnitFlag[unit_num] & 0x80000) == 0) {

					mMoveAtkAtkProc++;
					if ((UnitFlag[unit_num] & 127) != 0
							&& ((UnitFlag[unit_num] >>> 15) & 1) == 0) {
						if (!CreateAttackAreaMap(unit_num, false)) {

							mMoveAtkAtkProc = 0;
						}
					} else {
						mMoveAtkAtkProc = 0;
					}
					// 残り移動力設定
					RemovementRate = MoveRate[UnitFlag[unit_num] & 127];
				} else {
					mMoveAtkAtkProc = 0;
				}

				CreateMoveAreaMap(unit_num, 0);
				NowSelectUnit = unit_num;
				mMoveAtkCommandStat = 1;
				Option = Option | 0x02;
				SprSet(82, mReturnViewX, mReturnViewY, 20);

			}
		}

		/**
		 * 移動攻撃コマンド・待ち
		 */
		private void MoveAtkCmd_WaitStat() {
			Option = Option | 0x02;

			// ステータス表示
			if (mStatusProc < 90) {
				DrawStatOnMap(NowSelectUnit);
				mStatusProc++;
				mReturnViewY = 196;
			} else {
				mReturnViewY = 260;
			}
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			// 元の場所に帰還
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4,
					60, 60)
					&& mMapFlick == 0) {
				mTouch.clearReleasePosition();
				mMoveAtkCommandStat = 0;
				ClearMapSearchArea();
				ClearMapAttackSearchArea();

				// With bit 0x80000 set, cancelling turns it into the waiting bit 0x40000 and ends
				// the unit's action instead of restoring the previous state.
				if ((UnitFlag[NowSelectUnit] & 0x80000) != 0) {
					UnitFlag[NowSelectUnit] &= ~0x80000;
					UnitFlag[NowSelectUnit] |= 0x40000; // 待機へ
					GotoWait();
				} else {
					ReturnStat();
				}
				mReturnViewY = 260;
				PlaySE(2);
			} else if (touchCellAction() != 0) {
				mReturnViewY = 260;
				PlaySE(1);
				SetSoftKeyStrEx(4, 0);

				// mMoveAtkAtkProc stays above zero only when an attack area was built for this
				// unit.
				if (mMoveAtkAtkProc > 0) {
					if ((UnitFlag[NowSelectUnit] & 0x80) != 0) {
						ShowMsg(4, -1);
						return;
					}
					// Bits 16-23 of MapDataAtk hold the range entry, and 255 marks a square
					// outside the attack area. StartBattle receives this value minus one.
					int fire_range = ((MapDataAtk[MapCurY][MapCurX] >>> 16) & 255);
					if (fire_range != 255) {
						int def_unit = ((MapData[MapCurY][MapCurX] >>> 8) & 255);
						// This is the side bit for the current turn. Only a defender whose 0x80
						// bit differs is attacked; any other touch falls through to the move
						// check.
						int i = (Turn_Op & 1) == 0 ? 0 : 0x80;

						if ((UnitFlag[def_unit] & 0x80) != i) {
							SetZOC();
							StartBattle(NowSelectUnit, def_unit,
									fire_range - 1);
							mMoveAtkCommandStat = 0;
							return;
						}

					}
				}

				// 移動
				if (MoveCheck(NowSelectUnit, MapCurX, MapCurY)) {

					// 攻撃範囲マップ消去
					ClearMapAttackSearchArea();

					SetShortestPath(UnitX[NowSelectUnit] & 255,
							UnitY[NowSelectUnit] & 255); // 移動パス生成
					mMoveAtkCommandStat = 5;
					// 本来の座標からの移動を徐々に行わせるために位置を仮座標に置き換える
					UnitX[NowSelectUnit] = UnitX[NowSelectUnit] & 0xffff00ff
							| (MvX[MvPos - 1] << 8);
					UnitY[NowSelectUnit] = UnitY[NowSelectUnit] & 0xffff00ff
							| (MvY[MvPos - 1] << 8);

				}
			}
		}

		/**
		 * 移動コマンド
		 */
		private void MoveCommandStat() {
			// 初期設定
			if (MoveCmdStat == 0) {
				mStatusProc = 0;
				MoveCmd_SetupStat();
			}
			// 選択待ち
			else if (MoveCmdStat == 1) {
				MoveCmd_SelectWaitStat();
			}

			// 移動
			else if (MoveCmdStat == 2) {
				if (MoveCmd_WalkUnitStat()) {
					MoveCmdStat = 3;
					mUnitMoveNo = -1;
					mUnitMoveStat = 0;
					mUnitMoveX = 0;
					mUnitMoveY = 0;
				}
			} else if (MoveCmdStat == 3) {
				int ret = MoveCmd_DecisionWaitStat();
				if (ret == 2) {
					MoveCmdStat = 1;
					CreateMoveAreaMap(NowSelectUnit, 0);
				}
			}
		}

		/**
		 * 移動コマンド・初期設定
		 */
		private void MoveCmd_SetupStat() {
			int unit_num = ((MapData[MapCurY][MapCurX] >>> 8) & 255);
			Option = Option | 0x02;
			if (unit_num == 255) { // 存在チェック=255
				ShowMsg(10, 1);
			} else if (MoveRate[UnitFlag[unit_num] & 127] == 0) { // 移動力チェック
				ShowMsg(16, 1);
			} else if ((UnitFlag[unit_num] & 262144) != 0) { // ステータス
				ShowMsg(3, 1);
			} else {
				CreateMoveAreaMap(unit_num, 0);
				NowSelectUnit = unit_num;
				MoveCmdStat = 1;
			}
		}

		/**
		 * 移動コマンド・選択待ち
		 */
		private void MoveCmd_SelectWaitStat() {

			if ((Turn_Op & 0x01) == 0x00) {
				MoveCmd_UsrSelectWait();
			} else {
				MoveCmd_CpuSelectWait();
			}
		}

		/**
		 * 移動コマンド・ユーザー・選択待ち
		 */
		private void MoveCmd_UsrSelectWait() {

			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4,
					60, 60)
					&& mMapFlick == 0) {

				mTouch.clearReleasePosition();
				Option = Option | 0x02;
				if ((UnitFlag[NowSelectUnit] & 0x80000) != 0) {
					UnitFlag[NowSelectUnit] &= ~0x80000;
					UnitFlag[NowSelectUnit] |= 0x40000; // 待機へ
				}
				PlaySE(2);
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				GotoWait();
			} else if (touchCellAction() != 0) {
				Option = Option | 0x02;
				PlaySE(1);
				SetSoftKeyStrEx(4, 0);
				// 移動
				if (MoveCheck(NowSelectUnit, MapCurX, MapCurY)) {

					SetShortestPath(UnitX[NowSelectUnit] & 255,
							UnitY[NowSelectUnit] & 255); // 移動パス生成
					MoveCmdStat = 2;
				}
			}
		}

		/**
		 * 移動コマンド・CPU・選択待ち
		 */
		private void MoveCmd_CpuSelectWait() {

			// acmd[1] and acmd[2] hold the target square.
			int x = acmd[1];
			int y = acmd[2];
			// With bit 0x80000 set, a nonzero acmd[6] ends the unit's action; otherwise acmd[7]
			// and acmd[8] replace the target.
			if ((UnitFlag[un] & 0x80000) != 0) {
				if (acmd[6] != 0) {
					Option = Option | 0x02;
					UnitFlag[un] &= ~0x80000;
					UnitFlag[un] |= 0x40000; // 待機へ
					PlaySE(2);
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					GotoWait();
					ThreadSleep(150);
					return;
				} else {
					x = acmd[7];
					y = acmd[8];
				}
			}

			// Until the cursor sits on the target, each call only sets the cursor and pauses 150
			// ms. The move starts only when the cursor has reached the target.
			if (MapCurX == x && MapCurY == y) {
				Option = Option | 0x02;
				MoveCheck(un, x, y);
				SetShortestPath(UnitX[un] & 255, UnitY[un] & 255); // 移動パス生成
				PlaySE(1);
				MoveCmdStat = 2;
				// 本来の座標からの移動を徐々に行わせるために位置を仮座標に置き換える
				UnitX[NowSelectUnit] = UnitX[NowSelectUnit] & 0xffff00ff
						| (MvX[MvPos - 1] << 8);
				UnitY[NowSelectUnit] = UnitY[NowSelectUnit] & 0xffff00ff
						| (MvY[MvPos - 1] << 8);
			} else {
				SetMapCursor(x, y);
			}
			ThreadSleep(150);
		}

	}

	/*
	 * 基幹Classワーク
	 */
	private LibTouch mTouch = null;
	private int mMapFlick = 0;
	/*
	 * 画面表示定型動作用ワーク
	 */
	private int[] SoftKeyStrBeforeNum = new int[2];

	private int Option = 0x03;

};
