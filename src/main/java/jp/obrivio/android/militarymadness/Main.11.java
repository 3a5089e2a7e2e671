package jp.obrivio.android.militarymadness;

import android.graphics.Bitmap;
import java.io.Serializable;
import java.util.Random;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork {

	private LibGraphics[] mOffGraphic = null;
	private int mMapPositionX = 0;
	private int mMapPositionY = 0;
	private Random mRand = new Random();
	private Bitmap[] img;

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;
		public void Resume(){}
		public void Execute(){}
	}

	//--------------------------------------------------------------
	// マップシーン用クラス
	//--------------------------------------------------------------
	class MapScene extends Scene implements Serializable {
		private int MapSx;
		private int MapSy;
		private int MapW;
		private int MapH;
		private int CpuUnitTotal;
		private int UsrUnitTotal;
		private int CpuDesPoint;
		private int UsrDesPoint;
		private int AtkUnit;
		private int DefUnit;
		private int Turn_Op;
		private int AtkCombatPow;
		private int AtkSupPow2;
		private int DefCombatPow;
		private int DefSupPow2;
		private int RemovementRate;
		private int AtkLifeResult;
		private int DefLifeResult;
		private int MapCurX;
		private int MapCurY;

		private final int[] USRUNITPOS = {
			14, 108, 19, 69, 23, 37, 28, 10,
			69, 108, 72, 69, 75, 37, 79, 10};
		private final int[] CPUUNITPOS = {
			83, 108, 80, 69, 77, 37, 73, 10,
			138, 108, 133, 69, 129, 37, 124, 10};

		private int mBtlViewCnt;
		private int mBurstTimeNum;
		private int mBtlWindowAlpha;
		private int[] mBtlUsrBurstUnitTbl;
		private int[] mBtlCpuBurstUnitTbl;
		private int[] mBtlUsrMarkTbl;
		private int[] mBtlUsrMarkRotTbl;
		private int mBtlUsrMarkEntry;
		private int mBtlUsrMarkCnt;
		private int[] mBtlCpuMarkTbl;
		private int[] mBtlCpuMarkRotTbl;
		private int mBtlCpuMarkEntry;
		private int mBtlCpuMarkCnt;

		private int[] mSiegeUnit;
		private int mSiegeCount;

		private int mDestroyUnit;

		private int[] UnitFlag,UnitExp;
		private int[] UnitX,UnitY;
		private int[] UnitGroup;
		private int[] UnitAttr;

//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat15Proc( int nowStat ){
			// Bit 0x80 of the attacker's flag picks the side: when set, the attacker is taken as
			// cpu and the defender as usr, otherwise the reverse.
			int usr = ((UnitFlag[AtkUnit]&0x80) != 0) ? DefUnit : AtkUnit;
			int cpu = ((UnitFlag[AtkUnit]&0x80) != 0) ? AtkUnit : DefUnit;
			int usrLife = (UnitExp[usr]&0x07) + 1;
			int cpuLife = (UnitExp[cpu]&0x07) + 1;
			int usrLifeGroup = UnitGroup[usr];
			int cpuLifeGroup = UnitGroup[cpu];
			int usrCombatPow = ((UnitFlag[AtkUnit]&0x80) != 0) ? DefCombatPow : AtkCombatPow;
			int cpuCombatPow = ((UnitFlag[AtkUnit]&0x80) != 0) ? AtkCombatPow : DefCombatPow;
			// Life is the low three bits plus one, so 1..8. Remaining pieces = (life*100 - enemy
			// power, plus 50 when life > 1) / 100, truncated. Example: life 5, power 230 gives
			// (500 - 230 + 50) / 100 = 3.
			int usrLifeRes = ((usrLife * 100) - cpuCombatPow + ((usrLife > 1) ? 50 : 0)) / 100;
			int cpuLifeRes = ((cpuLife * 100) - usrCombatPow + ((cpuLife > 1) ? 50 : 0)) / 100;

			// A result above 8 or below 0 counts as zero pieces left.
			if((usrLifeRes > 8) || (usrLifeRes < 0)) usrLifeRes = 0;
			if((cpuLifeRes > 8) || (cpuLifeRes < 0)) cpuLifeRes = 0;

			int usrDestroy = usrLife - usrLifeRes;
			int cpuDestroy = cpuLife - cpuLifeRes;
			if(usrDestroy < 0) usrDestroy = 0;
			if(cpuDestroy < 0) cpuDestroy = 0;
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap( 50 );
			DrawBattleGroundOnMap( 10 );

			// 味方の破壊ユニットの選出
			int[] usrAliveGroup = new int[usrLife];
			int usrAliveCount = 0;
			// Slots are reset to -1 so unused entries never match a real group index 0..7 during
			// the duplicate check below.
			for(int n=0;n < 8;n++) {
				if( (usrLifeGroup & (0x00000001 << n)) != 0 ) usrAliveGroup[usrAliveCount++] = n;
				mBtlUsrBurstUnitTbl[n] = -1;
			}
			int[] cpuAliveGroup = new int[cpuLife];
			int cpuAliveCount = 0;
			for(int n=0;n < 8;n++) {
				if( (cpuLifeGroup & (0x00000001 << n)) != 0 ) cpuAliveGroup[cpuAliveCount++] = n;
				mBtlCpuBurstUnitTbl[n] = -1;
			}
			int tmp,chk;
			mRand.setSeed(System.currentTimeMillis());
			// Picks usrDestroy distinct set bits of the group mask. This needs at least one set
			// bit for nextInt, and no more pieces to destroy than set bits, or the retry loop
			// never ends.
			for(int n=0;n < usrDestroy;n++) {
				while(true) {
					tmp = usrAliveGroup[mRand.nextInt(usrAliveCount)];
					chk = 0;
					for(int s=0;s < usrDestroy;s++) {
						if((s != n) && (mBtlUsrBurstUnitTbl[s] == tmp)) chk++;
					}
					if(chk == 0) break;
				}
				mBtlUsrBurstUnitTbl[n] = tmp;
			}
			for(int n=0;n < usrDestroy;n++) {
				int idx = mBtlUsrBurstUnitTbl[n];
				// The position table holds an x,y pair per group index, hence idx*2 and idx*2+1.
				SetupBurstGroundOnMap( USRUNITPOS[idx*2+0], USRUNITPOS[idx*2+1], 0, 0, idx );
				// Destroyed pieces leave the group mask here. UnitExp keeps its old life until
				// Stat40, so Stat35 can recompute the same results.
				UnitGroup[usr] &= ~(0x00000001 << idx);
			}
			// 敵の破壊ユニットの選出
			mRand.setSeed(System.currentTimeMillis());
			for(int n=0;n < cpuDestroy;n++) {
				while(true) {
					tmp = cpuAliveGroup[mRand.nextInt(cpuAliveCount)];
					chk = 0;
					for(int s=0;s < cpuDestroy;s++) {
						if((s != n) && (mBtlCpuBurstUnitTbl[s] == tmp)) chk++;
					}
					if(chk == 0) break;
				}
				mBtlCpuBurstUnitTbl[n] = tmp;
			}
			for(int n=0;n < cpuDestroy;n++) {
				int idx = mBtlCpuBurstUnitTbl[n];
				SetupBurstGroundOnMap( CPUUNITPOS[idx*2+0], CPUUNITPOS[idx*2+1], 0, 1, idx );
				UnitGroup[cpu] &= ~(0x00000001 << idx);
			}
			if((usrDestroy != 0) || (cpuDestroy != 0)) PlaySE( 5 );
			// Each step returns the next state code. The sequence advances by 5: 120, 125, 130 and
			// so on.
			return 120;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat20Proc( int nowStat ){
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap( 50 );
			DrawBattleGroundOnMap( 10 );
			return 125;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat25Proc( int nowStat ){
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(10);
			return 130;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat30Proc( int nowStat ){
			int stat = nowStat;
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(15);
			if( mBurstTimeNum == 0 ) stat = 135;
			return stat;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat35Proc( int nowStat ){
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(20);

			// Recomputed with the same formula and clamp as Stat15, now keyed by attacker and
			// defender rather than user and cpu.
			int atkLife = (UnitExp[AtkUnit]&0x07) + 1;
			int defLife = (UnitExp[DefUnit]&0x07) + 1;
			AtkLifeResult = ((atkLife * 100) - DefCombatPow + ((atkLife > 1) ? 50 : 0)) / 100;
			DefLifeResult = ((defLife * 100) - AtkCombatPow + ((defLife > 1) ? 50 : 0)) / 100;

			if((AtkLifeResult > 8) || (AtkLifeResult < 0)) AtkLifeResult = 0;
			if((DefLifeResult > 8) || (DefLifeResult < 0)) DefLifeResult = 0;
			int defLifeBack = (UnitExp[DefUnit]&0x07) + 1;
			int exp;
			// The attacker gains 4 experience when it survives and the defender lost pieces, or 8
			// when the defender is wiped out. The defender gains 4 when it survives, or 8 when it
			// lost nothing.
			if( AtkLifeResult != 0 ){
				if( DefLifeResult != defLifeBack ){
					exp = 4;
					if( DefLifeResult == 0 ) exp <<= 1;
					AddUnitExp( AtkUnit, exp );
				}
			}
			if( DefLifeResult != 0 ){
				exp = 4;
				if( DefLifeResult == defLifeBack ) exp <<= 1;
				AddUnitExp( DefUnit, exp );
			}
			return 140;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat40Proc( int nowStat ){
			// These lives must be read before the writes below overwrite them. The loss tallies
			// depend on the old values.
			int atkLifeBack = (UnitExp[AtkUnit]&0x07) + 1;
			int defLifeBack = (UnitExp[DefUnit]&0x07) + 1;
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(20);

			// Keeps bits 3..7, clears bits 8 and up, and stores pieces minus one. A zero result
			// also stores 0, which reads as life 1 until Stat50 deletes the unit.
			UnitExp[AtkUnit] = (UnitExp[AtkUnit] & 0x00f8) | ((AtkLifeResult > 0) ? (AtkLifeResult-1) : 0);
			UnitExp[DefUnit] = (UnitExp[DefUnit] & 0x00f8) | ((DefLifeResult > 0) ? (DefLifeResult-1) : 0);

			// 搭乗ユニットの破壊
			int carryingUnit,carryingUnitLife;
			int unitDestroy;
			int[] unitAliveGroup;
			int[] unitBurstTbl;
			int unitAliveCount;
			int tmp,chk;
			int defCarryingUnitDec = 0;
			// Flag bit 0x8000 marks a defender that carries another unit. The carried unit may not
			// keep more pieces than the defender now has.
			if((defLifeBack != DefLifeResult) && ((UnitFlag[DefUnit] & 0x00008000) != 0)){
				// 搭乗ユニットあり
				carryingUnit = GetCarryingUnit( DefUnit );
				carryingUnitLife = (int)(UnitExp[carryingUnit]&0x07) + 1;
				if( carryingUnitLife > DefLifeResult ){
					// Example: a carried life of 6 and a defender result of 4 give a decrease of
					// 2, which is added to the defender's losses.
					defCarryingUnitDec = carryingUnitLife - DefLifeResult;
					// ユニットの駒数の設定
					if( DefLifeResult != 0 ){
						UnitExp[carryingUnit] = (UnitExp[carryingUnit] & 0x00f8) | (int)(DefLifeResult - 1);
						unitAliveGroup = new int[carryingUnitLife];
						unitAliveCount = 0;
						unitBurstTbl = new int[8];
						for(int n=0;n < 8;n++) {
							if( (UnitGroup[carryingUnit] & (0x01 << n)) != 0 ) unitAliveGroup[unitAliveCount++] = n;
							unitBurstTbl[n] = -1;
						}
						// 破壊ユニットの選定
						unitDestroy = carryingUnitLife - DefLifeResult;
						for(int n=0;n < unitDestroy;n++) {
							while(true) {
								tmp = unitAliveGroup[mRand.nextInt(unitAliveCount)];
								chk = 0;
								for(int s=0;s < unitDestroy;s++) {
									if((s != n) && (unitBurstTbl[s] == tmp)) chk++;
								}
								if(chk == 0) break;
							}
							unitBurstTbl[n] = tmp;
						}
						// 破壊ユニットを削除
						for(int n=0;n < unitDestroy;n++) {
							int idx = unitBurstTbl[n];
							UnitGroup[carryingUnit] &= ~(0x01 << idx);
						}
					} else {
						// 消滅する
						DeleteUnit( carryingUnit );
					}
				}
			}
			int result1 = atkLifeBack - AtkLifeResult;
			int result2 = (defLifeBack - DefLifeResult) + defCarryingUnitDec;

			// With Turn_Op bit 0 clear, UsrDesPoint gains the defender's losses and CpuDesPoint
			// the attacker's. With the bit set, the roles swap.
			if( ((Turn_Op&0x0001) != 0) ){
				tmp = result1;
				result1 = result2;
				result2 = tmp;
			}
			UsrDesPoint += result2;
			CpuDesPoint += result1;
			return 145;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat45Proc( int nowStat ){
			int stat = nowStat;
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(20);
			mBtlViewCnt++;
			// After 15 frames the window fades by 40 per frame from 255: 255, 215 ... 15, -25, so
			// it takes 7 frames. The counter and alpha are then reset for the next battle.
			if(mBtlViewCnt > 15){
				mBtlWindowAlpha -= 40;
				if( mBtlWindowAlpha <= 0 ){
					mBtlViewCnt = 0;
					mBtlWindowAlpha = 255;
					stat = 150;
				}
			}
			return stat;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat50Proc( int nowStat ){
			int vx,vy;
			int unitPosX,unitPosY;
			// Offset within a 48-pixel tile. It is subtracted so the burst follows the scrolled
			// map.
			int x = (int)(mMapPositionX % 48);
			int y = (int)(mMapPositionY % 48);

			DrawMap();
			DrawUnitOnMap();

			mBurstTimeNum = 0;
			if( AtkLifeResult <= 0 ){
				// mDestroyUnit only counts units whose 0x80 flag bit is clear.
				if( (UnitFlag[AtkUnit] & 0x80) == 0 ) mDestroyUnit++;
				vx = (UnitX[AtkUnit] & 0x00ff);
				vy = (UnitY[AtkUnit] & 0x00ff);
				unitPosX = (CalcMapDotX(vx - MapSx) - x);
				unitPosY = (CalcMapDotY(vx - MapSx, vy - MapSy) - y);
				SetupBurst( unitPosX, unitPosY, 0 );
				DeleteUnit( AtkUnit );
				PlaySE( 5 );
			}
			if( DefLifeResult <= 0 ){
				if( (UnitFlag[DefUnit] & 0x80) == 0 ) mDestroyUnit++;
				vx = (UnitX[DefUnit] & 0x00ff);
				vy = (UnitY[DefUnit] & 0x00ff);
				unitPosX = (CalcMapDotX(vx - MapSx) - x);
				unitPosY = (CalcMapDotY(vx - MapSx, vy - MapSy) - y);
				SetupBurst( unitPosX, unitPosY, 0 );
				DeleteUnit( DefUnit );
				PlaySE( 5 );
			}
			// Totals must be refreshed after the deletions, because Stat55 checks them.
			CalcUnitTotal();
			CalcActiveUnitOnMap();
			CalcFactoryTotal();
			return 155;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat55Proc( int nowStat ){
			int stat = nowStat;
			DrawMap();
			DrawUnitOnMap();
			DrawBurstTimePri(3);
			// Images 93..96 and offscreen buffers 0..3 are dropped only after all bursts finish.
			// Anything drawing with them afterwards needs them loaded again.
			if(mBurstTimeNum == 0){
				// リソース解放
				for(int n=0;n < 4;n++) {
					img[n+93] = null;
					mOffGraphic[n] = null;
					System.gc();
				}
				System.gc();

				int end = EndCheck();
				// The battle continues only when both sides have units and EndCheck returns -1.
				// Otherwise event 1 or 2 follows from which side is empty, then from end == 0.
				if((UsrUnitTotal >= 1) && (CpuUnitTotal >= 1) && (end == -1)){
					// 継戦
					// ZOC更新
					SetZOC();
					PlayBGM();
					if( AtkLifeResult != 0 ){
						// When the attacker survives, attribute bits 0x14 both set and a positive
						// RemovementRate mark it with 0x80000 and move the cursor to it. That path
						// returns before GotoWait. Otherwise the attacker gets 0x40000.
						if( ((UnitAttr[UnitFlag[AtkUnit]&0x007f]&0x0014) == 0x0014) &&
								(RemovementRate > 0) ){
							UnitFlag[AtkUnit] |= 0x00080000;
							MapCurX = (UnitX[AtkUnit] & 0x00ff);
							MapCurY = (UnitY[AtkUnit] & 0x00ff);
							SetSoftKeyStrEx(2, 0);
							if( (Turn_Op&0x0001) == 0 ){
								ExecuteCmd(10);
							} else {
								ExecuteCmd(0);
							}
							return 0;
						} else {
							UnitFlag[AtkUnit] |= 0x00040000;
						}
					}
					DrawUnitOnMap();
					DrawMap();
					GotoWait();
				} else {
					DrawUnitOnMap();
					DrawMap();
					if(UsrUnitTotal <= 0){
						// プレイヤーは全滅
						CallEvent(2);
					} else if(CpuUnitTotal <= 0){
						// コンピュータは全滅
						CallEvent(1);
					} else {
						if(end == 0){
							CallEvent(1);
						} else {
							CallEvent(2);
						}
					}
				}
				return 0;
			}
			return stat;
		}

//----------------------------------------------------------
//		戦闘援護ユニットサーチ
//----------------------------------------------------------
		private void BattleSearchSupportProc() {
			int usr = ((UnitFlag[AtkUnit]&0x80) != 0) ? DefUnit : AtkUnit;
			int cpu = ((UnitFlag[AtkUnit]&0x80) != 0) ? AtkUnit : DefUnit;
			int usrAtkSupPow2 = ((UnitFlag[AtkUnit]&0x80) != 0) ? DefSupPow2 : AtkSupPow2;
			int cpuAtkSupPow2 = ((UnitFlag[AtkUnit]&0x80) != 0) ? AtkSupPow2 : DefSupPow2;
			int unit;
			mBtlUsrMarkTbl = null;
			mBtlCpuMarkTbl = null;
			mBtlUsrMarkRotTbl = null;
			mBtlCpuMarkRotTbl = null;
			mBtlUsrMarkEntry = 0;
			mBtlCpuMarkEntry = 0;
			mBtlUsrMarkCnt = 0;
			mBtlCpuMarkCnt = 0;
			mBtlUsrMarkTbl = new int[6];
			mBtlCpuMarkTbl = new int[6];
			mBtlUsrMarkRotTbl = new int[6];
			mBtlCpuMarkRotTbl = new int[6];

			// Bit n of the support mask selects neighbour direction n of the opposing unit. The
			// unit index comes from bits 8..15 of the map data, so at most 6 entries are made.
			for(int n=0;n < 6;n++) {
				if( (usrAtkSupPow2 & (0x01 << n)) != 0 ) {
					unit = (getMapData((int)(UnitX[cpu]&0xff),(int)(UnitY[cpu]&0xff),n) >>> 8) & 0xff;
					mBtlUsrMarkTbl[mBtlUsrMarkEntry] = unit;
					mBtlUsrMarkRotTbl[mBtlUsrMarkEntry] = 30;
					mBtlUsrMarkEntry++;
				}
			}
			for(int n=0;n < 6;n++) {
				if( (cpuAtkSupPow2 & (0x01 << n)) != 0 ) {
					unit = (getMapData((int)(UnitX[usr]&0xff),(int)(UnitY[usr]&0xff),n) >>> 8) & 0xff;
					mBtlCpuMarkTbl[mBtlCpuMarkEntry] = unit;
					mBtlCpuMarkRotTbl[mBtlCpuMarkEntry] = 30;
					mBtlCpuMarkEntry++;
				}
			}
			System.gc();
		}
//----------------------------------------------------------
//		包囲時の支援・攻撃ユニットサーチ
//----------------------------------------------------------
		private void BattleSearchSiegeSupportProc() {
			int u;

			mBtlUsrMarkTbl = null;
			mBtlCpuMarkTbl = null;
			mBtlUsrMarkRotTbl = null;
			mBtlCpuMarkRotTbl = null;
			mBtlUsrMarkEntry = 0;
			mBtlCpuMarkEntry = 0;
			mBtlUsrMarkCnt = 0;
			mBtlCpuMarkCnt = 0;
			mBtlUsrMarkTbl = new int[8*7];
			mBtlCpuMarkTbl = new int[8*7];
			mBtlUsrMarkRotTbl = new int[8*7];
			mBtlCpuMarkRotTbl = new int[8*7];
			// Sized to the 8*7 unit slots scanned, so mSiegeCount cannot exceed the array.
			mSiegeUnit = new int[8*7];
			mSiegeCount = 0;
			for(int n=0;n < (8*7);n++) {
				mBtlUsrMarkTbl[n] = -1;
				mBtlCpuMarkTbl[n] = -1;
				mBtlUsrMarkRotTbl[n] = -1;
				mBtlCpuMarkRotTbl[n] = -1;
				mSiegeUnit[n] = -1;
				mSiegeUnit[n] = -1;
			}
			int ax,ay;
			int dx,dy;
			int ux,uy;
			// Two steps of six directions reach every cell within distance 2 of the defender.
			// Cells are visited more than once, so units are de-duplicated below.
			for(int mx=0;mx < 6;mx++) {
				dy = addY((int)(UnitX[DefUnit]&0x00ff),(int)(UnitY[DefUnit]&0x00ff),mx);
				if((dy < 0) || (dy >= MapH)) continue;
				dx = addX((int)(UnitX[DefUnit]&0x00ff),(int)(UnitY[DefUnit]&0x00ff),mx);
				if((dx < 0) || (dx >= MapW)) continue;
				for(int my=0;my < 6;my++) {
					ay = addY(dx,dy,my);
					if((ay < 0) || (ay >= MapH)) continue;
					ax = addX(dx,dy,my);
					if((ax < 0) || (ax >= MapW)) continue;
					for(int pos=0;pos < 8*7;pos++) {
						ux = (int)(UnitX[pos]&0x00ff);
						uy = (int)(UnitY[pos]&0x00ff);
						if((ay == uy) && (ax == ux)){
							// Units with any of flag bits 8..10 set, or with bit 0x10000, are
							// skipped.
							u = (UnitFlag[pos] >>> 8) & 0x0007;
							if( u != 0 ) continue;
							if((UnitFlag[pos] & 0x00010000) != 0) continue;
							// Only units whose 0x80 bit differs from the defender's are collected.
							if((UnitFlag[DefUnit] & 0x80) != 0){
								if((UnitFlag[pos] & 0x80) == 0){
									boolean ut = false;
									for(int n=0;n < mSiegeCount;n++) {
										if( mSiegeUnit[n] == pos ) ut = true;
									}
									if( !ut ) mSiegeUnit[mSiegeCount++] = pos;
								}
							} else {
								if((UnitFlag[pos] & 0x80) != 0){
									boolean ut = false;
									for(int n=0;n < mSiegeCount;n++) {
										if( mSiegeUnit[n] == pos ) ut = true;
									}
									if( !ut ) mSiegeUnit[mSiegeCount++] = pos;
								}
							}
						}
					}
				}
			}
			// Every siege unit goes into the usr mark table, whichever side it is on.
			for(int n=0;n < mSiegeCount;n++) {
				mBtlUsrMarkTbl[mBtlUsrMarkEntry] = mSiegeUnit[n];
				mBtlUsrMarkRotTbl[mBtlUsrMarkEntry] = 30;
				mBtlUsrMarkEntry++;
			}
			System.gc();
		}
	}

}
