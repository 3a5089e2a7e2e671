package jp.obrivio.android.militarymadness;
import java.io.Serializable;

public class Main implements IFrameWork {

	//ページ(シーン)部
	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;
		public void Execute(){}
		public void Resume(){}
	}
	class MapScene extends Scene implements Serializable {

		private int MvPos;			// 最短移動経路用配列のデータ数
		private int[] MvX;		// 最短移動経路用ワーク配列
		private int[] MvY;		//
		private int RemovementRate;	// 残り移動力を覚えておく変数

		private int Turn_Op;		// 手番 (下位ビットで勢力を判定)
		private int SearchCnt;			// 経路探索済みデータの数
		private int[] XSearchPathList; 	// 経路探索済みデータのX座標データ
		private int[] YSearchPathList; 	// 経路探索済みデータのY座標データ
		private int[] SearchRateList; 	// 経路探索済みデータの移動力残りデータ

		private int NowSelectUnit;

		// 部隊基本情報
		private int UsrUnitTotal;
		private int CpuUnitTotal;

		private int MapW, MapH;	// マップの幅、マップの高さ
		private int[] UnitFlag; 		// 部隊フラグ
		private int[] UnitExp; 
		private int[] UnitX;
		private int[] UnitY;
		private int[] UnitGroup;
		
		/**
		 * Each cell packs several fields. Bits 0-7 hold the terrain index and bits 8-15 the
		 * occupying unit (0xFF = empty). Bits 16-23 hold the search move rate (0xFF = unsearched),
		 * bits 24-25 the side ZOC (0 = none), and bit 26 the search marker.
		 */
		private int[][] MapData;
		private int[][] MapDataAtk;
		
		private int[] AttackStrengthGround;
		private int[] AttackStrengthAir;
		private int[] FireRangeGround;
		private int[] FireRangeAir;
		
		private int[] MoveRate;
		private int[] MoveType;
		private int[] EntryCost;
		private int[] UnitAttr;
		private int[] CellAttr;

		private int[] FactoryTable;
		
		//指定方向の隣接マスのマップデータを返す
		int getMapData(int x,int y,int move_dir){
			int ret;
			// Off-map neighbours return -1. The shifted y is what gets passed to addX.
			y = addY(x,y,move_dir);
			if(y<0)ret = -1;
			else if(y>MapH)ret = -1;
			else
			{
				x = addX(x,y,move_dir);
				if(x<0)ret = -1;
				else if(x>=MapW)ret = -1;
				else ret = MapData[y][x];
			}
			return ret;
		}
	
		//指定方向の隣接マスのマップデータを設定する
		private void setMapData(int x, int y, int move_dir, int n){
			y = addY(x,y,move_dir);
			if(y<0)return;
			if(y>MapH)return;
			x = addX(x,y,move_dir);
			if(x<0)return;
			if(x>=MapW)return;
			MapData[y][x] = n;
		}

		// 最短移動経路を探索する
		private void MvSrch(int x, int y, int r) {
			int i, swich;
			int nx, ny;

			MvPos = 0;
			ny = y;
			nx = x;
			// Walks back from the destination, always stepping to the neighbour with the strictly
			// highest search rate, and ends at the start cell. The rate rises each step, so the
			// loop ends. MvX/MvY run destination first.
			while(true) {
				// 座標のセーブ
				MvX[MvPos  ] = nx;
				MvY[MvPos++] = ny;
				swich = -1;

					// 移動可能力最高値探索
				for(i=0;i<6;i++) {
					// Off-map neighbours come back as -1, whose bits 16-23 read 0xFF, so they are
					// skipped like unsearched cells.
					int buf = (getMapData( nx,ny,i)>>16)&0xFF;
					if(buf!=0xFF)
						if(buf>r) {
							r=buf;
							swich = i;
					}
				}
				if(swich==-1)return;
				y = addY( nx,ny,swich);
				x = addX( nx,y,swich);
				nx = x;
				ny = y;
			}
		}

		/** 移動可能チェック */
		boolean MoveCheck(int unum, int mx, int my) {
			int i;
			int checkNum = 0x00;
			int MapPlace = 0x0b;

			if ((Turn_Op & 1)!=0) {
				checkNum = 0x80;
				 MapPlace = 0x0d;
			}
				
			// The unit's side bit must match the turn parity: 0x00 on even turns, 0x80 on odd
			// ones.
			if( (UnitFlag[unum]&0x80)!=checkNum ) {
				ShowMsg(4,-1);
				return(false);
			}

			for(i=0; i<SearchCnt; i++)
				if(XSearchPathList[i] ==mx)
					if(YSearchPathList[i] ==my) {
						MvSrch(mx, my, SearchRateList[i]);
						break;
					}

			// 見つからなければ移動不可能
			if(i>=SearchCnt) {
				ShowMsg(5,-1);
				return(false);
			}

			// 他の勢力の工場にいれない
			int map_index = CellAttr[MapData[my][mx]&0xFF];

			// Only units whose attribute has 0x80 set and 0x10 clear may enter a factory cell
			// (11-13) other than MapPlace.
			if (map_index 	>= 11&&map_index 	<= 13)
				if (map_index 	!=MapPlace) {
					int checkUnitNum = UnitFlag[unum]&0x7F;
					if ((UnitAttr[checkUnitNum]&0x90)!=0x80) {	// 該当属性のユニット以外は入れない
						ShowMsg(7,-1);
						return(false);
					}
				}							

			// 他のユニットがいる場合は積載できるかで判定
			int ed = MapData[my][mx];
			ed = (ed>>8)&0xFF;
			// An occupied cell is allowed only if CarryCheck lets the mover board that unit.
			if(ed!=0xFF)
				if(ed!=unum) {
					return CarryCheck(ed, unum);
				}

			return(true);
		}
	
		int GetCarryingUnit(int impactNum){
			// Scans all 56 unit slots, skipping empty ones (low byte 0xFF), for the unit carried
			// by impactNum; returns -1 if none.
			int retval =  -1;
			for(int i=0; i<56; i++) {
				int flag = UnitFlag[i];
				if((flag&0xff)!=0xff)
					if((flag&0x10000)!=0) {
						if( ((flag>>24)&0xFF)==impactNum) {
							retval =  i;
							break;
						}
					}
			}
			return retval;
		}

		// 移動処理
		//	戻り値
		//	0 = 通常ウエイト処理
		//	1 = 他のユニットに搭載
		//	2 = 勝敗決定
		//	3 = 工場を占領
		//	4 = コマンド4を実行
		//	5 = 自軍の工場に収納
		//	6 = 攻撃処理へ
		int MoveUnit(int unum, int mx, int my, boolean check) {
 			// 移動元の削除と、新しい位置のマップにセット
			int EnemyPlace = 0x0d;
			int MapPlace = 0x0b;
			int ID_Tekkyo = 0x75;
			int DokushinCheck = 1;
			if ((Turn_Op & 1)!=0) {
				EnemyPlace = 0x0b;
				MapPlace = 0x0d;
				ID_Tekkyo = 0x63;
				DokushinCheck = 2;
			}

			int map_index = CellAttr[MapData[my][mx]&0xFF];

			int current_unit = UnitFlag[unum]&0x7f;
			// Empties the old cell's unit byte and resets bits 8-15 of UnitX/UnitY to 0xFF, which
			// CreateAttackAreaMap reads as no stored position.
			MapData[UnitY[unum]&0xff][UnitX[unum]&0xff] |= 0xff00;
			UnitX[unum] = (UnitX[unum] &~0xffff)|0xff00|mx;
			UnitY[unum] = (UnitY[unum] &~0xffff)|0xff00|my;

			// 移動先に他のユニットがいれば搭載する
			int ed = MapData[my][mx];
			ed = (ed>>8)&0xFF;
			if(ed!=0xFF)
				if(ed!=unum) {
					// Loading puts the carrier's number in bits 24-31, and 0x50000 marks the unit
					// as carried and done. The carrier keeps the cell and gets 0x8000.
					UnitFlag[unum] = (UnitFlag[unum]&0xffffff) |(ed<<24)|0x50000;
					UnitFlag[ed] |= 0x8000;

					ShowMsg(17,1);
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					SetZOC();
					return 1;
				}

			MapData[my][mx] &= ~0xff00;
			MapData[my][mx] |= (unum<<8);

					// 移動可能力の残り
			RemovementRate = (MoveRate[UnitFlag[unum]&0x7f]-(MapData[my][mx]>>16))&0xff;
				
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			SetZOC();

			if ((UnitAttr[current_unit]&0x90)==0x80) {
				if (map_index==8) {
					if ((Turn_Op & 1)!=0) {
						CallEvent(2);
						return 2;
					}
				}
				if (map_index==10) {
					if ((Turn_Op & 1)==0) {
						CallEvent(1);
						return 2;
					}
				}
				if( map_index==12 || map_index==EnemyPlace) {
					// 他勢力の工場なら占領
					MapData[my][mx] = (MapData[my][mx]&0xFFFFFF00)|ID_Tekkyo;
					
					// 勝敗チェック
					CalcUnitTotal();
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
					
					if (UsrUnitTotal<=0) {
						CallEvent(2);
						return 2;
					}
					if (CpuUnitTotal<=0) {
						CallEvent(1);
						return 2;
					}

					int i = EndCheck();
					if (i == 0) {
						CallEvent(1);
						return 2;
					}
					else if (i == 1) {
						CallEvent(2);
						return 2;
					}
					
					StoreInFactory(unum);

				    AddUnitExp(unum, 16);
					
					SetZOC();
					CallEvent(0);
					return 3;
				}
			}
			
			// 未行動の荷物を運搬中ならコマンド4を実行
			if ((map_index!=MapPlace) && (UnitAttr[current_unit]&0x20)!=0 && ((UnitFlag[unum]&0x18000)==0x08000)
					&& ((UnitFlag[GetCarryingUnit(unum)]>>18)&1)==0) {
				ExecuteCmd(4);
				return 4;
			}
			
			if (map_index==MapPlace) {
				// 自分の工場
				StoreInFactory(unum);
				SetZOC();
				ShowMsg(18,1);
				return 5;
			}
			
			// 攻動チェック
			if((UnitFlag[unum]&0x80000)!=0) {
				// With bit 19 set, the flag is consumed and the unit ends without an attack
				// prompt.
				UnitFlag[unum] &= 0xfff7ffff;
			}
			else {
				int utype = UnitAttr[UnitFlag[unum]&0x7f];
				if ( (utype&0x1c)==0x1c ) {
					if (check) ExecuteCmd(1);
					return(6);
				}
				// Otherwise an attack is offered only outside the unit's own-side ZOC, when it is
				// not carrying (bit 15) and lacks attribute bit 8.
				if( ((MapData[my][mx]>>24)&3) !=DokushinCheck) { 
					if( ((UnitFlag[unum]>>15)&1)==0) {
						if( (utype&8)==0) {
							if (check) ExecuteCmd(1);
							return(6);
						}
					}
				}
			}
			// Ending the action drops the remaining move, and bit 18 marks the unit as done.
			RemovementRate = 0;
			UnitFlag[unum] |= 0x40000;

			GotoWait();

			return 0;
		}
	
		// StoreInFactory --------------------------------------------------
		// ユニットを工場に収納する（運搬中の荷物も収納する）
		/**
		 * @param unum	:	対象移動ユニット
		 */
		private void StoreInFactory(int unum) {
				// 現在いる工場を調べる
			int x = UnitX[unum]&0xff;
			int y = UnitY[unum]&0xff;
			int factoryID = GetFactoryNum( x, y);
				
			MapData[y][x] |= (0xFF00);
		
			// 運搬ユニットも入れちゃう
			if((UnitFlag[unum]&0x18000)==0x08000) { 
				int g = GetCarryingUnit(unum);

				UnitX[g] = x|(0xff00);
				UnitY[g] = y|(0xff00);
				UnitFlag[g] |= 0xff000000;
	
				UnitFlag[g] = (UnitFlag[g]&~0x10700)|0x40000|(factoryID<<8);
				UnitExp[g] |=(7);
		
				UnitGroup[g] = 0xFF;	
			}

			// Clears bits 15, 19 and the factory field, marks the unit done, and stores the
			// 1-based factory number from bit 8 up.
			UnitFlag[unum] = (UnitFlag[unum]&~0x88700)|0x40000|(factoryID<<8);
			UnitExp[unum] |= (7);
				
			UnitGroup[unum] = 0xFF;	
		}
		
		 /**
		  * 工場ロケーションの座標によって番号を検索して戻す
		  * @param mx	工場ロケーションのｘ座標
		  * @param my 工場ロケーションのｙ座標
		  * @return	1－8の工場番号、見つからなければ -1
		  */
		int GetFactoryNum(int mx, int my) {
			// FactoryTable holds x,y pairs for eight factories. Numbers are 1-based, and -1 means
			// no match.
			for(int i=0; i<8; i++) {
				if( (FactoryTable[i*2+0]==mx) && (FactoryTable[i*2+1]==my)) return i+1;
			}
			return -1;
		} 


		// 工場番号からマップ座標を返す
		int GetFactoryX(int factory_num){
			return(FactoryTable[(factory_num-1)*2]);
		}
		int GetFactoryY(int factory_num){
			return(FactoryTable[(factory_num-1)*2+1]);
		}

		int GetUnitLevel(int unum) {
			int exp = UnitExp[unum]>>>3;
			// Four experience points per level with a one-point lead: exp 3 gives level 1 and exp
			// 31 gives level 8.
			exp = (exp+1)&0xFC;
			exp = (exp/4);
			
			if (exp>8)
				exp=8;
			
			return exp;
		}

		private void AddUnitExp(int unum, int get_exp) {
			int expc = UnitExp[unum]>>>3;
			// Experience is a 5-bit field in bits 3-7, capped at 31; the low 3 bits are kept.
			if( expc ==31)
				UnitExp[unum] =(expc<<3)|(UnitExp[unum]&0x07);
			else {
				expc += get_exp;
				if( expc <32) {
					UnitExp[unum] =(expc<<3)|(UnitExp[unum]&0x07);				
				}
				else {
					expc = 31;
					UnitExp[unum] =((expc<<3)|(UnitExp[unum]&0x07));
					UnitExp[unum] |= 0xF8;
				}
			}
		}

		private void CreateMoveAreaMap(int unum, int turn) {
			
			int Loop = MapH*MapW*3;
			int i;
			for(i=0; i<Loop; i++) XSearchPathList[i] = -1;

			for(i=0; i<Loop; i++) YSearchPathList[i] = -1;
			
			for(i=0; i<Loop; i++) SearchRateList[i] = -1;
						
			SearchCnt = 0;
			ClearMapSearchArea();

			int mx = UnitX[unum]&0xff;
			int my = UnitY[unum]&0xff;
			MapData[my][mx] |= 1<<26;  
			// 経路の先頭をセット
			// 動作済みユニットの場合、移動レートは残り移動力の値を
			// そのまま使う
			if( (UnitFlag[unum]&0x80000)!=0){
				AddPath(mx,my,RemovementRate);
			}else{
				AddPath(mx,my,MoveRate[UnitFlag[unum]&0x7f]|turn);
			}
			// 移動可能予定パスを探す
			for(i=0; i!=SearchCnt; i++) {
				SearchMoveArea(i, unum);
			}
		}	
		// 攻撃範囲を作成し、攻撃目標があれば true を返す
		boolean CreateAttackAreaMap(int unum, boolean rangeOnly) {
			int x = UnitX[unum]&0xff;
			int y = UnitY[unum]&0xff;
			
			ClearMapAttackSearchArea();
			
			if(rangeOnly) {
				// With rangeOnly set, the area is centred on the selected unit's stored position
				// in bits 8-15, falling back to the unit's current cell when that is 0xFF.
				x =UnitX[NowSelectUnit]>>8;
				y =UnitY[NowSelectUnit]>>8;
				x &= 0xff;
				y &= 0xff;
				if (x==0xff) x = (UnitX[unum]&0xff);
				if (y==0xff) y = (UnitY[unum]&0xff);
			}
			// 移動した座標にフラグ
			MapData[y][x] |= 1<<26;  
			// 攻撃目標の探索
			if(SearchAttackArea(unum,rangeOnly)<=0) {
				ClearMapAttackSearchArea();
				return(false);
			}
			return(true);
		}
		// 移動範囲探索データのクリア
		private void ClearMapSearchArea() {
			for(int y=0; y<=MapH; y++) {
				for(int x=0;x<=MapW; x++) {
					// 移動範囲探索ルーチン用マーカーを消す
					MapData[y][x] &= 0xfbffffff;
					// 移動残力値を消す
					MapData[y][x] |= 0x00ff0000;
				}
			}
		
		}
		// 攻撃範囲探索データのクリア
		private void ClearMapAttackSearchArea() {
			for(int y=0; y<=MapH; y++) {
				for(int x=0;x<=MapW; x++) {
					MapDataAtk[y][x] &= 0xfbffffff;
					// 移動残力値を消す
					MapDataAtk[y][x] |= 0x00ff0000;
				}
			}
		
		}
		private void  AddPath(int px,int py, int rate) {
			XSearchPathList[SearchCnt] = px;
			YSearchPathList[SearchCnt] = py;
			SearchRateList[SearchCnt++] = rate;
			MapData[py][px] = MapData[py][px]&0xff00ffff;
			MapData[py][px] |= (rate<<16);
		}

		private void SearchMoveArea(int sn, int usr)
		{
			int mx,my,rate;
			mx = XSearchPathList[sn];
			my = YSearchPathList[sn];
			rate = SearchRateList[sn];
			
			if(rate<=0)return;

			// 中心点からの移動レートの減算
			SearchMoveAreaSub(mx, my-1, UnitFlag[usr],rate);
			SearchMoveAreaSub(mx, my+1, UnitFlag[usr],rate);
			SearchMoveAreaSub(mx-1, my, UnitFlag[usr],rate);
			SearchMoveAreaSub(mx+1, my, UnitFlag[usr],rate);
			// Hex neighbours: even columns touch (x±1,y) and (x±1,y+1), odd columns touch
			// (x±1,y-1) and (x±1,y).
			if( (mx&1)==0 ) {
				SearchMoveAreaSub(mx-1, my+1, UnitFlag[usr],rate);
				SearchMoveAreaSub(mx+1, my+1, UnitFlag[usr],rate);
			} else {
				SearchMoveAreaSub(mx-1, my-1, UnitFlag[usr],rate);
				SearchMoveAreaSub(mx+1, my-1, UnitFlag[usr],rate);
			}
		}
		private void SearchMoveAreaSub(int mx, int my, int utype, int rate) {
			int ffy=0, by=MapH;
			// Even columns hold rows 0..MapH-1 and odd columns rows 1..MapH.
			if( (mx&1)==0 )
				by =MapH-1;
			
			else
				ffy=1;
			// マップチェック
			if((mx<0)||(my< ffy)||(mx>=MapW)||(my> by)) return;
	
			int rate_check = (MapData[my][mx]>>16)&0xFF;
			if(rate_check==0xFF)rate_check=-1;				// 未探索

			int attr_yes = 0x00;
			int zoc_self = 1;
			int zoc_place = (MapData[my][mx]>>24)&0x03; // 0=ZOC無し
		
			int errval = MoveRate[utype&0x7f];

			int idx = CellAttr[MapData[my][mx]&0xff];
			idx = (idx*5) + MoveType[utype&0x7f];
			idx = EntryCost[idx];

			int uatk = (MapData[my][mx]>>8)&0xFF;
			if((utype&0x80)!=0) {
				zoc_self = 2;
				attr_yes = 0x80;
			}
			// 他勢力のユニットがいるマスには入れない
			if(uatk!=0xFF) {
				// Cells held by the other side block entry; cells held by own units do not.
				if(attr_yes!=(UnitFlag[uatk]&0x80))return;
			}

			// A rate holds moves left this turn in the low nibble and spare turns in bits 4-7, so
			// 0x23 means 3 moves now and 2 refills. The higher combined value always wins the
			// comparison below.
			int each_rata_bc = (rate&15);		// 残り移動力 
			int mindRate_bc = (rate&0xf0);		// 上位4ビットのレート
			
			// An empty low nibble borrows one turn and refills from MoveRate, so 0x20 becomes 0x10
			// plus a full move. SearchMoveArea never expands a rate of 0, so this is not reached
			// with no turns left.
			if(each_rata_bc==0) {
				mindRate_bc -= 0x10;
				each_rata_bc=MoveRate[utype&0x1f];
			}

			// 進入コスト127のマス
			if(idx==127) {
				if(each_rata_bc!=errval)return;
				if(rate_check<0)AddPath(mx,my,mindRate_bc);
				return;
			}

			// 進入コストを差し引く
			each_rata_bc = each_rata_bc-idx;
		
			// Entering a foreign ZOC is still allowed but leaves 0 moves. Values 1 and 2 match
			// zoc_self for sides 0x00 and 0x80.
			if( (zoc_place!=0) && (zoc_self!=zoc_place) ) {		// 他勢力のZOCに入ると移動力を失う
				if(each_rata_bc>0) each_rata_bc = 0;
			}
		
			if(each_rata_bc<0)return;
		
			if(rate_check>=(each_rata_bc|mindRate_bc))return;
			AddPath(mx,my,each_rata_bc|mindRate_bc);
		}

				
		// 最短経路設定
		private void SetShortestPath(int ox, int oy) {
	
			ClearMapSearchArea();
			ClearMapAttackSearchArea();

			MapData[oy][ox] |= 1<<26;  
			for(int i=0; i<MvPos; i++) {
				// 残り移動力を消す
				MapData[MvY[i]][MvX[i]] &= 0xff00ffff;
				// Stamps step numbers counted from the start: with MvPos 3, the start gets 0, the
				// middle cell 1 and the destination 2.
				MapData[MvY[i]][MvX[i]] |= ((MvPos-i-1)<<16);
			}
		}
		// ---------------------------------------------------------------
		// 攻撃目標範囲設定
		int SearchAttackArea(int usr, boolean rangeOnly) {
			int ttduat = UnitFlag[usr]&0x7f;
			// p is 0 only when the unit belongs to the side to move. Only then are real targets
			// counted; otherwise ring cells are just shown.
			int p = (UnitFlag[usr]&0x80);
			int totalc = 0;
			if((Turn_Op & 1)!=0) {
				p -= 0x80;
			}

			// 地上すとらいく
			if( (FireRangeGround[ttduat]==1)&&( AttackStrengthGround[ttduat]!=0) ) { 
				if(p==0)
					totalc += SearchAttackAreaSub(1, usr, false,  rangeOnly);
				else 
					totalc += ShowAttackArea(1, usr, rangeOnly);
			}
			// 対空すとらいく
			if( (FireRangeAir[ttduat]==1)&&( AttackStrengthAir[ttduat]!=0) ) {
				if(p==0)totalc += SearchAttackAreaSub(1, usr, true,  rangeOnly);
				else totalc += ShowAttackArea(1, usr, rangeOnly);
			}
			// 地上二段目
			if( (FireRangeGround[ttduat]>1)&&( AttackStrengthGround[ttduat]!=0) ) { 
				for(int i2=2;i2<=FireRangeGround[ttduat]; i2++) {
					if(p==0)totalc += SearchAttackAreaSub(i2, usr, false,  rangeOnly);
					else totalc += ShowAttackArea(i2, usr, rangeOnly);
				}
			}
			// 対空二段目
			if( (FireRangeAir[ttduat]>1)&&( AttackStrengthAir[ttduat]!=0) ) { 
				for(int i2=2;i2<=FireRangeAir[ttduat]; i2++) {
					if(p==0)totalc += SearchAttackAreaSub(i2, usr, true,  rangeOnly);
					else totalc += ShowAttackArea(i2, usr, rangeOnly);
				}
			}
			return totalc;
		}
		// 射程 shotRange の六角形の輪を一周して表示する
		int ShowAttackArea(int shotRange, int usr , boolean rangeOnly) {

				// まず中央の座標生成
			int y = UnitY[usr]&0xff;
			int totalc = 0;
		int x =UnitX[usr]&0xff;
			if(rangeOnly) {
				x =UnitX[NowSelectUnit]>>8;
				y =UnitY[NowSelectUnit]>>8;
					x &= 0xff;
				y &= 0xff;
		}

		int i;
		// Steps shotRange cells toward the lower left to reach the ring, then walks its six sides
		// of shotRange cells each.
		for(i=shotRange; i!=0; i--) {
			if( (x&1)==0 ) {
				y++;
			}
			x--;
			}
			int te;
			for(te=shotRange; te!=0; te--) {
				ShowAttackAreaSub(x, y--);
				totalc++;
				}
			for(te=shotRange; te!=0; te--) {
				ShowAttackAreaSub(x, y);
					if( (x&1)!=0 ) {
						y--;
					}
				x++;
				totalc++;
			}
			for(te=shotRange; te!=0; te--) {
				ShowAttackAreaSub(x, y);
				if( (x&1)==0 ) {
					y++;
				}
				x++;
				totalc++;
			}
			for(te=shotRange; te!=0; te--) {
				ShowAttackAreaSub(x, y++);
				totalc++;
			}

			for(te=shotRange; te!=0; te--) {
				ShowAttackAreaSub(x, y);
				if( (x&1)==0 ) {
					y++;
				}
				x--;
				totalc++;
			}
			for(te=shotRange; te!=0; te--) {
				ShowAttackAreaSub(x, y);
				if( (x&1)!=0 ) {
					y--;
				}
				x--;

				totalc++;
			}
			// Returns 6*shotRange, for example 12 for range 2, counting cells rather than targets.
			return totalc;
		}
		
		// 射程 shotRange の六角形の輪を一周して攻撃目標を数える
		int SearchAttackAreaSub(int shotRange, int usr, boolean isAir, boolean rangeOnly) {
	
			// まず中央の座標生成
			int y = UnitY[usr]&0xff;
			int totalc = 0;
			int x =UnitX[usr]&0xff;
			if(rangeOnly) {
				x =UnitX[NowSelectUnit]>>8;
				y =UnitY[NowSelectUnit]>>8;
				x &= 0xff;
				y &= 0xff;
			}

			int i;
			for(i=shotRange; i!=0; i--) {
				if( (x&1)!=1 ) {
					y++;
				}
				x--;
			}
	
			int te;
			for(te=shotRange; te!=0; te--) {
				if(CheckAttackTarget(x,y--, shotRange, isAir) )totalc++;
			}
			for(te=shotRange; te!=0; te--) {
				if(CheckAttackTarget(x, y, shotRange, isAir) )totalc++;
				if( (x&1)==1 ) {
					y--;
				}
				x++;
			}
			for(te=shotRange; te!=0; te--) {
				if(CheckAttackTarget(x, y, shotRange, isAir) )totalc++;
				if( (x&1)!=1 ) {
					y++;
				}
				x++;
			}
			for(te=shotRange; te!=0; te--) {
				if(CheckAttackTarget(x, y++, shotRange, isAir) )totalc++;
			}

			for(te=shotRange; te!=0; te--) {
				if(CheckAttackTarget(x, y, shotRange, isAir) )totalc++;
				if( (x&1)!=1 ) {
					y++;
				}
				x--;
			}
			for(te=shotRange; te!=0; te--) {
				if(CheckAttackTarget(x, y, shotRange, isAir) )totalc++;
				if( (x&1)==1 ) {
					y--;
				}
				x--;
			}
			return totalc;
		}
	}
}
