package jp.obrivio.android.militarymadness;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork {
	private LibGraphics[] mOffGraphic = null;
	private int mMapPositionX = 0;
	private int mMapPositionY = 0;
	private Typeface Fnt = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
	private Bitmap[] img;

	/**
	 * This is the base for scenes: Resume is called when the scene is shown again, and Execute
	 * runs one pass of the main loop. Both do nothing here.
	 */
	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * 現在表示中のシーンに戻ったときに呼ばれます。
		 */
		public void Resume() {
		}

		/**
		 * ゲームメインループを1周します。
		 */
		public void Execute() {
		}
	}

	class MapScene extends Scene implements Serializable {
		private int UnitExp[];
		private int ExpTable[];
		private int[] UnitFlag;
		private int[] UnitX;
		private int[] UnitY;
		private int MapSx;
		private int MapSy;
		private int AtkUnit, DefUnit, AtkExp, DefExp;
		private int AtkAtkPow, AtkDefPow, AtkSupPow, AtkGrdType, AtkTerPow,
				AtkLifeResult;
		private int DefAtkPow, DefDefPow, DefSupPow, DefGrdType, DefTerPow,
				DefLifeResult;
		private int AtkCir;

		// 戦況画面

		private int mBtlWindowAlpha;
		private int mBtlUsrWindowH, mBtlCpuWindowH;
		private int mBtlUsrAtkColor, mBtlUsrDefColor, mBtlCpuAtkColor,
				mBtlCpuDefColor;

		private int mBtlUsrMarkRot, mBtlCpuMarkRot;
		private float mBtlMarkX, mBtlMarkY;

		private int[] mBtlUsrMarkTbl,mBtlUsrMarkRotTbl;
		private int mBtlUsrMarkCnt;
		private int[] mBtlCpuMarkTbl,mBtlCpuMarkRotTbl;
		private int mBtlCpuMarkCnt;

		private int mBtlUsrStatusWindowX, mBtlUsrStatusWindowY;
		private int mBtlCpuStatusWindowX, mBtlCpuStatusWindowY;

		private float mBtlCpuStatusStartLineX, mBtlCpuStatusStartLineY, mBtlCpuStatusEndLineX,
				mBtlCpuStatusEndLineY;
		private float mBtlUsrStatusStartLineX, mBtlUsrStatusStartLineY , mBtlUsrStatusEndLineX,
				mBtlUsrStatusEndLineY;

		private float mBtlUsrStatusHorizonLineX, mBtlUsrStatusHorizonLineY;
		private float mBtlCpuStatusHorizonLineX, mBtlCpuStatusHorizonLineY;
		/**
		 * This draws the battle status for stage stat. Higher stages build on lower ones, and 0
		 * draws only the windows' fixed parts and the lines.
		 */
		private void DrawBattleStatOnMap(int stat) {

			// Both are the map scroll offsets modulo 48. Subtracting them keeps the markers
			// aligned with the scrolled map.
			int x = mMapPositionX % 48;
			int y = mMapPositionY % 48;

			int vux, vuy, vcx, vcy;
			int ux, uy, cx, cy;
			String uname, cname;

			int usx, usy, cprob, csx, csy;

			int n;

			// Graphics 2 holds the user window and 3 holds the cpu window. Both are drawn at local
			// coordinates.
			LibGraphics ug = mOffGraphic[2];
			LibGraphics cg = mOffGraphic[3];

			int usrTerPow, cpuTerPow, usrGrdType, cpuGrdType;

			String cprobstr;

			// 味方と敵の判定
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefUnit
					: AtkUnit;
			// Bit 0x80 in the attacker's flag marks the attacker as the cpu side. Every usr/cpu
			// pair below then takes the Def* fields for usr and the Atk* fields for cpu; with the
			// bit clear the roles swap.
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkUnit
					: DefUnit;

			int usrExp = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefExp
					: AtkExp;
			int cpuExp = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkExp
					: DefExp;

			int usrAtkPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefAtkPow
					: AtkAtkPow;
			int cpuAtkPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkAtkPow
					: DefAtkPow;

			int usrDefPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefDefPow
					: AtkDefPow;
			int cpuDefPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkDefPow
					: DefDefPow;

			usrTerPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefTerPow
					: AtkTerPow;
			cpuTerPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkTerPow
					: DefTerPow;

			usrGrdType = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefGrdType
					: AtkGrdType;
			cpuGrdType = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkGrdType
					: DefGrdType;

			int usrLifeResult = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefLifeResult
					: AtkLifeResult;
			int cpuLifeResult = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkLifeResult
					: DefLifeResult;

			// The low 3 bits give the troop count, 1 to 8. Example: exp 0x25 gives 5 + 1 = 6.
			int usrLife = (usrExp & 7) + 1;
			int cpuLife = (cpuExp & 7) + 1;

			int usrLevel = -1, cpuLevel = -1;
			int usrLevelAtkTmp = usrAtkPow;
			int usrLevelDefTmp = usrDefPow;
			int cpuLevelAtkTmp = cpuAtkPow;
			int cpuLevelDefTmp = cpuDefPow;
			int tmpUsrDefPow = 0, tmpCpuDefPow = 0;
			int usrAtkPowTmp = usrAtkPow;
			int usrDefPowTmp = usrDefPow;
			int cpuAtkPowTmp = cpuAtkPow;
			int cpuDefPowTmp = cpuDefPow;

			// 攻撃側は白、防御側は赤
			int usrColor = (usr == AtkUnit) ? LibGraphics.getColorOfARGB(
					mBtlWindowAlpha, 255, 255, 255) : LibGraphics
					.getColorOfARGB(mBtlWindowAlpha, 255, 0, 0);

			int cpuColor = (cpu == AtkUnit) ? LibGraphics.getColorOfARGB(
					mBtlWindowAlpha, 255, 255, 255) : LibGraphics
					.getColorOfARGB(mBtlWindowAlpha, 255, 0, 0);

			ug.setTypeface(Fnt);
			cg.setTypeface(Fnt);

			// This overwrites the raw exp, so usrLife and cpuLife above must be taken first. The
			// bits from 5 up index ExpTable, and the result scales powers as value/100. Example:
			// 0x25 >>> 5 = 1, so ExpTable[1] is used.
			usrExp = ExpTable[usrExp >>> 5];

			cpuExp = ExpTable[cpuExp >>> 5];

			// 自軍ステ表示
			vux = (int) UnitX[usr] & 0xff;
			vuy = (int) UnitY[usr] & 0xff;

			ux = CalcMapDotX(vux - MapSx) - x;
			uy = CalcMapDotY(vux - MapSx, vuy - MapSy) - y;
			uname = GetMessage((UnitFlag[usr] & 0x7f) + 72);

			// The attacker's mark is drawn at the unit itself, and the defender's at the shared
			// mBtlMarkX/Y. Two copies spinning opposite ways are drawn.
			if (usr == AtkUnit) {
				SprRotateSet(17, ux, uy, 255,mBtlUsrMarkRot,24,24, 15);
				SprRotateSet(17, ux, uy, 255,-mBtlUsrMarkRot,24,24, 15);
			} else {
				SprRotateSet(16,(int)mBtlMarkX,(int)mBtlMarkY,255,mBtlUsrMarkRot,24,24, 15);
				SprRotateSet(16,(int)mBtlMarkX,(int)mBtlMarkY,255,-mBtlUsrMarkRot,24,24, 15);
			}

			// 敵ステ表示
			vcx = (int) UnitX[cpu] & 0xff;
			vcy = (int) UnitY[cpu] & 0xff;

			cx = CalcMapDotX(vcx - MapSx) - x;
			cy = CalcMapDotY(vcx - MapSx, vcy - MapSy) - y;

			cname = GetMessage((UnitFlag[cpu] & 0x7f) + 72);

			if (cpu == AtkUnit) {
				SprRotateSet(17, cx, cy, 255,mBtlCpuMarkRot,24,24, 15);
				SprRotateSet(17, cx, cy, 255,-mBtlCpuMarkRot,24,24, 15);
			} else {
				SprRotateSet(16,(int)mBtlMarkX,(int)mBtlMarkY,255,mBtlCpuMarkRot,24,24, 15);
				SprRotateSet(16,(int)mBtlMarkX,(int)mBtlMarkY,255,-mBtlCpuMarkRot,24,24, 15);
			}


			// 現在のコンディション/兵数
			int nowUsrLife = (UnitExp[usr] & 7) + 1;
			int nowCpuLife = (UnitExp[cpu] & 7) + 1;
			if ((usrLifeResult <= 0) && (nowUsrLife <= 1))
				nowUsrLife = 0;
			if ((cpuLifeResult <= 0) && (nowCpuLife <= 1))
				nowCpuLife = 0;
			// ux is reused here as the window's y offset.
			ux = 0;

			// 自軍ウインドウ
			ug.drawImage(img[70], 0, ux);

			// ユニット名
			ug.setFont(14);
			ug.setColor(usrColor);
			ug.drawString(GetMessage((UnitFlag[usr] & 0x7f) + 49), 4, 30);

			ug.setFont(14);
			ug.setColor(usrColor);
			ug.drawString(uname, 60, 30);

			ug.drawImage(img[71], 181, 0);

			// 兵数
			ug.drawImage(img[72], 188, 3,
					nowUsrLife * 22, 0, 22, 34);

			// 敵ウインドウ

			cg.drawImage(img[70], 0, 0);

			// ユニット名
			cg.setFont(14);
			cg.setColor(cpuColor);
			cg.drawString(GetMessage((UnitFlag[cpu] & 0x7f) + 49), 4, 30);

			cg.setFont(14);
			cg.setColor(cpuColor);
			cg.drawString(cname, 60, 30);

			cg.drawImage(img[71], 181, 0);

			// 兵数
			cg.drawImage(img[72], 188, 3, nowCpuLife * 22,
					0, 22, 34);

			// At stage 10 only the gain is previewed and the powers stay unscaled.
			if (stat == 10) {
				// 現在のレベル
				usrLevel = GetUnitLevel(usr);

				usrLevelAtkTmp = usrAtkPow * usrExp / 100 - usrAtkPow;
				usrLevelDefTmp = usrDefPow * usrExp / 100 - usrDefPow;
				if (usrLevelAtkTmp < 0)
					usrLevelAtkTmp = 0;
				if (usrLevelDefTmp < 0)
					usrLevelDefTmp = 0;

				// 現在のレベル
				cpuLevel = GetUnitLevel(cpu);

				cpuLevelAtkTmp = cpuAtkPow * cpuExp / 100 - cpuAtkPow;
				cpuLevelDefTmp = cpuDefPow * cpuExp / 100 - cpuDefPow;
				if (cpuLevelAtkTmp < 0)
					cpuLevelAtkTmp = 0;
				if (cpuLevelDefTmp < 0)
					cpuLevelDefTmp = 0;
			}

			// 経験値による補正
			if (stat >= 37
					|| stat >= 22
					|| stat >= 16
					|| stat >= 11) {
				// 現在のレベル
				usrLevel = GetUnitLevel(usr);

				usrLevelAtkTmp = usrAtkPow;
				usrLevelDefTmp = usrDefPow;
				usrAtkPow = usrAtkPow * usrExp / 100;
				usrDefPow = usrDefPow * usrExp / 100;

				// 現在のレベル
				cpuLevel = GetUnitLevel(cpu);

				cpuLevelAtkTmp = cpuAtkPow;
				cpuLevelDefTmp = cpuDefPow;
				cpuAtkPow = cpuAtkPow * cpuExp / 100;
				cpuDefPow = cpuDefPow * cpuExp / 100;

				// 増加分
				usrLevelAtkTmp = usrAtkPow - usrLevelAtkTmp;
				usrLevelDefTmp = usrDefPow - usrLevelDefTmp;
				if (usrLevelAtkTmp < 0)
					usrLevelAtkTmp = 0;
				if (usrLevelDefTmp < 0)
					usrLevelDefTmp = 0;
				cpuLevelAtkTmp = cpuAtkPow - cpuLevelAtkTmp;
				cpuLevelDefTmp = cpuDefPow - cpuLevelDefTmp;
				if (cpuLevelAtkTmp < 0)
					cpuLevelAtkTmp = 0;
				if (cpuLevelDefTmp < 0)
					cpuLevelDefTmp = 0;
			}

			// Stage 36 shows halved values for both sides in the Tmp copies only; the powers
			// themselves are not yet changed.
			if (stat == 36
					&& AtkCir == 63) {
				usrAtkPowTmp = usrAtkPow / 2;
				usrDefPowTmp = usrDefPow / 2;
				cpuAtkPowTmp = cpuAtkPow / 2;
				cpuDefPowTmp = cpuDefPow / 2;
			}
			// From stage 37 on, only the defending side's powers are halved, because usr defends
			// exactly when bit 0x80 is set. The Tmp copies are taken after halving so the penalty
			// texts match.
			if (stat >= 37
					&& AtkCir == 63) {
				if ((UnitFlag[AtkUnit] & 0x80) != 0) {
					usrAtkPow /= 2;
					usrDefPow /= 2;
				} else {
					cpuAtkPow /= 2;
					cpuDefPow /= 2;
				}
				usrAtkPowTmp = usrAtkPow;
				usrDefPowTmp = usrDefPow;
				cpuAtkPowTmp = cpuAtkPow;
				cpuDefPowTmp = cpuDefPow;
			}

			// 協力兵科補正
			if (stat >= 37
					|| stat >= 22) {
				if ((UnitFlag[AtkUnit] & 0x80) != 0) {
					cpuAtkPow += AtkSupPow;
					usrDefPow += DefSupPow;
				} else {
					usrAtkPow += AtkSupPow;
					cpuDefPow += DefSupPow;
				}
			}

			// 地形補正
			if (stat == 15) {
				tmpUsrDefPow = (usrDefPow) * usrTerPow / 100;
				tmpCpuDefPow = (cpuDefPow) * cpuTerPow / 100;
			}

			// 地形補正
			if (stat >= 37
					|| stat >= 22
					|| stat >= 16) {
				tmpUsrDefPow = (usrDefPow) * usrTerPow / 100;
				tmpCpuDefPow = (cpuDefPow) * cpuTerPow / 100;
				usrDefPow += (usrDefPow) * usrTerPow / 100;
				cpuDefPow += (cpuDefPow) * cpuTerPow / 100;
				usrDefPowTmp += (usrDefPowTmp) * usrTerPow / 100;
				cpuDefPowTmp += (cpuDefPowTmp) * cpuTerPow / 100;
			}

			// 入口の段階から下の表示をすべて行う
			switch (stat) {
				case 0:
					break;
				default:
					// The AtkCir 63 penalty appears only on the defending side's window. It shows
					// the halved values times troops and a fixed -50%.
					if (AtkCir == 63 && (stat == 36 || stat == 37)) {

						// 自軍
						usx = 0;
						// The status window goes below the unit when the unit sits at y 150 or
						// lower on screen, and above it otherwise.
						if(uy>=150){
		    				usy = 96;
		    			}else{
		    				usy = -30;
		    			}
						cprob = 0;
						cprobstr = cprob + "%";
						if (((UnitFlag[AtkUnit] & 0x80) != 0)
								&& (AtkCir == 63)) {

							mBtlUsrAtkColor = LibGraphics.getColorOfRGB(255, 0,
									0);
							mBtlUsrDefColor = LibGraphics.getColorOfRGB(255, 0,
									0);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(255, 0, 0));
							ug.drawString("-" + usrAtkPowTmp * usrLife, 104, 55);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(255, 0, 0));
							ug.drawString("-" + usrDefPowTmp * usrLife, 104, 81);

							cprob = -50;
							cprobstr = cprob + "%";

							// 確率
							SprSet(86, mBtlUsrStatusWindowX+usx,mBtlUsrStatusWindowY+usy, 20);

							StrSet(GetMessage(164), mBtlUsrStatusWindowX+usx, mBtlUsrStatusWindowY+usy, 29,
									LibGraphics.getColorOfARGB(mBtlWindowAlpha,255, 255, 255), 12);

							StrSet(cprobstr, mBtlUsrStatusWindowX+usx+110, mBtlUsrStatusWindowY+usy, 20,
									LibGraphics.getColorOfARGB(mBtlWindowAlpha,255, 255, 255), 12);

						}

						// 敵
						csx = 0;
						if(cy>=150){
							csy = 96;
						}else{
	        				csy = -30;
	        			}
						cprob = 0;
						cprobstr = cprob + "%";
						if (((UnitFlag[AtkUnit] & 0x80) == 0)
								&& (AtkCir == 63)) {

							mBtlCpuAtkColor = LibGraphics.getColorOfRGB(255, 0,
									0);
							mBtlCpuDefColor = LibGraphics.getColorOfRGB(255, 0,
									0);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(255, 0, 0));
							cg.drawString("-" + cpuAtkPowTmp * cpuLife, 104,
									55);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(255, 0, 0));
							cg.drawString("-" + cpuDefPowTmp * cpuLife, 104,
									81);

							cprob = -50;
							cprobstr = cprob + "%";

							// 確率
							SprSet(86, mBtlCpuStatusWindowX + csx, mBtlCpuStatusWindowY + csy, 20);

							StrSet(GetMessage(164), mBtlCpuStatusWindowX + csx, mBtlCpuStatusWindowY + csy, 29,
									LibGraphics.getColorOfARGB(mBtlWindowAlpha, 255, 255, 255), 12);

							StrSet(cprobstr, mBtlCpuStatusWindowX + csx + 110, mBtlCpuStatusWindowY + csy, 20,
									LibGraphics.getColorOfARGB(mBtlWindowAlpha, 255, 255, 255), 12);
						}
					}

				case 35:
					if (stat == 35
							|| stat == 36 || stat == 37) {
						// Stages 35 to 37 redraw the supporting user units with sprite 17 on layer
						// 17.
						for (n = 0; n < mBtlUsrMarkCnt; n++) {
							int tmp_unit = mBtlUsrMarkTbl[n];
							int tmp_vux = (int) UnitX[tmp_unit] & 0xff;
							int tmp_vuy = (int) UnitY[tmp_unit] & 0xff;
							int tmp_ux = CalcMapDotX(tmp_vux - MapSx) - x;
							int tmp_uy = CalcMapDotY(tmp_vux - MapSx, tmp_vuy
									- MapSy)
									- y;
							SprRotateSet(17, tmp_ux, tmp_uy, 255,mBtlUsrMarkRotTbl[n],24,24, 17);
							SprRotateSet(17, tmp_ux, tmp_uy, 255,-mBtlUsrMarkRotTbl[n],24,24, 17);
						}
					}

				case 21:
				case 22:
				case 25:
				case 30:
					if (stat == 21
							|| stat == 22) {

						// 自軍
						usx = 0;
						if(uy>=150){
		    				usy = 96;
		    			}else{
		    				usy = -30;
		    			}
						// This picks DefSupPow when usr defends, so the percentage shown is always
						// the one that applies to usr's side.
						int tmpAtkSupPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefSupPow
								: AtkSupPow;
						String AtkSupStr = tmpAtkSupPow +"%";

						SprSet(86, mBtlUsrStatusWindowX+usx, mBtlUsrStatusWindowY+usy , 20);

						StrSet(GetMessage(165), mBtlUsrStatusWindowX+usx+4,
								mBtlUsrStatusWindowY+usy, 29, LibGraphics.getColorOfARGB(mBtlWindowAlpha,255, 255, 255), 12);

						StrSet(AtkSupStr, mBtlUsrStatusWindowX+usx
										+ 110 + 4, mBtlUsrStatusWindowY+usy, 20,
										LibGraphics.getColorOfARGB(mBtlWindowAlpha,255, 255, 255), 12);

						int tmpDefSupPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefSupPow
								: AtkSupPow;

						if ((UnitFlag[AtkUnit] & 0x80) != 0) {
							mBtlUsrDefColor = LibGraphics.getColorOfRGB(28,134, 238);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(50, 205, 50));
							// The value is capped at 999 to match the final attack and defence
							// display.
							ug.drawString("+" + (tmpDefSupPow * usrLife > 999 ? 999: tmpDefSupPow * usrLife), 104, 81);

						} else {
							mBtlUsrAtkColor = LibGraphics.getColorOfRGB(28,134, 238);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(50, 205, 50));
							ug.drawString("+" + (tmpDefSupPow * usrLife > 999 ? 999: tmpDefSupPow * usrLife), 104, 55);
						}

						// 敵
						csx = 0;
						if(cy>=150){
		    				csy = 96;
		    			}else{
		    				csy = -30;
		    			}
						int cpuAtkSupPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkSupPow
								: DefSupPow;
						String cpuAtkSupStr = cpuAtkSupPow + "%";

						SprSet(86, mBtlCpuStatusWindowX+csx, mBtlCpuStatusWindowY+csy, 20);

						StrSet(GetMessage(165), mBtlCpuStatusWindowX+csx+4,
								mBtlCpuStatusWindowY+csy, 29, LibGraphics.getColorOfARGB(mBtlWindowAlpha,255, 255, 255), 12);

						StrSet(cpuAtkSupStr, mBtlCpuStatusWindowX+csx
										+ 110 + 4, mBtlCpuStatusWindowY+csy, 20,
										LibGraphics.getColorOfARGB(mBtlWindowAlpha,255, 255, 255), 12);

						int tmpcpuDefSupPow = ((UnitFlag[AtkUnit] & 0x80) != 0) ? AtkSupPow
								: DefSupPow;

						if ((UnitFlag[AtkUnit] & 0x80) != 0) {
							mBtlCpuAtkColor = LibGraphics.getColorOfRGB(28,134, 238);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(50, 205, 50));
							cg.drawString("+" + (tmpcpuDefSupPow * cpuLife > 999 ? 999: tmpcpuDefSupPow * cpuLife), 104, 55);

						} else {
							mBtlCpuDefColor = LibGraphics.getColorOfRGB(28,134, 238);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(50, 205, 50));
							cg.drawString("+" + (tmpcpuDefSupPow * cpuLife > 999 ? 999: tmpcpuDefSupPow * cpuLife), 104, 81);
						}
					}

				case 20:
					if (stat == 20
							|| stat == 21 || stat == 22) {
						for (n = 0; n < mBtlUsrMarkCnt; n++) {
							int tmp_unit = mBtlUsrMarkTbl[n];
							int tmp_vux = (int) UnitX[tmp_unit] & 0xff;
							int tmp_vuy = (int) UnitY[tmp_unit] & 0xff;
							int tmp_ux = CalcMapDotX(tmp_vux - MapSx) - x;
							int tmp_uy = CalcMapDotY(tmp_vux - MapSx, tmp_vuy
									- MapSy)
									- y;
							// The attacking side's supporters use sprite 17 and the defending
							// side's use 15.
							if (usr == AtkUnit) {
								SprRotateSet(17, tmp_ux, tmp_uy, 255,mBtlUsrMarkRotTbl[n],24,24, 15);
								SprRotateSet(17, tmp_ux, tmp_uy, 255,-mBtlUsrMarkRotTbl[n],24,24, 15);
							} else {
								SprRotateSet(15, tmp_ux, tmp_uy, 255,mBtlUsrMarkRotTbl[n],24,24, 15);
								SprRotateSet(15, tmp_ux, tmp_uy, 255,-mBtlUsrMarkRotTbl[n],24,24, 15);
							}
						}
						for (n = 0; n < mBtlCpuMarkCnt; n++) {
							int tmp_unit = mBtlCpuMarkTbl[n];
							int tmp_vux = (int) UnitX[tmp_unit] & 0xff;
							int tmp_vuy = (int) UnitY[tmp_unit] & 0xff;
							int tmp_ux = CalcMapDotX(tmp_vux - MapSx) - x;
							int tmp_uy = CalcMapDotY(tmp_vux - MapSx, tmp_vuy
									- MapSy)
									- y;
							if (cpu == AtkUnit) {
								SprRotateSet(17, tmp_ux, tmp_uy, 255,mBtlCpuMarkRotTbl[n],24,24, 15);
								SprRotateSet(17, tmp_ux, tmp_uy, 255,-mBtlCpuMarkRotTbl[n],24,24, 15);
							} else {
								SprRotateSet(15, tmp_ux, tmp_uy, 255,mBtlCpuMarkRotTbl[n],24,24, 15);
								SprRotateSet(15, tmp_ux, tmp_uy, 255,-mBtlCpuMarkRotTbl[n],24,24, 15);
							}
						}
					}

				case 15:
				case 16:
					String usrTerPowStr = usrTerPow + "%";
					String cpuTerPowStr = cpuTerPow + "%";
					// 地形
					ug.drawImage(img[2], 148, 48,usrGrdType*30, 28, 30, 36);
					ug.setFont(14);
					ug.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
					ug.drawString(usrTerPowStr, 180, 77);

					// 地形
					cg.drawImage(img[2], 148, 48,cpuGrdType*30, 28, 30, 36);
					cg.setFont(14);
					cg.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
					cg.drawString(cpuTerPowStr, 180, 77);

					// 上書き
					if (stat == 15 || stat == 16) {

						// 地形補正値を表示
						if (usrTerPow > 0) {

							mBtlUsrDefColor = LibGraphics.getColorOfRGB(28,
									134, 238);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
							ug.drawString("+" + (tmpUsrDefPow) * usrLife, 104, 81);
						}

						if (cpuTerPow > 0) {
							mBtlCpuDefColor = LibGraphics.getColorOfRGB(28,
									134, 238);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
							cg.drawString("+" + (tmpCpuDefPow) * cpuLife, 104, 81);
						}
					}

				case 10:
				case 11:
					// レベル
					if (usrLevel > 0) {
						ug.drawImage(img[2], 148, 8, (usrLevel - 1) * 30, 0, 30, 28);
						if (stat == 10 || stat == 11) {

							// 増加値の色を変更
							mBtlUsrAtkColor = LibGraphics.getColorOfRGB(
									28, 134, 238);
							mBtlUsrDefColor = LibGraphics.getColorOfRGB(
									28, 134, 238);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(255, 215,
									0));
							ug.drawString("+" + usrLevelAtkTmp * usrLife, 104, 55);

							ug.setFont(18);
							ug.setColor(LibGraphics.getColorOfRGB(255, 215,
									0));
							ug.drawString("+" + usrLevelDefTmp * usrLife, 104, 81);
						}
					}

					if (cpuLevel > 0) {
						cg.drawImage(img[2], 148, 8, (cpuLevel - 1) * 30, 0, 30, 28);
						if (stat == 10 || stat == 11)	{

							// 増加値の色を変更
							mBtlCpuAtkColor = LibGraphics.getColorOfRGB(
									28, 134, 238);
							mBtlCpuDefColor = LibGraphics.getColorOfRGB(
									28, 134, 238);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(255, 215,
									0));
							cg.drawString("+" + cpuLevelAtkTmp * cpuLife, 114, 55);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(255, 215,
									0));
							cg.drawString("+" + cpuLevelDefTmp * cpuLife, 114, 81);
						}
					}

				case 5:
					// 下
					SprUVSet(95, mBtlUsrStatusWindowX, mBtlUsrStatusWindowY+mBtlUsrWindowH, 0, 0, 220, 86-mBtlUsrWindowH, mBtlWindowAlpha , 20);
					SprUVSet(96, mBtlCpuStatusWindowX, mBtlCpuStatusWindowY+mBtlCpuWindowH, 0, 0, 220, 86-mBtlCpuWindowH, mBtlWindowAlpha , 20);
			}


			// Lines linking the windows to the units are drawn only before stage 50.
			if (stat < 50) {
				LineSet((int)mBtlUsrStatusStartLineX,(int)mBtlUsrStatusStartLineY,(int)mBtlUsrStatusEndLineX,(int)mBtlUsrStatusEndLineY, 19, usrColor);
				LineSet((int)mBtlUsrStatusEndLineX,(int)mBtlUsrStatusEndLineY,(int)mBtlUsrStatusHorizonLineX,(int)mBtlUsrStatusHorizonLineY, 19, usrColor);
			}
			if (stat < 50) {
				LineSet((int)mBtlCpuStatusStartLineX,(int)mBtlCpuStatusStartLineY,(int)mBtlCpuStatusEndLineX, (int)mBtlCpuStatusEndLineY, 19, cpuColor);
				LineSet((int)mBtlCpuStatusEndLineX,(int)mBtlCpuStatusEndLineY,(int)mBtlCpuStatusHorizonLineX, (int)mBtlCpuStatusHorizonLineY, 19, cpuColor);
			}

			// 兵数を掛けて最大999
			usrAtkPow =usrAtkPow*usrLife;
			usrDefPow =usrDefPow*usrLife;
			cpuAtkPow =cpuAtkPow*cpuLife;
			cpuDefPow =cpuDefPow*cpuLife;

			if(usrAtkPow >999)
			{
				usrAtkPow = 999;
			}
			if(usrDefPow >999)
			{
				usrDefPow = 999;
			}
			if(cpuAtkPow >999)
			{
				cpuAtkPow =999;
			}
			if(cpuDefPow >999)
			{
				cpuDefPow =999;
			}



			// 攻撃
			ug.setFont(14);
			ug.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
			ug.drawString(GetMessage(129), 4, 55);
			// 攻撃力
			ug.setColor(mBtlUsrAtkColor);
			ug.setFont(18);
			ug.drawString(usrAtkPow + "", 74, 55);


			// 防御
			ug.setFont(14);
			ug.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
			ug.drawString(GetMessage(130), 4, 81);
			// 防御力
			ug.setColor(mBtlUsrDefColor);
			ug.setFont(18);
			ug.drawString(usrDefPow + "", 74, 81);

			// 攻撃
			cg.setFont(14);
			cg.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
			cg.drawString(GetMessage(129), 4, 55);
			// 攻撃力
			cg.setColor(mBtlCpuAtkColor);
			cg.setFont(18);
			cg.drawString(cpuAtkPow + "", 74, 55);

			// 防御
			cg.setFont(14);
			cg.setColor(LibGraphics.getColorOfRGB(255, 255, 255));
			cg.drawString(GetMessage(130), 4, 81);
			// 防御力
			cg.setColor(mBtlCpuDefColor);
			cg.setFont(18);
			cg.drawString(cpuDefPow + "", 74, 81);
		}

	}

}
