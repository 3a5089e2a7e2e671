package jp.obrivio.android.militarymadness;

import java.io.Serializable;
import java.util.Random;

// This file shows part of the class Main: the map scene's battle calculation, zone of control,
// cursor and scroll handling, unit bookkeeping and burst effects. The rest of the class is in other files.
// Members used here that are declared elsewhere in the class:
//   private void SprSet(int No, int X1, int Y1, int Pri)
//   private void PlaySE(int no)
//   boolean JumpStat(int next_stat)
//   boolean CallStat(int sub_stat)
//   int getMapData(int x, int y, int dir)
//   private void setMapData(int x, int y, int dir, int new_data)
//   int GetFactoryX(int fac_num)
//   int GetFactoryY(int fac_num)
public class Main implements IFrameWork {
  
  private int mMapOffsetX = 0;
  private int mMapOffsetY = 0;
  private int mMapPositionX = 0; // スクロール座標とかちゃんと合わせる　_x
  private int mMapPositionY = 0; // スクロール座標とかちゃんと合わせる _y

  private Random mRand = new Random();
  
  private int Option = 3;

  private class Scene implements Serializable {
    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 1L;
    
    public void Resume() {
    }
    
    public void Execute() {
    }
    
  }

  class MapScene extends Scene implements Serializable {
    private int AttackCmdStat;
    private int GetOffCmdStat;
    private int MapW;
    private int MapH;
    private int MapCurX;
    private int MapCurY;
    private int MapShiftCnt;
    private int MapSy;
    private int MapSyVec;
    private int MapSx;
    private int MapSxVec;
    private int NowFacPage;
    private int FacUnitNum;
    private int FacCurX;
    private int FacCurY;
    private int NowFacNum;
    private int MoveCmdStat;
    private int CmdMenuCur;
    private int TakeOutCmdStat;
    private int Turn_Op;
    private int TakeOutUnit;
    private int mMoveAtkCommandStat;

    private int UsrUnitTotal;
    private int CpuUnitTotal;
    private int UnitTotal;
    private int AtkCombatPow;
    private int DefCombatPow;
    private int AtkAtkPow;
    private int AtkDefPow;
    private int AtkTerPow;
    private int AtkSupPow;
    private int AtkSupPow2;
    private int AtkCir;
    private int DefAtkPow;
    private int DefSupPow;
    private int DefSupPow2;
    private int DefDefPow;
    private int DefTerPow;
    private int AtkLifeResult;
    private int DefLifeResult;
    
    private int[] mBurstTime;
    private int[] mBurstTimeFrmCnt;
    private int[] mBurstTimeX;
    private int[] mBurstTimeY;
    
    private int[] mBurstTimeSeqCnt;
    private int mBurstTimeNum;

    private int mFactoryStat; // ユーザーの保有工場

    private int mTotalFactoryNum; // 全工場数

    private int mUsrUnitActiveOnMapTotal;

    private int mCpuUnitActiveOnMapTotal;

    private int[] FacUnitList;

    private int[] UnitFlag;
    private int[] UnitExp;
    private int[] UnitX;
    private int[] UnitY;

    private int[][] MapData;
    private int[][] MapDataAtk;

    private int[] MoveType;
    private int[] UnitAttr;
    private int[] CellAttr;
    private int[] TerrainDefense;

    private int[] AttackStrengthGround;
    private int[] AttackStrengthAir;

    private int[] DefenseStrength;

    private int[] FireRangeGround;

    private int[] FireRangeAir;

    private int[] BurstSeq;

    private int[] ExpTable;



    private void CalcBattleParam(int atk_unit_num, int def_unit_num, boolean ind) {
      // ind=true: indirect fire (range > 1), no counterattack
      // ind=false: direct attack with support and counterattack
      int atk_unit_type = UnitFlag[atk_unit_num] & 0x7f;
      int def_unit_type = UnitFlag[def_unit_num] & 0x7f;

      // Life is the low three bits plus one, so always 1..8. It scales the final power and divides
      // the support sums.
      int atk_life = (UnitExp[atk_unit_num] & 7) + 1;
      AtkLifeResult = atk_life;
      int def_life = (UnitExp[def_unit_num] & 7) + 1;
      DefLifeResult = def_life;

      // 射程
      int atk_range;
      if (MoveType[def_unit_type] == 4)
	atk_range = FireRangeAir[atk_unit_type]; // 空？
      else
	atk_range = FireRangeGround[atk_unit_type]; // 地上？

      int def_range;
      if (MoveType[atk_unit_type] == 4)
	def_range = FireRangeAir[def_unit_type]; // 空？
      else
	def_range = FireRangeGround[def_unit_type]; // 地上？


      DefAtkPow = 0;

      if (ind) {
	// indirect fire
	if (atk_range > 1)
	  AtkAtkPow = CalcAttackStrength(atk_unit_type, def_unit_type); // 攻撃力
	else
	  AtkAtkPow = 0;
      } else {
	// direct attack; the defender counters at range 1
	if (atk_range > 1)
	  AtkAtkPow = 0;
	else
	  AtkAtkPow = CalcAttackStrength(atk_unit_type, def_unit_type); // 攻撃力

	if (def_range == 1)
	  DefAtkPow = CalcAttackStrength(def_unit_type, atk_unit_type); // 攻撃力
      }

      AtkDefPow = DefenseStrength[atk_unit_type];
      DefDefPow = DefenseStrength[def_unit_type];


      AtkTerPow = GetGroundDefense(atk_unit_num);
      DefTerPow = GetGroundDefense(def_unit_num);

      AtkSupPow = 0;
      AtkSupPow2 = 0;
      AtkCir = 0;
      if (!ind) {
	// support from units around the defender
	int def_x = UnitX[def_unit_num] & 0xff;
	int def_y = UnitY[def_unit_num] & 0xff;
	int my_unit = 0;
	int my_zoc = 2;
	if ((Turn_Op & 1) != 0) {
	  // このターンＣＰＵ攻撃
	  my_unit = 128;
	  my_zoc = 1;
	}
	for (int i = 0; i < 6; i++) {
	  int map = getMapData(def_x, def_y, i);
	  int zoc = (map >>> 24) & 3;
	  if (map != -1) {
	    int map_unit_num = (map >>> 8) & 0xff;
	    if (map_unit_num != 255
		&& (UnitFlag[map_unit_num] & 0x10780) == my_unit
		&& map_unit_num != atk_unit_num) {
	      AtkSupPow += CalcAttackStrength(UnitFlag[map_unit_num] & 0x1f,
	    		  def_unit_type)
	      				* ((UnitExp[map_unit_num] & 7) + 1);
	      AtkSupPow2 += 1 << i;
	    }
	    // my_zoc holds the other side's ZOC value, so a neighbour counts when bits 24-25 carry the
	    // attacker's ZOC, including value 3 where both sides overlap.
	    if (zoc != 0 && my_zoc - zoc != 0) {
	      // neighbour cell under the attacker's ZOC
	      AtkCir |= 1 << i;
	    }
	  }
	}
	// Both support sums are divided by twice the attacker's life.
	AtkSupPow /= atk_life * 2;
      }

      DefSupPow = 0;
      DefSupPow2 = 0;
      if (!ind) {
	// support from units around the attacker
	int atk_x = UnitX[atk_unit_num] & 0xff;
	int atk_y = UnitY[atk_unit_num] & 0xff;
	int my_unit;
	if ((Turn_Op & 1) == 0)
	  my_unit = 0; // このターンユーザー攻撃
	else
	  my_unit = 128; // このターンＣＰＵ攻撃

	for (int i = 0; i < 6; i++) {
	  int map = getMapData(atk_x, atk_y, i);
	  if (map != -1) {
	    int map_unit_num = (map >>> 8) & 0xff;
	    if (map_unit_num != 255
		&& (UnitFlag[map_unit_num] & 0x10780) != my_unit
		&& map_unit_num != def_unit_num) {
	      DefSupPow += DefenseStrength[UnitFlag[map_unit_num] & 0x7f]
	      			* ((UnitExp[map_unit_num] & 7) + 1);
	      DefSupPow2 += 1 << i;
	    }
	  }
	}
	DefSupPow /= (atk_life * 2);
      }

      int tmp1 = AtkAtkPow + AtkSupPow;
      int tmp2 = DefDefPow + DefTerPow + DefSupPow;

      // defender surrounded on all six sides
      if (AtkCir == 63)
	tmp2 /= 2;

      if (tmp1 > 100)
	tmp1 = 100;
      if (tmp2 > 100)
	tmp2 = 100;

      // Worked example: tmp1 = 60 and tmp2 = 40 give (100 - 40) * 60 / 100 = 36. The ExpTable
      // entry, picked by UnitExp bits 5 and up, scales this as a percentage, and the result is
      // then multiplied by life.
      AtkCombatPow = (100 - tmp2) * tmp1 / 100;
      AtkCombatPow = AtkCombatPow
      * ExpTable[UnitExp[atk_unit_num] >>> 5]
                 / 100;

      if (ind) {
	DefCombatPow = 0;
      } else {
	tmp1 = DefAtkPow;
	tmp2 = AtkDefPow + AtkTerPow;

	if (AtkCir == 63)
	  tmp1 /= 2;

	if (tmp1 > 100)
	  tmp1 = 100;
	if (tmp2 > 100)
	  tmp2 = 100;

	DefCombatPow = (100 - tmp2) * tmp1 / 100;
	DefCombatPow = DefCombatPow
	* ExpTable[UnitExp[def_unit_num] >>> 5]
	           / 100;
      }
      AtkCombatPow *= atk_life;
      DefCombatPow *= def_life;
    }

    int CalcAttackStrength(int at, int dt) {
      // ユニット攻撃タイプ(at) ユニット防御タイプ(dt)

      if (MoveType[dt] != 4) {
	return AttackStrengthGround[at]; // 対地攻撃力
      } else {
	return AttackStrengthAir[at]; // 対空攻撃力
      }
    }

    int GetGroundDefense(int unit_num) {
      int i;
      if ((UnitAttr[UnitFlag[unit_num] & 0x7f] & 0x40) != 0) {
	return 0;
      } else {
	int ux = UnitX[unit_num] & 0xff;
	int uy = UnitY[unit_num] & 0xff;
	i = TerrainDefense[CellAttr[MapData[uy][ux] & 0xff]];
      }
      return i;
    }


    int GetBattleRand() {
      // The seed is reset from the clock on every call, so calls within the same millisecond
      // return the same value.
      mRand.setSeed(System.currentTimeMillis());
      // The roll is 0..99. Most rolls give (150 - rand) / 10, from 15 at 0 down to 5 at 97. Rolls
      // 20-24 give 15, 60-64 give 20, 80-82 give 2 and 98-99 give 40.
      int rand = Math.abs(mRand.nextInt()) % 100;
      if (rand >= 20 && rand < 25) return 15;
      else if (rand >= 60 && rand < 65) return 20;
      else if (rand >= 80 && rand < 83) return 2;
      else if (rand >= 98 && rand < 100) return 40;
      return (150 - rand) / 10;
    }

    private void ShowAttackAreaSub(int x, int y)
    {
      int y_low_base = 0;
      int y_high_base = MapH;
      // Columns are staggered. Even columns hold rows 0..MapH-1 and odd columns hold rows 1..MapH.
      if ((x & 1) == 0) {
	y_high_base = MapH - 1;
      } else {
	y_low_base = 1;
      }

      if (x < 0 || y < y_low_base || x > MapW || y > y_high_base)
	return;

      // Bits 16-23 hold the attack range of a cell. 255 means the cell is out of range.
      MapDataAtk[y][x] &= ~0xff0000; // 領域を初期化
      // 最大値:255 255:攻撃可能範囲外
      MapDataAtk[y][x] |= 1 << 16;	// 攻撃可能領域であることを記憶
    }

    boolean CheckAttackTarget(int map_x, int map_y, int range, boolean is_air) {
      int y_low_base;
      int y_high_base;
      if ((map_x & 1) == 0) {
	y_low_base = 0;
	y_high_base = MapH - 1;
      } else {
	y_low_base = 1;
	y_high_base = MapH;
      }

      if (map_x < 0 || map_y < y_low_base || map_x > MapW
	  || map_y > y_high_base)
	return false;
      int my_type = 0;
      int enemy_num = (MapData[map_y][map_x] >>> 8) & 0xff;
      if ((Turn_Op & 1) != 0)
	my_type = 128;

      // 自分に対する敵ユニット位置の場合
      if (enemy_num != 255
	  && (((UnitFlag[enemy_num] & 0x80) - my_type) != 0))
      {
	// エネミー
	int enemy_type = UnitFlag[enemy_num] & 0x7f;
	if ((is_air == false && MoveType[enemy_type] != 4)
	    || (is_air == true && MoveType[enemy_type] == 4))
	{
	  MapDataAtk[map_y][map_x] &= ~0xff0000; // 領域を初期化 最大値
	  // 255
	  // 255:攻撃可能範囲外
	  MapDataAtk[map_y][map_x] |= range << 16; // 攻撃可能領域であることを記憶
	  return true;
	}
      }
      return false;
    }

    private void SetZOC() // 共通
    {
      int i, j, i1;
      for (i = 0; i <= MapH; i++) {
	for (j = 0; j <= MapW; j++) {
	  // Clears only bits 24-25. Bit 24 marks user ZOC and bit 25 marks CPU ZOC.
	  MapData[i][j] &= 0xfcffffff; // ZOCクリア
	}
      }
      for (i = 0; i < 56; i++) {
	if ((UnitFlag[i] & 0xff) == 255)
	  continue;
	// Empty slots (255) and units with factory or 0x10000 bits set give no ZOC.
	if ((UnitFlag[i] & 0x10700) != 0)
	  continue; // 工場から出ていないユニットまたは死亡したユニット
	if ((UnitFlag[i] & 0x80) == 0)
	  i1 = 1 << 24;
	else
	  i1 = 2 << 24;
	// Marks the unit's own cell first, then its six neighbours. Neighbours off the map return -1
	// and are skipped.
	SetZOCSub(UnitX[i] & 0xff, UnitY[i] & 0xff, -1, i1); // 自ユニット
	// 位置のZOC
	for (j = 0; j < 6; j++) {
	  SetZOCSub(UnitX[i] & 0xff, UnitY[i] & 0xff, j, i1);
	}
      }
    }

    private void SetZOCSub(int x, int y, int dir, int zoc_bit)	 // 共通
    {
      if (dir == -1) {
	MapData[y][x] |= zoc_bit;
      } else {
	int map = getMapData(x, y, dir);
	if (map != -1) {
	  setMapData(x, y, dir, map | zoc_bit);
	}
      }
    }

    private void SetMapShift(int sx, int sy) {
      int x = MapSx + sx;
      int y = MapSy + sy;

      if (y >= 0 && y <= MapH) {
	MapSy = y;
	// A cell is 48 pixels. Each axis is updated only if its new value stays inside the map, so one
	// axis can move while the other is refused.
	mMapOffsetY = MapSy * 48;
	mMapPositionY = MapSy * 48;
      }
      if (x >= 0 && x <= MapW) {
	MapSx = x;
	mMapOffsetX = MapSx * 48;
	mMapPositionX = MapSx * 48;
      }
    }

    private void ExecuteCmd(int cmd) {
      if (cmd == 0) {
	// 移動
	MoveCmdStat = 0;
	JumpStat(7);
      } else if (cmd == 1) {
	// 攻撃
	AttackCmdStat = 0;
	JumpStat(8);
      } else if (cmd == 2) {
	// 搭載
	JumpStat(9);
      } else if (cmd == 3) {
	// ステータス見る
	JumpStat(10);
      } else if (cmd == 4) {
	// 降車
	GetOffCmdStat = 0;
	JumpStat(11);
      } else if (cmd == 5) {
	// 発進
	TakeOutCmdStat = 0;
	JumpStat(12);
      } else if (cmd == 10) {

	// 移動・攻撃コマンド
	mMoveAtkCommandStat = 0;
	JumpStat(60);
      }
    }

    private void OperateMapCursor(int cmd) {
      int hosei = MapCurX & 1;

      Option |= 2;
      // Only the first set direction bit is acted on: 1 up, 2 down, 4 left, 8 right.
      if ((cmd & 1) != 0) {
	if (MapCurY > (0 + hosei)) {
	  MapCurY--;
	}
      } else if ((cmd & 2) != 0) {
	if (((MapCurY + 1) - hosei) < MapH) {
	  MapCurY++;
	}
      } else if ((cmd & 4) != 0) {
	if (MapCurX != 0) {
	  MapCurX--;
	  // Moving sideways between staggered columns changes the row index, which keeps the cursor on
	  // the adjacent hex.
	  if ((MapCurX & 1) == 1) {
	    MapCurY++;
	  } else {
	    MapCurY--;
	  }
	}
      } else if ((cmd & 8) != 0) {
	if ((MapCurX + 1) < MapW) {
	  MapCurX++;
	  if ((MapCurX & 1) == 1) {
	    MapCurY++;
	  } else {
	    MapCurY--;
	  }
	}
      }
      mapCheckScroll();
    }

    public boolean mapCheckScroll() // 共通
    {
      boolean ret = false;
      int cur_sc_x = MapCurX - MapSx;
      int cur_sc_y = MapCurY - MapSy;

      MapShiftCnt = 0;
      MapSyVec = 0;
      MapSxVec = 0;
      // Only one scroll direction starts per call, checked in the order left, right, up, down. A
      // step is at most 5 columns or 3 rows. For example, MapW = 20 and MapCurX = 17 give a shift
      // of 2.
      if (cur_sc_x <= 0 && MapSx > 0) {
	if (MapSx > 5)
	  MapShiftCnt = 5;
	else
	  MapShiftCnt = MapCurX;
	MapSxVec = -1;
	CallStat(2);
	ret = true;
      } else if (cur_sc_x >= 9 && MapCurX < MapW - 1) {
	if ((MapW - MapCurX) > 5)
	  MapShiftCnt = 5;
	else
	  MapShiftCnt = (MapW - MapCurX) - 1;
	MapSxVec = 1;
	CallStat(2);
	ret = true;
      } else if (cur_sc_y <= 0 && MapSy > 0) {
	if (MapSy > 3)
	  MapShiftCnt = 3;
	else
	  MapShiftCnt = MapCurY;
	MapSyVec = -1;
	CallStat(2);
	ret = true;
      } else if (cur_sc_y >= 5 && MapCurY < MapH) {
	if ((MapH - MapCurY) > 3)
	  MapShiftCnt = 3;
	else
	  MapShiftCnt = MapH - MapCurY;
	MapSyVec = 1;
	CallStat(2);
	ret = true;
      }
      return ret;
    }


    private void OperateFactoryCursor(int cmd) {
      if (FacUnitNum > 0) {
	if ((cmd & 1) != 0) {
	  if (FacCurY != 0) {
	    FacCurY--;
	  } else if (NowFacPage != 0) {
	    NowFacPage--;
	    FacCurY = 2;
	    FacCurX = 5;
	  }
	} else if ((cmd & 2) != 0) {
	  int tmp = FacCurY + 1;
	  if (tmp < 3) {
	    if ((tmp * 6 + NowFacPage * 18 + FacCurX) < FacUnitNum)
	      FacCurY++;
	  } else {
	    if ((NowFacPage + 1) < (FacUnitNum / 19 + 1)) {
	      NowFacPage++;
	      FacCurY = 0;
	      FacCurX = 0;
	    }
	  }
	} else if ((cmd & 4) != 0) {
	  if (FacCurX != 0)
	    FacCurX--;
	} else if ((cmd & 8) != 0) {
	  int i;
	  if ((FacUnitNum - NowFacPage * 18 - (FacCurY + 1) * 6) >= 0)
	    i = 6;
	  else
	    i = FacUnitNum % 6;
	  if ((FacCurX + 1) < i)
	    FacCurX++;
	} else if ((cmd & 0x10) != 0) {
	  // Units can be launched only from a factory owned by the side on turn.
	  int cell = (Turn_Op & 1) == 0 ? 11 : 13; // 11 はユーザー工場 13
	  // はＣＰＵ工場
	  if (cell == CellAttr[MapData[GetFactoryY(NowFacNum)][GetFactoryX(NowFacNum)] & 0xff]) {

	    // Each page is 6 columns by 3 rows, 18 units. For example, page 1, row 2, column 3 gives
	    // 2*6 + 3 + 18 = 33.
	    int unit_num = FacUnitList[FacCurY * 6 + FacCurX
	    	             + NowFacPage * 18];
	    // Bit 18 marks a unit as already used this turn, so it cannot be launched again.
	    if (((UnitFlag[unit_num] >>> 18) & 1) == 0) {
	      TakeOutUnit = unit_num;
	      PlaySE(1);
	      ExecuteCmd(5);
	    }
	  }
	}
      }
    }

    private void OperateCmdMenu(int cmd) {
      Option |= 2;
      if ((cmd & 1) != 0) {
	// The cursor wraps within 0..3. Only commands 0-3 can be chosen from this menu.
	CmdMenuCur--;
	if (CmdMenuCur < 0)
	  CmdMenuCur = 3;
      } else if ((cmd & 2) != 0) {
	CmdMenuCur++;
	if (CmdMenuCur > 3)
	  CmdMenuCur = 0;
      } else if ((cmd & 4) != 0) {
	ExecuteCmd(CmdMenuCur);
	PlaySE(1);
      }
    }

    int CalcMapDotX(int x) {
      int mapSize = 48;
      return x * mapSize ;
    }

    int CalcMapDotY(int x, int y) {
      int mapSize = 48;
      y = y * mapSize + (mapSize / 2);
      // The column parity uses the absolute column, x + MapSx. Odd columns sit half a cell (24 px)
      // higher. For example, row 2 is at 120 on an even column and 96 on an odd one.
      if (((x + MapSx) & 1) != 0)
	y -= mapSize / 2;
      return y;
    }

    private void CalcUnitTotal() {
      UsrUnitTotal = 0;
      CpuUnitTotal = 0;
      UnitTotal = 0;
      for (int i = 0; i < 56; i++) {
	if ((UnitFlag[i] & 0xff) == 255)
	  continue;
	// Bits 8-10 hold the factory a unit is inside. The unit is counted for that factory's owner. A
	// neutral factory (12) adds only to UnitTotal.
	int factory = (UnitFlag[i] >>> 8) & 7;
	if (factory != 0) {
	  int fac_x = GetFactoryX(factory);
	  int fac_y = GetFactoryY(factory);
	  int cell_num = MapData[fac_y][fac_x] & 0xff;
	  if (CellAttr[cell_num] == 11) {
	    UsrUnitTotal++;
	    UnitTotal++;
	  } else if (CellAttr[cell_num] == 12) {
	    UnitTotal++;
	  } else if (CellAttr[cell_num] == 13) {
	    CpuUnitTotal++;
	    UnitTotal++;
	  }
	} else if ((UnitFlag[i] & 0x80) == 0) {
	  UsrUnitTotal++;
	} else {
	  CpuUnitTotal++;
	}
      }
    }

    private void CalcActiveUnitOnMap() {

      mUsrUnitActiveOnMapTotal = 0;
      mCpuUnitActiveOnMapTotal = 0;
      for (int n = 0; n < 56; n++) {
	if ((UnitFlag[n] & 0xff) == 255)
	  continue;
	// Used units and units with bit 0x10000 are not active. Units in a neutral factory count for
	// neither side.
	if (((UnitFlag[n] >>> 18) & 1) != 0) {
	  continue; // 使用済
	}
	if ((UnitFlag[n] & 0x10000) != 0)
	  continue;
	int factory = (UnitFlag[n] >>> 8) & 7;
	if (factory != 0) {
	  int attr = MapData[GetFactoryY(factory)][GetFactoryX(factory)] & 0xff;
	  if (CellAttr[attr] == 11) {
	    mUsrUnitActiveOnMapTotal++;
	  }
	  if (CellAttr[attr] == 13) {
	    mCpuUnitActiveOnMapTotal++;
	  }
	} else {
	  if ((UnitFlag[n] & 0x80) == 0) {
	    mUsrUnitActiveOnMapTotal++;
	  } else {
	    mCpuUnitActiveOnMapTotal++;
	  }
	}
      }
    }

    private void CalcFactoryTotal() {
      mFactoryStat = 0;
      mTotalFactoryNum = 0;
      for (int y = 0; y < MapH; y++) {
	for (int x = 0; x < MapW; x++) {
	  int attr = CellAttr[MapData[y][x] & 0xff];
	  if (attr == 11 || attr == 12 || attr == 13) {
	    mTotalFactoryNum++;
	  }
	  if (attr == 11) {
	    mFactoryStat++;
	  }
	}
      }
    }

    private void DeleteUnit(int unit_num) {
      if ((UnitFlag[unit_num] & 0xff) == 255)
	return;
      int unit_x = UnitX[unit_num] & 0xff;
      int unit_y = UnitY[unit_num] & 0xff;
      // Calling this again on a deleted slot returns at once.
      UnitFlag[unit_num] = 255;
      UnitX[unit_num] = 0;
      UnitY[unit_num] = 0;
      UnitExp[unit_num] = 0;
      // The map cell is cleared to 255 only if it still points at this unit, so a unit that has
      // since moved onto that cell is kept.
      if (((MapData[unit_y][unit_x] >>> 8) & 0xff) == unit_num)
	MapData[unit_y][unit_x] |= 0xff00;
    }

    private void SetupBurst(int x, int y, int time) {
      mBurstTimeX[mBurstTimeNum] = x;
      mBurstTimeY[mBurstTimeNum] = y;
      mBurstTime[mBurstTimeNum] = time;
      mBurstTimeSeqCnt[mBurstTimeNum] = 0;
      // The first frame count is the second element of the first pair.
      mBurstTimeFrmCnt[mBurstTimeNum] = BurstSeq[1];
      mBurstTimeNum++;
    }

    private void DrawBurstTimePri(int pri) {
      int i, no;

      if (mBurstTimeNum != 0) {
	int check = 0;
	for (i = 0; i < mBurstTimeNum; i++) {
	  // BurstSeq is read in pairs of sprite number and frame count. An entry is finished once its
	  // index passes the last pair.
	  if (mBurstTimeSeqCnt[i] >= BurstSeq.length / 2) {
	    check++;
	    continue;
	  }
	  // mBurstTime is the delay before the first sprite is drawn.
	  if (--mBurstTime[i] <= 0) {
	    no = BurstSeq[mBurstTimeSeqCnt[i] * 2] + 64;
	    SprSet(no, mBurstTimeX[i], mBurstTimeY[i], pri);
	    if (--mBurstTimeFrmCnt[i] <= 0) {
	      if (++mBurstTimeSeqCnt[i] >= BurstSeq.length / 2) {
		mBurstTime[i] = -1;
	      } else {
		mBurstTimeFrmCnt[i] = BurstSeq[mBurstTimeSeqCnt[i] * 2 + 1];
	      }
	    }
	  }
	}
	// The list resets only when every entry has finished, so slots are not reused while any effect
	// is still playing.
	if (mBurstTimeNum == check)
	  mBurstTimeNum = 0; // 溢れ防止
      }
    }



  }
}
