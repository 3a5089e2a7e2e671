package jp.obrivio.android.militarymadness;
import java.io.Serializable;
import jp.obrivio.android.lib.LibSound;

public class Main implements IFrameWork {
	
	// ゲーム処理関連.
	private int Stage;

	// ハンドル関連.
	private LibSound mSound = null;

	private float mVolumeCtrl = 0.0F;

	private int NowPlayBGM = -1;

	// フラグ関連.
	private int Option = 3;

	private int[] f;

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;

		public void Resume() {
		}

		public void Execute() {
		}
	}
		
	// マップシーン.
	class MapScene extends Scene implements Serializable {
		private int AtkCombatPow;
		private int DefCombatPow;
		private int RemovementRate;
		private int SearchCnt;
		private int[] SearchRateList;
		private int[] XSearchPathList;
		private int[] YSearchPathList;

		private int ScStat;
		private int NextScStat;
		private boolean mInitLoad;

		private int mBtlViewWait; // 戦闘アニメ中のウェイト.

		int[] cmd1;
		int[] cmd2;
		int[] acmd;
		int em_f, cp_f, lv, un;
		int fireUn, fireX, fireY, FireType;

		private int[] UnitFlag;
		private int[] UnitExp;
		/**
		 * Only the low 6 bits hold the coordinate. The high bits may hold 0xFF00 after temporary
		 * moves.
		 */
		private int[] UnitX;
		private int[] UnitY;
		/**
		 * Bits 8-15 hold the index of the occupying unit, with 255 meaning empty.
		 */
		private int[][] MapData;
		private int[] MoveRate;
		private int[] UnitAttr;
		private int[] CellAttr;
		private int[] CapitalTable;
		private int[] AttackStrengthGround;
		private int[] AttackStrengthAir;
		private int[] DefenseStrength;
		private int[] FireRangeGround;
		private int[] FireRangeAir;

		@Override
		public void Resume() {
			mSound.setVolume(mVolumeCtrl);
			if (NowPlayBGM != -1) {
				StopSound();
				// The BGM restarts only when Option bit 0 is set.
				if ((Option & 1) != 0)
					PlaySound(NowPlayBGM, 0, true);
			}
			Option |= 2;
		}
		
		@Override
		public void Execute() {
			final int BTL_VIEW_WAIT = 7;

			mBtlViewWait = BTL_VIEW_WAIT + 0;

			if (mInitLoad) {
				Option |= 2;
				if (screenFadeOut()){
					mInitLoad = false;
				}
				DrawUnitOnMap();
				DrawMap();
				return;
			}
			// A state change requested during a frame only takes effect at the start of the next
			// frame.
			if (NextScStat != -1) {
				ScStat = NextScStat;
				NextScStat = -1;
			}

			if (ScStat != -1) {
				switch (ScStat) {
				case 0:
					ChangeTurnStat();
					break;
				case 1:
					WaitStat();
					break;
				case 2:
					MapShiftStat();
					break;
				case 3:
					CmdMenuStat();
					break;
				case 50:
					SysMenuStat_D();
					break;
				case 51:
					SysMenuSurrenderStat();
					break;
				case 5:
					ViewStatusStat();
					break;
				case 6:
					DrawMsgStat();
					break;
				case 7:
					MoveCommandStat();
					break;
				case 60:
					MoveAtkCommandStat();
					break;
				case 8:
					AttackCommandStat();
					break;
				case 9:
					AbilityCommandStat();
					break;
				case 10:
					EndTurnCommandStat();
					break;
				case 11:
					GetOffCommandStat();
					break;
				case 12:
					TakeOutCommandStat();
					break;
				case 13:
					FactoryStat();
					return;
				case 14:
					FactoryOccEventStat();
					break;
				case 70:
					HelpMenuStat();
					return;
				case 15:
					WinEventStat();
					break;
				case 16:
					LoseEventStat();
					break;
				case 17:
					WinMsgStat();
					return;
				case 18:
					WinResultStat();
					return;
				case 19:
					TimeOverMsgStat();
					return;
				case 20:
					LoseMsgStat();
					return;
				case 21:
					GameOverStat();
					return;
				case 22:
					EndingMsgStat();
					return;
				case 23:
					EndingStat();
					return;
				case 24:
					BattleStat();
					return;
				case 25:
					AutoControlMapCursor();
					break;
				case 26:
					Exit();
					break;
				case 27:
					MiniMapStat();
					break;
				case 100:
					OptionMenuStat();
					return;
				case 80:
					FinalEndingStat();
					return;
				case 90:
					StageViewStat();
					return;
				}
				DrawUnitOnMap();
				DrawMap();
			}
		}

		boolean IntelSub()
		{
			boolean F;

			acmd[0] = 255;
			F = false;
			// Runs the planners from lv 0 up to 11 until one writes a command into acmd[0]. Each
			// planner must either do that or change state (lv, or cmd1 in ItEmeG), or this loop
			// never ends.
			while (lv < 12) {
				if (lv == 11) {
					it_carry();
				}
				if (lv == 10) {
					ItOccS(11);
				}
				if (lv == 9) {
					ItEmeG();
				}
				if (lv == 8) {
					ItAtt(0, 0, 0, 10);
				}
				if (lv == 7) {
					ItAtt(1, 20, 0, 0);
				}
				if (lv == 6) {
					ItAtt(0, 32, 0, 16);
				}
				if (lv == 5) {
					ItRep();
				}
				if (lv == 4) {
					ItAtt(1, 20, 0, 1);
				}
				if (lv == 3) {
					ItAtt(1, 32, 3, 0);
				}
				if (lv == 2) {
					ItTrans();
				}
				if (lv == 1) {
					ItOccS(1);
				}
				if (lv == 0) {
					ItEmeG();
				}
				if (acmd[0] != 255) {
					F = true;
					break;
				}
			}

			return F;
		}

		// マップ初期化
		private void IntelInit()
		{
			int i, j, k, d, a, f, t;
			int m, n, no, u, fx, fy;

			/*--- マップに対する各種初期化 ---*/
			em_f = 0;
			cp_f = 0;
			lv = 0;
			for (i = 0; i < 56; i++) {
				cmd1[i] = 0;
				cmd2[i] = 0;
			}
			acmd[0] = 255;

			/*--- エネミーゲート */
			no = 0;
			d = 100;
			for (i = 0; i < 56; i++) {
				a = UnitFlag[i];

				/* 有効ユニットでない */
				if ((a & 0x407c0) != 0x80 || (UnitAttr[a & 0x1f] & 0x90) != 0x80) {
					continue;
				}

				if ((a & 0x10000) != 0) { /* シャトル積載中 */
					f = (a >> 24) & 0x3f;
				}
				else {
					f = i;
				}

				m = UnitX[f] & 0x3f;
				n = UnitY[f] & 0x3f;
				// Finds the unit closest to CapitalTable[0..1] or to a factory of cell type 11 or
				// 12. Only the overall closest unit within 23 cells gets cmd1 = 1. In cmd2, 7
				// means the capital and k means factory k+1.
				a = distance(m, n, CapitalTable[0], CapitalTable[1]);
				if (d > a)
				{
					d = a;
					no = f;
					cmd2[f] = 7;
				}

				for (j = 1; j < 8; j++) {
					fx = GetFactoryX(j);
					if (fx == 255)
						break;
					fy = GetFactoryY(j);

					u = getMapData(fx, fy, 6) & 0xff;
					u = CellAttr[u];
					if (u != 12 && u != 11) {
						continue;
					}
					a = distance(m, n, fx, fy);
					if (d > a) {
						d = a;
						no = f;
						cmd2[f] = j - 1;
					}
				}
			}
			if (d < 24) {
				cmd1[no] = 1;
			}

			/*--- 部隊に対する初期化 ---*/
			for (i = 0; i < 56; i++) {
				a = UnitFlag[i];

				/* 有効ユニットでない */
				if ((a & 0x7c0) != 0) {
					continue;
				}

				m = UnitX[i] & 0x3f;
				n = UnitY[i] & 0x3f;
				j = distance(m, n, CapitalTable[2], CapitalTable[3]);
				if (j == 0) { /* 拠点は移動しない */
					cmd1[i] = 255;
				}

				u = 0;
				d = UnitAttr[a & 0x1f];

				if ((a & 0x10000) != 0) { /* シャトル積載中 */
					un = a >>> 24 & 0x3f;
					UnitX[i] = UnitX[un];
					UnitY[i] = UnitY[un];
					a = MoveRate[UnitFlag[un] & 0x1f]; // シャトル本体に指定
				}
				else {
					un = i;
					a = MoveRate[a & 0x1f];
				}

				if ((d & 0x90) == 0x80) {
					if (j <= a) {
						em_f = 3;
						cmd1[un] = 255;
					}
					else if (j > a * 2) { /* 2*a以上のときはあまり
												 重要ではない */
						for (k = 1; k < 8; k++) {
							fx = GetFactoryX(k);
							if (fx == 255) {
								break;
							}
							fy = GetFactoryY(k);
							t = getMapData(fx, fy, 6) & 0xff;
							t = CellAttr[t];
							if (t != 12 && t != 13) {
								continue;
							}
							t = distance(m, n, fx, fy);
							if (t <= a * 2) {
								u += 45;
							}
							if (t <= a) {
								u += 55;
							}
						}
						if (u > 255) {
							u = 255;
						}
						cmd1[un] = u;
					}
					else {
						em_f = 2;
						cmd1[un] = 255;
					}
					if (Stage < 3) {
						em_f = 0;
					}
				}
				else if ((d & 0x2b) == 1 && (UnitFlag[i] & 0x1f) != 0) {
					CreateMoveAreaMap(i, 0);
					fire_type(d);

					/* 各マスに対して攻撃範囲主にある
					 敵を探す */
					for (j = 0; j < SearchCnt; j++) {
						m = XSearchPathList[j];
						n = YSearchPathList[j];
						for (d = 0; d < 6; d++) {
							u = ev_att(m, n, d, u);
						}
					}
					if (u > 255) {
						u = 255;
					}
					cmd1[i] = u;
				}
			}

			if (em_f == 0) {
				return;
			}

			/* オーダー 最も強い生き残り部隊に守らせる */
			a = -1;
			no = -1;
			for (j = 0; j < 56; j++) {
				i = UnitFlag[j];
				if ((i & 0x587c0) != 0x80) {
					continue;
				}
				m = UnitX[j] & 0x3f;
				n = UnitY[j] & 0x3f;
				u = distance(m, n,
						CapitalTable[2], CapitalTable[3]);

				i &= 0x1f;

				if (u > MoveRate[i]) { /* 敵はまだ遠い */
					continue;
				}
				// The strongest defender within one move of the base gets cmd1 = 2, which ItEmeG
				// sends onto the base.
				d = UnitExp[i] & 7;
				i = DefenseStrength[i];
				i = i * d >> 5;
				if (i > a) {
					a = i;
					no = j;
				}
			}
			if (no >= 0) {
				cmd1[no] = 2;
			}

			return;
		}

		private void fire_type(int ua)
		{
			int n = 0;

			if ((ua & 2) != 0) {
				if ((ua & 1) != 0) {
					n = 255;
				}
				else {
					n = 1 << 6;
				}
			}

			// 255 hits any unit. 64 hits only units with attribute bit 0x40, and 0 only units
			// without it.
			FireType = n;
		}

		int ev_att(int x, int y, int dir, int val)
		{
			int no;

			no = (getMapData(x, y, dir) >> 8) & 255;
			if (no != 255) {
				int t;
				t = UnitFlag[no];
				if ((t & 0x80) != 0 && (FireType == 255 ||
						(UnitAttr[t & 0x1f] & 64) == FireType)) {
					val++;
					if (cmd1[no] == 1) {
						val += 32;
					}
				}
			}
			return val;
		}

		// ヘックス間の距離
		int distance(int x, int y, int x1, int y1) {
			int i, d;

			i = 0;
			if (x != x1) {
				if (x < x1) {
					if ((x & 1) == 0) {
						if (y < y1) {
							i++;
						}
					}
					else {
						if (y >= y1) {
							i++;
						}
					}
				}
				else {
					if ((x1 & 1) == 0) {
						if (y >= y1) {
							i++;
						}
					}
					else {
						if (y < y1) {
							i++;
						}
					}
				}
			}

			d = /* abs() */((x > x1 ? x - x1 : x1 - x));
			i = (d + i) >> 1;
			y = /* abs() */(y > y1 ? y - y1 : y1 - y) -
					i;

			if (y > 0) {
				d += y;
			}

			return d;
		}

		private void ItEmeG()
		{
			int j, x, y, f, f2;

			if (em_f == 0) { /* 敵にもはや行くところなし */
				acmd[0] = 255;
				lv++;
				return;
			}

			for (f2 = 0; f2 < 56; f2++) {
				/* 敵本拠地侵攻部隊を探す */
				f = UnitFlag[f2];

				/* 有効ユニットでない */
				if ((f & 0xc0) != 0x80) {
					continue;
				}

				if (cmd1[f2] == 2) {
					break;
				}
			}
			if (f2 == 56) {
				acmd[0] = 255;
				lv++;
				return;
			}

			/* ここで f2 は侵攻部隊としての フラグが
			 たったものを示している */
			x = CapitalTable[2];
			y = CapitalTable[3];
			f = MapData[y][x];
			j = (f >> 8) & 0xff;

			// When the chosen unit already stands on the base it is re-marked 3, so the next pass
			// no longer picks it.
			if (j == f2) {
				cmd1[j] = 3;
				return;
			}

			if (j == 255) { /* 拠点占領 */
				acmd[0] = 0;
				acmd[1] = x;
				acmd[2] = y;
				acmd[3] = 255;
				un = f2;
				return;
			}

			/* 途中攻撃 */
			acmd[0] = 255;
			lv++;

		}

		private void ItOccS(int n)
		{
			int j, f, x, y;
			int d;

			for (j = 0; j < 56; j++) {

				f = UnitFlag[j];
				if ((f & 0x587c0) != 0x80 ||
						cmd1[j] != 1) {
					continue;
				}

				d = cmd2[j] & 7;
				if (d == 7) {
					x = CapitalTable[0];

					y = CapitalTable[1];
				}
				else {
					x = GetFactoryX(d + 1);
					y = GetFactoryY(d + 1);
				}

				f &= 0x1f;
				if (f == 18 || f == 19) {
					CreateMoveAreaMap(j, 32);
				}
				else {
					CreateMoveAreaMap(j, 0);
				}

				/* 捕獲可能か */
				if (((MapData[y][x] >> 16) & 255) == 255 && f >= 18 && f <= 19)
				{
					for (f = 0; f < 6; f++) {
						d = getMapData(UnitX[j] & 63,
								UnitY[j] & 63, f);
						d = (d >> 8) & 255;
						if (d != 255) {
							d = UnitFlag[d];
							if ((d & 0x87c0) != 0x80 ||
									(d & 0x1f) < 21)
								continue;

							/* 捕獲できるユニットがあれば
							 もっていく */
							un = j;
							acmd[0] = 0;
							acmd[1] = addX(UnitX[j] & 63,
									UnitY[j] & 63, f);
							acmd[2] = addY(UnitX[j] & 63,
									UnitY[j] & 63, f);
							acmd[3] = 255;
							return;
						}
					}
				}

				if (NearGo(j, n, x, y, true)) {
					return;
				}
			}

			acmd[0] = 255;
			lv++;
			return;
		}

		boolean NearGo(int j, int n, int x, int y, boolean kj)
		{
			int i, x1, y1, d, dist, turn;
			int m;
			boolean b;

			m = 255;
			un = j;
			x1 = UnitX[j] & 0x3f;
			y1 = UnitY[j] & 0x3f;
			turn = SearchRateList[0] & 0xf0;

			i = DangerCheck(j, x1, y1);
			// A limit of 10 or more is raised to the danger already faced where the unit stands.
			if (n >= 10 && i > n) {
				n = i;
			}

			dist = distance(x, y, x1, y1);
			for (j = 0; j < SearchCnt; j++) {
				x1 = XSearchPathList[j];
				y1 = YSearchPathList[j];

				b = MoveOk(x1, y1, 6, kj);
				if (!b || turn != (SearchRateList[j] & 0xf0)) {
					continue;
				}

				i = distance(x, y, x1, y1);
				// Equal distance is allowed, so later cells win ties. The target cell itself
				// counts as danger 0.
				if (dist < i) {
					continue;
				}

				if (x1 == x && y1 == y) { /* 拠点にここなら行く */
					d = 0;
				}
				else {
					d = DangerCheck(un, x1, y1);
				}

				if (d >= n) {
					continue;
				}
				m = j;
				dist = i;
			}


			if (m != 255) {
				x1 = XSearchPathList[m];
				y1 = YSearchPathList[m];

				x = UnitX[un] & 0x3f;
				y = UnitY[un] & 0x3f;
				if (x != x1 || y != y1) {
					acmd[0] = 0;
					acmd[1] = x1;
					acmd[2] = y1;
					acmd[3] = 255;
					return true;
				}
			}
			return false;
		}

		private void ItAtt(int val, int fire, int cmd, int saf)
		{
			int a, j, v, bun, x, y;
			boolean air;
			int d;

			bun = 0;
			// Takes the highest cmd1 target that is at least val and not yet tried (cmd2 bit
			// 0x80), with later indexes winning ties. If no unit with order cmd can hit it, the
			// target is marked tried and the next is taken. When none are left the marks are
			// cleared and lv moves on.
			for ( ; ;) {
				un = 255;
				v = val;

				// ユニット
				for (j = 0; j < 56; j++) {
					a = UnitFlag[j];
					if ((a & 0x7c0) != 0) {
						continue;
					}
					if (v > cmd1[j] || (cmd2[j] & 0x80) != 0) {
						continue;
					}

					v = cmd1[j];
					bun = j;
					un = j;

					if ((a & 0x10000) != 0) {
						un = a >>> 24 & 63;
					}
				}
				if (un == 255) { // 該当なし
					for (j = 0; j < 56; j++) {
						cmd2[j] &= 0x7f;
					}
					acmd[0] = 255;
					lv++;
					return;
				}

				fireUn = 255; // 発射ユニット無し
				air = (UnitAttr[UnitFlag[un] & 0x1f] & 0x40) != 0;
				/* 目標地点が見つかった */
				for (j = 0; j < 56; j++) { /* 射程にいる敵を探す */
					a = UnitFlag[j];
					if ((a & 0x587c0) != 0x80) {
						continue;
					}

					a &= 0x1f;

					if (cmd1[j] != cmd) {
						continue;
					}

					if (air) {
						d = AttackStrengthAir[a];
					}
					else {
						d = AttackStrengthGround[a];
					}
					if (d == 0) { /* 攻撃力なし */
						continue;
					}

					if (air) {
						d = FireRangeAir[a];
					}
					else {
						d = FireRangeGround[a];
					}
					if (d != 1) {
						val = ia_indir(j, a, val);
					}
					else {
						val = ia_dir(j, a, val, cmd, saf);
					}
				}
				if (fireUn != 255)
					break;

				/* 該当攻撃なし */
				cmd2[bun] |= 0x80;
			}
			// The acmd layout is opcode, x, y, ended by 255. Opcode 0 moves and 1 attacks, so
			// move-then-attack is 0,fx,fy,1,x,y,255.
			x = UnitX[un] & 0x3f;
			y = UnitY[un] & 0x3f;
			un = fireUn; // 発射ユニット有り
			cmd1[un] |= 0x8;
			if ((UnitX[un] & 0x3f) == fireX && (UnitY[un] & 0x3f) == fireY) {
				acmd[0] = 1;
				acmd[1] = x;
				acmd[2] = y;
				acmd[3] = 255;
			}
			else {
				acmd[0] = 0;
				acmd[1] = fireX;
				acmd[2] = fireY;
				acmd[3] = 1;
				acmd[4] = x;
				acmd[5] = y;
				acmd[6] = 255;
			}


			a = UnitFlag[un] & 0x1f;
			if ((a != 13 && a != 14) || acmd[0] != 1) {
				return;
			}

			RemovementRate = MoveRate[UnitFlag[un] & 0x7f];
			CreateMoveAreaMap(un, 0);
			SafeMove();
		}

		int ia_dir(int j, int a, int val, int cmd, int saf)
		{
			int i, x, y, x1, y1, d;
			int n;

			x = UnitX[j] & 0x3f;
			y = UnitY[j] & 0x3f;
			d = distance(UnitX[un] & 0x3f,
					UnitY[un] & 0x3f, x, y) - 1;
			// The minus one lets j reach a cell next to the target rather than the target cell
			// itself.
			if (d > MoveRate[a]) {
				return val;
			}

			if (cmd == 3) {
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				AddPath(x, y, 0);
			}
			else
				CreateMoveAreaMap(j, 0);
			x1 = UnitX[un] & 0x3f;
			y1 = UnitY[un] & 0x3f;

			/* 各マスを発射地点に利用した場合 戦闘結果を考慮 */
			for (i = 0; i < 6; i++) {
				if (!MoveOk(x1, y1, i, false)) {
					continue;
				}

				// Unit j is placed for a moment on each free neighbour of the target to test it as
				// a firing spot. It is put back at its own cell on every path, including the skip
				// for being too dangerous.
				UnitY[j] = addY(x1, y1, i);
				UnitX[j] = addX(x1, y1, i);

				n = calc_danger_value(0, a, j);

				// A saf of 0 turns off the danger limit.
				if (saf != 0 && n >= saf) {
					UnitX[j] = 65280 | x;
					UnitY[j] = 65280 | y;
					continue;
				}
				n = calc_combat_value(false, j);
				if (n > val) {
					fireUn = j;

					val = n;
					fireX = UnitX[j] & 0x3f;
					fireY = UnitY[j] & 0x3f;
				}

				UnitX[j] = 65280 | x;
				UnitY[j] = 65280 | y;
			}
			return val;
		}

		int ia_indir(int j, int a, int val)
		{
			int x, y, d, n;

			x = UnitX[j] & 0x3f;
			y = UnitY[j] & 0x3f;
			d = distance(UnitX[un] & 0x3f,
					UnitY[un] & 0x3f, x, y);

			/* 間接攻撃 */
			if (d < 2) {
				return val;
			}
			if ((UnitAttr[a] & 0x40) != 0) {
				n = FireRangeAir[a];
			}
			else {
				n = FireRangeGround[a];
				if ((UnitAttr[a] & 0x01) == 0 &&
						(UnitAttr[a] & 0x02) != 0) {
					n = FireRangeAir[a];
				}
			}
			if (n < d) {
				return val;
			}

			n = calc_combat_value(true, j);
			if (n > val) {
				fireUn = j;
				fireX = UnitX[j] & 63;
				fireY = UnitY[j] & 63;
				val = n;
			}
			return val;
		}

		// 対抗値計算
		int calc_combat_value(boolean ind, int j/*attacker unit number*/)
		{
			int i, n;

			CalcBattleParam(j/*attacker*/, un/*defender*/, ind);

			n = (AtkCombatPow & 255) | (DefCombatPow & 0x3f00);
			i = 0;
			if (n < 128) {
				i++;
			}
			if (n < 256) {
				i++;
			}
			if (n < 512) {
				i++;
			}
			else {
				i = 4;
			}

			// The bias 32<<i is picked from a mix of both powers: below 128 i=3, below 256 i=2,
			// below 512 i=1, otherwise i=4. Attack 100 against defence 0 gives i=3, (100+256)>>4 =
			// 22. The result always lies in 0..63.
			n = AtkCombatPow + (32 << i) - DefCombatPow;
			if (n < 0) {
				n = 0;
			}
			n >>= (i + 1);
			if (n > 63) {
				n = 63;
			}

			return n;
		}

		/**
		 * Moves unit u to (x,y) in both MapData and UnitX/UnitY, rebuilds ZOC, scores the danger
		 * there, then puts everything back. The target cell is emptied before the old cell is
		 * restored, so when (x,y) equals the current cell the saved value wins. The restored
		 * coordinates carry 0xFF00 in their high bits, so readers must mask with 0x3f.
		 */
		int DangerCheck(int u, int x, int y)
		{
			int am, bm, bx, by, m;

			bx = UnitX[u] & 63;
			by = UnitY[u] & 63;
			bm = MapData[by][bx];
			MapData[by][bx] |= (255 << 8);

			UnitX[u] = x;
			UnitY[u] = y;
			am = MapData[y][x] & ~(255 << 8);
			am |= (u << 8);

			MapData[y][x] = am;
			SetZOC();


			m = calc_danger_value(0, UnitFlag[u] & 0x1f, u);

			MapData[y][x] |= (255 << 8);
			MapData[by][bx] = bm; // 最初と同じ値にもどす


			UnitX[u] = 65280 | bx;
			UnitY[u] = 65280 | by;

			SetZOC();
			return m;
		}
	}

}

/* EOF */
