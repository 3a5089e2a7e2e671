package jp.obrivio.android.militarymadness;
import java.io.Serializable;
import java.lang.reflect.Array;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork{
	private int Stage;
	/**
	 * -1 matches no track number, so the first PlayBGM always starts music.
	 */
	private int NowPlayBGM = -1;
	private static final int STACK_SIZE = 256;
	private class StackInt{
		public static final int MAX_POINTER = STACK_SIZE;
		private int mStackPointer = -1;
		private int[] mStack = new int[MAX_POINTER];	

		/**
		 * Every slot starts at -1, so a slot that was never pushed reads back as -1.
		 */
		public StackInt() {
			mStack = new int[MAX_POINTER];
			for (int k = 0 ; k < STACK_SIZE ; k++) {
				mStack[k] = -1;
			}
		}
		
		/**
		 * No bounds check: a 257th push without pops throws ArrayIndexOutOfBoundsException.
		 */
		public void push(int val) {
			mStack[++mStackPointer] = val;
		}
		
		/**
		 * With the pointer at 0 or below this returns slot 0 and still decrements, so the bottom
		 * entry comes back on every further pop and the pointer can go below -1.
		 */
		public int pop() {
			int p = mStackPointer;
			mStackPointer--;
			if (p <= 0) {
				p = 0;
			}
			return mStack[p];
		}
		
		public boolean empty() {
			// True while one entry remains (pointer 0), not only when the stack holds nothing.
			return (mStackPointer <= 0);
		}
		
		/**
		 * Returns the backing array itself, so writes through it change the stack.
		 */
		public int[] getStack() {
			return mStack;
		}
		public int size() {
			// Pointer -1 gives 0, pointer 0 gives 1.
			return mStackPointer + 1;
		}
		public void setSize(int size) {
			mStackPointer = size;
		}
	}

	private class Scene implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public void Resume() {}
		public void Execute() {}
	}
	class MapScene extends Scene implements Serializable {
		/**
		 * Pairs of x,y for 8 positions, 16 values in all; CPUUNITPOS has the same layout.
		 */
		private final int[] USRUNITPOS = {
			14,108, 19,69, 23,37, 28,10,
			69,108, 72,69, 75,37, 79,10
		};
		private final int[] CPUUNITPOS = {
			83,108, 80,69, 77,37, 73,10,
			138,108, 133,69, 129,37, 124,10
		};
		private final int BMB = 0;
		private final int BMM = 1;
		private final int BBS = 2;
		/**
		 * 23 entries, the same length as the 23-element tables allocated in the constructor.
		 */
		private final int[] BATTLE_UNIT_VIEWLNDATK_TBL = {
			0,1,1,1,0,0,0,0,0,1,0,0,1,0,1,0,0,1,2,0,2,2,2	
		};
		private final int[] BATTLE_UNIT_VIEWAIRATK_TBL = {
			0,1,0,1,0,0,0,0,0,2,0,0,0,2,2,0,1,0,2,2,2,2,0
		};
		/**
		 * Indexed by BMB, BMM and BBS (0 to 2); each frame count equals the length of the matching
		 * row in BATTLE_ATK_ANIMATION_ALPHA_TBL.
		 */
		private final int[] BATTLE_ATK_ANIMATION_FRAME_TBL = {
			3, 3, 2 
		};
		private final int[] BATTLE_ATK_ANIMATION_GRP_TBL = {
			73, 76, 79
		};
		private final int[][] BATTLE_ATK_ANIMATION_ALPHA_TBL = {
			{255,255,150}, {255,255,150}, {255,150}
		};
		private int ScStat = -1;
		private int SubScStat = 0;//サブシーン用変数
		private int NextScStat = -1;
		//拡張用
		private int mUnitMoveX = 0;
		private int mUnitMoveY = 0;
		private int mUnitMoveNo = -1;	//!<移動中のMapを判定する
		private int mUnitMoveStat = 0;	//!<移動中かのフラグ
		private boolean mInitLoad = false;
		private int mSysMenuPosX;
		private int mSysMenuPosY;
		private int mMoveAtkCommandStat;	//!<移動中・攻撃可能のコマンドスクリプトか判定する
		private int mMoveAtkAtkProc;

		private int mScrollTime;
		private boolean mScrollChanged;
		private int mScrollAlpha = 255;

		private int mReturnViewX = 7;
		private int mReturnViewY = 260;
		private int mTurnViewX = 420;
		private int mTurnViewY = 260;

		private int mBtlViewCnt;
		private int mBtlViewWait = 7;

		private int mUsrUnitActiveOnMapTotal;
		private int mCpuUnitActiveOnMapTotal;
		private int mTurnAnimCnt;
		private boolean mTurnAnimFlag;

		private int[] mBtlUsrUnitX = new int[8];
		private int[] mBtlUsrUnitY = new int[8];
		private int[] mBtlCpuUnitX = new int[8];
		private int[] mBtlCpuUnitY = new int[8];

		private int mBurstTimeNum;
		private int[] mBurstTime = new int[16];
		private int[] mBurstTimeFrmCnt = new int[16];
		private int[] mBurstTimeX = new int[16];
		private int[] mBurstTimeY = new int[16];
		private int[] mBurstTimeSeqCnt = new int[16];
		private int[] mBurstTimeIdx = new int[16];
		private int[] mBurstGraphic = new int[16];

		private int mBtlUsrBulletGroup;
		private int mBtlCpuBulletGroup;
		private int[] mBtlUsrBulletTbl = new int[256];
		private int[] mBtlCpuBulletTbl = new int[256];
		private int[] mBtlUsrBulletAnimProc = new int[256];
		private int[] mBtlCpuBulletAnimProc = new int[256];
		private int[] mBtlUsrBulletAnimFrm = new int[256];
		private int[] mBtlCpuBulletAnimFrm = new int[256];

 		private int mBtlWindowAlpha = 255;

		private int mBtlUsrWindowX;
		private int mBtlUsrWindowY;
		private int mBtlCpuWindowX;
		private int mBtlCpuWindowY;

		private int mBtlUsrWindowScaleX = 1;
		private int mBtlUsrWindowScaleY = 1;
		private int mBtlCpuWindowScaleX = 1;
		private int mBtlCpuWindowScaleY = 1;

		private int mBtlUsrWindowH;
		private int mBtlCpuWindowH;

		private int mBtlUsrAtkColor = LibGraphics.getColorOfRGB(255,255,255);
		private int mBtlUsrDefColor = LibGraphics.getColorOfRGB(255,255,255);
		private int mBtlCpuAtkColor = LibGraphics.getColorOfRGB(255,255,255);
		private int mBtlCpuDefColor = LibGraphics.getColorOfRGB(255,255,255);
		private int[] mBtlUsrBurstUnitTbl = new int[8];
		private int[] mBtlCpuBurstUnitTbl = new int[8];

		private int mBtlUsrMarkRot = 30;
		private int mBtlCpuMarkRot = 30;
		private float mBtlMarkX;
		private float mBtlMarkY;
		private float mBtlMarkMoveX;
		private float mBtlMarkMoveY;	

		private int[] mBtlUsrMarkTbl;
		private int[] mBtlUsrMarkRotTbl;
		private int mBtlUsrMarkEntry;
		private int mBtlUsrMarkCnt;
	
		private int[] mBtlCpuMarkTbl;
		private int[] mBtlCpuMarkRotTbl;
		private int mBtlCpuMarkEntry;
		private int mBtlCpuMarkCnt;

		private int mClearedChecking;

		private float mNextStagePositionX;
		private float mNextStagePositionY;

		private int mMarkOfStat;
		private int[] mGraphUnion = new int[51];
		private int[] mGraphGuicy = new int[51];

		private LibGraphics mMiniMapG;
		private float mMiniScale = 0.5F;

		private int mStatusProc;
		private int mAttrStatusProc;
		private int mBtlUsrStatusWindowX;
		private int mBtlUsrStatusWindowY;

		private int mBtlCpuStatusWindowX;
		private int mBtlCpuStatusWindowY;

		private float mBtlCpuStatusStartLineX;
		private float mBtlCpuStatusStartLineY;

		private float mBtlCpuStatusEndLineX;
		private float mBtlCpuStatusEndLineY;

		private float mBtlUsrStatusStartLineX;
		private float mBtlUsrStatusStartLineY;

		private float mBtlUsrStatusEndLineX;
		private float mBtlUsrStatusEndLineY;

		private float mBtlUsrStatusHorizonLineX;
		private float mBtlUsrStatusHorizonLineY;

		private float mBtlCpuStatusHorizonLineX;
		private float mBtlCpuStatusHorizonLineY;

		private float mBtlUsrStatusLineMoveX;
		private float mBtlUsrStatusLineMoveY;
		private float mBtlCpuStatusLineMoveX;
		private float mBtlCpuStatusLineMoveY;

		private int mEndingPageY = 120;
		private int mWinResultProc;
		private int mWinResultCount;

		private int[] mSiegeUnit = new int[56];
		private int mSiegeCount;

		private int mFactoryStat;
		private int mDestroyUnit;
		private int mTotalFactoryNum;

		int[] cmd1 = new int[56];
		int[] cmd2 = new int[56];
		int[] acmd = new int[56];

		private StackInt ScStatSt;

		MapScene() {
			int i;
			BoxfSet(0,0,480,320,0,LibGraphics.getColorOfARGB(getCrossFade(),0,0,0));

			Draw();

			ScStatSt = new StackInt();
			//以降はバッファの確保
			FacUnitList = new int[56];		
			UnitFlag = new int[56];
			UnitExp = new int[56];
			UnitX = new int[56];
			UnitY = new int[56];
			UnitGroup = new int[56];
			MapData = new int[32][32];
			MapDataAtk = new int[32][32];
			// Every cell of the 32x32 MapDataAtk starts at -1, while MapData keeps Java's default
			// of 0.
			for (i = 0; i < 32; i++) {
				for (int j = 0 ; j < 32 ; j++) {
					MapDataAtk[i][j] = -1;
				}
			}
			MvX = new int[20];
			MvY = new int[20];
			MoveRate = new int[23];
			MoveType = new int[23];
			EntryCost = new int[80];
			UnitAttr = new int[23];
			CellAttr = new int[256];
			FactoryTable = new int[320];
			TerrainDefense = new int[16];
			CapitalTable = new int[80];
			AttackStrengthGround = new int[23];
			AttackStrengthAir = new int[23];
			DefenseStrength = new int[23];
			FireRangeGround = new int[23];
			FireRangeAir = new int[23];
			BurstSeq = new int[8];
			ExpTable = new int[8];
		}

		int lv;
		int cp_f;
		int un;
		int em_f;
		int fireX;
		int fireY;
		int fireUn;
		private int[] FacUnitList;
		private int[] UnitFlag;
		private int[] UnitExp;
		private int[] UnitX;
		private int[] UnitY;
		private int[] UnitGroup;
		private int[] MvX;
		private int[] MvY;
		private int[] MoveRate;
		private int[] MoveType;
		private int[] EntryCost;
		private int[] UnitAttr;
		private int[] CellAttr;
		private int[] FactoryTable;
		private int[] TerrainDefense;
		private int[] CapitalTable;
		private int[] AttackStrengthGround;
		private int[] AttackStrengthAir;
		private int[] DefenseStrength;
		private int[] FireRangeGround;
		private int[] FireRangeAir;
		private int[] BurstSeq;
		private int[] ExpTable;
		private int Turn;
		private int UsrUnitTotal;
		private int CpuUnitTotal;
		private int UnitTotal;
		private int TakeOutCmdStat;
		private int NowSelectUnit;
		private int NowFacPage;
		private int NowFacNum;
		private int Turn_Op;
		private int MvPos;
		private int TakeOutUnit;
		private int MoveCmdStat;
		private int[] SearchRateList;
		private int SearchCnt;
		private int[] XSearchPathList;
		private int[] YSearchPathList;
		private int mSysMenuCur;
		private int RemovementRate;
		private int[][] MapData;
		private int[][] MapDataAtk;
		private int MsgShowCnt;
		private int MsgShow_JumpTo;
		private int UsrDesPoint;

		private void PlayBGM() {
			// Both totals must be non-zero because each one is used as a divisor below.
			if(UsrUnitTotal != 0 && CpuUnitTotal != 0){
				int bgm;
				// The parity of Turn_Op picks which of the two track sets is used; from stage 15
				// on the ratio checks are skipped.
				if((Turn_Op & 1) == 0){
					if(Stage >= 15){
						bgm = 6;
					}
					else if(CpuUnitTotal / UsrUnitTotal >= 2){
						bgm = 3;
					}
					else if(UsrUnitTotal / CpuUnitTotal >= 2){
						bgm = 2;
					}
					else {
						bgm = 0;
					}
				}
				else {
					if(Stage >= 15){
						bgm = 7;
					}
					else if(UsrUnitTotal / CpuUnitTotal >= 2){
						bgm = 4;
					}
					else if(CpuUnitTotal / UsrUnitTotal >= 2){
						bgm = 5;
					}
					else {
						bgm = 1;
					}

				}
				// Starts the track only when it differs from the one already playing, so calling
				// this every frame does not restart the music.
				if(NowPlayBGM != bgm) {
					NowPlayBGM = bgm;
					PlayMusic(bgm,0,true);
				}
			}
		}
		
		private void StopMusic() {
			// Resetting to -1 makes the next PlayBGM start its track even if it is the one that
			// was playing before.
			NowPlayBGM = -1;
			StopSound();
		}
		
	}//class MapScene
}
