package jp.obrivio.android.militarymadness;
import android.graphics.Bitmap;
import java.io.Serializable;
import java.util.Random;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork {
	private LibGraphics[] mOffGraphic = null;	// オフパネル描画領域

	private Random mRand = new Random();

	// 画像配列
	private Bitmap[] img;
	
	private int mMapPositionY = 0;  // マップを表示するY軸開始位置
	
    private class Scene implements Serializable {

        private static final long serialVersionUID = 1L;

        public void Resume() {
        }

        public void Execute() {
        }
    }

	class MapScene extends Scene implements Serializable {
		
		private int 	DefUnit;			// 現在の防御ユニット
		private int 	DefSupPow2;			// 防御ユニット支援種類
		private int 	AtkUnit;			// 現在の攻撃ユニット
		private int 	AtkSupPow2;			// 攻撃ユニット支援種類
		private int 	AtkCir ;

	
	    private int 	MapSx ;						// マップ描画開始Ｘ座標
	    private int 	MapSy ;						// マップ描画開始Ｙ座標
		
		private int		mBtlUsrWindowScaleX;	// スケーリング用変数
		private int		mBtlUsrWindowScaleY;	// スケーリング用変数
		private int		mBtlCpuWindowScaleX;	// スケーリング用変数
		private int		mBtlCpuWindowScaleY;	// スケーリング用変数

		private int 	mBtlUsrWindowH;			// ユーザ方ステータス表示ウィンドウの高さ
		private int 	mBtlCpuWindowH;			// ＣＰＵ方ステータス表示ウィンドウの高さ

		private int[]	mBtlUsrMarkRotTbl; 		// 角度のテーブル
		private int		mBtlUsrMarkEntry;		// ユーザ方パーティクルエントリー数
		private int		mBtlUsrMarkCnt;			// ユーザ方パーティクル有効数
		private int[]	mBtlCpuMarkRotTbl; 	// 角度のテーブル
		private int		mBtlCpuMarkEntry;		// ＣＰＵ方パーティクルエントリー数
		private int		mBtlCpuMarkCnt;			// ＣＰＵ方パーティクル有効数

		private int 	mBtlViewCnt; 
		private int 	mBtlViewWait; 

		private int		mBtlUsrStatusWindowY;
		private int		mBtlCpuStatusWindowY;

		private float	mBtlCpuStatusEndLineX;
		private float	mBtlCpuStatusEndLineY;

		private float	mBtlUsrStatusEndLineX;
		private float	mBtlUsrStatusEndLineY;

		private float	mBtlUsrStatusHorizonLineX;
		private float	mBtlUsrStatusHorizonLineY;

		private float	mBtlCpuStatusHorizonLineX;
		private float	mBtlCpuStatusHorizonLineY;

		private float	mBtlUsrStatusLineMoveX;
		private float	mBtlUsrStatusLineMoveY;

		
		private float	mBtlCpuStatusLineMoveX;
		private float	mBtlCpuStatusLineMoveY;

		private int[]	UnitFlag;
		private int[]	UnitX;
		private int[]	UnitY;

		private boolean BattleMapStat05ProcSubMoveLine()
		{
			int fux;
			int fuy;
			int fcx;
			int fcy;
			
			int vux;
			int vuy;
			int vcx;
			int vcy;
			
			int usr;
			int cpu;
			
			int y;

			int uy;
			int cy;
			
			// Offset of mMapPositionY within a 48-unit step, taken off the map dot Y to get a
			// screen Y; for example mMapPositionY 100 gives y 4.
			y = mMapPositionY % 48;
			
			// ユーザ方とＣＰＵ方のユニットを決める
			if( (this.UnitFlag[this.AtkUnit] & 0x80) != 0 ) {
				/* CPU=攻撃 
						自分=防御 */
				usr = this.DefUnit;
				cpu = this.AtkUnit;
			}
			else {
				/* CPU=防御 
						自分=攻撃 */
				usr = this.AtkUnit;
				cpu = this.DefUnit;
			}
			
			// ユニット位置の取得
			vux = 0xff & this.UnitX[usr] ;
			vuy = 0xff & this.UnitY[usr];

	        uy = CalcMapDotY((vux - MapSx), (vuy - MapSy)) - y;
			
			// ユニットが画面の下側にいる場合はウィンドウを上側に移動させる
			fux = 230;
			fuy = 227 ;
			// A unit at screen Y 150 or lower down the screen moves its window top from 227 to 10;
			// adding 86 makes the line target 313 or 96.
			if(uy>=150) {
				fuy = 10 ;
			}
			fuy = fuy + 86;
			
			vcx = 0xff & this.UnitX[cpu];
			vcy = 0xff & this.UnitY[cpu];
			// ＣＰＵ方ユニットの画面上Ｙ座標
			cy = CalcMapDotY((vcx - this.MapSx), (vcy - this.MapSy)) - y;
			fcx = 250;
			fcy = 227;
			if(cy>=150) {
				fcy = 10;
			}
			fcy = fcy + 86;

			// ユーザとＣＰＵ方のライン終端を移動する
			mBtlUsrStatusEndLineX += mBtlUsrStatusLineMoveX;
			mBtlUsrStatusEndLineY += mBtlUsrStatusLineMoveY;
			
			mBtlCpuStatusEndLineX += mBtlCpuStatusLineMoveX;
			mBtlCpuStatusEndLineY += mBtlCpuStatusLineMoveY;
			
			if((mBtlUsrStatusLineMoveX>0.0f) && (mBtlUsrStatusEndLineX>fux)) {
				mBtlUsrStatusEndLineX = fux;
			}
			if((mBtlUsrStatusLineMoveX<0.0f) && (mBtlUsrStatusEndLineX<fux)) {
				mBtlUsrStatusEndLineX = fux;
			}
			if((mBtlUsrStatusLineMoveY>0.0f) && (mBtlUsrStatusEndLineY>fuy)) {
				mBtlUsrStatusEndLineY = fuy;
			}
			if((mBtlUsrStatusLineMoveY<0.0f) && (mBtlUsrStatusEndLineY<fuy)) {
				mBtlUsrStatusEndLineY = fuy;
			}
			
			
			if ((mBtlCpuStatusLineMoveX>0.0f) &&(mBtlCpuStatusEndLineX>fcx)) {
				mBtlCpuStatusEndLineX = fcx;
			}
			if ((mBtlCpuStatusLineMoveX<0.0f) &&(mBtlCpuStatusEndLineX<fcx)) {
				mBtlCpuStatusEndLineX = fcx;
			}
			if ((mBtlCpuStatusLineMoveY>0.0f) &&(mBtlCpuStatusEndLineY>fcy)) {
				mBtlCpuStatusEndLineY = fcy;
			}
			if ((mBtlCpuStatusLineMoveY<0.0f) &&(mBtlCpuStatusEndLineY<fcy)) {
				mBtlCpuStatusEndLineY = fcy;
			}

			// The horizontal line restarts from the current end point every frame, so stage 7
			// extends it from where this stage stopped.
			mBtlUsrStatusHorizonLineX = mBtlUsrStatusEndLineX;
			mBtlUsrStatusHorizonLineY = mBtlUsrStatusEndLineY;

			mBtlCpuStatusHorizonLineX = mBtlCpuStatusEndLineX;
			mBtlCpuStatusHorizonLineY = mBtlCpuStatusEndLineY;

			// True only when all four end coordinates equal their targets exactly; the clamps
			// above assign the target value itself, so the float compare can match. An axis whose
			// step is zero is never clamped, so it must already sit on its target.
			if((mBtlUsrStatusEndLineX == fux) && (mBtlUsrStatusEndLineY == fuy) && (mBtlCpuStatusEndLineX == fcx) && (mBtlCpuStatusEndLineY == fcy) ) {
				return (true);
			} else {
				return(false);
			}
		}
		/**
		 * Runs for one frame and always returns 7, setting the step that stage 7 uses for the
		 * horizontal lines.
		 */
		private int BattleMapStat06Proc(int nowStat)
		{
			int fux;
			int fuy;
			int fcx;
			int fcy;
			
			// ステータスラインの移動速度を算出する
			float mv;
			float mvc;
			
			fux = (int) (mBtlUsrStatusEndLineX - mBtlUsrStatusEndLineX - (360-140));
			fuy = (int) (mBtlUsrStatusEndLineY + 86 - mBtlUsrStatusEndLineY + 86);
			
			mv = (float)Math.sqrt((double)( Math.pow(fux, 2.0) * Math.pow((fuy), 2.0)));
			mBtlUsrStatusLineMoveX = 0.0f;
			mBtlUsrStatusLineMoveY = 0.0f;
			
			// With mv at zero the steps stay 0 and no division happens.
			if(mv!=0.0f) {
				mBtlUsrStatusLineMoveX = (float)((fux/mv) * 400 * 256) ;
			}
			if(mv!=0.0f) {
				mBtlUsrStatusLineMoveY = (float)((fuy/mv) * 400 * 256) ;
			}

			fcx = (int) (mBtlCpuStatusEndLineX - mBtlCpuStatusEndLineX + (360-140));
			fcy = (int) (mBtlCpuStatusEndLineY + 86 - mBtlCpuStatusEndLineY + 86);
			
			mvc = (float)Math.sqrt((double)( Math.pow(fcx, 2) * Math.pow((fcy), 2)));
			
			mBtlCpuStatusLineMoveX = 0.0f;
			mBtlCpuStatusLineMoveY = 0.0f;
			
			if(mvc!=0.0f) {
				mBtlCpuStatusLineMoveX = (float)((fcx/mvc) * 256 *64);
			}
			if(mvc!=0.0f) {
				mBtlCpuStatusLineMoveY = (float)((fcy/mvc) * 256 *64);
			}

			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの設定
			DrawBattleStatOnMap(0);
			
			return(7);
		}

		/**
		 * Moves the horizontal lines toward 220 left of the user end point and 220 right of the
		 * CPU end point, and stays in this stage until all four coordinates match.
		 */
		private int BattleMapStat07Proc(int nowStat)
		{
			int fux;
			int fuy;
			int fcx;
			int fcy;
			int nextStat = nowStat;
			fux = (int) (mBtlUsrStatusEndLineX-(360-140));
			fuy = (int) (mBtlUsrStatusEndLineY);
			fcx = (int) (mBtlCpuStatusEndLineX + (360-140));
			fcy = (int) (mBtlCpuStatusEndLineY);
			
			
			mBtlUsrStatusHorizonLineX += mBtlUsrStatusLineMoveX;
			mBtlUsrStatusHorizonLineY += mBtlUsrStatusLineMoveY;
			
			mBtlCpuStatusHorizonLineX += mBtlCpuStatusLineMoveX;
			mBtlCpuStatusHorizonLineY += mBtlCpuStatusLineMoveY;
			
			
			if((mBtlUsrStatusLineMoveX> 0.0f && mBtlUsrStatusHorizonLineX>fux)) {
				mBtlUsrStatusHorizonLineX = fux;
			} 
			if((mBtlUsrStatusLineMoveX< 0.0f && mBtlUsrStatusHorizonLineX<fux)) {
				mBtlUsrStatusHorizonLineX = fux;
			}
			if((mBtlUsrStatusLineMoveY> 0.0f &&mBtlUsrStatusHorizonLineY>fuy)) {
				mBtlUsrStatusHorizonLineY = fuy;
			}
			if(mBtlUsrStatusLineMoveY< 0.0f &&(mBtlUsrStatusHorizonLineY<fuy)) {
				mBtlUsrStatusHorizonLineY = fuy;
			}
			
			if((mBtlCpuStatusLineMoveX> 0.0f && mBtlCpuStatusHorizonLineX>fcx)) {
				mBtlCpuStatusHorizonLineX = fcx;
			} 
			if(mBtlCpuStatusLineMoveX<0.0f && (mBtlCpuStatusHorizonLineX<fcx)) {
				mBtlCpuStatusHorizonLineX = fcx ;
			}
			if(mBtlCpuStatusLineMoveY>0.0f &&(mBtlCpuStatusHorizonLineY>fcy)) {
				mBtlCpuStatusHorizonLineY = fcy;
			}
			if(mBtlCpuStatusLineMoveY<0.0f &&(mBtlCpuStatusHorizonLineY<fcy)) {
				mBtlCpuStatusHorizonLineY = fcy;
			}

			
			if((mBtlUsrStatusHorizonLineX == fux) && (mBtlUsrStatusHorizonLineY == fuy) && (mBtlCpuStatusHorizonLineX == fcx) && (mBtlCpuStatusHorizonLineY == fcy) ) {
				nextStat = 8;
			} 
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(0);
			
			return nextStat;
		}
		
		/**
		 * Resets both window heights to 86 for the shrink in stage 9; runs for one frame.
		 */
		private int BattleMapStat08Proc(int nowStat)
		{
			// ウィンドウの高さの設定
			mBtlUsrWindowH = 86;
			mBtlCpuWindowH = 86;
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			DrawBattleStatOnMap(5);
			
			return(9);
		}

		/**
		 * Windows shrink 15 per frame and clamp at 0: 86, 71, 56, 41, 26, 11, then 0 on the sixth
		 * frame. After that mBtlViewCnt must pass mBtlViewWait. A nonzero user level goes to 10,
		 * else a nonzero CPU level goes to 11, else 15.
		 */
		private int BattleMapStat09Proc(int nowStat)
		{
			// ＣＰＵとユーザのユニット番号
			int usr;
			int cpu;

			int nextStat = nowStat;
			int usrLevel = 0;
			int cpuLevel = 0;

			if( (this.UnitFlag[this.AtkUnit] & 0x80) != 0 ) {
				/* CPU=攻撃 
				自分=防御 */
				usr = this.DefUnit;
				cpu = this.AtkUnit;
			}
			else {
				/* CPU=防御 
				自分=攻撃 */
				usr = this.AtkUnit;
				cpu = this.DefUnit;
			}
			usrLevel = GetUnitLevel(usr);
			cpuLevel = GetUnitLevel(cpu);
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(5);
			
			mBtlUsrWindowH -= 15;
			mBtlCpuWindowH -= 15;
			if(mBtlUsrWindowH<0) {
				mBtlUsrWindowH = 0;
			}
			if(mBtlCpuWindowH<0) {
				mBtlCpuWindowH = 0;
			}
			
			if((mBtlUsrWindowH==0) && (mBtlCpuWindowH==0) ) {
				mBtlViewCnt++;
				if(mBtlViewCnt > mBtlViewWait) {
					mBtlViewCnt = 0;
					if(usrLevel != 0) {
						return(10);		// 次のステートへ
					}
					if(cpuLevel != 0) {
						return(11);		// 次のステートへ
					}
					nextStat = 15;
				}
			}
		return nextStat;
		}

		private int BattleMapStat10Proc(int nowStat) {

			int nextStat = nowStat;
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(10);

			// 次フェイズへ
			mBtlViewCnt++;
			// mBtlViewCnt goes back to 0 on every change, so the next stage's wait starts fresh.
			if(mBtlViewCnt>mBtlViewWait) {
				mBtlViewCnt = 0;
				nextStat = 11;		// 次のステートへ
			}
			return nextStat;
		}

		private int BattleMapStat11Proc(int nowStat) {
			 int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(11);
			mBtlViewCnt++;
			if(mBtlViewCnt>mBtlViewWait) {
				mBtlViewCnt = 0;
				nextStat = 15;		// 次のステートへ
			}
			return nextStat;
		}

		private int BattleMapStat15Proc(int nowStat) {
			int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(15);
			// 次フェイズへ
			mBtlViewCnt++;
			if(mBtlViewCnt>mBtlViewWait) {
				mBtlViewCnt = 0;
				nextStat = 16;		// 次フェイズ
			}
			return nextStat;
		}

		private int BattleMapStat16Proc(int nowStat) {
			int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(16);
			
			mBtlViewCnt++;
			if(mBtlViewCnt>mBtlViewWait) {
				mBtlViewCnt = 0;

				// With no support power on either side, only a siege search runs, and only when
				// AtkCir is 63; otherwise the friendly support search runs. Each search runs once,
				// on the frame of the change.
				if( (AtkSupPow2==0) && (DefSupPow2==0) ) {
					//  拠点支援の検索をする
					if(AtkCir==63) {
						BattleSearchSiegeSupportProc();		// 拠点支援のサーチ
						nextStat = 35;
					}
					else {
						nextStat = 46;
					}
				}
				else {
					//  友軍支援の検索をする
					BattleSearchSupportProc();		// 友軍支援の検索
					nextStat = 20;
				}
			}
			
			return nextStat;
		}

		/**
		 * Marks are added one per second frame until MarkCnt reaches MarkEntry, while each shown
		 * rotation drops by 6 per frame. mBtlViewCnt is shared by both sides and reset when a side
		 * finishes adding. With no entries on either side, entryCheck 0 equals 0 and the stage
		 * moves to 21 at once.
		 */
		private int BattleMapStat20Proc(int nowStat) {
			int nextStat = nowStat;
			int i;
			int entryCheck = 0;
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(20);

			// ユーザ側のエントリアップ
			for(i=0; i<mBtlUsrMarkCnt;i++) {
				mBtlUsrMarkRotTbl[i] = (mBtlUsrMarkRotTbl[i] > 0) ? mBtlUsrMarkRotTbl[i] - 6 : 0;
			}
			if(mBtlUsrMarkCnt==mBtlUsrMarkEntry) {
				for(i=0; i<mBtlUsrMarkEntry;i++) {
					if(mBtlUsrMarkRotTbl[i]==0) {
					 entryCheck++;
					}
				}
			}
			else {
				mBtlViewCnt++;
				if(mBtlViewCnt%2==0) {
					mBtlUsrMarkCnt = mBtlUsrMarkCnt == mBtlUsrMarkEntry ? mBtlUsrMarkCnt : mBtlUsrMarkCnt+1;
					if(mBtlUsrMarkCnt==mBtlUsrMarkEntry) {
						mBtlViewCnt = 0;
					}
				}
			}

			// ＣＰＵ側のエントリアップ
			for(i=0; i<mBtlCpuMarkCnt;i++) {
				mBtlCpuMarkRotTbl[i] = (mBtlCpuMarkRotTbl[i] > 0) ? mBtlCpuMarkRotTbl[i] - 6 : 0;
			}
			if(mBtlCpuMarkCnt==mBtlCpuMarkEntry) {
				for(i=0; i<mBtlCpuMarkEntry;i++) {
					if(mBtlCpuMarkRotTbl[i]==0) {
					 entryCheck++;
					}
				}
			}
			else {
				mBtlViewCnt++;
				if(mBtlViewCnt%2==0) {
					mBtlCpuMarkCnt = mBtlCpuMarkCnt == mBtlCpuMarkEntry ? mBtlCpuMarkCnt : mBtlCpuMarkCnt+1;
					if(mBtlCpuMarkCnt==mBtlCpuMarkEntry) {
						mBtlViewCnt =0;
					}
				}
			}
			
			if(entryCheck == (mBtlUsrMarkEntry+mBtlCpuMarkEntry)) {
				mBtlViewCnt++;
				if(mBtlViewCnt>0) {
					mBtlViewCnt =0;
					nextStat = 21;
				}
			}
			return nextStat;
		}

		private int BattleMapStat21Proc(int nowStat) {
			int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(21);
			mBtlViewCnt++;
			// A fixed hold of 21 frames, independent of mBtlViewWait.
			if(mBtlViewCnt > 20) {
				mBtlViewCnt = 0;
				nextStat = 22;
			}
		return nextStat;
		}

		private int BattleMapStat22Proc(int nowStat) {
			int nextStat = nowStat;
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(22);
			// 次フェイズへ
			mBtlViewCnt++;
			if(mBtlViewCnt > 20) {
				mBtlViewCnt = 0;
				//  拠点支援の検索をする
				if(AtkCir==63) {
					BattleSearchSiegeSupportProc();		// 拠点支援のサーチ
					nextStat = 35;
				}
				else {
					nextStat = 46;
				}
			}
		return nextStat;
		}

		/**
		 * Only the user side's marks are animated here; the CPU side's marks are left unchanged.
		 */
		private int BattleMapStat35Proc(int nowStat) {
			// ユニットの表示
			int nextStat = nowStat;
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(35);

			int i;

			// ユーザ側のエントリアップ
			for(i=0; i<mBtlUsrMarkCnt;i++) {
				mBtlUsrMarkRotTbl[i] = (mBtlUsrMarkRotTbl[i] > 0) ? mBtlUsrMarkRotTbl[i] - 6 : 0;
			}
			if(mBtlUsrMarkCnt==mBtlUsrMarkEntry) {
				mBtlViewCnt++;
				if(mBtlViewCnt>mBtlViewWait) {
					mBtlViewCnt =0;
					nextStat = 36;
				}
			}
			else {
				mBtlViewCnt++;
				if(mBtlViewCnt%2==0) {
					mBtlUsrMarkCnt = mBtlUsrMarkCnt == mBtlUsrMarkEntry ? mBtlUsrMarkCnt : mBtlUsrMarkCnt+1;
					if(mBtlUsrMarkCnt==mBtlUsrMarkEntry) {
						mBtlViewCnt = 0;
					}
				}
			}
			return nextStat;
		}

		private int BattleMapStat36Proc(int nowStat) {

			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();
			int nextStat = nowStat;
			// データの表示
			DrawBattleStatOnMap(36);

			mBtlViewCnt++;
			if(mBtlViewCnt>20) {
				nextStat = 37;
				mBtlViewCnt  = 0;
			}
			return nextStat;
		}

		private int BattleMapStat37Proc(int nowStat) {
			int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(37);

			mBtlViewCnt++;
			if(mBtlViewCnt > 20) {
				nextStat = 46;
				mBtlViewCnt = 0;
			}
			return nextStat;
		}

		private int BattleMapStat46Proc(int nowStat) {
			int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(50);
			
			// ウィンドウの移動
			mBtlUsrStatusWindowY+= 40;
			mBtlCpuStatusWindowY+= 40;
			// From 0 a window reaches 227 on the sixth frame: 40, 80, 120, 160, 200, then 240
			// clamped to 227.
			if(mBtlUsrStatusWindowY>=227) {
				mBtlUsrStatusWindowY=227;
			}
			if(mBtlCpuStatusWindowY>=227) {
				mBtlCpuStatusWindowY=227;
			}
			if(mBtlUsrStatusWindowY==227 &&  mBtlCpuStatusWindowY== 227) {
				nextStat = 50;
			}
			return nextStat;
		}

		private int BattleMapStat50Proc(int nowStat) {

			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(50);
			
			// 戦争グラウンドへジャンプ
			return 100;
		}

		private int BattleMapStat55Proc(int nowStat) {
			int nextStat = nowStat;
			return nextStat;
		}

		private int BattleMapStat60Proc(int nowStat) {
			int nextStat = nowStat;
			return nextStat;
		}

		/**
		 * Runs for one frame and always returns 105. Each call makes new 200x160 bitmaps in slots
		 * 93 and 94 and wraps them in off-screen graphics, replacing what those slots held before.
		 */
		private int BattleGroundStat00Proc(int nowStat) {

			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(50);

			int n;

			// オフスクリーン画像を作成する
			img[93] = Bitmap.createBitmap(200, 160, Bitmap.Config.RGB_565);
			img[94] = Bitmap.createBitmap(200, 160, Bitmap.Config.RGB_565);

			mOffGraphic[0] = new LibGraphics(img[93]);
			mOffGraphic[1] = new LibGraphics(img[94]);

			mRand.setSeed(System.currentTimeMillis());
	        for (n = 0; n < 8; n++) {
	        }

	        // Scale Y starts at 1 and stage 105 adds 20 per frame: 21, 41, 61, 81, 101, so it
	        // passes 100 on the fifth frame.
	        mBtlUsrWindowScaleX = 100;  // スケーリング用変数
	        mBtlUsrWindowScaleY = 1;
			mBtlCpuWindowScaleX = 100;
			mBtlCpuWindowScaleY = 1;
			
	        BattleBulletInitProc();

	        // 砲撃処理
	        BattleBulletProc();

			return 105;
		}

		private int BattleGroundStat05Proc(int nowStat) {

			int nextStat = nowStat;
		 	// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(50);
			
			
			// 戦闘描画の表示
			DrawBattleGroundOnMap(5);
			
			// 砲撃処理
			BattleBulletProc();

			// ウィンドウの拡大
			mBtlUsrWindowScaleY += 20;
			mBtlCpuWindowScaleY += 20;
			
			// Once either window reaches 100, all four scales snap to exactly 100 before moving to
			// 110.
			if ((mBtlUsrWindowScaleY >= 100) || (mBtlCpuWindowScaleY >= 100)) {
				mBtlUsrWindowScaleX = 100;
				mBtlUsrWindowScaleY = 100;
				mBtlCpuWindowScaleX = 100;
				mBtlCpuWindowScaleY = 100;
				nextStat = 110;
			}
			return nextStat;
		}

		private int BattleGroundStat10Proc(int nowStat) {
			int nextStat = nowStat;
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(50);
			
			// 戦闘描画の表示
			DrawBattleGroundOnMap(5);

			// 砲撃処理
			BattleBulletProc();

			mBtlViewCnt++;
			// Fixed hold of 21 frames, with shelling updated each frame, before going to 115.
			if (mBtlViewCnt>20) {
				mBtlViewCnt = 0;
				nextStat = 115;
			}
			return nextStat;
		}
		}

}
