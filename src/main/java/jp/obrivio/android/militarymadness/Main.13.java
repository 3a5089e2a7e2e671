package jp.obrivio.android.militarymadness;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import java.io.Serializable;
import java.util.Random;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork{
	// off screen surface
	private LibGraphics[] mOffGraphic = null;
	// draw matrix
	private Matrix mDrawMatrix = new Matrix();
	private Random mRand = new Random();

	private Bitmap[] img;

	private Typeface Fnt = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);

	private class Scene implements Serializable{
		private static final long serialVersionUID = 1L;
		public void Execute(){};
		public void Resume(){};
	}

	// -----------------------------------------------
	// マップシーン
	// -----------------------------------------------
	class MapScene extends Scene implements Serializable{

		private int AtkCombatPow;
		private int AtkGrdType;
		private int AtkUnit;
		private int DefCombatPow;
		private int DefGrdType;
		private int DefUnit;

		private final int[] USRUNITPOS = {14,108, 19,69, 23,37, 28,10, 69,108, 72,69, 75,37, 79,10};
		private final int[] CPUUNITPOS = {83,108, 80,69, 77,37, 73,10, 138,108, 133,69, 129,37, 124,10};

		private int[] mBtlUsrUnitX;
		private int[] mBtlUsrUnitY;
		private int[] mBtlCpuUnitX;
		private int[] mBtlCpuUnitY;

		private int mBtlUsrBulletGroup;
		private int mBtlCpuBulletGroup;
		private int[] mBtlUsrBulletTbl;
		private int[] mBtlCpuBulletTbl;
		private int[] mBtlUsrBulletAnimProc;
		private int[] mBtlCpuBulletAnimProc;
		private int[] mBtlUsrBulletAnimFrm;
		private int[] mBtlCpuBulletAnimFrm;
		private int mBtlWindowAlpha;
		private int mBtlUsrWindowX;
		private int mBtlUsrWindowY;
		private int mBtlCpuWindowX;
		private int mBtlCpuWindowY;
		private int mBtlUsrWindowScaleX;
		private int mBtlUsrWindowScaleY;
		private int mBtlCpuWindowScaleX;
		private int mBtlCpuWindowScaleY;

		private int[] UnitFlag;
		private int[] UnitExp;
		private int[] UnitGroup;
		private int[] UnitAttr;

		// 地形上での戦闘描画
		public void DrawBattleGroundOnMap(int stat){
			int n;
			// Bit 0x80 of the attacker's flag marks the enemy army, so the player side is always
			// drawn in the left surface whichever side attacked.
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefUnit : AtkUnit;
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkUnit : DefUnit;
			int usrGrdType = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefGrdType : AtkGrdType;
			int cpuGrdType = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkGrdType : DefGrdType;
			int usrCombatPow = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefCombatPow : AtkCombatPow;
			int cpuCombatPow = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkCombatPow : DefCombatPow;

			// 現在数、破壊数
			int usrLife = (UnitExp[usr] & 7)+1;
			int cpuLife = (UnitExp[cpu] & 7)+1;
			// Survivors are rounded to nearest only when more than one remains. For example, life
			// 3 and power 120 gives (300-120+50)/100 = 2, so one is destroyed. Life 1 with any
			// power from 1 to 100 gives 0.
			int usrLifeRes = (usrLife * 100 - cpuCombatPow + ((usrLife > 1)? 50 : 0)) / 100;
			int cpuLifeRes = (cpuLife * 100 - usrCombatPow + ((cpuLife > 1)? 50 : 0)) / 100;

			// Results outside 0..8 count as zero survivors, so the whole life is destroyed.
			if(usrLifeRes > 8 || usrLifeRes < 0) usrLifeRes = 0;
			if(cpuLifeRes > 8 || cpuLifeRes < 0) cpuLifeRes = 0;
			final int usrDestroy = usrLife - usrLifeRes;
			final int cpuDestroy = cpuLife - cpuLifeRes;

			LibGraphics ug = mOffGraphic[0];	// 自軍
			LibGraphics cg = mOffGraphic[1];	// 敵軍

			ug.setTypeface(Fnt);
			cg.setTypeface(Fnt);
			// Units with attribute bit 0x40 keep the backdrop at y 0. Others shift it up by 80 px.
			int usrAttr = ((UnitAttr[UnitFlag[usr] & 0x7f] & 0x40) != 0)? 0 : 1;
			int cpuAttr = ((UnitAttr[UnitFlag[cpu] & 0x7f] & 0x40) != 0)? 0 : 1;
			// 地形
			if(usrGrdType > 6){
				ug.drawImage(img[5], 0,-(usrAttr*80), 200,240,200,240);
			}
			else if(usrGrdType > 3){
				ug.drawImage(img[5], 0,-(usrAttr*80), (usrGrdType % 2) * 200, (usrGrdType / 6) * 240,200,240);
			}
			else{
				ug.drawImage(img[4], 0,-(usrAttr*80), (usrGrdType % 2) * 200, (usrGrdType / 2) * 240,200,240);
			}
			if(cpuGrdType > 6){
				cg.drawImage(img[5], 0,-(cpuAttr*80), 200,240,200,240);
			}
			else if(cpuGrdType > 3){
				cg.drawImage(img[5], 0,-(cpuAttr*80), (cpuGrdType % 2) * 200, (cpuGrdType / 6) * 240,200,240);
			}
			else{
				cg.drawImage(img[4], 0,-(cpuAttr*80), (cpuGrdType % 2) * 200, (cpuGrdType / 2) * 240,200,240);
			}
			// 自機の描画
			ug.setColor(LibGraphics.getColorOfARGB(255, 255, 255, 255));
			float us = 0.6f;
			// Slots are drawn from 7 down to 0, so rear rows (smaller y) are painted first and
			// front units overlap them. The scale restarts at n==3, so each column of four runs
			// 0.6, 0.7, 0.8, 0.9.
			for(n = 7;n >= 0;n--){
				if(n == 3) us = 0.6f;
				if((UnitGroup[usr] & (1 << n)) != 0){
					BattleDrawUnit(ug,usr,USRUNITPOS[(n*2)+0]+mBtlUsrUnitX[n],USRUNITPOS[(n*2)+1]+mBtlUsrUnitY[n],us);
				}
				us += 0.10f;
			}
			cg.setColor(LibGraphics.getColorOfARGB(255, 255, 255, 255));
			float cs = 0.6f;
			for(n = 7;n >= 0;n--){
				if(n == 3) cs = 0.6f;
				if((UnitGroup[cpu] & (1 << n)) != 0){
					// 敵機の描画
					BattleDrawUnit(cg,cpu,CPUUNITPOS[(n*2)+0]+mBtlCpuUnitX[n],CPUUNITPOS[(n*2)+1]+mBtlCpuUnitY[n],cs);
				}
				cs += 0.10f;
			}
			// 爆発
			BattleDrawBurst(ug,0);
			BattleDrawBurst(cg,1);


			// 発射物を描画
			BattleDrawBullet(usr,cpu);

			// Every stat value takes the default branch, so the windows are always placed at these
			// fixed positions.
			switch(stat){
			default:
				mBtlUsrWindowX = 10;
				mBtlUsrWindowY = 24;
				mBtlCpuWindowX = 250;
				mBtlCpuWindowY = 24;
				// フェード準備とウインドウ描画
				BoxfSet(0, 0, 480, 320, 15,LibGraphics.getColorOfARGB(150,100,100,100));
				SprSet(69,mBtlUsrWindowX, mBtlUsrWindowY,mBtlWindowAlpha,15);	// ウインドウ
				SprSet(69,mBtlCpuWindowX, mBtlCpuWindowY,mBtlWindowAlpha,15);	// ウインドウ
				SprScaleSet(93,mBtlUsrWindowX+10, mBtlUsrWindowY+6,mBtlWindowAlpha,mBtlUsrWindowScaleX,mBtlUsrWindowScaleY,100,80,16);
				SprScaleSet(94,mBtlCpuWindowX+10, mBtlCpuWindowY+6,mBtlWindowAlpha,mBtlCpuWindowScaleX,mBtlCpuWindowScaleY,100,80,16);
				break;
			}
		}
		// 兵器描画
		private void BattleDrawUnit(LibGraphics grp,int unitNum,int x,int y,float scale){
			// 兵器番号(下位７ビットは兵器番号、最上位ビットは軍所属番号)
			int unitType = UnitFlag[unitNum] & 127;
			// 敵軍の時は敵軍用の画像番号にずらす
			if((UnitFlag[unitNum] & 128) != 0){
				// Enemy images follow the 23 player images. The final index is type + 18, plus 23
				// for the enemy.
				unitType += 23;
			}
			// The matrix is shared, so it must be reset before each unit.
			mDrawMatrix.reset();
			mDrawMatrix.preTranslate(x, y);
			mDrawMatrix.preScale(scale,scale);
			grp.drawImage(img[unitType + 18], mDrawMatrix);
		}
		// 発射物テーブル初期化
		private void BattleBulletInitProc(){
			int n;
			int s;
			// 兵器番号(下位７ビットは兵器番号、最上位ビットは軍所属番号)
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefUnit : AtkUnit;
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkUnit : DefUnit;
			int usrLife = (UnitExp[usr] & 7)+1;
			int cpuLife = (UnitExp[cpu] & 7)+1;
			int usrLifeGroup = UnitGroup[usr];
			int cpuLifeGroup = UnitGroup[cpu];

			// 発射物関連データ初期化
			mBtlUsrBulletGroup = 0;
			mBtlCpuBulletGroup = 0;

			// All six per-side arrays must hold at least 256 entries.
			for(n = 0;n < 256;n++){
				// 兵器アニメーションテーブルデータ初期化
				mBtlUsrBulletAnimProc[n] = 0;
				mBtlCpuBulletAnimProc[n] = 0;
				mBtlUsrBulletAnimFrm[n] = 0;
				mBtlCpuBulletAnimFrm[n] = 0;
				// 兵器参照テーブルを初期化
				mBtlUsrBulletTbl[n] = -1;
				mBtlCpuBulletTbl[n] = -1;
			}
			// 有効兵器のみ抽出
			int[] usrAliveGroup = new int[usrLife];
			int usrAliveCount = 0;
			for(n = 0;n < 8;n++){
				if((usrLifeGroup & (1 << n)) != 0){
					usrAliveGroup[usrAliveCount] = n;
					usrAliveCount++;
				}
			}
			// 有効兵器のみ抽出
			int[] cpuAliveGroup = new int[cpuLife];
			int cpuAliveCount = 0;
			for(n = 0;n < 8;n++){
				if((cpuLifeGroup & (1 << n)) != 0){
					cpuAliveGroup[cpuAliveCount] = n;
					cpuAliveCount++;
				}
			}
			// 自軍
			mRand.setSeed(System.currentTimeMillis());
			int s_proc = 0;
			// Each pass adds usrAliveCount entries, so at least one group bit must be set for the
			// loop to reach 256.
			do{
				// 1セット分の兵器参照テーブルを生成
				int tmp;
				int tmp_proc;
				int[] tmp_usrGroupTbl = new int[usrAliveCount];
				for(n = 0;n < usrAliveCount;n++){
					// Retries until the value is absent from the other slots, making each set a
					// permutation of the alive slots.
					for(;;){
						// 兵器固有番号を取得
						tmp = usrAliveGroup[mRand.nextInt(usrAliveCount)];
						for(tmp_proc = s = 0;s < usrAliveCount;s++){
							if(s != n){
								if(tmp_usrGroupTbl[s] == tmp) tmp_proc++;
							}
						}
						if(tmp_proc == 0){
							tmp_usrGroupTbl[n] = tmp;
							break;
						}
					}
				}
				// テーブルに追加
				for(n = s_proc;n < s_proc + usrAliveCount && n < 256;n++){
					mBtlUsrBulletTbl[n] = tmp_usrGroupTbl[n - s_proc];
				}
				s_proc += usrAliveCount;
			}while(s_proc < 256);
			// 敵軍
			mRand.setSeed(System.currentTimeMillis());
			s_proc = 0;
			do{
				// 1セット分の兵器参照テーブルを生成
				int tmp;
				int tmp_proc;
				int[] tmp_cpuGroupTbl = new int[cpuAliveCount];
				for(n = 0;n < cpuAliveCount;n++){
					for(;;){
						// 兵器固有番号を取得
						tmp = cpuAliveGroup[mRand.nextInt(cpuAliveCount)];
						for(tmp_proc = s = 0;s < cpuAliveCount;s++){
							if(s != n){
								if(tmp_cpuGroupTbl[s] == tmp) tmp_proc++;
							}
						}
						if(tmp_proc == 0){
							tmp_cpuGroupTbl[n] = tmp;
							break;
						}
					}
				}
				// テーブルに追加
				for(n = s_proc;n < s_proc + cpuAliveCount && n < 256;n++){
					mBtlCpuBulletTbl[n] = tmp_cpuGroupTbl[n - s_proc];
				}
				s_proc += cpuAliveCount;
			}while(s_proc < 256);
		}
		// 兵器アニメーション
		private void BattleBulletProc(){
			// After a full pass of 256 entries, the animation state is cleared before the table is
			// read again.
			if(mBtlUsrBulletGroup == 256){
				for(int n = 0;n < 256;n++){
					mBtlUsrBulletAnimProc[n] = 0;
					mBtlUsrBulletAnimFrm[n] = 0;
				}
				mBtlUsrBulletGroup = 1;
			}
			if(mBtlCpuBulletGroup == 256){
				for(int n = 0;n < 256;n++){
					mBtlCpuBulletAnimProc[n] = 0;
					mBtlCpuBulletAnimFrm[n] = 0;
				}
				mBtlCpuBulletGroup = 0;
			}
			int uidx = mBtlUsrBulletTbl[mBtlUsrBulletGroup++];
			int cidx = mBtlCpuBulletTbl[mBtlCpuBulletGroup++];
			// Starts an animation only for a slot that is not already running.
			if(mBtlUsrBulletAnimProc[uidx] == 0){
				mBtlUsrBulletAnimProc[uidx] = 1;
			}
			if(mBtlCpuBulletAnimProc[cidx] == 0){
				mBtlCpuBulletAnimProc[cidx] = 1;
			}
		}
	}
}
