package jp.obrivio.android.militarymadness;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {
	private int Option = 0x03;
	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	private LibTouch mTouch = null;
	// 画面移動量
	private int mMapPositionX = 0;
	private int mMapPositionY = 0;

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public void Execute(){ // 各Sceneクラスで動作を上書きする用
		}
		
		public void Resume(){
		}
	};

	class MapScene extends Scene implements Serializable {
		private int AttackCmdStat;
		private int ChangeTurnCnt;
		private int CmdMenuCur;
		private int GetOffCmdStat;
		private int MapCurX;
		private int MapCurY;
		private int MapSx;
		private int MapSy;
		private int MvPos;
		private int NowFacNum;
		private int NowSelectUnit;
		private int RemovementRate;
		private int TakeOutCmdStat;
		private int TakeOutUnit;
		private int Turn;
		private int Turn_Op;
		int un;
		private int mUnitMoveX;
		private int mUnitMoveY;
		private int mUnitMoveNo;
		private int mUnitMoveStat;
		private int mMoveAtkCommandStat;
		private int mMoveAtkAtkProc;
		private int mReturnViewX;
		private int mReturnViewY;
		private int mMarkOfStat;
		int[] acmd;
		private int[] UnitFlag;
		private int[] UnitX;
		private int[] UnitY;
		private int[][] MapData;
		private int[][] MapDataAtk;
		private int[] MvX;
		private int[] MvY;
		private int[] MoveRate;
		private int[] UnitAttr;
		private int[] CellAttr;

		// ユニットを移動経路に沿って1コマずつ動かす。経路の終点に着いたら true
		boolean MoveCmd_WalkUnitStat() {
			switch (mUnitMoveStat) {
				case 0:
					// MvPos is decremented before use, so a path holding only the start cell ends
					// here without moving.
					if (--MvPos <= 0) {
						return true;
					}
					mUnitMoveStat = 1;
					mUnitMoveNo = NowSelectUnit;
					break;
				case 1:
					{
						Option |= 2;
						// Sub-cell scroll offset in pixels; 48 is one cell, and subtracting it
						// gives screen positions.
						int x = mMapPositionX % 48;
						int y = mMapPositionY % 48;
						// UnitX/UnitY の bit8-15 は移動中の位置、0xff なら bit0-7 の元の位置
						int vx = UnitX[NowSelectUnit] >>> 8 & 0xff;
						int vy = UnitY[NowSelectUnit] >>> 8 & 0xff;
						int split = 1;
						if (vx == 255 || vy == 255) {
							vx = UnitX[NowSelectUnit] & 0xff;
							vy = UnitY[NowSelectUnit] & 0xff;
						}
						int unitPosX = CalcMapDotX(vx - MapSx) - x;
						// CalcMapDotY takes the column as well as the row, so both coordinates are
						// passed.
						int unitPosY = CalcMapDotY(vx - MapSx, vy - MapSy) - y;
						int nextPosX = CalcMapDotX(MvX[MvPos - 1] - MapSx) - x;
						int nextPosY = CalcMapDotY(MvX[MvPos - 1] - MapSx, MvY[MvPos - 1] - MapSy) - y;
						// split becomes 2 only when the step also changes column, which halves the
						// vertical speed and threshold.
						if (unitPosX > nextPosX) {
							mUnitMoveX -= 16;
							split = 2;
						}
						if (unitPosX < nextPosX) {
							mUnitMoveX += 16;
							split = 2;
						}
						if (unitPosY > nextPosY) {
							mUnitMoveY -= 16 / split;
						}
						if (unitPosY < nextPosY) {
							mUnitMoveY += 16 / split;
						}
						if (Math.abs(mUnitMoveX) > 48) {
							mUnitMoveX = 48;
						}
						if (Math.abs(mUnitMoveY) > 48) {
							mUnitMoveY = 48;
						}
						// A sideways step moves 16 px in x and 8 px in y per frame, so the cell is
						// reached when x hits 48 or y hits 24 (three frames). A straight vertical
						// step moves 16 px in y and needs 48.
						if (Math.abs(mUnitMoveX) < 48 && Math.abs(mUnitMoveY) < 48 / split) {
							break;
						}
						// 次のマスに到達
						UnitX[NowSelectUnit] = UnitX[NowSelectUnit] & ~0xff00 | MvX[MvPos - 1] << 8;
						UnitY[NowSelectUnit] = UnitY[NowSelectUnit] & ~0xff00 | MvY[MvPos - 1] << 8;
						mUnitMoveX = 0;
						mUnitMoveY = 0;
						if (--MvPos <= 0) {
							return true;
						}
						break;
					}
				default:
					break;
			}
			return false;
		}

		int MoveCmd_DecisionWaitStat() {
			return (Turn_Op & 1) == 0 ? MoveCmd_UsrDecisionWait() : MoveCmd_CpuDecisionWait();
		}

		// 戻る:2 決定:1 それ以外:0
		int MoveCmd_UsrDecisionWait() {
			Option |= 2;
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			int x = mMapPositionX % 48;
			int y = mMapPositionY % 48;
			int vx = UnitX[NowSelectUnit] >>> 8 & 0xff;
			int vy = UnitY[NowSelectUnit] >>> 8 & 0xff;
			int unitPosX = CalcMapDotX(vx - MapSx) - x;
			int unitPosY = CalcMapDotY(vx - MapSx, vy - MapSy) - y;
			int result;
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4, 60, 60)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				PlaySE(2);
				// Setting bits 8-15 to 0xff drops the moved position, so the unit is drawn at its
				// original cell again.
				UnitX[NowSelectUnit] |= 0xff00;
				UnitY[NowSelectUnit] |= 0xff00;
				if ((UnitFlag[NowSelectUnit] & 0x80000) != 0) {
					SetSoftKeyStrEx(2, 0);
				}
				result = 2;
			} else if (mTouch.releaseCheckSquare(unitPosX, unitPosY, 48, 48)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				PlaySE(1);
				int ux = UnitX[NowSelectUnit] >>> 8 & 0xff;
				int uy = UnitY[NowSelectUnit] >>> 8 & 0xff;
				// A result of 6 ends this unit's action at once and marks it acted with 0x40000.
				if (MoveUnit(NowSelectUnit, ux, uy, false) == 6) {
					RemovementRate = 0;
					UnitFlag[NowSelectUnit] |= 0x40000;
					GotoWait();
				}
				ClearMapAttackSearchArea();
				result = 1;
			} else {
				if (touchCellAction() != 0 && mMoveAtkAtkProc > 0) {
					// Bits 16-23 of MapDataAtk hold the fire range plus one, with 255 meaning out
					// of range; StartBattle gets the value minus one.
					int fire_range = MapDataAtk[MapCurY][MapCurX] >>> 16 & 0xff;
					// Attacking after a move is allowed only when MoveUnit returns 6; the side bit
					// 0x80 then decides whether the target is an enemy.
					if (fire_range != 255 && MoveUnit(NowSelectUnit, UnitX[NowSelectUnit] >>> 8 & 0xff,
							UnitY[NowSelectUnit] >>> 8 & 0xff, false) == 6) {
						int def_unit = MapData[MapCurY][MapCurX] >>> 8 & 0xff;
						int my_unit = (Turn_Op & 1) == 0 ? 0 : 128;
						// 敵ユニットなら移動後攻撃
						if ((UnitFlag[def_unit] & 0x80) != my_unit) {
							StartBattle(NowSelectUnit, def_unit, fire_range - 1);
							mMoveAtkCommandStat = 0;
							return 1;
						}
					}
				}
				result = 0;
			}
			return result;
		}

		int MoveCmd_CpuDecisionWait() {
			Option |= 2;
			PlaySE(1);
			MoveUnit(un, UnitX[un] >>> 8 & 0xff, UnitY[un] >>> 8 & 0xff, true);
			ThreadSleep(150);
			return 1;
		}

		private void AttackCommandStat() {
			if (AttackCmdStat == 0) {
				AtkCmd_SetupStat();
			} else if (AttackCmdStat == 1) {
				AtkCmd_SelectWaitStat();
			}
		}

		private void AtkCmd_SetupStat() {
			int unit_num = MapData[MapCurY][MapCurX] >>> 8 & 0xff;
			Option |= 2;
			if (CmdMenuCur == 1) {
				// Checked in order: no unit, already acted, type 0, carrying a unit, no target in
				// range.
				if (unit_num == 255) {
					ShowMsg(10, 1);
				} else if ((UnitFlag[unit_num] >>> 18 & 1) != 0) {
					ShowMsg(3, 1);
				} else if ((UnitFlag[unit_num] & 0x7f) == 0) {
					ShowMsg(9, 1);
				} else if ((UnitFlag[unit_num] >>> 15 & 1) != 0) {
					ShowMsg(19, 1);
				} else if (!CreateAttackAreaMap(unit_num, false)) {
					ShowMsg(8, 1);
				} else {
					RemovementRate = MoveRate[UnitFlag[unit_num] & 0x7f];
					NowSelectUnit = unit_num;
					AttackCmdStat = 1;
				}
			} else if (!CreateAttackAreaMap(unit_num, false)) {
				UnitFlag[unit_num] |= 0x40000;
				GotoWait();
			} else {
				NowSelectUnit = unit_num;
				AttackCmdStat = 1;
				SetSoftKeyStrEx(2, 0);
			}
		}

		private void AtkCmd_SelectWaitStat() {
			if ((Turn_Op & 1) != 0) {
				AtkCmd_CpuSelectWait();
			}
		}

		private void AtkCmd_CpuSelectWait() {
			int x = acmd[1];
			int y = acmd[2];
			Option |= 2;
			if (CmdMenuCur != 1) {
				// acmd[3] of 255 means the CPU takes no action; otherwise acmd[4], acmd[5] is the
				// target cell.
				if (acmd[3] == 255) {
					UnitFlag[un] |= 0x40000;
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					GotoWait();
					return;
				}
				x = acmd[4];
				y = acmd[5];
			}
			// The CPU moves the cursor one call at a time and acts only once it reaches the
			// target; the sleep paces each step.
			if (MapCurX == x && MapCurY == y) {
				int fire_range = MapDataAtk[y][x] >>> 16 & 0xff;
				if (fire_range != 255) {
					int def_unit = MapData[y][x] >>> 8 & 0xff;
					int my_unit = (Turn_Op & 1) == 0 ? 0 : 128;
					if ((UnitFlag[def_unit] & 0x80) != my_unit) {
						StartBattle(un, def_unit, fire_range - 1);
						return;
					}
				}
			} else {
				SetMapCursor(x, y);
			}
			ThreadSleep(150);
		}

		private void AbilityCommandStat() {
			// Any release on the 480x320 screen closes the display.
			if (mTouch.releaseCheckSquare(0, 0, 480, 320)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				GotoWait();
			}
		}

		private void EndTurnCommandStat() {
			SetSoftKeyStr(0, 0);
			// 全ユニットの行動済みフラグを解除
			for (int i = 0; i < 56; i++) {
				// Slots whose low byte is 255 are skipped.
				if ((UnitFlag[i] & 0xff) != 255) {
					UnitFlag[i] &= ~0x40000;
				}
			}
			// Turn_Op alternates between sides; Turn only advances after the odd side, and after
			// turn 50 the event runs and no banner is shown.
			if ((Turn_Op & 1) == 0) {
				Turn_Op++;
			} else {
				SetBattleGraph(Turn);
				if (++Turn > 50) {
					CallEvent(2);
					return;
				}
				Turn_Op = 0;
			}
			Option |= 2;
			ChangeTurnCnt = 20;
			g.setFont(32);
			int side = (Turn_Op & 1) == 0 ? 0 : 1;
			String str = String.valueOf(GetMessage(side + 146)) + " " + GetMessage(148);
			StrSet(str, (480 - g.stringWidth(str)) / 2, 150, 8,
					LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 0),
					LibGraphics.getColorOfARGB(getCrossFade(), 0, 178, 235), 32);
			// No sound for the very first side of turn 1.
			if (Turn != 1 || Turn_Op != 0) {
				PlaySE(3);
			}
			JumpStat(0);
		}

		private void GetOffCommandStat() {
			if (GetOffCmdStat == 0) {
				GetOffCmd_SetupStat();
			} else if (GetOffCmdStat == 1) {
				GetOffCmd_SelectWaitStat();
			} else if (GetOffCmdStat == 2) {
				GetOffCmd_UnitGetOffStat();
			}
		}

		private void GetOffCmd_SetupStat() {
			int x = UnitX[NowSelectUnit] & 0xff;
			int y = UnitY[NowSelectUnit] & 0xff;
			int cnt = 0;
			int my_fac;
			if ((Turn_Op & 1) == 0) {
				my_fac = 11;
			} else {
				my_fac = 13;
			}
			Option |= 2;
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			// 周囲6方向で降ろせるマスに印を付ける
			for (int i = 0; i < 6; i++) {
				int map_data = getMapData(x, y, i);
				if (map_data >= 0) {
					int cell_attr = CellAttr[map_data & 0xff];
					// Allowed cells have attribute below 2, 6, or this side's factory (11 or 13),
					// and hold no unit (255). Each gets its own mark 1..6 in bits 16-23.
					if ((cell_attr < 2 || cell_attr == 6 || cell_attr == my_fac) && (map_data >>> 8 & 0xff) == 255) {
						cnt++;
						setMapData(x, y, i, ~0xff0000 & map_data | cnt << 16);
					}
				}
			}
			if (cnt != 0) {
				SetSoftKeyStrEx(2, 0);
				MapData[y][x] |= 0x4000000;
				GetOffCmdStat = 1;
				mMarkOfStat = 3;
			} else {
				UnitFlag[NowSelectUnit] |= 0x40000;
				GotoWait();
			}
		}

		private void GetOffCmd_SelectWaitStat() {
			if ((Turn_Op & 1) == 0) {
				GetOffCmd_UsrSelectWaitStat();
			} else {
				GetOffCmd_CpuSelectWaitStat();
			}
		}

		private void GetOffCmd_UsrSelectWaitStat() {
			int x = mMapPositionX % 48;
			int y = mMapPositionY % 48;
			int vx = UnitX[NowSelectUnit] & 0xff;
			int vy = UnitY[NowSelectUnit] & 0xff;
			int unitPosX = CalcMapDotX(vx - MapSx) - x;
			int unitPosY = CalcMapDotY(vx - MapSx, vy - MapSy) - y;
			// Tapping the carrier itself cancels unloading but still uses up its action.
			if (mTouch.releaseCheckSquare(unitPosX, unitPosY, 48, 48)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				UnitFlag[NowSelectUnit] |= 0x40000;
				PlaySE(2);
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				GotoWait();
				mMarkOfStat = 0;
			} else if (touchCellAction() != 0) {
				GetOffCmdStat = 2;
			}
		}

		private void GetOffCmd_CpuSelectWaitStat() {
			if (acmd[3] == 255) {
				Option |= 2;
				UnitFlag[NowSelectUnit] |= 0x40000;
				PlaySE(2);
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				GotoWait();
				mMarkOfStat = 0;
			} else if (MapCurX == acmd[4] && MapCurY == acmd[5]) {
				GetOffCmdStat = 2;
			} else {
				SetMapCursor(acmd[4], acmd[5]);
				mMarkOfStat = 0;
			}
			ThreadSleep(150);
		}

		private void GetOffCmd_UnitGetOffStat() {
			Option |= 2;
			// Only a cell whose bits 16-23 are not 255 counts as selectable; any other tap shows a
			// message and returns to selection.
			if ((MapData[MapCurY][MapCurX] >>> 16 & 0xff) != 255) {
				int carrying_unit = GetCarryingUnit(NowSelectUnit);
				MapData[MapCurY][MapCurX] = MapData[MapCurY][MapCurX] & ~0xff00 | carrying_unit << 8;
				UnitX[carrying_unit] = UnitX[carrying_unit] & ~0xff | MapCurX;
				UnitY[carrying_unit] = UnitY[carrying_unit] & ~0xff | MapCurY;
				// Clears the carrier index in bits 24-31 and the carried flag 0x10000, and marks
				// the unloaded unit as acted.
				UnitFlag[carrying_unit] |= 0xff000000;
				UnitFlag[carrying_unit] &= ~0x10000;
				UnitFlag[carrying_unit] |= 0x40000;
				// Bit 15 marks a carrier holding a unit; AtkCmd_SetupStat and the take-out check
				// both read it.
				UnitFlag[NowSelectUnit] &= ~0x8000;
				UnitFlag[NowSelectUnit] |= 0x40000;
				int my_fac;
				if ((Turn_Op & 1) == 0) {
					my_fac = 11;
				} else {
					my_fac = 13;
				}
				// Unloading onto this side's own factory stores the unit instead of leaving it on
				// the map.
				if (CellAttr[MapData[MapCurY][MapCurX] & 0xff] == my_fac) {
					StoreInFactory(carrying_unit);
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					SetZOC();
					ShowMsg(18, 1);
				} else {
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					SetZOC();
					GotoWait();
					mMarkOfStat = 0;
				}
			} else {
				ShowMsg(5, -1);
				GetOffCmdStat = 1;
			}
		}

		private void TakeOutCommandStat() {
			if (TakeOutCmdStat == 0) {
				TakeOutCmd_SetupStat();
			} else if (TakeOutCmdStat == 1) {
				TakeOutCmd_SelectWaitStat();
			} else if (TakeOutCmdStat == 2) {
				TakeOutCmd_TakeOutStat();
			}
		}

		private void TakeOutCmd_SetupStat() {
			int fac_unit_flag = UnitFlag[TakeOutUnit];
			int fac_unit_attr = UnitAttr[fac_unit_flag & 0x7f];
			int fac_x = GetFactoryX(GetFactoryNum(MapCurX, MapCurY));
			int fac_y = GetFactoryY(GetFactoryNum(MapCurX, MapCurY));
			int my_unit;
			if ((Turn_Op & 1) == 0) {
				my_unit = 0;
			} else {
				my_unit = 128;
			}
			int cnt = 0;
			Option |= 2;
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			// 工場の周囲6方向で取り出せるマスに印を付ける（空きマス、または積み込める味方ユニット）
			for (int i = 0; i < 6; i++) {
				int map = getMapData(fac_x, fac_y, i);
				if (map >= 0 && CellAttr[map & 0xff] < 2) {
					boolean takeout_ok = false;
					if ((map >>> 8 & 0xff) == 255) {
						takeout_ok = true;
					} else {
						int map_unit_flag = UnitFlag[map >>> 8 & 0xff];
						if ((map_unit_flag & 0x80) - my_unit == 0) {
							int map_unit_attr = UnitAttr[map_unit_flag & 0x7f];
							// A same-side unit can take the factory unit only if it has attribute
							// 0x20 and carries nothing. A unit with attribute bit 0 refuses units
							// with 0x40; any other unit needs 0x80 on the factory unit and a type
							// other than 20.
							if ((map_unit_attr & 0x20) != 0 && (map_unit_flag >>> 15 & 1) == 0) {
								if ((map_unit_attr & 1) != 0) {
									if ((fac_unit_attr & 0x40) == 0) {
										takeout_ok = true;
									}
								} else if ((fac_unit_attr & 0x80) != 0 && (fac_unit_flag & 0x7f) != 20) {
									takeout_ok = true;
								}
							}
						}
					}
					if (takeout_ok) {
						cnt++;
						setMapData(fac_x, fac_y, i, ~0xff0000 & map | cnt << 16);
						mMarkOfStat = 3;
					}
				}
			}
			if (cnt <= 0) {
				ShowMsg(12, 1);
			} else {
				MapData[fac_y][fac_x] |= 0x4000000;
				// Clears the side bit and bits 8-10 and sets the current side; cancelling puts
				// NowFacNum back into bits 8-10.
				UnitFlag[TakeOutUnit] &= ~0x780;
				UnitFlag[TakeOutUnit] |= my_unit;
				// The unit gets the factory cell as its position while it waits to be placed.
				UnitX[TakeOutUnit] = UnitX[TakeOutUnit] & ~0xff | fac_x;
				UnitY[TakeOutUnit] = UnitY[TakeOutUnit] & ~0xff | fac_y;
				TakeOutCmdStat = 1;
			}
		}

		private void TakeOutCmd_SelectWaitStat() {
			if ((Turn_Op & 1) == 0) {
				TakeOutCmd_UsrSelectWaitStat();
			} else {
				TakeOutCmd_CpuSelectWaitStat();
			}
		}

		private void TakeOutCmd_UsrSelectWaitStat() {
			Option |= 2;
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4, 60, 60)) {
				Option |= 2;
				mTouch.clearReleasePosition();
				UnitFlag[TakeOutUnit] |= NowFacNum << 8;
				PlaySE(2);
				ClearMapSearchArea();
				GotoWait();
				mMarkOfStat = 0;
			} else if (touchCellAction() != 0) {
				TakeOutCmdStat = 2;
			}
		}

		private void TakeOutCmd_CpuSelectWaitStat() {
			if (MapCurX == acmd[4] && MapCurY == acmd[5]) {
				TakeOutCmdStat = 2;
				ThreadSleep(150);
			} else {
				SetMapCursor(acmd[4], acmd[5]);
			}
		}

		private void TakeOutCmd_TakeOutStat() {
			Option |= 2;
			if ((MapData[MapCurY][MapCurX] >>> 16 & 0xff) != 255) {
				int unit_num = MapData[MapCurY][MapCurX] >>> 8 & 0xff;
				if (unit_num != 255) {
					// 味方ユニットに積み込む
					UnitFlag[TakeOutUnit] = UnitFlag[TakeOutUnit] & 0xffffff | unit_num << 24 | 0x50000;
					UnitFlag[unit_num] |= 0x8000;
					ShowMsg(17, 1);
					mMarkOfStat = 0;
				} else {
					MapData[MapCurY][MapCurX] = MapData[MapCurY][MapCurX] & ~0xff00 | TakeOutUnit << 8;
					UnitX[TakeOutUnit] = UnitX[TakeOutUnit] & ~0xff | MapCurX;
					UnitY[TakeOutUnit] = UnitY[TakeOutUnit] & ~0xff | MapCurY;
					UnitFlag[TakeOutUnit] |= 0x40000;
					GotoWait();
				}
				int my_unit = (Turn_Op & 1) == 0 ? 0 : 128;
				UnitFlag[TakeOutUnit] = UnitFlag[TakeOutUnit] & ~0x80 | my_unit;
				TakeOutUnit = -1;
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				SetZOC();
				mMarkOfStat = 0;
			} else {
				ShowMsg(5, -1);
				TakeOutCmdStat = 1;
			}
		}

		private void FactoryStat() {
			if ((Turn_Op & 1) == 0) {
				UsrFactorySelectWait();
			} else {
				CpuFactorySelectWait();
			}
		}
	}
}
