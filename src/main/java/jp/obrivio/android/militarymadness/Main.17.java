package jp.obrivio.android.militarymadness;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;

// This file holds part 17 of 21 of the Main class: the map scene's drawing code, covering the
// system menus, the map cells, units, the unit status panel and the factory screen.
// Members used here but declared in other parts:
//   private void SprSet(int No, int X1, int Y1, int Pri)
//   private void SprUVSet(int No, int X1, int Y1, int U, int V, int W, int H, int Pri)
//   private void LineSet(int X1, int Y1, int X2, int Y2, int Pri, int Col)
//   private void BoxSet(int X1, int Y1, int X2, int Y2, int Pri, int Col)
//   private void BoxfSet(int X1, int Y1, int X2, int Y2, int Pri, int Col)
//   private void StrSet(String S, int X1, int Y1, int Pri, int Col, int Col2, int FontSize)
//   private void StrSet(String S, int X1, int Y1, int Pri, int Col, int FontSize)
//   String GetMessage(int no)
//   public int getCrossFade()
//   int GetCarryingUnit(int unit_num)
//   int GetFactoryX(int fac_num)
//   int GetFactoryY(int fac_num)
//   int GetUnitLevel(int unit_num)
//   int CalcMapDotX(int x)
//   int CalcMapDotY(int x, int y)
public class Main implements IFrameWork {

	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	private int Stage;

	private int mMapPositionX = 0;	// マップ表示左上位置
	private int mMapPositionY = 0;	// マップ表示左上位置
	private int mSysMenuProc = 0;	// システムメニュー処理状態
	private int Option = 3;			// オプション

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;

		public void Resume() { }
		public void Execute() { }
	}

	class MapScene extends Scene implements Serializable {
		private int MapW;				// マップ横幅(セル単位)
		private int MapH;				// マップ縦幅(セル単位)
		private int MapSx;				// マップ表示左上Ｘ(セル単位)
		private int MapSy;				// マップ表示左上Ｙ(セル単位)
		private int[][] MapData;		// マップデータ MapData[y][x](下位8bit:地形セル番号)
		private int[][] MapDataAtk;		// 攻撃範囲用マップデータ
		private int Turn;				// ターン数
		private int Turn_Op;			// ターン数(内部用)

		private int UsrUnitTotal;		// ユーザー側ユニット総数
		private int CpuUnitTotal;		// ＣＰＵ側ユニット総数

		private int FacCurX;			// 工場現在選択位置Ｘ
		private int FacCurY;			// 工場現在選択位置Ｙ
		private int NowFacNum;			// 現在工場番号
		private int NowFacPage;			// 現在工場ページ
		private int FacUnitNum;			// 工場ユニット数
		private int[] FacUnitList;		// 工場ユニットリスト

		private int[] UnitFlag;			// ユニット情報(下位7bit:ユニット種類 0x80:敵ユニット 0x8000:搭載ユニットあり 0x40000:非動作表示)
		private int[] UnitExp;			// ユニット経験(下位3bit:表示レベル-1)
		private int[] UnitX;			// ユニット位置Ｘ(下位8bit:現在位置 次の8bit:別表示位置 0xffでなし)
		private int[] UnitY;			// ユニット位置Ｙ(下位8bit:現在位置 次の8bit:別表示位置 0xffでなし)
		private int mSysMenuCur;		// システムメニュー選択位置

		private int[] MoveRate;			// 移動力
		private int[] CellAttr;			// 地形属性参照
		private int[] TerrainDefense;	// 地形別防衛力率
		private int[] AttackStrengthGround;	// 地上攻撃力
		private int[] AttackStrengthAir;	// 対空攻撃力
		private int[] DefenseStrength;		// 防御力
		private int[] FireRangeGround;		// 陸上攻撃範囲
		private int[] FireRangeAir;			// 航空攻撃範囲

		private int mUnitMoveX;	// ユニット移動表示Ｘ
		private int mUnitMoveY;	// ユニット移動表示Ｙ

		private int mUnitMoveNo;		// 移動ユニット番号
		private int mMarkOfStat;		// 拠点マーク種類

		private void DrawSysMenu_D() {

			// システムメニュー
			int x = 148, y = 98;

			// 背景消し
			BoxfSet(0, 0, 480, 320, 7, LibGraphics.getColorOfARGB(150, 0, 0, 0));

			// WINDOW枠
			SprSet(11, x, y, 7);

			// 選択中
			int[] menuPosTbl = { 68, x + 57, y + 0 - 4, 68, x + 0, y + 32 - 4, 68, x + 57 + 57, y + 32 - 4, 68, x + 57, y + 32 + 32 - 4 };
			if (mSysMenuProc > 0) {
				// menuPosTbl holds four triples of sprite number, x and y, so mSysMenuCur must
				// stay within 0..3. The highlight is drawn only while mSysMenuProc is above zero.
				SprSet(menuPosTbl[mSysMenuCur * 3 + 0], menuPosTbl[mSysMenuCur * 3 + 1], menuPosTbl[mSysMenuCur * 3 + 2], 8);
			}

			// ボタン
			SprUVSet(87, x + 57 + 4, y + 2 + 12, 60, 68, 60, 34, 8);
			SprUVSet(87, x + 6, y + 11 + 34, 0, 102, 60, 34, 8);
			SprUVSet(87, x + 57 + 57 + 5, y + 11 + 34, 60, 102, 60, 34, 8);
			SprUVSet(87, x + 57 + 4, y + 72, 60, 136, 60, 44, 8);

			// 下側ウィンドウ
			BoxfSet(0,250,480,70,7,LibGraphics.getColorOfARGB(150,0,0,255));			// 背景
			StrSet   (GetMessage(160)+(Stage+1)+"<"+GetMessage(23+Stage)+">",20,250+10,10,LibGraphics.getColorOfARGB(getCrossFade(),255,255,255),20);
			StrSet   (GetMessage(161)+Turn,20,250+40,10,LibGraphics.getColorOfARGB(getCrossFade(),255,255,255),20);

			StrSet   (GetMessage(162)+UsrUnitTotal,330,250+10,10,LibGraphics.getColorOfARGB(getCrossFade(),255,255,255),20);
			StrSet   (GetMessage(163)+CpuUnitTotal,330,250+40,10,LibGraphics.getColorOfARGB(getCrossFade(),255,255,255),20);
		}

		private void DrawSysSurrenderMenu() {
			// SURRENDER MENU

			int x = 148, y = 114;

			// 背景消し
			BoxfSet(0, 0, 480, 320, 7, LibGraphics.getColorOfARGB(150, 0, 0, 0));

			// WINDOW枠
			SprSet(67, x, y, 7);

			// 選択中
			if (mSysMenuProc > 0) {
				// Only cursor values 0 and 1 have a highlight; any other value draws none.
				switch(mSysMenuCur) {
				case 0: SprSet(68, x + 0, y - 4, 8); break;
				case 1: SprSet(68, x + 114, y - 4, 8); break;
				}
			}

			// ボタン
			SprUVSet(87, x + 4, y + 2 + 11, 0, 136, 60, 34, 8);
			SprUVSet(87, x + 4 + 115, y + 2 + 11, 0, 170, 60, 34, 8);

			// 下側ウィンドウ
			BoxfSet(0,250,480,70,7,LibGraphics.getColorOfARGB(150,0,0,255));			// 背景

			String msg = "SURRENDER?";
			// Centres the text on the 480-wide screen. A text wider than the screen gives a
			// negative x.
			int strx = (480 - g.getBBoxWidth(msg)) >> 1;
			StrSet   (msg,strx,270,7,LibGraphics.getColorOfRGB(255,255,255),20);
		}

		private void DrawMap() {

			// One extra row and column is drawn on each side so cells cut by the sub-cell scroll
			// still appear. Rows up to and including MapH are drawn, so MapData needs MapH+1 rows
			// (and MapW+1 columns).
			for (int i = -1; i <= 7; i++) {
				int ofs_y = MapSy + i;
				if (ofs_y < 0) continue;
				if (i > MapH || ofs_y > MapH) break;
				for (int j = -1; j < 11; j++) {
					int ofs_x = MapSx + j;
					if (ofs_x < 0) continue;
					if (j > MapW || ofs_x > MapW) break;
					int cell_num = (MapData[ofs_y][ofs_x] & 0xff);
					int x = j * 48, y;
					// Hex stagger follows the map column, not the screen column: even map columns
					// sit 24 px lower. With MapSx=3, j=1 is map column 4 and gets +24; with
					// MapSx=0, j=0 is map column 0 and also gets +24.
					if ((j & 1) == 0)	{ y = i * 48 + 24 - (MapSx & 1) * 24; }
					else				{ y = i * 48 +      (MapSx & 1) * 24; }
					// Subtracts the pixel remainder of the scroll, e.g. a position of 100 shifts
					// cells 4 px.
					x -= mMapPositionX % 48;
					y -= mMapPositionY % 48;
					if (CellAttr[cell_num] == 11) {
						SprUVSet(2, x, y, 0 + 72 * 1, 64, 72, 48, 2);
					} else if (CellAttr[cell_num] == 13) {				// 海
						SprUVSet(2, x, y, 0 + 72 * 0, 64, 72, 48, 2);
					} else {
						// The 256 cell numbers form a 16x16 grid of 48 px tiles split over four
						// 384x384 sheets, 7 to 10. E.g. cell 41: u=432, v=96, so sheet 8 at
						// (48,96).
						int no = 7;
						int u = (cell_num % 16) * 48;
						int v = (cell_num / 16) * 48;
						if (u >= 384) no++;
						if (v >= 384) no += 2;
						SprUVSet(no, x, y, u % 384, v % 384, 48, 48, 1);
						// Half-cells that the stagger pushes past the top row (odd columns) or the
						// bottom row (even columns) are masked black to give a flat map edge.
						if (ofs_y == 0     && (ofs_x % 2) == 1) BoxfSet(x, y     , 48, 24, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
						if (ofs_y == MapH && (ofs_x % 2) == 0) BoxfSet(x, y + 24, 48, 24, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
					}
					// 工場/拠点マークの表示
					if ((MapData[ofs_y][ofs_x] & 0x04000000) != 0x00000000) {
						// Bit 0x04000000 takes precedence over the base mark in bits 16-23.
						SprUVSet(12, x, y, 144, 0, 48, 48, 4);
					} else {
						// (0xff が拠点なし状態)
						if (((MapData[ofs_y][ofs_x] >>> 16) & 0xff) != 0xff) {
							// mMarkOfStat picks the mark frame: 0 gives u=48, 1 gives u=96.
							SprUVSet(12, x, y, (1 + mMarkOfStat) * 48, 0, 48, 48, 4);
						}
					}
					// 攻撃範囲
					if (((MapDataAtk[ofs_y][ofs_x] >>> 16) & 0xff) != 0xff) SprUVSet(12, x, y, 96, 0, 48, 48, 5);
				}
			}
		}

		private void DrawUnit(int unit_num, int x, int y, int pri) {
			int unit_type = (UnitFlag[unit_num] & 0x7f);
			// Enemy units use the sprite range 23 entries above their own type.
			if ((UnitFlag[unit_num] & 0x80) != 0) unit_type += 23;	// 敵スプライト

			// Only the unit being moved gets the animation offset.
			if (mUnitMoveNo == unit_num) {
				x += mUnitMoveX;
				y += mUnitMoveY;
			}

			if ((UnitFlag[unit_num] & 0x40000) != 0) {	// 非動作スプライト
				// The non-action sheet is 8 sprites wide, e.g. type 30 is at (288,144).
				SprUVSet(1, x, y, (unit_type % 8) * 48, (unit_type / 8) * 48, 48, 48, pri);
			} else {									// 通常スプライト
				SprSet(unit_type + 18, x, y, pri);
			}
		}

		private void DrawUnitOnMap() {	// ユニット等

			// ユニット
			int x = mMapPositionX % 48;
			// Same scroll remainder as DrawMap, so units line up with cells.
			int y = mMapPositionY % 48;
			// There are 56 unit slots. A slot is skipped when any of bits 0x10000, 0x400, 0x200 or
			// 0x100 is set, or when its low byte is 0xff.
			for (int i = 0; i < 56; i++) {
				if ((UnitFlag[i] & 0x00010700) != 0) continue;
				if ((UnitFlag[i] & 0x000000ff) == 0xff) continue;

				int vx = (UnitX[i] >>> 8) & 0xff;
				int vy = (UnitY[i] >>> 8) & 0xff;
				// The alternate position is used only when both X and Y have one. It is drawn at
				// priority 4, above units at their current position.
				if (vx != 0xff && vy != 0xff) {
					// 上位スロットの位置に表示
					DrawUnit(i, CalcMapDotX(vx - MapSx) - x, CalcMapDotY(vx - MapSx, vy - MapSy) - y, 4);
				} else {
					// 下位スロット(現在位置)に表示
					DrawUnit(i, CalcMapDotX((UnitX[i] & 0xff) - MapSx) - x, CalcMapDotY((UnitX[i] & 0xff) - MapSx, (UnitY[i] & 0xff) - MapSy) - y, 3);
				}
			}
		}

		/**
		 * Map 上にユニットのステータスを表示する(キャリアに限りカーゴあり)
		 * @param unit_num ユニット番号
		 */
		public void DrawStatOnMap(final int unit_num) {
			Option |= 2;

			final int dx = 0, dy = 256;
			final int unit_type = (UnitFlag[unit_num] & 0x7f);

			// 背景消し
			BoxfSet(dx, dy, 480, 64, 7, LibGraphics.getColorOfARGB(150, 0, 0, 255));

			// Terrain is read at the unit's current position (low bytes), never at its alternate
			// display position.
			final int grd_type = CellAttr[MapData[UnitY[unit_num] & 0xff][UnitX[unit_num] & 0xff] & 0xff];
			// 地形
			SprUVSet(2, dx + 357, dy + 24, grd_type * 30, 28, 30, 36, 7);
			// 地形の防衛力
			StrSet(TerrainDefense[grd_type] + "%", dx + 392, dy + 44, 7, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 63, 63, 63), 20);
			// 名称欄の表示
			String str = GetMessage(49 + unit_type) + " " + GetMessage(72 + unit_type);
			StrSet(str, dx + 8, dy + 3, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);

			// ユニットバージョン表示
			final int level = GetUnitLevel(unit_num);
			// Level 0 shows no version icon; level n uses the frame at (n-1)*30.
			if (level > 0) SprUVSet(2, dx + 22, dy + 28, (level - 1) * 30, 0, 30, 28, 7);

			// ユニット経験
			SprSet(71, dx + 480 * 438/480, dy + 0, 8);
			// Experience frames run from 1 to 8 (u=22..176), so frame 0 is never shown here.
			SprUVSet(72, dx + 480 * 446/480, dy + 3, ((UnitExp[unit_num] & 0x07) + 1) * 22, 0, 22, 34, 8);

			// 攻撃力
			str = "" + AttackStrengthGround[unit_type];
			StrSet(GetMessage(144), dx + 70, dy + 25, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			StrSet(str + "/" + FireRangeGround[unit_type], dx + 130, dy + 25, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			StrSet(GetMessage(145), dx + 70, dy + 46, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			str = "" + AttackStrengthAir[unit_type];
			StrSet(str + "/" + FireRangeAir[unit_type], dx + 130, dy + 46, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);

			// 防御力
			str = "" + DefenseStrength[unit_type];
			StrSet(GetMessage(143), dx + 194, dy + 25, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			StrSet(str, dx + 314, dy + 25, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);

			// 移動力
			str = "" + MoveRate[unit_type];
			StrSet(GetMessage(142), dx + 194, dy + 46, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			StrSet(str, dx + 314, dy + 46, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);

			// With bit 0x8000 set, GetCarryingUnit must return a valid slot, because its result
			// indexes UnitFlag and UnitExp.
			if ((UnitFlag[unit_num] & 0x00008000) != 0) {
				// キャリアの搭載ユニット表示
				final int carrying_unit = GetCarryingUnit(unit_num);
				final int carrying_unit_type = (UnitFlag[carrying_unit] & 0x7f);

				// 名称欄の表示
				StrSet("" + GetMessage(72 + carrying_unit_type), dx + 200, dy + 3, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
				StrSet("x" + ((UnitExp[carrying_unit] & 0x07) + 1), dx + 300, dy + 3, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 63, 63, 63), 20);
			}
		}

		private void DrawFactory() {

			// ユニット購入パネル
			final int w = 50, h = 50;
			final int base_x = 0, base_y = 0;
			final int uni_pnl_w = w * 6;
			final int uni_pnl_h = h * 3;
			final int abi_pnl_w = uni_pnl_w;
			final int abi_pnl_h = 80;

			final int uni_pnl_x = (480 - uni_pnl_w) / 2 + base_x;
			// Vertical layout: 320-20-(150+80+10)=60, so the unit panel starts at y=30+24=54 and
			// the ability panel at y=30+20+150+8=208. Both start at x=(480-300)/2=90.
			final int uni_pnl_y = (320 - 20 - (uni_pnl_h + abi_pnl_h + 4 + 6)) / 2 + base_y + 20 + 4;
			final int abi_pnl_x = (480 - abi_pnl_w) / 2 + base_x;
			final int abi_pnl_y = (320 - 20 - (uni_pnl_h + abi_pnl_h + 4 + 6)) / 2 + base_y + 20 + uni_pnl_h + 8;
			int unit_num;

			Option |= 2;

			SprSet(84, 0, 0, 1);	// 背景
			// ユニットパネル
			BoxSet(uni_pnl_x, uni_pnl_y, uni_pnl_w, uni_pnl_h, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 176, 59));
			BoxfSet(uni_pnl_x + 1, uni_pnl_y + 1, uni_pnl_w - 1, uni_pnl_h - 1, 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 249, 157));
			for (int i = 0; i < 3; i++) {
				// ユニットグリッド表示
				LineSet(uni_pnl_x, uni_pnl_y + h * i, uni_pnl_x + 300, uni_pnl_y + h * i, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 176, 59));
				for (int j = 0; j < 6; j++) {
					// ユニットグリッド表示
					LineSet(uni_pnl_x + w * j, uni_pnl_y, uni_pnl_x + w * j, uni_pnl_y + 150, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 176, 59));

					// Each page holds 18 slots, so the list must cover every slot on the current
					// page; -1 marks an empty slot.
					unit_num = FacUnitList[i * 6 + j + NowFacPage * 18];
					if (unit_num == -1) continue;	// ユニットなし

					// ユニットスプライト 動作or非動作スプライト取得
					int spr_num = (UnitFlag[unit_num] & 0x7f);
					// Every slot uses the terrain of the current factory cell, so all slots share
					// the same sprite rule.
					final int cell_attr = CellAttr[MapData[GetFactoryY(NowFacNum)][GetFactoryX(NowFacNum)] & 0xff];
					boolean not_action = false;
					// Terrain 11: odd Turn_Op is always greyed; even Turn_Op is greyed only for
					// units with bit 0x40000. Terrain 12 is always greyed. Terrain 13 uses the +23
					// sprites, is always greyed on even Turn_Op, and on odd Turn_Op only with bit
					// 0x40000. Other terrain always shows the normal sprite.
					if (cell_attr == 11) {
						if ((Turn_Op & 1) == 0) {
							// 偶数ターン
							if (((UnitFlag[unit_num] >>> 18) & 0x01) != 0) {
								spr_num += 0;
								not_action = true;
							}
						} else {
							// 奇数ターン
							spr_num += 0;
							not_action = true;
						}
					} else if (cell_attr == 12) {
						spr_num += 0;
						not_action = true;
					} else if (cell_attr == 13) {
						// 海
						if ((Turn_Op & 1) != 0) {
							// 奇数ターン
							if (((UnitFlag[unit_num] >>> 18) & 0x01) != 0) {
								spr_num += 23;
								not_action = true;
							} else {
								spr_num += 23;
							}
						} else {
							// 偶数ターン
							spr_num += 23;
							not_action = true;
						}
					}

					if (not_action) {
						// 動作不可ユニットを表示
						SprUVSet(1, uni_pnl_x + 1 + w * j, uni_pnl_y + 1 + h * i, (spr_num % 8) * 48, (spr_num / 8) * 48, 48, 48, 2);
					} else {
						// スプライトのユニットを表示
						SprSet(spr_num + 18, uni_pnl_x + 1 + w * j, uni_pnl_y + 1 + h * i, 2);
					}
				}
			}
			// The cursor is inset 1 px to fit inside the 50 px grid lines.
			BoxSet(uni_pnl_x + 1 + FacCurX * w, uni_pnl_y + 1 + FacCurY * h, 48, 48, 3, LibGraphics.getColorOfARGB(getCrossFade(), 255, 0, 0));

			// 能力パネル
			BoxSet(abi_pnl_x, abi_pnl_y, abi_pnl_w, abi_pnl_h, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 176, 59));
			BoxfSet(abi_pnl_x + 1, abi_pnl_y + 1, abi_pnl_w - 1, abi_pnl_h - 1, 1, LibGraphics.getColorOfARGB(getCrossFade(), 180, 180, 180));

			// Same index formula as the grid. A cursor on a position at or past FacUnitNum leaves
			// the ability panel blank.
			int select_unit = (FacCurY * 6 + FacCurX + NowFacPage * 18);
			if (select_unit < FacUnitNum) {
				final int unit_type = (UnitFlag[FacUnitList[select_unit]] & 0x7f);

				// 名称(左)
				StrSet   (GetMessage(49 + unit_type),abi_pnl_x + 5, abi_pnl_y + 3, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				// 名称(右)
				StrSet   (GetMessage(72 + unit_type),abi_pnl_x + 5 + 79, abi_pnl_y + 3, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);

				StrSet   (GetMessage(123),abi_pnl_x + 5, abi_pnl_y + 20 + 3, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				// ユニットバージョン表示
				final int level = GetUnitLevel(FacUnitList[select_unit]);
				if (level > 0) SprUVSet(2, abi_pnl_x + 5, abi_pnl_y + 20 + 20 + 4, (level - 1) * 30, 0, 30, 28, 2);
				// GROUND ATTACK
				StrSet   (GetMessage(124) + AttackStrengthGround[unit_type],abi_pnl_x + 52, abi_pnl_y + 20 + 4, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				// MOBILITY
				StrSet   (GetMessage(125) + MoveRate[unit_type],abi_pnl_x + 145, abi_pnl_y + 20 + 4, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				// AIR ATTACK
				StrSet   (GetMessage(126) + AttackStrengthAir[unit_type],abi_pnl_x + 52, abi_pnl_y + 20 + 20 + 6, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				// DEFENSE STRENGTH
				StrSet   (GetMessage(127) + DefenseStrength[unit_type],abi_pnl_x + 145, abi_pnl_y + 20 + 20 + 6, 2,LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
			}
		}

	}

}
