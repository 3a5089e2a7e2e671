package jp.obrivio.android.militarymadness;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {
	private LibGraphics	 g					= MilitaryMadnessMain.getCurrentGraphics();
	private LibTouch	 mTouch				= null;
	private TitleScene	 mScT				= null;
	private MapScene	 mScM				= null;
	private int			 mMapOffsetX		= 0;
	private int			 mMapOffsetY		= 0;
	private int			 mMapPositionX		= 0;
	private int			 mMapPositionY		= 0;
	private int			 mMapFlick			= 0;
	private int			 mFadeAlpha			= 0;
	private float		 mTrackballPowX		= 0;
	private float		 mTrackballPowY		= 0;
	private String[]	 str;
	private int			 Stage;
	private int			 NowPlayBGM			= -1;
	private int			 Option				= 3;
	private int			 ClearedStage;
	
	/**
	 * Base for scenes; Execute and Resume do nothing unless overridden.
	 */
	private class Scene implements Serializable {
		private static final long	serialVersionUID	= 1L;
		
		public void Execute() {
		};
		
		public void Resume() {
		};
	}
	
	class MapScene extends Scene implements Serializable {
		private int					MapW;							// マップの幅
		private int					MapH;							// マップの高さ
		private int					MapSx;							// マップの左上Ｘ座標
		private int					MapSy;							// マップの左上Ｙ座標
		private int					MapCurX;						// カーソルＸ座標(MapCellでの座標)
		private int					MapCurY;						// カーソルＹ座標(MapCellでの座標)
		private int					MapCurX_AutoCtrl;
		private int					MapCurY_AutoCtrl;
		private int					Turn;							// 経過ターン
		private int					Turn_Op;						// 経過ターン Opponent
		private int					UsrDesPoint;
		private int					CpuDesPoint;
		private int					UnitTotal;
		private int					UsrUnitTotal;
		private int					CpuUnitTotal;
		private int					ChangeTurnCnt;
		private boolean				mInitLoad;
		
		private int					mSysMenuPosX;
		private int					mSysMenuPosY;
		
		private int					mScrollTime;
		private boolean				mScrollChanged;
		private int					mScrollAlpha;
		private int[]				mGraphUnion;
		private int[]				mGraphGuicy;
		
		private int					mStatusProc;
		private int					mFactoryStat;
		private int					mDestroyUnit;
		private int					mTotalFactoryNum;
		
		// 記録用
		private int[]				UnitFlag;						// ユニットフラグ
		private int[]				UnitExp;						// ユニット経験値
		private int[]				UnitX;							// ユニット座標X
		private int[]				UnitY;							// ユニット座標Y
		private int[]				UnitGroup;						// どのグループか
		private int[][]				MapData;						// マップ
		private int[]				CellAttr;						// マップチップの属性
		private int[]				FactoryTable;
		private int[]				TerrainDefense;					// 地形防御力テーブル
		private int[]				CapitalTable;
		private int[]				AttackStrengthGround;			// 地上攻撃力
		private int[]				AttackStrengthAir;				// 航空攻撃力
		private int[]				DefenseStrength;				// 防御力
		private int[]				FireRangeGround;				// 地上射程
		private int[]				FireRangeAir;					// 航空射程
		private int[]				MoveRate;						// 移動力
		private int[]				MoveType;						// 移動タイプ テーブル
		private int[]				EntryCost;						// 進入コスト テーブル
		private int[]				UnitAttr;						// ユニット属性 テーブル
		private int[]				BurstSeq;
		private int[]				ExpTable;
		
		private int[]				XSearchPathList;
		private int[]				YSearchPathList;
		private int[]				SearchRateList;
		
		public int touchCellAction() {
			
			// Arrows fade by 30 per frame between 0 and 255. Every return to 0 advances
			// mScrollTime, and once it passes 2 the arrows stop. Starting from 1, that is two
			// blinks.
			if( mScrollTime > 0 ) {
				if( mScrollChanged )
					mScrollAlpha += 30;
				else
					mScrollAlpha -= 30;
				if( mScrollAlpha > 255 ) {
					mScrollAlpha = 255;
					mScrollChanged = !mScrollChanged;
				}
				if( mScrollAlpha < 0 ) {
					mScrollAlpha = 0;
					mScrollChanged = !mScrollChanged;
					mScrollTime++;
					if( mScrollTime > 2 ) {
						mScrollTime = 0;
						mScrollChanged = true;
					}
				}
				if( mMapPositionX > 0 )
					SprRotateSet(85, 0, 124, mScrollAlpha, 180, 10, 36, 10);
				if( (mMapPositionX + 480) < (MapW * 48) )
					SprRotateSet(85, 460, 124, mScrollAlpha, 0, 10, 36, 10);
				if( mMapPositionY > 0 )
					SprRotateSet(85, 230, -18, mScrollAlpha, -90, 10, 36, 10);
				if( (mMapPositionY + 320) < ((MapH * 49) + 24 + 36) )
					SprRotateSet(85, 230, 266, mScrollAlpha, 90, 10, 36, 10);
			}
			
			// Map pixel size is MapW*48 wide and (MapH+1)*48+24+36 high. A 20-column map gives 960
			// px, so mapX is capped at 480.
			if( mTouch.flickCheckSquare(0, 0, 480, 320) ) {
				// Dragging moves the map opposite to the finger, starting from the offset fixed at
				// the last release.
				int mapX = ((((-1) * (mTouch.getFlickPositionX() - mTouch.getTouchPositionX())) + mMapOffsetX));
				int mapY = ((((-1) * (mTouch.getFlickPositionY() - mTouch.getTouchPositionY())) + mMapOffsetY));
				int MapW_ = ((0 + MapW) * 48);
				int MapH_ = ((1 + MapH) * 48 + 24 + 36);
				int p1x = mTouch.getFlickPositionX();
				int p2x = mTouch.getTouchPositionX();
				int p1y = mTouch.getFlickPositionY();
				int p2y = mTouch.getTouchPositionY();
				int flick = (int) Math.sqrt(Math.pow(p1x - p2x, 2) + Math.pow(p1y - p2y, 2));
				
				// Movements under 12 px are treated as taps, not drags.
				if( flick >= 12 ) {
					mStatusProc = 255;
					
					if( mapX < 0 )
						mapX = 0;
					if( mapY < 0 )
						mapY = 0;
					// The upper clamp runs after the lower one, so it wins when both apply.
					if( mapX + 480 > MapW_ )
						mapX = MapW_ - 480;
					if( mapY + 320 > MapH_ )
						mapY = MapH_ - 320;
					
					MapSx = mapX / 48;
					mMapPositionX = mapX;
					Option |= 2;
					MapSy = mapY / 48;
					mMapPositionY = mapY;
					Option |= 2;
					
					mScrollTime = 1;
					mMapFlick++;
					return 0;
				}
			}
			
			int ret = 0;
			
			// タッチの開放で選択カーソル指示
			if( mTouch.releaseCheckSquare(0, 0, 480, 320) && (mMapFlick != 0) ) {
				mMapOffsetX = mMapPositionX;
				mMapOffsetY = mMapPositionY;
				// 座標からセルに変換
				touchCheckPosToCell();
				mTouch.clearReleasePosition();
				
				Option |= 2;
				
				mMapFlick = 0;
			} else if( mTouch.releaseCheckSquare(0, 0, 480, 320) ) {
				ret = touchCheckPosToCell();
				mSysMenuPosX = mTouch.getReleasePositionX();
				mSysMenuPosY = mTouch.getReleasePositionY();
				mTouch.clearReleasePosition();
			} else {
				// Each trackball step scrolls one cell plus 30 px per unit of power; 0.5 gives 63
				// px. Only the edge being approached is clamped. The offset is updated too, so a
				// later drag starts from here.
				if( mTrackballPowX > 0 ) {
					
					int mapX = (mMapPositionX + 48 + (int) (mTrackballPowX * 30));
					int MapW_ = ((0 + MapW) * 48);
					mStatusProc = 255;
					
					if( mapX + 480 > MapW_ )
						mapX = MapW_ - 480;
					
					MapSx = mapX / 48;
					mMapPositionX = mapX;
					mMapOffsetX = mMapPositionX;
					Option |= 2;
					
					mScrollTime = 1;
					
				}
				if( mTrackballPowX < 0 ) {
					
					int mapX = (mMapPositionX - 48 + (int) (mTrackballPowX * 30));
					mStatusProc = 255;
					
					if( mapX < 0 )
						mapX = 0;
					
					MapSx = mapX / 48;
					mMapPositionX = mapX;
					mMapOffsetX = mMapPositionX;
					Option |= 2;
					
					mScrollTime = 1;
				}
				if( mTrackballPowY > 0 ) {
					
					int mapY = (mMapPositionY + 48 + (int) (mTrackballPowY * 30));
					int MapH_ = ((1 + MapH) * 48 + 24 + 36);
					mStatusProc = 255;
					
					if( mapY + 320 > MapH_ )
						mapY = MapH_ - 320;
					
					MapSy = mapY / 48;
					mMapPositionY = mapY;
					mMapOffsetY = mMapPositionY;
					Option |= 2;
					
					mScrollTime = 1;
					
				}
				if( mTrackballPowY < 0 ) {
					
					int mapY = (mMapPositionY - 48 + (int) (mTrackballPowY * 30));
					mStatusProc = 255;
					
					if( mapY < 0 )
						mapY = 0;
					
					MapSy = mapY / 48;
					mMapPositionY = mapY;
					mMapOffsetY = mMapPositionY;
					Option |= 2;
					
					mScrollTime = 1;
				}
			}
			
			return ret;
		}
		
		private int touchCheckPosToCell() {
			
			// ＸＹ座標をセルに変換
			for( int i = -1; i <= 7; i++ ) {
				int y = MapSy + i;
				if( y >= 0 ) {
					if( (i > MapH) || (y > MapH) ) {
						break;
					}
					for( int j = -1; j < 11; j++ ) {
						int x = MapSx + j;
						if( x >= 0 ) {
							if( (j > MapW) || (x > MapW) ) {
								break;
							}
							int X = j * 48;
							int Y;
							// 偶数列と奇数列で半セルずらす
							if( (j & 1) == 0 ) {
								// Even absolute columns (MapSx + j) sit half a cell (24 px) lower,
								// so the shift depends on MapSx's parity as well as j's. With
								// MapSx = 3 and j = 1, column 4 is even and gets the 24 px offset.
								Y = i * 48 + 24 - (MapSx & 1) * 24;
							} else {
								Y = i * 48 + (MapSx & 1) * 24;
							}
							// The sub-cell scroll remainder is removed so hit boxes line up with
							// what is drawn. For example, mMapPositionX = 500 gives MapSx = 10 and
							// a 20 px shift left.
							X -= mMapPositionX % 48;
							Y -= mMapPositionY % 48;
							if( mTouch.releaseCheckSquare(X, Y, 48, 48) ) {
								MapCurX = x;
								MapCurY = y;
								
								// Odd columns accept rows 1..MapH and even columns rows 0..MapH-1.
								// A hit outside that still moves the cursor but returns 0.
								int hosei = (MapCurX & 1);
								if( ((y >= hosei) && ((y + 1) - hosei) < (MapH + 1)) ) {
									if( (x >= 0) && ((x + 1) < (MapW + 1)) ) {
										return 1;
									}
								}
								return 0;
							}
						}
					}
				}
			}
			
			return 0;
		}
		
		public Bundle saveState() {
			Bundle map = new Bundle();
			
			return map;
		}
		
		public void restoreState(Bundle map) {
		}
		
		public void initialize(boolean is_continue) {
			InputStream in = null;
			DataInputStream din = null;
			try {
				in = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources()
					.openRawResource(R.raw.data);
				din = new DataInputStream(in);
				
				int n;
				// The loop order and counts must match the layout of the data resource exactly.
				// DataInputStream reads big-endian ints, and every target array must already hold
				// at least this many entries.
				for( n = 0; n < 256; n++ ) {
					CellAttr[n] = din.readInt();
				}
				for( n = 0; n < 320; n++ ) {
					FactoryTable[n] = din.readInt();
				}
				for( n = 0; n < 16; n++ ) {
					TerrainDefense[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					AttackStrengthGround[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					AttackStrengthAir[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					DefenseStrength[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					FireRangeGround[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					FireRangeAir[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					MoveRate[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					MoveType[n] = din.readInt();
				}
				for( n = 0; n < 80; n++ ) {
					EntryCost[n] = din.readInt();
				}
				for( n = 0; n < 23; n++ ) {
					UnitAttr[n] = din.readInt();
				}
				for( n = 0; n < 80; n++ ) {
					CapitalTable[n] = din.readInt();
				}
				if( din != null ) {
					din.close();
				}
				if( in != null ) {
					in.close();
				}
				
				// データファイルを開き直し、後半のテーブルを読む
				in = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources()
					.openRawResource(R.raw.data);
				din = new DataInputStream(in);
				// Reopened because the first stream is used up. The first block is 936 ints (3744
				// bytes). These tables start at byte 3872, so 128 bytes in between are never read.
				din.skipBytes(3872);
				for( n = 0; n < 8; n++ ) {
					BurstSeq[n] = din.readInt();
				}
				for( n = 0; n < 8; n++ ) {
					ExpTable[n] = din.readInt();
				}
			} catch (Throwable e) {
			} finally {
				try {
					if( din != null ) {
						din.close();
					}
					if( in != null ) {
						in.close();
					}
				} catch (Throwable e) {
				}
			}
			
			NowPlayBGM = -1;
			ClearedStage = LoadScr("ClearedStage");
			MapCurX_AutoCtrl = -1;
			MapCurY_AutoCtrl = -1;
			int jump_to = 0;
			if( !is_continue ) {
				LoadMap(Stage);
				mMapOffsetX = 0;
				mMapOffsetY = 0;
				mMapPositionX = 0;
				mMapPositionY = 0;
				mMapFlick = 0;
				for( int n = 0; n < 50; n++ ) {
					mGraphUnion[n] = 0;
					mGraphGuicy[n] = 0;
				}
				Turn = 0;
				Turn_Op = 1;
				jump_to = 10;
			} else {
				// Load runs after the resource read, so the saved FactoryTable replaces the one
				// just read from data.
				Load();
				Option |= 2;
				g.setFont(32);
				ChangeTurnCnt = 20;
				// The parity of Turn_Op picks message 146 or 147. The text is centred on the 480
				// px wide screen.
				int i = ((Turn_Op & 1) == 0) ? 0 : 1;
				String msg = GetMessage(i + 146) + " " + GetMessage(148);
				StrSet(msg, (480 - g.stringWidth(msg)) / 2, 150, 8,
								LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 0),
								LibGraphics.getColorOfARGB(getCrossFade(), 0, 178, 235), 32);
				DrawMap();
				DrawUnitOnMap();
			}
			// Sized from MapW and MapH, so this must come after LoadMap or Load has set them.
			XSearchPathList = new int[MapH * MapW * 3];
			YSearchPathList = new int[MapH * MapW * 3];
			SearchRateList = new int[MapH * MapW * 3];
			SetFrameRate(20);
			SetSoftKeyStr(0, 0);
			JumpStat(jump_to);
			mInitLoad = true;
			mFadeAlpha = 255;
		}
		
		// 相手のターン中はソフトキーを表示しない
		private void SetSoftKeyStrEx(int soft1, int soft2) {
			if( (Turn_Op & 1) != 0 ) {
				soft1 = 0;
				soft2 = 0;
			}
			SetSoftKeyStr(soft1, soft2);
		}
		
		private void Exit() {
			StopSound();
			mScT = new TitleScene();
			JumpScene(mScT, "TitleScene");
			// The map scene reference is dropped only after control passes to the title scene.
			mScM = null;
		}
		
		private void Load() {
			SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", 0);
			ClearedStage = prefs.getInt("ClearedStage", 0);
			Stage = prefs.getInt("Stage", 0);
			Turn = prefs.getInt("Turn", 0);
			UsrDesPoint = prefs.getInt("UsrDesPoint", 0);
			CpuDesPoint = prefs.getInt("CpuDesPoint", 0);
			UnitTotal = prefs.getInt("UnitTotal", 0);
			UsrUnitTotal = prefs.getInt("UsrUnitTotal", 0);
			CpuUnitTotal = prefs.getInt("CpuUnitTotal", 0);
			MapW = prefs.getInt("MapW", 0);
			MapH = prefs.getInt("MapH", 0);
			MapSx = prefs.getInt("MapSx", 0);
			MapSy = prefs.getInt("MapSy", 0);
			MapCurX = prefs.getInt("MapCurX", 0);
			MapCurY = prefs.getInt("MapCurY", 0);
			mMapPositionX = prefs.getInt("mMapPositionX", 0);
			mMapPositionY = prefs.getInt("mMapPositionY", 0);
			mMapOffsetX = prefs.getInt("mMapOffsetX", 0);
			mMapOffsetY = prefs.getInt("mMapOffsetY", 0);
			for( int i = 0; i < 56; i++ ) {
				// Keys must match those written in Save. Missing unit groups and factory entries
				// default to 255, other values to 0.
				UnitFlag[i] = prefs.getInt("UnitFlag[" + i + "]", 0);
				UnitExp[i] = prefs.getInt("UnitExp[" + i + "]", 0);
				UnitX[i] = prefs.getInt("UnitX[" + i + "]", 0);
				UnitY[i] = prefs.getInt("UnitY[" + i + "]", 0);
				UnitGroup[i] = prefs.getInt("UnitGroup[" + i + "]", 255);
			}
			for( int i = 0; i < 32; i++ ) {
				for( int j = 0; j < 32; j++ ) {
					MapData[i][j] = prefs.getInt("MapData[" + i + "][" + j + "]", 0);
				}
			}
			for( int n = 0; n < 320; n++ ) {
				FactoryTable[n] = prefs.getInt("FactoryTable[" + n + "]", 255);
			}
			mFactoryStat = prefs.getInt("mFactoryStat", 0);
			mDestroyUnit = prefs.getInt("mDestroyUnit", 0);
			mTotalFactoryNum = prefs.getInt("mTotalFactoryNum", 0);
			for( int n = 0; n < 50; n++ ) {
				mGraphUnion[n] = prefs.getInt("mGraphUnion[" + n + "]", 0);
				mGraphGuicy[n] = prefs.getInt("mGraphGuicy[" + n + "]", 0);
			}
			// The counts are derived from the loaded arrays, so they are recomputed rather than
			// saved.
			CalcActiveUnitOnMap();
			CalcFactoryTotal();
		}
		
		private void Save() {
			SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", 0);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("Option", Option);
			ed.putInt("ClearedStage", ClearedStage);
			ed.putInt("SaveData", 1);
			ed.putInt("Stage", Stage);
			ed.putInt("Turn", Turn);
			ed.putInt("UsrDesPoint", UsrDesPoint);
			ed.putInt("CpuDesPoint", CpuDesPoint);
			ed.putInt("UnitTotal", UnitTotal);
			ed.putInt("UsrUnitTotal", UsrUnitTotal);
			ed.putInt("CpuUnitTotal", CpuUnitTotal);
			ed.putInt("MapW", MapW);
			ed.putInt("MapH", MapH);
			ed.putInt("MapSx", MapSx);
			ed.putInt("MapSy", MapSy);
			ed.putInt("MapCurX", MapCurX);
			ed.putInt("MapCurY", MapCurY);
			ed.putInt("mMapPositionX", mMapPositionX);
			ed.putInt("mMapPositionY", mMapPositionY);
			ed.putInt("mMapOffsetX", mMapOffsetX);
			ed.putInt("mMapOffsetY", mMapOffsetY);
			for( int i = 0; i < 56; i++ ) {
				ed.putInt("UnitFlag[" + i + "]", UnitFlag[i]);
				ed.putInt("UnitExp[" + i + "]", UnitExp[i]);
				ed.putInt("UnitX[" + i + "]", UnitX[i]);
				ed.putInt("UnitY[" + i + "]", UnitY[i]);
				ed.putInt("UnitGroup[" + i + "]", UnitGroup[i]);
			}
			for( int i = 0; i < 32; i++ ) {
				for( int j = 0; j < 32; j++ ) {
					ed.putInt("MapData[" + i + "][" + j + "]", MapData[i][j]);
				}
			}
			for( int n = 0; n < 320; n++ ) {
				ed.putInt("FactoryTable[" + n + "]", FactoryTable[n]);
			}
			ed.putInt("mFactoryStat", mFactoryStat);
			ed.putInt("mDestroyUnit", mDestroyUnit);
			ed.putInt("mTotalFactoryNum", mTotalFactoryNum);
			for( int n = 0; n < 50; n++ ) {
				ed.putInt("mGraphUnion[" + n + "]", mGraphUnion[n]);
				ed.putInt("mGraphGuicy[" + n + "]", mGraphGuicy[n]);
			}
			// commit writes synchronously before the message is shown.
			ed.commit();
			ShowMsg(2, 26);
		}
	}
	
}
