/*
 * Runs a turn-based hex-map war game on a fixed-rate frame loop: mainLoop first streams the images
 * and message table in, then each frame runs the current Scene, either the title scene (menus,
 * stage select, story) or the map scene (turns, commands, battles, the computer planner and
 * results). Scenes never paint directly; they queue requests through SprSet, StrSet, BoxfSet and
 * similar into parallel arrays, and Draw sorts these by priority and paints them, but only on
 * frames where Option bit 1 was raised. Scene changes go through JumpScene and take effect on the
 * next frame, and map states change the same way through JumpStat, CallStat and ReturnStat.
 * Progress, settings and a suspended game all live in one private SharedPreferences file, and bit
 * 0 of Option gates all sound on the two channels, music and effects.
 */
package jp.obrivio.android.militarymadness;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import java.io.Serializable;
import java.util.Random;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibSound;
import jp.obrivio.android.lib.LibTouch;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import java.lang.reflect.Array;
import java.io.DataInputStream;
import java.io.InputStream;
import android.content.res.Resources;

/**
 * The IFrameWork methods are the entry points: initialize, mainLoop (one frame, which also sets
 * the frame rate on the view it is given), saveState, restoreState and destruct.
 */
public class Main implements IFrameWork {
	    
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_NODESTROY_SAVE = false;
    public static final boolean DEBUG_ALLMAP_ON = false;
    public static final boolean DEBUG_WIN_ALWAYS = false;
    public static final boolean DEBUG_16STAGE_5STAR = false;
    public static final boolean DEBUG_16STAGE_8STAR = false;
    public static final boolean DEBUG_MAPATTR = false;
    public static final boolean DEBUG_SCREENSHOT = false;
    public static final boolean DEBUG_SCREENSHOT_NUM = false;
    
    public static final boolean THINKING = true;
    
    /**
     * Capacity of the per-frame draw queue that every Set method appends to; Draw empties it at
     * the end of each frame.
     */
    private static final int MAX_SPR = 500;
    /**
     * Number of draw layers. A request's Pri indexes index[] directly, so it must be 0 to 119, and
     * lower layers are painted first.
     */
    private static final int MAX_PRI = 120; // 0-119
    private static final int DATA_MAX = 1;
    /**
     * Channel 0 carries music through playBgm and channel 1 carries effects through playSe;
     * is_loop and now_play are indexed by these numbers.
     */
    private static final int MAX_CHANNEL = 2; // BGM + SE
    private static final int BGM_CHANNEL = 0;
    private static final int SE_CHANNEL = 1;
    /**
     * The two accepted 16-byte stage-file headers. LoadMap reads cell and unit data only when the
     * header equals one of them.
     */
    private static final String MAP_V100 = "NEC MAP V1.00   ";
    private static final String MAP_V101 = "NEC MAP V1.01   ";
    
    private static final int FNTH = 20;

	/**
	 * Base of both scenes. Execute runs once per frame while the scene is current, and Resume runs
	 * once, just before Execute, on the frame after resume() was called.
	 */
	private class Scene implements Serializable {
		// -----------------------------------------------------------------------
		// これはシーンクラスになります。
		// 各々のシーンはこのクラスの子になります。
		// -----------------------------------------------------------------------

		private static final long serialVersionUID = 1L;

		/**
		 * mainLoop calls this every frame once loading is done; the base version does nothing.
		 */
		public void Execute() {
		}

		/**
		 * 現在表示中のシーンに戻ったときに呼ばれます。
		 */
		public void Resume() {
		}
	}
	
	/**
	 * EndTurnCommandStat starts the defeat event once Turn passes 50, and LoseEventStat then shows
	 * the time-over text instead of the normal defeat text.
	 */
	private static final int MAX_TURN = 50;
	
	/**
	 * Logical screen size in pixels; clipping, full-screen fills and full-screen touch areas all
	 * use it.
	 */
	private static final int SCRW = 480;
	private static final int SCRH = 320;
	
	/**
	 * Visible map area in cells; setDefaultMiniMap uses it to keep the minimap frame inside the
	 * bitmap near the far edges.
	 */
	private static final int SCRCELLW = 10;
	private static final int SCRCELLH = 6;
	
	/**
	 * Hex cells are 48 by 48 pixels. Odd map columns sit half a cell (24 px) higher than even
	 * ones, as CalcMapDotY shows.
	 */
	private static final int UNIT_W = 48;
	private static final int UNIT_H = 48;
	private static final int CELL_W = 48;
	private static final int CELL_H = 48;
	
	/**
	 * Chips 0 to 255 form a 16 by 16 grid split over four 384-pixel sheets, img[7] to img[10].
	 * Example: chip 41 gives u = 9*48 = 432, which is at least 384, so sheet 8 at (48, 96).
	 */
	private static final int IMAGE_MAPCHIP_WIDTH = 24 * 16;
	private static final int IMAGE_MAPCHIP_HEIGHT = 24 * 16;
	
	
	
	/**
	 * Unit slots per stage. LoadMap's 7*8 loops use the same count, and a slot number must fit the
	 * 8-bit unit field of MapData.
	 */
	private static final int MAX_UNIT = 56;
	/**
	 * Stage count. STAGE_RES_ID has this many entries and ClearedStage keeps one bit per stage.
	 */
	public static final int MAX_STAGE = 22;
	
	/**
	 * Cap on the stars kept per stage in mStageLevel.
	 */
	public static final int MAX_STAGE_STAR = 8;
	
	/**
	 * Stages 0 to 15 unlock one after another in CreateMapList; stages from 16 on appear only once
	 * their cleared bit is set.
	 */
	public static final int NORMAL_STAGE = 16;
	public static final int FORBIDDEN_STAGE = 4;
	
	private static final int HELP_PAGE_MAX = 7;

	private static final int DOWN_LOAD_WIN_W = 150;
	private static final int DOWN_LOAD_WIN_H = 96;
	
	
	
	private static final int V_SCR_W = 480;
	private static final int V_SCR_H = 320;
	
	private static final int FAC_PNL_ROW = 3;
	private static final int FAC_PNL_COL = 6;
	/**
	 * Frames per second handed to the view at the end of each running frame; SetFrameRate changes
	 * it.
	 */
	private int FrameRate;
	/**
	 * Number of off-screen bitmaps, kept in img[93..96] with their LibGraphics in
	 * mOffGraphic[0..3].
	 */
	private static final int IMAGE_OFFSCREEN = 4;
	
	
	
	/**
	 * Slots after the 93 loaded images. OFF0 and OFF1 hold the two battle-ground views and OFF2
	 * and OFF3 the battle status windows; the minimap reuses OFF2.
	 */
	private static final int IMAGE_OFF0 = 93;
	private static final int IMAGE_OFF1 = 94;
	private static final int IMAGE_OFF2 = 95;
	private static final int IMAGE_OFF3 = 96;
	
	/**
	 * Size of img: the 93 resource images plus the 4 off-screen slots.
	 */
	private static final int IMAGE_ALL = 97;
	
	/**
	 * Draw queue, one slot per request, with every array indexed by the same slot. k is the kind:
	 * 1 image, 2 line, 3 rectangle outline, 4 and 8 filled rectangle, 5 text, 6 clipped image, 9
	 * clipped image with alpha, 10 image with alpha, 20 and 21 scaled image, 22 rotated image.
	 */
	private int k[];
	/**
	 * Per-request arguments whose meaning depends on the kind. For example, col is the colour for
	 * shapes but the clip width for kind 6 and the alpha for kind 22. f holds the image number,
	 * and next links the per-layer lists that Draw builds.
	 */
	private int xpos[], ypos[],
				xpos2[], ypos2[],
				col[], col2[], col3[],col4[],col5[],
				pri[], f[], index[], next[], fs[];
	/**
	 * str holds the text of kind-5 requests; MessageStr is the message table that DataRead decodes
	 * and GetMessage reads.
	 */
	private String str[], MessageStr[];
	/**
	 * Slot of the last queued request, -1 when the queue is empty; each Set method pre-increments
	 * it.
	 */
	private int SpNo;
	
	private static final int SYS_FLAG_ON_SOUND = (1 << 0);
	private static final int SYS_FLAG_ON_DRAW = (1 << 1);
	
	/**
	 * Frame counter, masked so it stays non-negative; blinking markers use mCnt % 10.
	 */
	private int mCnt = 0;
	private LibKey mKey = null;

	// 基本パラメータ
	
	private Scene NextSc;
	private MapScene mScM = null;
	
	/**
	 * While this is non-zero, DataRead skips drawing the loading screen.
	 */
	private int mSuspend = 0;
	
	/**
	 * Alpha used by the plain image kinds and by most text colours; MiniMapStat fades it to 0 and
	 * back to 255.
	 */
	private int mCrossFadeAlpha = 255;
	/**
	 * Step of MiniMapStat: 0 fading the map out, 1 and default handling input, 2 fading back, 3
	 * tearing the minimap down.
	 */
	private int mCrossFadeProc = 0;
	
	/**
	 * Start-up step of mainLoop: 0 loading, 1 a spare frame, 2 initialize, 3 running scenes.
	 */
	private int mMainSwitch = 0;
	
	/**
	 * Step of DataRead: 0 loads one image per call, 1 decodes the message table.
	 */
	private int mLoadSwitch = 0;
	/**
	 * Items loaded so far, which drives the progress bar: 93 images plus the message table.
	 */
	private int mLoadCounter = 0;
	
	/**
	 * Minimap placement. mMiniMapX/Y is where the bitmap is drawn, Cursor X/Y is the frame over it
	 * in bitmap pixels, Cursor W/H is the frame size, and Cursor OX/OY is the frame position last
	 * committed to the map.
	 */
	public int mMiniMapX = 0;
	public int mMiniMapY = 0;
	public int mMiniMapOffsetX = 0;
	public int mMiniMapOffsetY = 0;
	public int mMiniMapCursorX = 0;
	public int mMiniMapCursorY = 0;
	public int mMiniMapCursorW = 0;
	public int mMiniMapCursorH = 0;
	public int mMiniMapCursorOX = 0;
	public int mMiniMapCursorOY = 0;
	
	/**
	 * Alpha of the black overlay painted after each scene. screenFadeIn raises it toward 255, so
	 * the screen goes dark, and screenFadeOut lowers it toward 0.
	 */
	private int mFadeAlpha = 0;
	/**
	 * Volume-slider knob offset, 0 to 140 in steps of 14. mVolumeCtrl is this value times 1/14, so
	 * it runs 0 to 10.
	 */
	private int mVolumeCtrlOfs = 0;
	
	/**
	 * Step of the shared help and option screens: 0 fade in, 1 input, 2 leave and save, 100 leave
	 * and discard (option screen only).
	 */
	private int mProcStat = 0;
	
	/**
	 * Help page shown, 0 to 6; each page takes 15 message numbers.
	 */
	private int mHelpPages = 0;
	
	/* 選択されたマップ番号 */
	
	private int Stage;
	
	/**
	 * Set by resume(). mainLoop clears it and calls the current scene's Resume once.
	 */
	private int mResume = 0;
	
	/**
	 * Working copies for the option screen. Edits land here and are copied into Option only when
	 * the screen is left through the confirm button.
	 */
	private int mTempOptionSetting = 0;
	private int mTempOptionVolumeCtrlOfs = 0;
	/**
	 * Which button is drawn pressed during the short press animation counted by mSysMenuProc.
	 */
	private int mSysSelectStat = 0;
	
	/**
	 * Last sound number and loop flag for each channel, updated by PlaySound.
	 */
	private boolean is_loop[];
	private int now_play[];
	
	
	/**
	 * Soft-key labels 1 to 11, taken from messages 149 to 159; index 0 is empty.
	 */
	private String SoftKeyStr[];
	
	private static final int RETURN_BUTTON_W = 60;
	private static final int RETURN_BUTTON_H = 60;
	private static final int RETURN_BUTTON_X = 7;
	private static final int RETURN_BUTTON_Y = 260;
	
	/**
	 * Drawable for each image number used by the Set methods. For example, 18+type is a player
	 * unit, 41+type a computer unit, 64 to 66 the explosion frames, 73 to 80 the shot frames, and
	 * 82 the return button.
	 */
	private static final int IMG_ID_TABLE[] = {
		R.drawable.dummy, R.drawable.unit_2, R.drawable.nec, R.drawable.dummy,
		R.drawable.war_bg1, R.drawable.war_bg2, R.drawable.title, R.drawable.chip_0, R.drawable.chip_1, R.drawable.chip_2, R.drawable.chip_3, R.drawable.button_back, R.drawable.nec_3, R.drawable.map, R.drawable.icon_map, R.drawable.target2, R.drawable.target3, R.drawable.target1,
		R.drawable.unit01_1, R.drawable.unit02_1, R.drawable.unit03_1, R.drawable.unit04_1, R.drawable.unit05_1, R.drawable.unit06_1,
		R.drawable.unit07_1, R.drawable.unit08_1, R.drawable.unit09_1, R.drawable.unit10_1, R.drawable.unit11_1, R.drawable.unit12_1, 
		R.drawable.unit13_1, R.drawable.unit14_1, R.drawable.unit15_1, R.drawable.unit16_1, R.drawable.unit17_1, R.drawable.unit18_1, 
		R.drawable.unit19_1, R.drawable.unit20_1, R.drawable.unit21_1, R.drawable.unit22_1, R.drawable.unit23_1,
		R.drawable.unit01_2, R.drawable.unit02_2, R.drawable.unit03_2, R.drawable.unit04_2, R.drawable.unit05_2, R.drawable.unit06_2,
		R.drawable.unit07_2, R.drawable.unit08_2, R.drawable.unit09_2, R.drawable.unit10_2, R.drawable.unit11_2, R.drawable.unit12_2, 
		R.drawable.unit13_2, R.drawable.unit14_2, R.drawable.unit15_2, R.drawable.unit16_2, R.drawable.unit17_2, R.drawable.unit18_2, 
		R.drawable.unit19_2, R.drawable.unit20_2, R.drawable.unit21_2, R.drawable.unit22_2, R.drawable.unit23_2,
		R.drawable.bomb1, R.drawable.bomb2, R.drawable.bomb3, R.drawable.button_back2, R.drawable.button2, R.drawable.battle_w, R.drawable.status_w, R.drawable.unit_w, R.drawable.unit_n, R.drawable.mf_b1, R.drawable.mf_b2, R.drawable.mf_b3, R.drawable.mf_m1, R.drawable.mf_m2, R.drawable.mf_m3, R.drawable.mf_s1, R.drawable.mf_s2,
		R.drawable.exit, R.drawable.back, R.drawable.next, R.drawable.help_w, R.drawable.scroll, R.drawable.status_w2,
		R.drawable.font_1, R.drawable.font_2, R.drawable.sound, R.drawable.button, R.drawable.gameover, R.drawable.nec_4,
	};
	
	/**
	 * Count of entries in IMG_ID_TABLE; DataRead loads every one of them before the game starts.
	 */
	private static final int IMAGE_MAX = 93;
	
	/**
	 * Raw map file for each stage, indexed by stage number.
	 */
	private static final int STAGE_RES_ID[] = {
		R.raw.map01, R.raw.map02, R.raw.map03, R.raw.map04, R.raw.map05, R.raw.map06, R.raw.map07, R.raw.map08, R.raw.map09, R.raw.map10, R.raw.map11, R.raw.map12, R.raw.map13, R.raw.map14, R.raw.map15, R.raw.map16,
		R.raw.map17, R.raw.map18, R.raw.map19, R.raw.map20, R.raw.map21, R.raw.map22,
	};
	
	/**
	 * Screen x,y of each stage's marker on the stage-select map, at index stage*2; 44 values cover
	 * all 22 stages.
	 */
	private static final int MAP_SELECT_POSITION[] = {
		75, 197, 101, 151, 152, 132, 114, 85, 165, 69, 215, 88, 244, 54, 237, 15,
		301, 29, 365, 44, 313, 79, 337, 129, 280, 165, 235, 203, 353, 201, 435, 178,
		173, 253, 164, 196, 223, 141, 158, 25,
		30, 40, 70, 40,
	};
	
	private static final String MAP_ATTR_NAME[] = {
		"なし", "平地", "道路", "丘", "荒地", "谷", "山", "橋", "", "収容所１", "", "収容所２", "工場１", "中立工場", "工場２", 
	};
	
	/**
	 * Sound resource for each sound number: 0 to 7 music tracks, 8 and 9 jingles (PlayJingle adds
	 * 8), 10 to 15 effects (PlaySE adds 10).
	 */
	private static final int SOUND_OFFSET[] = {
		R.raw.nec_b02, R.raw.nec_b03, R.raw.nec_b04, R.raw.nec_b06, R.raw.nec_b09, R.raw.nec_b12, R.raw.nec_b16, R.raw.nec_b17, R.raw.nec_b13, R.raw.nec_b15f, R.raw.se_01, R.raw.se_02, R.raw.se_03, R.raw.se_04, R.raw.se_05, R.raw.se_06,
	};
	
	
	
	/**
	 * Allocates the draw queue and image table and clips drawing to the 480x320 screen. The
	 * soft-key labels read here come from a message table not yet filled by DataRead; initialize()
	 * reads them again once it is loaded.
	 */
	public Main() {
			
		g = MilitaryMadnessMain.getCurrentGraphics();
		
		Fnt = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
		g.setTypeface(Fnt);
		FrameRate = 20;
	
		img = new Bitmap[IMAGE_ALL];
		k = new int[MAX_SPR];
		xpos = new int[MAX_SPR]; ypos = new int[MAX_SPR];
		xpos2 = new int[MAX_SPR]; ypos2 = new int[MAX_SPR];
		col = new int[MAX_SPR]; col2 = new int[MAX_SPR];
		col3 = new int[MAX_SPR]; col4 = new int[MAX_SPR];
		col5 = new int[MAX_SPR];
		pri = new int[MAX_SPR];
		// One extra slot because Draw writes an end marker at f[SpNo + 1].
		f = new int[MAX_SPR + 1];
		index = new int[MAX_PRI];
		next = new int[MAX_SPR]; fs = new int[MAX_SPR];
		str = new String[MAX_SPR]; MessageStr = new String[MAX_SPR];
		SpNo = -1;
		
		mOffGraphic = new LibGraphics[IMAGE_OFFSCREEN];
		
		is_loop = new boolean[MAX_CHANNEL];
		now_play = new int[MAX_CHANNEL];
		
		SoftKeyStr = new String[12];
		
		SoftKeyStr[0] = "";
		for(int i = 1; i < 12; i++){
			SoftKeyStr[i] = GetMessage(i +  148);
		}
		
		g.getCanvas().clipRect(0, 0, SCRW, SCRH);
	}
	
	
	/* マップ解放、ステージ評価調査エンジン */
	
	private void CreateMapList() {
		// Builds mMapList, the stages offered on the select map: each cleared normal stage in
		// order, then the first uncleared one, and finally every stage from 16 on whose cleared
		// bit is set. Example: cleared bits 0 to 2 give the list 0, 1, 2, 3.
		int cleared_flag = LoadScr("ClearedStage");
		mMapListNum = 0;
		int i;
		for(i = 0; i < MAX_STAGE; i++){
			mMapList[i] = 0;
		}
		for(i = 0; i < NORMAL_STAGE; i++){
			if((cleared_flag & (1 << i)) != 0){
				mMapList[mMapListNum++] = i;
			}else{
				if(mMapListNum < NORMAL_STAGE){
					mMapList[mMapListNum++] = i;
				}
				break;
			}
		}
		for(i = NORMAL_STAGE; i < MAX_STAGE; i++){
			if((cleared_flag & (1 << i)) != 0){
				mMapList[mMapListNum++] = i;
			}
		}
		
		// Star counts are read for 32 keys, which covers every stage index that mStageLevel is
		// used with.
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		for(int n = 0; n < 32; n++){
			mStageLevel[n] = prefs.getInt("mStageLevel[" + n + "]", 0);			
		}
		
		
	}

	/**
	 * Queues img[No] drawn whole at (X1,Y1); Draw tints it with the cross-fade alpha.
	 */
	private void SprSet(int No, int X1, int Y1, int Pri) {
		k[++SpNo] = 1;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		pri[SpNo] = Pri;
	}

	/**
	 * Queues the W by H region at (U,V) of img[No], drawn at (X1,Y1).
	 */
	private void SprUVSet(int No, int X1, int Y1, int U, int V, int W, int H, int Pri) {
		k[++SpNo] = 6;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		xpos2[SpNo] = U;
		ypos2[SpNo] = V;
		col[SpNo] = W;
		col2[SpNo] = H;
		pri[SpNo] = Pri;
	}
	
	/**
	 * Alpha variant: it queues a kind-1 entry and then changes its kind to 10, whose paint alpha
	 * comes from col3.
	 */
	private void SprSet(int No, int X1, int Y1, int alpha, int Pri) {
		SprSet(No, X1, Y1, Pri); k[SpNo] = 10;
		col3[SpNo] = alpha;
	}
	
	/**
	 * Clipped variant with alpha: it queues kind 6 and then turns it into kind 9.
	 */
	private void SprUVSet(int No, int X1, int Y1, int U, int V, int W, int H, int alpha, int Pri) {
		SprUVSet(No, X1, Y1, U, V, W, H, Pri); k[SpNo] = 9;
		col3[SpNo] = alpha;
	}
	// 20 ... per alpha
	private void SprScaleSet(int No, int X1, int Y1, int alpha, int ScaleX, int ScaleY, int Pri) {
		// Scales are percentages, so ScaleX 120 draws at 1.2 times the width; kind 20 scales about
		// the image's top-left corner.
		k[++SpNo] = 20;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		col5[SpNo] = alpha;
		col3[SpNo] = ScaleX;
		col4[SpNo] = ScaleY;
		pri[SpNo] = Pri;
	}
	private void SprScaleSet(int No, int X1, int Y1, int alpha, int ScaleX, int ScaleY, int CenterX, int CenterY, int Pri) {
		// Kind 21 scales about (CenterX, CenterY) in image pixels; the battle windows grow from
		// their centre this way.
		k[++SpNo] = 21;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		col5[SpNo] = alpha;
		col3[SpNo] = ScaleX;
		col4[SpNo] = ScaleY;
		col[SpNo] = CenterX;
		col2[SpNo] = CenterY;
		pri[SpNo] = Pri;
	}
	
	// 22 ... per alpha
	
	private void SprRotateSet(int No, int X1, int Y1, int alpha, int Rot, int PX, int PY, int Pri) {
		// Rot is in degrees and turns the image about (PX, PY) in image pixels. For this kind the
		// alpha is stored in col, not in col3 or col5.
		k[++SpNo] = 22;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		col[SpNo] = alpha;
		col2[SpNo] = Rot;
		col3[SpNo] = PX;
		col4[SpNo] = PY;
		pri[SpNo] = Pri;
	}

	private void LineSet(int X1, int Y1, int X2, int Y2, int Pri, int Col) {
		// Queues a line from (X1,Y1) to (X2,Y2) in the packed colour Col.
		k[++SpNo] = 2;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		pri[SpNo] = Pri;
		xpos2[SpNo] = X2;
		ypos2[SpNo] = Y2;
		col[SpNo] = Col;
	}

	private void BoxSet(int X1, int Y1, int X2, int Y2, int Pri, int Col) {
		// X2 and Y2 go straight to LibGraphics.drawRect; callers in this class pass a width and
		// height there.
		k[++SpNo] = 3;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		xpos2[SpNo] = X2;
		ypos2[SpNo] = Y2;
		pri[SpNo] = Pri;
		col[SpNo] = Col;
	}

	private void BoxfSet(int X1, int Y1, int X2, int Y2, int Pri, int Col) {
		k[++SpNo] = 4;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		xpos2[SpNo] = X2;
		ypos2[SpNo] = Y2;
		pri[SpNo] = Pri;
		col[SpNo] = Col;
	}
	
	private void StrSet(String S, int X1, int Y1, int Pri, int Col, int Col2, int FontSize) {
		// The stored y is Y1 + 20, so callers give the top edge of a 20 px line. Col2 is an
		// outline colour that Draw paints at four 1-pixel offsets before the text; -1 means no
		// outline.
		k[++SpNo] = 5;
		str[SpNo] = S;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1 + 20;
		pri[SpNo] = Pri;
		col[SpNo] = Col;
		col2[SpNo] = Col2;
		fs[SpNo] = FontSize;
	}
	/**
	 * Variant without outline: col2 = -1 makes Draw skip the four offset copies.
	 */
	private void StrSet(String S, int X1, int Y1, int Pri, int Col, int FontSize) {
		k[++SpNo] = 5;
		str[SpNo] = S;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1 + 20;
		pri[SpNo] = Pri;
		col[SpNo] = Col;
		col2[SpNo] = -1;
		fs[SpNo] = FontSize;
	}
	
	/**
	 * Returns entry no of the message table; entries stay null until DataRead has decoded them.
	 */
	String GetMessage(int no) {
		return MessageStr[no];
	}

	/**
	 * Reads an int from the game's private preferences file, 0 when the key is absent.
	 */
	private int LoadScr(String key) {
		return LoadScr(key, 0);
	}
	private int LoadScr(String key, int init) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		return prefs.getInt(key, init);
	}

	/**
	 * Reads a float with the given default from the same preferences file.
	 */
	private float LoadScrF(String key, float init) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		return prefs.getFloat(key, init);
	}
	
	/**
	 * Stores with commit(), which writes synchronously, so the value is saved when the call
	 * returns.
	 */
	private void SaveScr(String key, int d) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, d);
		ed.commit();
	}

	private void SaveScrF(String key, float d) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putFloat(key, d);
		ed.commit();
	}
	
	/**
	 * Jingles 0 and 1 are sound numbers 8 and 9. Music is stopped first so the jingle replaces it
	 * on the music channel, and it plays once.
	 */
	private void PlayJingle(int no) {
		StopSound(BGM_CHANNEL);
		PlayMusic(no + 8, BGM_CHANNEL, false);
	}
	
	/**
	 * Effect n plays sound 10+n on the effect channel. Effect 3, the turn-change sound, instead
	 * stops the music and plays on the music channel.
	 */
	private void PlaySE(int no) {
		if (no == 3) {
			StopSound(BGM_CHANNEL);
			PlayMusic(no + 10, BGM_CHANNEL, false); // ジングル扱いでBGM_CHANNELを使う
		} else {
			PlayMusic(no + 10, SE_CHANNEL, false);
		}
	}
	
	/**
	 * Paints and empties the queue. It first buckets requests into one linked list per layer
	 * (index[] heads, next[] links). Because i walks downward and each request is prepended, every
	 * list stays in queue order. Example: requests 0 and 2 on layer 5 and request 1 on layer 3
	 * paint as 1, 0, 2.
	 */
	private void Draw() {
		g.setTypeface(Fnt);
		
		f[SpNo + 1] = -1;
		int j;
		for (j = 0; j < MAX_PRI; j++) {
			index[j] = -1;
		}
		int i;
		for (i = SpNo; i >= 0; i--) {
			j = pri[i];
			next[i] = index[j];
			index[j] = i;
		}

		MilitaryMadnessMain.getCurrentGraphics().setFont(20);
		for (j = 0; j < MAX_PRI; j++) {
			final LibGraphics grp = g;
			for (i = index[j]; i != -1; i = next[i]) {
				if (k[i] == 1) { /* DrawImage */
					// Kinds 1 and 6 carry the cross-fade alpha in the paint colour; kinds 9, 10
					// and 20 to 22 set the paint alpha directly.
					grp.setColor(LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255));
					grp.drawImage(img[f[i]], xpos[i], ypos[i]);
				} else if (k[i] == 2) { /* Line */
					grp.setColor(col[i]);				
					grp.drawLine(xpos[i], ypos[i], xpos2[i], ypos2[i]);
				} else if (k[i] == 3) { /* LineBox */
					grp.setColor(col[i]);
					grp.drawRect(xpos[i], ypos[i], xpos2[i], ypos2[i]);
				} else if (k[i] == 4) { /* FillBox */
					grp.setColor(col[i]);
					grp.fillRect(xpos[i], ypos[i], xpos2[i], ypos2[i]);
				} else if (k[i] == 5) { /* DrawString */
					// Each text request sets the font size, and later requests of any kind inherit
					// it.
					MilitaryMadnessMain.getCurrentGraphics().setFont(fs[i]);
					if(col2[i] != -1){
						grp.setColor(col2[i]);
						grp.drawString(str[i], xpos[i] + 1, ypos[i]);
						grp.drawString(str[i], xpos[i], ypos[i] + 1);
						grp.drawString(str[i], xpos[i] - 1, ypos[i]);
						grp.drawString(str[i], xpos[i], ypos[i] - 1);
					}
					grp.setColor(col[i]);
					grp.drawString(str[i], xpos[i], ypos[i]);
				} else if (k[i] == 6) { /* DrawImageClip */
					grp.setColor(LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255));
					grp.drawImage(img[f[i]], xpos[i], ypos[i], xpos2[i], ypos2[i], col[i], col2[i]);
				} else if (k[i] == 8) { /* FillBox */
					grp.setColor(col[i]);
					grp.fillRect(xpos[i], ypos[i], xpos2[i], ypos2[i]);
				} else if (k[i] == 9) { /* DrawImageClip + per alpha */
					grp.getPaint().setAlpha(col3[i]);
					grp.drawImage(img[f[i]], xpos[i], ypos[i], xpos2[i], ypos2[i], col[i], col2[i]);
				} else if (k[i] == 10) {/* DrawImage + per alpha */
					grp.getPaint().setAlpha(col3[i]);
					grp.drawImage(img[f[i]], xpos[i], ypos[i]);
				} else if (k[i] == 20) {
					// Matrix kinds rebuild mDrawMatrix from scratch. preTranslate followed by
					// preScale means the image is scaled first and then placed at (x,y).
					mDrawMatrix.reset();
					mDrawMatrix.preTranslate(xpos[i], ypos[i]);
					mDrawMatrix.preScale(col3[i] / 100.0f, col4[i] / 100.0f);
					grp.getPaint().setAlpha(col5[i]);
					grp.drawImage(img[f[i]], mDrawMatrix);
				} else if (k[i] == 21) {
					mDrawMatrix.reset();
					mDrawMatrix.preTranslate(xpos[i], ypos[i]);
					mDrawMatrix.preScale(col3[i] / 100.0f, col4[i] / 100.0f, col[i], col2[i]);
					grp.getPaint().setAlpha(col5[i]);
					grp.drawImage(img[f[i]], mDrawMatrix);
				} else if (k[i] == 22) {
					mDrawMatrix.reset();
					mDrawMatrix.preTranslate(xpos[i], ypos[i]);
					mDrawMatrix.preRotate(col2[i], col3[i], col4[i]);
					grp.getPaint().setAlpha(col[i]);
					grp.drawImage(img[f[i]], mDrawMatrix);
				}
			}
		}
		SpNo = -1;
	}
	
	/**
	 * Only index 9, the loading-screen caption, is read.
	 */
	private String [] SystemMsg	= {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"Now Loading",
		"",
	};
	private Scene	Sc			= null;
	private float mTempOptionVolumeCtrl=0.0f;
	
	/**
	 * Trackball motion read from the view each frame; non-zero values scroll the map or the
	 * minimap.
	 */
	private float mTrackballPowX = 0.0f;
	private float mTrackballPowY = 0.0f;
	
	/**
	 * Message numbers of the two soft keys now shown. SetSoftKeyStr keeps the previous pair in
	 * SoftKeyStrBeforeNum so a message box can restore it.
	 */
	private int [] SoftKeyStrNum = new int [2];
	
	/**
	 * Plays sound no without checking the sound option. On the music channel a different track
	 * stops the current one first; looping tracks use playBgm and one-shots playBgm3. Both
	 * channels record the number in now_play.
	 */
	private void PlaySound(int no,int ch,boolean loop) {
		
		if( ch==BGM_CHANNEL ) {
			
			if( now_play[ch]!=no ) {
				mSound.stopBgm();
			}
			if( loop ) {
				mSound.playBgm( SOUND_OFFSET[no] );
			}
			else {
				mSound.playBgm3( SOUND_OFFSET[no] );
			}
			now_play[ch]= no;
			is_loop[ch] = loop;
		}
		if( ch==SE_CHANNEL ) {
			mSound.playSe(SOUND_OFFSET[no]);
			now_play[ch]= no;
			is_loop[ch] = loop;
		}

	}

	private void StopSound(int ch) {

		if( ch == BGM_CHANNEL )mSound.stopBgm();
		if( ch == SE_CHANNEL )mSound.stopSe();
		is_loop[ch]=false;

	}

	private void StopSound() {

		for(int ch=0;ch<MAX_CHANNEL;ch++) {
			StopSound(ch);
		}


	}
	
	/**
	 * mainLoop calls this every frame until it returns 1. Each call loads one image (93 calls),
	 * then a single call decodes the message table. Every call also draws the loading screen with
	 * a bar mLoadCounter/94 of 400 px wide; after 47 images that is (47<<8)*400/94>>8 = 200 px.
	 */
	private int DataRead() {
		int stat = 0;
		
		switch( mLoadSwitch ) {
			case 0:
				LoadImage(mLoadCounter++,1);
				if( mLoadCounter == IMAGE_MAX ) {
					mLoadSwitch++;
				}
				break;
			case 1:
				byte [] buff=MilitaryMadnessMain.getResourceData(R.raw.message);
				int num;
				// Table layout as parsed here: a big-endian count at bytes 6-7, then 4-byte
				// entries from byte 18 whose first two bytes are the big-endian offset of a
				// zero-terminated Shift-JIS string.
				num = (buff[6]<<8|buff[7]&0xff);
				for(int i=0;i<num;i++) {
					int ofs=(buff[0+i*4+18]<<8|buff[0+i*4+19]&0xff);
					int f;
					// length up to the terminating zero byte
					for( f = 0;buff[ofs+f]!=0;f++);
					try {
						// If decoding fails, that entry stays null.
						MessageStr[i]= new String(buff,ofs,f,"SJIS");
					}
					catch( Throwable e) {
						
					}
				}
				mLoadCounter++;
				mLoadSwitch++;
				stat = 1;
				break;
			default:
				break;
		}
		int win_x 		= 165;
		int win_y 		= 112;
		if( mSuspend==0 ) {
			BoxfSet(0,0,SCRW,SCRH,0,g.getColorOfRGB(0,0,0));
			g.setFont(20);
			g.setColor(g.getColorOfARGB(getCrossFade(),255,255,255));
			StrSet(SystemMsg[9],win_x+((DOWN_LOAD_WIN_W-g.stringWidth(SystemMsg[9])  )/2),win_y+38,1,g.getColorOfARGB(getCrossFade(),255,255,255),0,20);
			int loadMaxW= 400;
			int loadBarW=((mLoadCounter<<8)*loadMaxW/94>>8);
			BoxfSet((480-loadMaxW)>>1, 280,loadMaxW,10,2,g.getColorOfARGB(150,150,150,150));
			BoxfSet((480-loadMaxW)>>1, 280,loadBarW,10,2,g.getColorOfRGB(0xd2,0x69,0x1e));
			BoxSet( (480-loadMaxW)>>1, 280,loadMaxW,10,2,g.getColorOfRGB(255,255,255));	
			Draw();
		}
		
		return stat;
	}
	/**
	 * Decodes images img_no to img_no+num-1 from IMG_ID_TABLE, requesting a garbage collection
	 * before the decode.
	 */
	private void LoadImage(int img_no,int num) {
		
		System.gc();
		
		for(int i=img_no;i<(img_no+num);i++) {

			img[i]= BitmapFactory.decodeResource(MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources(),IMG_ID_TABLE[i]);

		}
	}

	/**
	 * Flags the current scene to restore volume and music on its next frame.
	 */
	public void resume() {
		mResume = 1;
		
		
	}

	/**
	 * Queues next_sc to run from the next frame. While a change is already pending it returns
	 * false and drops the request, so the first jump in a frame wins.
	 */
	boolean JumpScene(Scene next_sc,String sceneCode) {
		// a scene change is already pending
		if( NextSc != null ) {
			return false;
		}
		NextSc = next_sc;
		return true;
	}

	private void ThreadSleep(int time) {
		
		
	}
	
	private void SetSoftKeyStr(int str1,int str2) {

		SoftKeyStrBeforeNum[0]=SoftKeyStrNum[0];
		SoftKeyStrBeforeNum[1]=SoftKeyStrNum[1];
		SoftKeyStrNum[0]=str1;
		SoftKeyStrNum[1]=str2;

	}
	/**
	 * Bit 0 of Option is the sound switch; with it clear nothing is started.
	 */
	private void PlayMusic(int no,int ch,boolean loop) {
		if( (Option&1)!=0 ) {
			PlaySound(no, ch, loop);
		}
	}
	/**
	 * Starts the track only when it differs from NowPlayBGM, so repeated calls do not restart
	 * music that is already playing. NowPlayBGM is updated even when sound is off.
	 */
	private void CoverPlayMusic(int no,int ch,boolean loop) {
		
		if( NowPlayBGM!= no ) {
			PlayMusic(no,ch,loop);
		}
		NowPlayBGM=no;
	}
	
	private void SetFrameRate(int rate) {
		FrameRate=rate;
	}
	
	public int destruct() {
		return 0;
	}

	/**
	 * Runs once from mainLoop after loading: it refreshes the soft-key labels from the loaded
	 * table and starts the title scene if no scene exists yet.
	 */
	public int initialize() {
		MilitaryMadnessMain.getCurrentGraphics().setFont(20);
		
		SoftKeyStr=new String [12];
		SoftKeyStr [0] = "";
		for(int i=1;i<12;i++) {
			SoftKeyStr [i] = GetMessage(148+i);
		}
		
		if( Sc == null ) {
			JumpScene( mScT = new TitleScene(), "TitleScene" );
		}
		return 0;
	}
	
	/**
	 * One frame. Steps 0 to 2 load data and initialize. From step 3 on, a pending scene becomes
	 * current, the scene runs, and its queued requests are painted only if Option bit 1 was
	 * raised, otherwise they are dropped. The black fade overlay is painted last so it covers
	 * everything.
	 */
	public int mainLoop(MilitaryMadnessMain view) {
		
		mTouch = LibTouch.getInstance();
		mKey   = LibKey.getInstance();
		mSound = LibSound.getInstance();
		
		MilitaryMadnessMain.getCurrentGraphics().setFont(20);

		mTrackballPowX = view.getTrackPowX();
		mTrackballPowY = view.getTrackPowY();

		switch(mMainSwitch) {
			case 0:
				if( DataRead() != 0 )
					mMainSwitch++;
				break;
			case 1:
				mMainSwitch++;
				break;
			case 2:
				initialize();
				mMainSwitch++;
				break;
			case 3:
				
				// The swap happens before Execute, so a JumpScene call made during a frame takes
				// effect on the following frame.
				if( NextSc != null ) {
					Sc = NextSc;
					NextSc=null;
				}
			
				if( Sc != null ) {
					if( mResume != 0 ) {
						mResume = 0;
						if( Sc != null ) {
							Sc.Resume();
						} 
					}
					Sc.Execute();
				};
				// Redraw requested: clears the screen to black, paints the queue, and clears bit 1
				// so each frame must ask again.
				if( (Option&2)!=0 ) {
					g.setColor(g.getColorOfARGB(getCrossFade(),0,0,0));
					g.getPaint().setAlpha(255);
					g.fillRect(0,0,SCRW,SCRH);
					Option &= ~2;
					BoxfSet(0,0,SCRW,SCRH,0,g.getColorOfARGB(getCrossFade(),0,0,0));
					Draw();
				}
				else {
					// No redraw requested: the queued requests are dropped and the previous
					// picture stays on screen.
					SpNo = -1;
				}
				
				view.setFPS(FrameRate);
				mCnt++;
				mCnt&=0x7fffffff;
				if( mFadeAlpha > 0 ) {
					g.setColor(g.getColorOfARGB(getCrossFade(),0,0,0));
					g.getPaint().setAlpha(mFadeAlpha);
					
					g.fillRect(0,0,SCRW,SCRH);
				}
				break;
	
			default:
				break;
		}

		return 0;
	}

	public void restoreState(Bundle map) {
		
	}

	/**
	 * Bundles each live scene's state; both scenes' saveState methods return an empty Bundle.
	 */
	public Bundle saveState() {
		Bundle map = new Bundle();
		if( mScT != null ) {
			map.putBundle("mScT", mScT.saveState());
		}
		if( mScM != null ) {
			map.putBundle("mScM", mScM.saveState());
		}
		return map;
	}

	public void setCrossFade(int alpha) {
		mCrossFadeAlpha = alpha;
	}

	public int getCrossFade() {
		return mCrossFadeAlpha;
	}

	/**
	 * Darkens the overlay by 30 alpha per call and returns true once it is fully black, 9 calls
	 * from 0. Pending touch releases are cleared at that point so a tap does not carry over to the
	 * next screen.
	 */
	public boolean screenFadeIn() {
		mFadeAlpha += 30;
		if( mFadeAlpha > 255 ) {
			mFadeAlpha = 255;
			MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
			return true;
		}
		return false;
	}

	/**
	 * Lightens the overlay by 30 alpha per call and returns true once it is gone, 9 calls from
	 * 255; pending releases are cleared then too.
	 */
	public boolean screenFadeOut() {
		mFadeAlpha -= 30;
		if( mFadeAlpha < 0 ) {
			mFadeAlpha = 0;
			MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
			return true;
		}
		return false;
	}

	/**
	 * Option screen shared by the title and the map. Each call draws the controls and runs one
	 * mProcStat step, and it returns 1 on the frame the screen finishes closing. Sound on/off and
	 * volume apply at once as a preview, but Option and the saved settings change only through
	 * confirm (step 2); return (step 100) restores the volume saved in mTempOptionVolumeCtrl.
	 */
	private int optionStat() {
		SprSet(84, 0, 0, 2);
		SprSet(82, RETURN_BUTTON_X, RETURN_BUTTON_Y, 2);
		SprUVSet(88, 49, 65, 0, 0, 88, 28, 2);
		SprSet(90, 230, 44, 2);
		SprSet(90, 341, 44, 2);
		// The highlight frame marks whichever of the on (x 230) or off (x 341) buttons is active
		// in the working copy.
		if( (mTempOptionSetting&1)!=0 ) {
			SprSet(68, 230, 44, 2);
		}
		else {
			SprSet(68, 341, 44, 2);
		}
		SprUVSet(88, 239, 65, 88, 0, 52, 28, 2);
		SprUVSet(88, 350, 65, 140, 0, 52, 28, 2);
		SprUVSet(88, 49, 145, 0, 28, 112, 28, 2);
		SprUVSet(89, 239, 154, 0, 28, 10, 10, 2);
		for(int n=0;n<15;n++) {
			SprUVSet(89, n*10+249, 154, 10, 28, 10, 10, 2);
		}
		SprUVSet(89, 399, 154, 20, 28, 10, 10, 2);
		// Knob x is 240 plus the offset, so offsets 0 to 140 span the 15-segment track.
		SprUVSet(89, mVolumeCtrlOfs+240, 144, 28, 0, 28, 28, 2);
		if( mSysMenuProc > 0 ) {
			if( mSysSelectStat == 0 ) {
				SprUVSet(88, 194, 144, 0, 88, 44, 32, 2);
			}
			else {
				SprUVSet(88, 194, 144, 0, 56, 44, 32, 2);
			}
		}
		else {
			SprUVSet(88, 194, 144, 0, 56, 44, 32, 2);
		}
		if( mSysMenuProc > 0 ) {
			if( mSysSelectStat == 1 ) {
				SprUVSet(88, 414, 144, 0, 152, 44, 32, 2);
			}
			else {
				SprUVSet(88, 414, 144, 0, 120, 44, 32, 2);
			}
		}
		else {
			SprUVSet(88, 414, 144, 0, 120, 44, 32, 2);
		}
		if( mSysMenuProc > 0 ) {
			if( mSysSelectStat == 2 ) {
				SprUVSet(88, 175, 235, 44, 116, 128, 60, 2);
			}
			else {
				SprUVSet(88, 175, 235, 44, 56, 128, 60, 2);
			}
		}
		else {
			SprUVSet(88, 175, 235, 44, 56, 128, 60, 2);
		}
		SprUVSet(88, 191, 251, 112, 28, 98, 28, 2);
		
		switch( mProcStat ) {
			case 0:
				if( screenFadeOut() ) {
					mProcStat++;
				}
				break;
			case 1:
				if( mSysMenuProc == 0 ) {
					if( mTouch.touchCheckSquare(230, 44, 70, 70) ) {
						mTouch.clearTouchPosition();
						int check = mTempOptionSetting;
						mTempOptionSetting |= 1;
						if( NowPlayBGM != -1 && (check&1) == 0 ) {
							PlaySound(NowPlayBGM, BGM_CHANNEL, true);
						}
						break;
					}
					if( mTouch.touchCheckSquare(341, 44, 70, 70) ) {
						mTouch.clearTouchPosition();
						StopSound();
						mTempOptionSetting &= ~1;
						break;
					}
					if( mTouch.touchCheckSquare(240, 134, 150, 52) ) {
						// Dragging sets the knob from the touch x. For example, x 319 gives offset
						// 70 and volume 70/14 = 5. Only flick positions above -256 are used.
						int position = mTouch.getFlickPositionX();
						if( position > -256 ) {
							mVolumeCtrlOfs = position-249;
							if( mVolumeCtrlOfs < 0 ) {
								mVolumeCtrlOfs = 0;
							}
							if( mVolumeCtrlOfs > 140 ) {
								mVolumeCtrlOfs = 140;
							}
							mVolumeCtrl = mVolumeCtrlOfs*0.071428575f;
							mSound.setBgmVolume(mVolumeCtrl);
							mSound.setSeVolume(mVolumeCtrl);
						}
						break;
					}
					// The left arrow steps one segment (14, which is 1.0 volume) down and starts
					// the 3-frame press animation.
					if( mTouch.touchCheckSquare(194, 136, 44, 48) ) {
						mVolumeCtrlOfs -= 14;
						if( mVolumeCtrlOfs < 0 ) {
							mVolumeCtrlOfs = 0;
						}
						mVolumeCtrl = mVolumeCtrlOfs*0.071428575f;
						mSound.setBgmVolume(mVolumeCtrl);
						mSound.setSeVolume(mVolumeCtrl);
						mSysMenuProc++;
						mSysSelectStat = 0;
						break;
					}
					if( mTouch.touchCheckSquare(414, 136, 44, 48) ) {
						mVolumeCtrlOfs += 14;
						if( mVolumeCtrlOfs > 140 ) {
							mVolumeCtrlOfs = 140;
						}
						mVolumeCtrl = mVolumeCtrlOfs*0.071428575f;
						mSound.setBgmVolume(mVolumeCtrl);
						mSound.setSeVolume(mVolumeCtrl);
						mSysMenuProc++;
						mSysSelectStat = 1;
						break;
					}
					if( mTouch.touchCheckSquare(191, 251, 98, 28) ) {
						mTouch.clearTouchPosition();
						mSysMenuProc++;
						mSysSelectStat = 2;
						if( (mTempOptionSetting&1) != 0 ) {
							PlaySE(1);
						}
						break;
					}
					if( mTouch.touchCheckSquare(RETURN_BUTTON_X, RETURN_BUTTON_Y, RETURN_BUTTON_W, RETURN_BUTTON_H) ) {
						mTouch.clearTouchPosition();
						mProcStat = 100;
						if( (mTempOptionSetting&1) != 0 ) {
							PlaySE(2);
						}
					}
					break;
				}
				// Once a button has shown pressed for 3 frames, confirm (2) moves on to the saving
				// fade; the arrows only end their animation.
				if( ++mSysMenuProc == 3 ) {
					switch( mSysSelectStat ) {
						case 2:
							mProcStat++;
							break;
						default:
							break;
					}
					mSysMenuProc = 0;
					mSysSelectStat = 0;
				}
				break;
			case 2:
				if( screenFadeIn() ) {
					// Commits the working setting and stores volume, knob offset and Option.
					// SoundCtrl = 1 tells TitleScene to load these values rather than the
					// defaults.
					Option = mTempOptionSetting;
					mSound.setVolume(mVolumeCtrl);
					SaveScr("SoundCtrl", 1);
					SaveScrF("SoundVolume", mVolumeCtrl);
					SaveScr("SoundVolumeOfs", mVolumeCtrlOfs);
					SaveScr("Option", Option);
					mProcStat = 0;
					return 1;
				}
				break;
			case 100:
				if( screenFadeIn() ) {
					// Return path: the volume from before the screen opened is restored, and music
					// follows the unchanged Option bit 0.
					mVolumeCtrl = mTempOptionVolumeCtrl;
					mVolumeCtrlOfs = mTempOptionVolumeCtrlOfs;
					mSound.setBgmVolume(mVolumeCtrl);
					mSound.setSeVolume(mVolumeCtrl);
					if( (Option&1) == 0 ) {
						StopSound();
					}
					if( (Option&1) != 0 && NowPlayBGM != -1 ) {
						PlayMusic(NowPlayBGM, BGM_CHANNEL, true);
					}
					mProcStat = 0;
					return 1;
				}
				break;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Help screen. It draws page mHelpPages as 14 lines from message 219 + 15*page, with back and
	 * next arrows, and returns 1 once the closing fade ends, resetting the page to 0.
	 */
	public int helpStat() {
		int x = 50;
		int y = 15;
		// Raising bit 1 keeps the help page painted every frame.
		Option |= 2;
		SprSet(84, 0, 0, 2);
		SprSet(82, RETURN_BUTTON_X, RETURN_BUTTON_Y, 2);
		for(int n=mHelpPages*15;n<(mHelpPages+1)*15-1;n++) {
			StrSet(GetMessage(n+219), x, y+(n-mHelpPages*15)*22, 2, g.getColorOfRGB(255,255,255), g.getColorOfRGB(255,255,255), 20);
		}
		if( mHelpPages > 0 ) {
			if( mSysMenuProc > 0 ) {
				if( mSysSelectStat == 0 ) {
					SprUVSet(88, 100, 275, 0, 88, 44, 32, 2);
				}
				else {
					SprUVSet(88, 100, 275, 0, 56, 44, 32, 2);
				}
			}
			else {
				SprUVSet(88, 100, 275, 0, 56, 44, 32, 2);
			}
		}
		if( mHelpPages < 6 ) {
			if( mSysMenuProc > 0 ) {
				if( mSysSelectStat == 1 ) {
					SprUVSet(88, 360, 275, 0, 152, 44, 32, 2);
				}
				else {
					SprUVSet(88, 360, 275, 0, 120, 44, 32, 2);
				}
			}
			else {
				SprUVSet(88, 360, 275, 0, 120, 44, 32, 2);
			}
		}
		
		switch( mProcStat ) {
			case 0:
				if( screenFadeOut() ) {
					mProcStat++;
				}
				break;
			case 1:
				if( mSysMenuProc == 0 ) {
					// Page changes happen on the tap itself; mSysMenuProc only runs the 3-frame
					// press highlight afterwards.
					if( mTouch.touchCheckSquare(100, 270, 50, 50) ) {
						mTouch.clearTouchPosition();
						if( mHelpPages > 0 ) {
							mHelpPages--;
							mSysSelectStat = 0;
							mSysMenuProc = 1;
							PlaySE(1);
						}
					}
					if( mTouch.touchCheckSquare(360, 270, 50, 50) ) {
						mTouch.clearTouchPosition();
						if( mHelpPages < 6 ) {
							mHelpPages++;
							mSysSelectStat = 1;
							mSysMenuProc = 1;
							PlaySE(1);
						}
					}
					if( mTouch.touchCheckSquare(RETURN_BUTTON_X, RETURN_BUTTON_Y, RETURN_BUTTON_W, RETURN_BUTTON_H) ) {
						mTouch.clearTouchPosition();
						mProcStat++;
						PlaySE(2);
					}
					break;
				}
				if( ++mSysMenuProc == 3 ) {
					mSysMenuProc = 0;
				}
				break;
			case 2:
				if( screenFadeIn() ) {
					mProcStat = 0;
					mHelpPages = 0;
					mSysMenuProc = 0;
					mSysSelectStat = 0;
					return 1;
				}
				break;
			default:
				break;
		}
		return 0;
	}

	//--------------------------------------------------------------
	// マップシーン用クラス
	//--------------------------------------------------------------
	class MapScene extends Scene implements Serializable {
		private static final int BATTLEVIEW_00THSTEP = 0;
		private static final int BATTLEVIEW_05THSTEP = 5;
		private static final int BATTLEVIEW_10THSTEP = 10;
		private static final int BATTLEVIEW_15THSTEP = 15;
		private static final int BATTLEVIEW_20THSTEP = 20;
		private static final int BATTLEVIEW_25THSTEP = 25;
		private static final int BATTLEVIEW_30THSTEP = 30;
		private static final int BATTLEVIEW_35THSTEP = 35;
		private static final int BATTLEVIEW_40THSTEP = 40;
		private static final int BATTLEVIEW_45THSTEP = 45;
		private static final int BATTLEVIEW_50THSTEP = 50;
		private static final int BATTLEVIEW_55THSTEP = 55;
		private static final int BATTLEVIEW_60THSTEP = 60;
		private static final int BATTLEVIEW_65THSTEP = 65;
		private static final int BATTLEVIEW_70THSTEP = 70;
		private static final int BATTLEVIEW_75THSTEP = 75;
		/**
		 * Which battle view an explosion belongs to: 0 the player's window, 1 the computer's.
		 */
		private static final int BATTLEVIEW_CPUGROUND = 1;
		/**
		 * Start angle of the battle target marks. Each frame turns them 6 degrees toward 0, so
		 * they settle in 5 frames.
		 */
		private static final int BATTLEVIEW_MARKROT_DEG = 30;
		/**
		 * Length of each side's shot order table.
		 */
		private static final int BATTLEVIEW_MAXBULLET = 256;
		private static final int BATTLEVIEW_USRGROUND = 0;
		/**
		 * Battle status window y positions: 227 near the bottom is used when the unit is in the
		 * upper part of the screen (y < 150), otherwise 10.
		 */
		private static final int BATTLEVIEW_WINDOW_MAXHOLDY = 227;
		private static final int BATTLEVIEW_WINDOW_MINHOLDY = 10;
		private static final int ENDING_PAGE_Y = 120;
		private static final float MAP_SCALE = 0.5f;
		private static final int TURNEND_BUTTON_H = 52;
		private static final int TURNEND_BUTTON_W = 52;
		private static final int TURNEND_BUTTON_X = 420;
		private static final int TURNEND_BUTTON_Y = 260;
		/**
		 * Pixels per frame a walking unit moves sideways. A diagonal hex step moves 48 px across
		 * but only 24 px vertically, so vertical speed is halved then; such a step takes 3 frames.
		 */
		private static final int UNIT_MOVE_SPEED = 16;
		private static final long serialVersionUID = 3L;
		/**
		 * Battle figures filled by CalcBattleParam and the battle steps. Atk/Def AtkPow, DefPow,
		 * SupPow and TerPow are the attack, defence, support and terrain values of attacker and
		 * defender, Exp is the raw UnitExp, GrdType the terrain attribute, and LifeResult the
		 * squads left after the fight.
		 */
		private int AtkAtkPow;
		private int AtkDefPow;
		private int AtkExp;
		private int AtkGrdType;
		private int AtkLifeResult;
		private int AtkSupPow;
		private int AtkTerPow;
		private int AttackCmdStat;
		/**
		 * Current battle step; see BattleStat.
		 */
		private int BtlStat;
		/**
		 * Frames the turn banner stays up before play resumes.
		 */
		private int ChangeTurnCnt;
		/**
		 * Enemy squads destroyed by each side so far; SetBattleGraph records them per turn for the
		 * result graph.
		 */
		private int CpuDesPoint;
		private int DefDefPow;
		private int DefExp;
		private int DefGrdType;
		private int DefLifeResult;
		private int DefSupPow;
		private int DefTerPow;
		/**
		 * Filter used by ev_att: 255 accepts any computer unit, otherwise it is the value that the
		 * unit's 0x40 attribute bit must equal (64 or 0).
		 */
		int FireType;
		private int GetOffCmdStat;
		/**
		 * Remaining cells of an animated scroll, and its per-frame direction in cells.
		 */
		private int MapShiftCnt;
		private int MapSxVec;
		private int MapSyVec;
		/**
		 * Pixel positions of the 8 squad figures in the player's battle view: squad n at index 2n
		 * (x) and 2n+1 (y).
		 */
		private final int[] USRUNITPOS = {
			14,108, 19,69, 23,37, 28,10,
			69,108, 72,69, 75,37, 79,10
		};
		private final int BMB = 0;
		private final int BMM = 1;
		private final int BBS = 2;
		/**
		 * Shot animation type (0 to 2) per unit type against ground targets; the next table gives
		 * the type against air targets. The type indexes the three tables after them: frame count,
		 * first image number, and alpha per frame.
		 */
		private final int[] BATTLE_UNIT_VIEWLNDATK_TBL = {
			0,1,1,1,0,0,0,0,0,1,0,0,1,0,1,0,0,1,2,0,2,2,2	
		};
		private final int[] BATTLE_UNIT_VIEWAIRATK_TBL = {
			0,1,0,1,0,0,0,0,0,2,0,0,0,2,2,0,1,0,2,2,2,2,0
		};
		private final int[] BATTLE_ATK_ANIMATION_FRAME_TBL = {
			3, 3, 2 
		};
		private final int[] BATTLE_ATK_ANIMATION_GRP_TBL = {
			73, 76, 79
		};
		private final int[][] BATTLE_ATK_ANIMATION_ALPHA_TBL = {
			{255,255,150}, {255,255,150}, {255,150}
		};
		/**
		 * Current MapScene state; Execute runs one handler for it per frame. 0 turn banner, 1
		 * waiting, 2 scrolling, 3 command menu, 5 status, 6 message, 7 move, 8 attack, 10 end
		 * turn, 11 unload, 12 deploy, 13 factory, 24 battle, 25 cursor drive, 27 minimap, 50
		 * system menu, 60 move and attack; the rest are events, results and endings.
		 */
		private int ScStat = -1;
		private int SubScStat = 0;//サブシーン用変数
		/**
		 * Requested next state, applied at the top of the next Execute; -1 means none. JumpStat
		 * and CallStat refuse a new request while one is pending.
		 */
		private int NextScStat = -1;
		private int mUnitMoveNo = -1;	//!<移動中のMapを判定する
		private int mUnitMoveStat = 0;	//!<移動中かのフラグ
		private boolean mInitLoad = false;
		private int mSysMenuPosX;
		private int mSysMenuPosY;
		private int mMoveAtkCommandStat;	//!<移動中・攻撃可能のコマンドスクリプトか判定する
		private int mMoveAtkAtkProc;

		/**
		 * Scroll-arrow blink. It is non-zero while the arrows show, counts completed fade cycles,
		 * and stops after two.
		 */
		private int mScrollTime;
		private boolean mScrollChanged;
		private int mScrollAlpha = 255;

		private int mReturnViewX = RETURN_BUTTON_X;
		private int mReturnViewY = RETURN_BUTTON_Y;
		private int mTurnViewX = TURNEND_BUTTON_X;
		private int mTurnViewY = TURNEND_BUTTON_Y;
		/**
		 * Frames each battle-stat step is held; Execute resets it to 7 every frame.
		 */
		private int mBtlViewWait = 7;
		private int mCpuUnitActiveOnMapTotal;
		private int mTurnAnimCnt;
		private boolean mTurnAnimFlag;

		private int[] mBtlUsrUnitX = new int[8];
		private int[] mBtlUsrUnitY = new int[8];
		private int[] mBtlCpuUnitX = new int[8];
		private int[] mBtlCpuUnitY = new int[8];

		/**
		 * Up to 16 queued explosions: position, start delay, frames left in the current step,
		 * current step in BurstSeq, squad index (used for scale), and which battle view it belongs
		 * to.
		 */
		private int mBurstTimeNum;
		private int[] mBurstTime = new int[16];
		private int[] mBurstTimeFrmCnt = new int[16];
		private int[] mBurstTimeX = new int[16];
		private int[] mBurstTimeY = new int[16];
		private int[] mBurstTimeSeqCnt = new int[16];
		private int[] mBurstTimeIdx = new int[16];
		private int[] mBurstGraphic = new int[16];

		/**
		 * Read positions in each side's shot order; every BattleBulletProc call starts the next
		 * listed squad's shot.
		 */
		private int mBtlUsrBulletGroup;
		private int mBtlCpuBulletGroup;
		private int[] mBtlUsrBulletTbl = new int[BATTLEVIEW_MAXBULLET];
		private int[] mBtlCpuBulletTbl = new int[BATTLEVIEW_MAXBULLET];
		private int[] mBtlUsrBulletAnimProc = new int[BATTLEVIEW_MAXBULLET];
		private int[] mBtlCpuBulletAnimProc = new int[BATTLEVIEW_MAXBULLET];
		private int[] mBtlUsrBulletAnimFrm = new int[BATTLEVIEW_MAXBULLET];
		private int[] mBtlCpuBulletAnimFrm = new int[BATTLEVIEW_MAXBULLET];

 		private int mBtlWindowAlpha = 255;

		private int mBtlUsrWindowX;
		private int mBtlUsrWindowY;
		private int mBtlCpuWindowX;
		private int mBtlCpuWindowY;

		private int mBtlUsrWindowScaleX = 1;
		private int mBtlUsrWindowScaleY = 1;
		private int mBtlCpuWindowScaleX = 1;
		private int mBtlCpuWindowScaleY = 1;

		private int mBtlUsrAtkColor = LibGraphics.getColorOfRGB(255,255,255);
		private int mBtlUsrDefColor = LibGraphics.getColorOfRGB(255,255,255);
		private int mBtlCpuAtkColor = LibGraphics.getColorOfRGB(255,255,255);
		private int mBtlCpuDefColor = LibGraphics.getColorOfRGB(255,255,255);
		private int[] mBtlUsrBurstUnitTbl = new int[8];
		private int[] mBtlCpuBurstUnitTbl = new int[8];

		private int mBtlUsrMarkRot = BATTLEVIEW_MARKROT_DEG;
		private int mBtlCpuMarkRot = BATTLEVIEW_MARKROT_DEG;
		private float mBtlMarkX;
		private float mBtlMarkY;	

		private int[] mBtlUsrMarkTbl;
	
		private int[] mBtlCpuMarkTbl;

		/**
		 * Progress of the line animated toward the next stage marker on the stage map.
		 */
		private float mNextStagePositionX;
		private float mNextStagePositionY;
		/**
		 * Per-turn values for the result graph, indexed by turn; 51 entries cover turns 0 to 50.
		 */
		private int[] mGraphUnion = new int[51];
		private int[] mGraphGuicy = new int[51];

		private LibGraphics mMiniMapG;
		private float mMiniScale = 0.5F;
		/**
		 * Frames the terrain panel has been up: it shows while the count is 1 to 14, and 0 hides
		 * it.
		 */
		private int mAttrStatusProc;
		private int mBtlUsrStatusWindowX;
		private int mBtlUsrStatusWindowY;

		private int mBtlCpuStatusWindowX;
		private int mBtlCpuStatusWindowY;

		/**
		 * Status-line geometry in screen pixels. StartLine is the unit's centre, EndLine the bend
		 * point moving toward the window, HorizonLine the far end, and the LineMove values are
		 * per-frame steps.
		 */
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

		/**
		 * Ending scroll: it starts at 120 and drops one pixel per frame. The black backdrop is
		 * drawn at mEndingPageY - 120, and the ending picture appears once it reaches 0.
		 */
		private int mEndingPageY = ENDING_PAGE_Y;
		private int mWinResultCount;

		/**
		 * Units surrounding the defender, collected by BattleSearchSiegeSupportProc.
		 */
		private int[] mSiegeUnit = new int[MAX_UNIT];
		private int mSiegeCount;

		/**
		 * Factories owned by the player (attribute 11); mDestroyUnit counts player units lost.
		 * Both feed the star rating in WinResultStat.
		 */
		private int mFactoryStat;
		private int mDestroyUnit;

		/**
		 * Computer planner work per unit slot. cmd1 holds roles and scores from IntelInit (1 the
		 * unit sent to capture, 2 the unit sent onto its own capital; bit 3 set once a unit has
		 * been picked to fire), and cmd2 holds the target factory index (7 = capital), with bit 7
		 * marking a target that found no attacker. acmd is the chosen order: [0] 0 move, 1 attack,
		 * 6 deploy, 255 end turn, with coordinates after it.
		 */
		int[] cmd1 = new int[MAX_UNIT];
		int[] cmd2 = new int[MAX_UNIT];
		int[] acmd = new int[56];

		/**
		 * Clears the screen and allocates the map and unit tables; initialize() fills them.
		 * MapDataAtk starts at -1 everywhere, so every attack field reads 255, meaning no mark.
		 */
		MapScene() {
			int i;
			BoxfSet(0,0,SCRW,SCRH,0,LibGraphics.getColorOfARGB(getCrossFade(),0,0,0));

			Draw();

			ScStatSt = new StackInt();
			//以降はバッファの確保
			FacUnitList = new int[MAX_UNIT];		
			UnitFlag = new int[MAX_UNIT];
			UnitExp = new int[MAX_UNIT];
			UnitX = new int[MAX_UNIT];
			UnitY = new int[MAX_UNIT];
			UnitGroup = new int[MAX_UNIT];
			// Loops run up to MapW and MapH inclusive, which are at most 30 and 20, so 32 by 32
			// leaves room.
			MapData = new int[32][32];
			MapDataAtk = new int[32][32];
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

		/**
		 * Planner fields: lv is the IntelSub tier being tried, un the unit chosen to act, em_f a
		 * flag set by IntelInit, and fireX/fireY/fireUn the best firing cell and shooter that
		 * ItAtt found.
		 */
		int lv;
		int cp_f;
		int un;
		int em_f;
		int fireX;
		int fireY;
		int fireUn;
		/**
		 * Eight percentages indexed by UnitExp >> 5, applied to attack and defence.
		 */
		private int[] ExpTable;
		private int UnitTotal;
		private int TakeOutCmdStat;
		/**
		 * Length of the path in MvX/MvY. MvX[0] is the destination and MvX[MvPos-1] the start, so
		 * walking counts MvPos down.
		 */
		private int MvPos;
		private int TakeOutUnit;
		/**
		 * Frames the message box has left.
		 */
		private int MsgShowCnt;

		/**
		 * Picks the battle track from whose turn it is and the unit balance. Stages 15 and up use
		 * tracks 6/7; otherwise a side at least twice the other's size selects its own track.
		 * Example on the player's turn: 10 computer units against 4 gives 10/4 = 2, so track 3.
		 * The track is restarted only when it changes.
		 */
		private void PlayBGM() {
			if(UsrUnitTotal != 0 && CpuUnitTotal != 0){
				int bgm;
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
				if(NowPlayBGM != bgm) {
					NowPlayBGM = bgm;
					PlayMusic(bgm,BGM_CHANNEL,true);
				}
			}
		}
		
		private void StopMusic() {
			NowPlayBGM = -1;
			StopSound();
		}
		private int					MapCurY;						// カーソルＹ座標(MapCellでの座標)
		/**
		 * Target cell for AutoControlMapCursor.
		 */
		private int					MapCurX_AutoCtrl;
		private int					UsrDesPoint;
		private int[]				AttackStrengthAir;				// 航空攻撃力
		private int[]				DefenseStrength;				// 防御力
		private int[] FireRangeGround;		// 陸上攻撃範囲
		private int[]				MoveType;						// 移動タイプ テーブル
		private int[]				EntryCost;						// 進入コスト テーブル
		private int[]				BurstSeq;
		
		/**
		 * Map input for one frame. It blinks the scroll arrows, scrolls while a drag of 12 px or
		 * more is under way, and converts a release to a cell. It returns 1 only for a tap on a
		 * playable cell (not the end of a drag), with the cell left in MapCurX/MapCurY. Trackball
		 * motion scrolls one cell plus 30 px per unit of motion.
		 */
		public int touchCellAction() {
			
			// The arrow alpha pulses in steps of 30. Each time it reaches 0 the cycle count rises,
			// and after two cycles the arrows stop.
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
				// An arrow shows only toward sides where more map lies beyond the view.
				if( mMapPositionX > 0 )
					SprRotateSet(85, 0, 124, mScrollAlpha, 180, 10, 36, 10);
				if( (mMapPositionX + 480) < (MapW * 48) )
					SprRotateSet(85, 460, 124, mScrollAlpha, 0, 10, 36, 10);
				if( mMapPositionY > 0 )
					SprRotateSet(85, 230, -18, mScrollAlpha, -90, 10, 36, 10);
				if( (mMapPositionY + 320) < ((1 + MapH) * 48 + 24 + 36) )
					SprRotateSet(85, 230, 266, mScrollAlpha, 90, 10, 36, 10);
			}
			
			if( mTouch.flickCheckSquare(0, 0, SCRW, SCRH) ) {
				// New scroll = offset at touch start minus the drag vector, so the map follows the
				// finger. For example, dragging 100 px to the left from offset 0 gives 100.
				int mapX = ((((-1) * (mTouch.getFlickPositionX() - mTouch.getTouchPositionX())) + mMapOffsetX));
				int mapY = ((((-1) * (mTouch.getFlickPositionY() - mTouch.getTouchPositionY())) + mMapOffsetY));
				int MapW_ = ((0 + MapW) * 48);
				int MapH_ = ((1 + MapH) * 48 + 24 + 36);
				int p1x = mTouch.getFlickPositionX();
				int p2x = mTouch.getTouchPositionX();
				int p1y = mTouch.getFlickPositionY();
				int p2y = mTouch.getTouchPositionY();
				int flick = (int) Math.sqrt(Math.pow(p1x - p2x, 2) + Math.pow(p1y - p2y, 2));
				
				// A movement under 12 px counts as a tap and falls through to the release test
				// below.
				if( flick >= 12 ) {
					mStatusProc = 255;
					
					if( mapX < 0 )
						mapX = 0;
					if( mapY < 0 )
						mapY = 0;
					if( mapX + 480 > MapW_ )
						mapX = MapW_ - 480;
					if( mapY + 320 > MapH_ )
						mapY = MapH_ - 320;
					
					// MapSx/MapSy are the whole-cell part of the scroll; DrawMap takes
					// mMapPositionX % 48 as the sub-cell shift.
					MapSx = mapX / 48;
					mMapPositionX = mapX;
					Option |= 2;
					MapSy = mapY / 48;
					mMapPositionY = mapY;
					Option |= 2;
					
					mScrollTime = 1;
					// Records that a drag happened, so the coming release ends the drag instead of
					// selecting a cell.
					mMapFlick++;
					return 0;
				}
			}
			
			int ret = 0;
			
			// タッチの開放で選択カーソル指示
			if( mTouch.releaseCheckSquare(0, 0, SCRW, SCRH) && (mMapFlick != 0) ) {
				// The end of a drag commits the position as the base for the next drag.
				mMapOffsetX = mMapPositionX;
				mMapOffsetY = mMapPositionY;
				// 座標からセルに変換
				touchCheckPosToCell();
				mTouch.clearReleasePosition();
				
				Option |= 2;
				
				mMapFlick = 0;
			} else if( mTouch.releaseCheckSquare(0, 0, SCRW, SCRH) ) {
				ret = touchCheckPosToCell();
				mSysMenuPosX = mTouch.getReleasePositionX();
				mSysMenuPosY = mTouch.getReleasePositionY();
				mTouch.clearReleasePosition();
			} else {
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
		
		/**
		 * Converts the release point to a cell by testing each visible cell's 48x48 box with the
		 * same layout DrawMap uses. It returns 1 only when the hit cell lies in the playable rows
		 * of its column (rows 0 to MapH-1 for even columns, 1 to MapH for odd ones);
		 * MapCurX/MapCurY move to the hit cell either way.
		 */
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
								Y = i * 48 + 24 - (MapSx & 1) * 24;
							} else {
								Y = i * 48 + (MapSx & 1) * 24;
							}
							// Subtracting the sub-cell scroll keeps the hit boxes aligned with the
							// drawn tiles.
							X -= mMapPositionX % CELL_W;
							Y -= mMapPositionY % CELL_H;
							if( mTouch.releaseCheckSquare(X, Y, 48, 48) ) {
								MapCurX = x;
								MapCurY = y;
								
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
		
		/**
		 * Loads the rule tables from the raw data file, then either starts Stage fresh or restores
		 * the saved game. A new game jumps to state 10 with Turn 0 on the computer's side, so the
		 * end-turn handler rolls over into turn 1 for the player and shows its banner without the
		 * turn sound. A continued game shows the banner of the saved side at once.
		 */
		public void initialize(boolean is_continue) {
			InputStream in = null;
			DataInputStream din = null;
			try {
				in = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources()
					.openRawResource(R.raw.data);
				din = new DataInputStream(in);
				
				int n;
				// Tables are big-endian ints read in this fixed order; the counts here must match
				// the file layout.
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
				// The second pass skips 3872 bytes (968 ints) to reach the explosion sequence and
				// the experience table.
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
			
			// NowPlayBGM = -1 makes the next PlayBGM call start a track.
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
				Load();
				Option |= 2;
				g.setFont(32);
				ChangeTurnCnt = 20;
				int i = ((Turn_Op & 1) == 0) ? 0 : 1;
				String msg = GetMessage(i + 146) + " " + GetMessage(148);
				StrSet(msg, (480 - g.stringWidth(msg)) / 2, 150, 8,
								LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 0),
								LibGraphics.getColorOfARGB(getCrossFade(), 0, 178, 235), 32);
				DrawMap();
				DrawUnitOnMap();
			}
			// Path lists hold up to three entries per cell, because SearchMoveAreaSub adds a cell
			// again whenever it finds a better remaining value for it.
			XSearchPathList = new int[MapH * MapW * 3];
			YSearchPathList = new int[MapH * MapW * 3];
			SearchRateList = new int[MapH * MapW * 3];
			SetFrameRate(20);
			SetSoftKeyStr(0, 0);
			JumpStat(jump_to);
			mInitLoad = true;
			// The scene starts fully black, and Execute fades it in (mInitLoad) before running any
			// state.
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
			mScM = null;
		}
		
		/**
		 * Restores the game saved by Save, key by key. Missing keys fall back to 0, or to 255
		 * (empty) for UnitGroup and FactoryTable, and the derived counts are recomputed at the
		 * end.
		 */
		private void Load() {
			SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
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
			for( int i = 0; i < MAX_UNIT; i++ ) {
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
			CalcActiveUnitOnMap();
			CalcFactoryTotal();
		}
		
		/**
		 * Writes the whole battle state under one key per value and sets SaveData = 1 so the title
		 * offers continue. It then shows message 2, whose close jumps to state 26, which returns
		 * to the title.
		 */
		private void Save() {
			SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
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
			for( int i = 0; i < MAX_UNIT; i++ ) {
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
			ed.commit();
			ShowMsg(2, 26);
		}

	    // Stage Information
	    private int MapW;				// マップ横幅(セル単位)
	    /**
	     * Return stack behind CallStat and ReturnStat.
	     */
	    private StackInt	ScStatSt;
	    /**
	     * Bit n stays set while squad n of the unit is alive; 255 means all eight are alive.
	     */
	    private int[]				UnitGroup;						// どのグループか
	    private int[]     FactoryTable; 		// factory table
	    private int[]     TerrainDefense; 		// terrain defense bonus
	    private int[]     CapitalTable; 		// capital table (comm.tower table)

		// Map Shift
	    private int   	MapCurX;

	    //-----------------------------
		// Map Load
	    private void LoadMap(int map_num) {
			// Reads stage map_num: header, size, cells and unit list, then registers factories and
			// capitals and derives ZOC and counts. Units fill slots from 0 in file order; slots
			// the file does not reach keep 0xff, meaning empty.
			Resources res;
			InputStream in = null;
			DataInputStream din = null;
			byte head[] = new byte[16];

			// 変数初期化
			mFactoryStat = 0;
			mDestroyUnit = 0;
			mTotalFactoryNum = 0;

			// ユニットデータ初期化
			for (int i = 0; i < 7 * 8; i++) {
				// 0xff in the low byte marks an empty unit slot throughout the scene.
				UnitFlag[i] = 0xff;
			}

			try {
				// ファイル情報取得
				res = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources();
				in = res.openRawResource(STAGE_RES_ID[map_num]);
				din = new DataInputStream(in);

				// マップファイルチェック
				din.read(head);
				String mapcheck = new String(head);

				// マップを読み込み
				if (mapcheck.equals(MAP_V100)) { //15バイト目は半角スペース
					// マップサイズ読み込み
					MapW = din.read();
					MapH = din.read();
					
					// マップデータ読み込み
					for (int iy = 0; iy < MapH; iy++) {
						for (int ix = 0; ix < MapW; ix++) {
							// マップチップ番号を読み込み、上位ビットを埋める
							MapData[iy][ix] = din.read() | 0x00ffff00;
							// UVの設定
							int ww = MapData[iy][ix] & 0x000000ff;
							int x = ((ww % 16) * 48);
							int y = ((ww / 16) * 48);
							int u2 = x % 384;
							int v2 = y % 384;
							int u = (x / 384) * 16;
							int v = (y / 384) * 16;
							int w = u2 / 48;
							int h = v2 / 48;
							int attr = CellAttr[MapData[iy][ix] & 0x000000ff];
							// Attributes 11, 12 and 13 are the player's, neutral and computer
							// factories; only 11 adds to mFactoryStat.
							if ((attr == 11) ||
								(attr == 12) ||
								(attr == 13)) {
								mTotalFactoryNum += 1;
							}
							if (attr == 11) {
								mFactoryStat++;
							}
						}
					}

					// マップサイズを補正
					MapW = (MapW == 16 ? 15 : 30);
					MapH = (MapH == 11 ? 10 : 20);

					// ユニットデータを読み込み
					for (int iy = 0; iy < (7 * 8); iy++) {
						int IdNum = din.read();  // ユニット番号
						if (IdNum == 255) {		// FFの場合終了する
							break;
						}
						int fx = din.read(); 	// X ＆ 本拠地情報
						int fy = din.read();    // Y
						// The file packs the home factory (0 to 7) into the top 3 bits of x and
						// the coordinate into the low 5 bits; factory 0 means the unit starts on
						// the map.
						int BaseId = (fx >>> 5) & 0x07; // 本拠地番号 (0～7)
						fx &= 0x1f;
						fy &= 0x1f;
						UnitExp[iy] = 7; 		// 経験値
						UnitFlag[iy] &= 0xffff0000;
						UnitFlag[iy] |= ((BaseId << 8) | IdNum);
						// Bits 8 to 15 set to 0xff mean no display position apart from the real
						// one in bits 0 to 7.
						UnitX[iy] = 0xff00 | fx;
						UnitY[iy] = 0xff00 | fy;
						UnitGroup[iy] = 255;	// まだグループを指定してない場合は255(0xff))を代入
						if ((fx & 0x01) != 0) {		// 奇数位置の場合は、格納はy位置一個先に
							fy += 1;
							UnitY[iy] = 0xff00 | fy;
						}

						// 本拠地にいないユニットはマップにユニット番号を設定
						if ((UnitFlag[iy] & 0x00000700) == 0) {
							MapData[fy][fx] &= 0xffff00ff;  // 消して
							MapData[fy][fx] |= (iy << 8);	  // 新ユニットで上書き
						}
					}
				} else if (mapcheck.equals (MAP_V101)) {
					// マップ名を読み込み
					byte[] mapname = new byte[8];
					din.read(mapname);

					// マップサイズ読み込み
					MapW = din.read();
					MapH = din.read();

					// マップデータ読み込み
					for (int iy = 0; iy < MapH; iy++) {
						for (int ix = 0; ix < MapW; ix++) {
							int wCellNo1 = din.read() & 0x000000ff;
							int wCellNo2 = din.read() & 0x000000ff;
							MapData[iy][ix] = ((wCellNo2 << 8) | (wCellNo1)) | 0x00ffff00;
							int attr = CellAttr[MapData[iy][ix] & 0x000000ff];
							if ((attr == 11) ||
								(attr == 12) ||
								(attr == 13)) {
								mTotalFactoryNum += 1;
							}
						}
					}

					// マップサイズを補正
					MapW = (MapW == 16 ? 15 : 30);
					MapH = (MapH == 11 ? 10 : 20);

					// ユニットデータを読み込み
					for (int iy = 0; iy < (7 * 8); iy++) {
						int IdNum = din.read();  // ユニット番号
						if (IdNum == 255) {		// FFの場合終了する
							break;
						}
						int fx = din.read(); 	// X ＆ 本拠地情報
						int fy = din.read();    // Y
						int BaseId = (fx >>> 5) & 0x07; // 本拠地番号 (0～7)
						fx &= 0x1f;
						fy &= 0x1f;
						UnitExp[iy] = 7; 		// 経験値
						UnitFlag[iy] &= 0xffff0000;
						UnitFlag[iy] |= ((BaseId << 8) | IdNum);
						UnitX[iy] = 0xff00 | fx;

						UnitY[iy] = 0xff00 | fy;
						UnitGroup[iy] = 255;	// まだグループを指定してない場合は255(0xff))を代入
						if ((fx & 0x01) != 0) {		// 奇数位置の場合は、格納はy位置一個先に
							fy += 1;
							UnitY[iy] = 0xff00 | fy;
						}

						// 本拠地にいないユニットはマップにユニット番号を設定
						if ((UnitFlag[iy] & 0x00000700) == 0) {
							MapData[fy][fx] &= 0xffff00ff;  // 消して
							MapData[fy][fx] |= (iy << 8);	  // 新ユニットで上書き
						}
					}
				}
			} catch (Exception e) {
			} finally {
				// ファイルを閉じる
				try {
					if (in != null) in.close();
					if (din != null) din.close();
				} catch (Throwable t) {}
			}

			int ix, iy, i, j;

			// 工場テーブル初期化
			for (i = 0; i < 320; i++) {
				FactoryTable[i] = 255;
			}
			// 首都テーブル初期化
			for (i = 0; i < 80; i++) {
				CapitalTable[i] = 255;
			}

			// ユニットの本拠地工場を登録
			for (iy = 0; iy < (7 * 8); iy++) {
				// A unit starting in factory i (1 to 7) records that factory's cell as
				// FactoryTable slot i: x at 2(i-1), y at 2(i-1)+1.
				if ((UnitFlag[iy] & 0x0000000ff) != 0x000000ff) {
					i = (UnitFlag[iy] >>> 8) & 0x000000007;
					if (i != 0) {  // 本拠地あり
						FactoryTable[((i - 1) * 2) + 0] = UnitX[iy] & 0x000000ff;
						FactoryTable[((i - 1) * 2) + 1] = UnitY[iy] & 0x000000ff;
					}
				}
			}

			// マップ上の首都・工場を登録
			for (iy = 0; iy <= MapH; iy++) {
				for (ix = 0; ix < MapW; ix++) {
					int err = 0;
					// Attribute 8 and 10 cells are the two capitals. In MoveUnit, a computer
					// ground unit entering 8 loses the game for the player, and a player ground
					// unit entering 10 wins it.
					switch (CellAttr[MapData[iy][ix] & 0x000000ff]) {
					case 8:
						CapitalTable[0] = ix;
						CapitalTable[1] = iy;
						break;
					case 10:
						CapitalTable[2] = ix;
						CapitalTable[3] = iy;
						break;
					case 11:
					case 12:
					case 13:
						// Other factory cells take the first free of 8 slots, unless a unit's home
						// factory already registered the same cell.
						for (i = 0; i < 8; i++) {
							if ((FactoryTable[(i * 2) + 0] == ix) &&
									(FactoryTable[(i * 2) + 1] == iy)) {
								err++;
								break;
							}
						}
						if (err == 0) {
							for (i = 0; i < 8; i++) {
								if (FactoryTable[(i * 2) + 0] == 255) {
									FactoryTable[(i * 2) + 0] = ix;
									FactoryTable[(i * 2) + 1] = iy;
									break;
								}
							}
						}
						break;
					}
				}
			}

			// ZOCを計算
			SetZOC();
			// ユニット数を計算
			CalcUnitTotal();
			// マップ上稼働ユニットを計算
			CalcActiveUnitOnMap();
			// マップ上占領工場数及び残り占領数を計算
			CalcFactoryTotal();

		}

	    //-----------------------------
		// Jump Stat

	    boolean JumpStat(int next_stat) {
			// 着火済みなら何もしない
			if (NextScStat != -1) {
				return false;
			}

			// 呼び出しスタックを空にする
			try {
				while (!ScStatSt.empty()) {
					ScStatSt.pop();
				}
			} catch (Throwable e) { }

			// ステートをジャンプ
			NextScStat = next_stat;
			return true;
		}

		/**
		 * Pushes the current state so that ReturnStat resumes it; messages, scrolling, cursor
		 * drives and menus are entered this way.
		 */
		boolean CallStat(int sub_stat) {
			// 着火済みなら何もしない
			if (NextScStat != -1) {
				return false;
			}

			// リターンスタックに積む
			ScStatSt.push(ScStat);

			// ステートをコール
			NextScStat = sub_stat;
			return true;
		}

		private void ReturnStat() {
			// ステートをリターン
			try {
				NextScStat = ScStatSt.pop();
			} catch (Throwable e) { }
		}

	    //-----------------------------
		// Change Turn Start
	    private void ChangeTurnStat() {
			// ターン切替
			if (--ChangeTurnCnt < 0) {
				// ターン開始
				Option |= 2;
				// BGM再生
				PlayBGM();
	            // 待機状態へ
	            GotoWait();
	            mScrollAlpha = 255;
	            // 残り稼働ユニットを計算
	            CalcActiveUnitOnMap();
	            // マップ上占領工場数及び残り占領数を計算
	            CalcFactoryTotal();
			}
		}
	    
	    private void WaitStat() {
	    	if ((Turn_Op & 1) == 0) {
	    		// ユーザ待機
	    		UsrWait();
	    	} else {
	    		// コンピューター待機
	    		CpuWait();
	    	}
		}

		/**
		 * Player's idle state. It draws the end-turn button (pulsing when no unit can still act)
		 * and the terrain panel after a tap on an empty cell, then routes input: key 23 opens the
		 * minimap, key 82 the system menu, the button ends the turn, a factory tap opens that
		 * factory, and a tap on a unit opens its status.
		 */
		private void UsrWait() {
			int tw;
			int th;
			Option |= 2;

			tw = th = 0;

			if (mUsrUnitActiveOnMapTotal > 0) {
				// 操作可能ユニット表示アイコン
				SprSet(83, mTurnViewX, mTurnViewY, 20);
			} else  {
				// 操作不能ユニット表示アイコン
				if(mTurnAnimFlag == true) {
					SprSet(83, mTurnViewX, mTurnViewY, 20);
				} else {
					tw = 10;
					th = 10;
					// Drawn at 120% and shifted 5 px up and left so the enlarged button stays
					// centred; tw/th widen the hit box to match.
					SprScaleSet(83, mTurnViewX - (tw >> 1), mTurnViewY - (th >> 1), 255, 120, 120, 20);
				}
				mTurnAnimCnt += 1;
				if ((mTurnAnimCnt % 5) == 0) {
					mTurnAnimFlag = !mTurnAnimFlag; // true,false切替
					mTurnAnimCnt = 0;
				}
			}

			// 地形ステータス
			if (mAttrStatusProc > 0) {
				if (mAttrStatusProc < 15) {
					int grdType = CellAttr[MapData[MapCurY][MapCurX] & 0x000000ff];
					SprUVSet(2, 8, 8, grdType * 30, 28, 30, 36, 7);
					StrSet(TerrainDefense[grdType] + "%", 43, 32, 7,
							LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255),
							LibGraphics.getColorOfARGB(getCrossFade(), 63, 63, 63), 20);
				}
				mAttrStatusProc++;
			}
			if (mKey.trgKey(23)) {
				// ミニマップ表示
				float stage_w = (MapW + 0) * 48;
				float stage_h;
				stage_h = ((MapH + 1) * 48 + 24);
				float bai_w = stage_w / 480.0f;
				float bai_h = stage_h / 320.0f;
				float bai = Math.max(bai_w, bai_h);
				makeMiniMap(1.0f / bai);
				setDefaultMiniMap();
				calcMiniMapPosition();
				mScrollTime = 0;
				mAttrStatusProc = 0;
				CallStat(27);
			} else if (mKey.trgKey(82)) {
				// システムメニュー表示
				PlaySE(1);
				OpenSysMenu_D();
				mAttrStatusProc = 0;
			} else {
				if (mTouch.releaseCheckSquare(mTurnViewX - (tw >> 1), mTurnViewY - (th >> 1), tw + TURNEND_BUTTON_W, th + TURNEND_BUTTON_H)) {
					// ターン終了
					if (mMapFlick == 0) {
						PlaySE(1);
						mTouch.clearReleasePosition();
						ExecuteCmd(3);
						mScrollTime = 0;
						return;
					}
					mAttrStatusProc = 0;
				}

				if (touchCellAction() != 0) {
					int cellId = CellAttr[MapData[MapCurY][MapCurX] & 0x000000ff]; // セル配置のコンディション(地形・工場)
					mAttrStatusProc = 0;
					// 工場に入るとき
					if ((cellId == 11) ||
					    	(cellId == 12) ||
							(cellId == 13)) {
						mAttrStatusProc = 0;
						PlaySE(1);
						IntoFactory(GetFactoryNum(MapCurX, MapCurY));
					} else {
						int unf = (MapData[MapCurY][MapCurX] >>> 8) & 0x000000ff;
						// マップ上にユニット無しの場合は地形ステータスを表示、有りの場合はユニットステータスを表示する
						if ((unf == 255)) {
							mAttrStatusProc++;
						} else {
							mAttrStatusProc = 0;
							PlaySE(1);
							CallStat(60);
						}
					}
				}
			}
		}

		/**
		 * Computer's idle state. It drives the cursor onto the unit or factory named by acmd
		 * through SetMapCursor, then opens the command menu or the factory; with acmd[0] = 255 it
		 * opens the menu at once.
		 */
		private void CpuWait() {
			if ((acmd[0] == 0) || (acmd[0] == 1)) {
				// マップ上行動中ユニット選択
				int UnitX_temp = UnitX[un] & 0x000000ff;
				int UnitY_temp = UnitY[un] & 0x000000ff;
				if (MapCurX == UnitX_temp && MapCurY == UnitY_temp) {
					// コマンドメニュー表示へ
					OpenCmdMenu();
				} else {
					// マップカーソルを選択ユニットに表示
					SetMapCursor(UnitX_temp, UnitY_temp);
				}
			} else if (acmd[0] == 6) {
				// 工場選択実行
				if (MapCurX == acmd[1] && MapCurY == acmd[2]) {
					// 工場に入る
					IntoFactory(GetFactoryNum(MapCurX, MapCurY));
				} else {
					// マップカーソルを選択工場に表示
					SetMapCursor(acmd[1], acmd[2]);
				}
			}
			else if (acmd[0] == 255) {
				// コマンドメニュー表示
				OpenCmdMenu();
			}

			// CPU ウェイト
			ThreadSleep(150);
		}

		/**
		 * Scrolls one cell per frame in the set direction, then returns to the caller.
		 */
		private void MapShiftStat() {
			if (--MapShiftCnt < 0) {
				// マップスクロール終了
				ReturnStat();
			} else {
				// マップスクロール実行
				Option |= 2;
				SetMapShift(MapSxVec, MapSyVec);
			}
		}

		/**
		 * Only the computer uses this state; it moves the menu cursor one entry per frame.
		 */
		private void CmdMenuStat() {
			// コマンド入力制御
			if ((Turn_Op & 1) != 0) {
				// コンピュータ操作
				CpuCmdMenuAct();
			}
		}

		//-----------------------------
		// Cpu Command Menu

		private void CpuCmdMenuAct() {
			// コンピュータ操作
			if (acmd[0] == 0) {
				// コマンドメニュー移動
				if (CmdMenuCur != 0) {
					// acmd[0] is the entry to choose (0 move, 1 attack); 255 uses entry 3, which
					// ends the turn. The cursor steps down one entry per frame before executing.
					OperateCmdMenu(2);
				} else {
					// コマンド実行
					OperateCmdMenu(4);
				}
			} else if (acmd[0] == 1) {
				// コマンドメニュー移動
				if (CmdMenuCur != 1) {
					OperateCmdMenu(2);
				} else {
					// コマンド実行
					OperateCmdMenu(4);
				}
			} else if (acmd[0] == 255) {
				// コマンドメニュー移動
				if (CmdMenuCur != 3) {
					OperateCmdMenu(2);
				} else {
					// コマンド実行
					OperateCmdMenu(4);
				}
			}
		}

		/**
		 * Pause menu with four buttons chosen by touch: options, back, state 51 (the surrender
		 * prompt), and save. The chosen button shows pressed for 3 frames before its action runs.
		 */
		private void SysMenuStat_D() {
			Option |= 2; // 再描画
			
			int px = 148; // x座標
			int py = 98; // y座標
			
			if (mSysMenuProc == 0) {
				// オペレーション入力チェック
				if (mKey.trgKey(82)) {
					mSysMenuCur = 1;
					PlaySE(2);
					mSysMenuProc++;

				} else if (mTouch.touchCheckSquare(px + 57, py     , 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 0;
					PlaySE(1);
					mSysMenuProc++;
				} else if (mTouch.touchCheckSquare(px     , py + 32, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 1;
					PlaySE(2);
					mSysMenuProc++;
				} else if (mTouch.touchCheckSquare(px + 114, py + 32, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 2;
					PlaySE(1);
					mSysMenuProc++;
				} else if (mTouch.touchCheckSquare(px + 57, py + 64, 70, 70)) {
					mTouch.clearTouchPosition();
					PlaySE(1);
					mSysMenuCur = 3;
					mSysMenuProc++;
				}
			} else {
				// 選択後のプロシージャー処理
				mSysMenuProc++;
				if (mSysMenuProc == 3) {
					mTouch.clearTouchPosition();
					mTouch.clearReleasePosition();
					mTouch.clearFlickPosition();
					switch(mSysMenuCur) {
					case 0:
						mTempOptionSetting = Option;
						mTempOptionVolumeCtrl = mVolumeCtrl;
						mTempOptionVolumeCtrlOfs = mVolumeCtrlOfs;
						// ゲームオプションへ
						CallStat(100);
						break;
					case 1:
						Option |= 2;
						SetSoftKeyStrEx(10, 3);
						ReturnStat();
						break;
					case 2:
						CallStat(51); // ID_SS_HELP
						break;
					case 3:
						// セーブ
						Save();
						break;
					}
					mSysMenuProc = 0;
					mSysMenuCur = 0;
				}
			}
			DrawSysMenu_D();
		}

		/**
		 * Surrender prompt: the left button starts the defeat event and the right one returns to
		 * the pause menu.
		 */
		private void SysMenuSurrenderStat() {
			// メニュー描画依頼
			Option |= 2;
			
			int px = 148; // x座標
			int py = 114; // y座標
			
			if (mSysMenuProc == 0) {
				
				// オペレーション入力チェック
				// リタイア受付
				if (mTouch.touchCheckSquare(px     , py, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 0;
					mSysMenuProc++;
					PlaySE(1);
				// リターン受付
				} else if (mTouch.touchCheckSquare(px + 114, py, 70, 70)) {
					mTouch.clearTouchPosition();
					mSysMenuCur = 1;
					mSysMenuProc++;
					PlaySE(2);
				}

			} else {
				// 選択時プロシージャー
				mSysMenuProc++;
				if (mSysMenuProc == 3) {
					switch(mSysMenuCur) {
					case 0:
						// (ゲームを) リタイアする ?
						CallEvent(2);
						break;
					case 1:
						// イベント前ステートへ
						ReturnStat();
						break;
					}
					mSysMenuProc = 0;
					mSysMenuCur = 0;
				}
			}
			DrawSysSurrenderMenu();
		}

	    /**
	     * Help over the map: fades to black, runs helpStat until it finishes, redraws the map
	     * while fading back, then returns to the caller.
	     */
	    private void HelpMenuStat() {
			Option |= 2; // 再描画

			switch(SubScStat) {
			case 0:
				if (screenFadeIn()) {
					SubScStat++;
				}
				DrawMap();
				DrawUnitOnMap();
				break;
			case 1:
				if (helpStat() != 0) {
					SubScStat++;
				}
				break;
			case 2:
				DrawMap();
				DrawUnitOnMap();
				if (screenFadeOut()) {
					SubScStat = 0;
					ReturnStat();
					DrawSysMenu_D();
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				}
				break;
			}
		}

	    /**
	     * Option screen over the map, in the same three steps as HelpMenuStat; touch input is
	     * cleared on return.
	     */
	    private void OptionMenuStat() {
			Option |= 2; // 再描画
			switch(SubScStat) {
			case 0:
				if (screenFadeIn()) {
					SubScStat++;
				}
				DrawMap();
				DrawUnitOnMap();
				break;
			case 1:
				if (optionStat() != 0) {
					SubScStat++;
				}
				break;
			case 2:
				DrawMap();
				DrawUnitOnMap();
				DrawSysMenu_D();
				if (screenFadeOut()) {
					SubScStat = 0;
					ReturnStat();
					MilitaryMadnessMain.getCurrentTouch().clearTouchPosition();
					MilitaryMadnessMain.getCurrentTouch().clearFlickPosition();
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				}
				break;
			}
		}

	    /**
	     * Shows a unit's status panel for up to 90 frames; it closes by itself or on the return
	     * button.
	     */
	    private void ViewStatusStat() {
			Option |= 2; // 再描画
			if (mStatusProc < 90) {
				DrawStatOnMap(NowSelectUnit);
				mStatusProc++;
				mReturnViewY = 180 + 16;
			} else {
				mReturnViewY = RETURN_BUTTON_Y;
			}
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4, RETURN_BUTTON_W, RETURN_BUTTON_H) || mStatusProc >= 90) {
				// ステータス表示終了
				mTouch.clearReleasePosition();
				Option |= 2;
				SetSoftKeyStrEx(0, 1);
				mReturnViewY = RETURN_BUTTON_Y;
				PlaySE(2);
				GotoWait();
			}
		}
		/* コマンドステータスカウンター */
		private int mStatusProc;
		/* 移動コマンド状態 */
		private int MoveCmdStat;
		/* ユニット移動処理ワーク */
		private int mUnitMoveX;

		/* ユニットに関するデータ(移動力) */
		private int[] MoveRate;
		/* ターンOP値 0001:CPU 0010:PL */
		private int Turn_Op;
		/* ユニットの能力データ */
		private int[] UnitAttr;

		/**
		 * メッセージ表示
		 */
		private void DrawMsgStat() {
			// Counts the message box down, then goes where ShowMsg said: 1 means back to waiting
			// through GotoWait, another positive number means that state, and 0 or below means
			// return to the caller. Target 26 skips restoring the soft keys.
			if (--MsgShowCnt < 0) {
				MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				Option = Option | 0x02;
				if (MsgShow_JumpTo != 26) { // 状態復帰
					SetSoftKeyStrEx(SoftKeyStrBeforeNum[0],
							SoftKeyStrBeforeNum[1]);
				}
				// 状態遷移
				if (MsgShow_JumpTo > 0) {
					if (MsgShow_JumpTo == 1) {
						GotoWait();
					} else {
						JumpStat(MsgShow_JumpTo);
					}
				} else
					ReturnStat();
			}
		}

		/**
		 * 移動攻撃コマンド
		 */
		private void MoveAtkCommandStat() {
			// Player's move-then-attack command: step 0 setup, 1 choose a cell, 5 walk, 6 confirm.
			// After the walk it checks whether an attack is possible from the new cell so targets
			// can be marked.
			if (mMoveAtkCommandStat == 0) {
				mStatusProc = 0;
				MoveAtkCmd_SetupStat();
			} else if (mMoveAtkCommandStat == 1) {
				MoveAtkCmd_WaitStat();
			} else if (mMoveAtkCommandStat == 5) {
				if (MoveCmd_WalkUnitStat()) {
					mUnitMoveNo = -1;
					mUnitMoveStat = 0;
					mUnitMoveX = 0;
					mUnitMoveY = 0;
					mMoveAtkCommandStat = 6;
					if (CheckCreateAttackArea(NowSelectUnit)) {

						mMoveAtkAtkProc++;
						if ((UnitFlag[NowSelectUnit] & 127) != 0
								&& ((UnitFlag[NowSelectUnit] >>> 15) & 1) == 0) {
							if (!CreateAttackAreaMap(NowSelectUnit, true)) {
								mMoveAtkAtkProc = 0;
							}
						} else {
							mMoveAtkAtkProc = 0;
						}

					}
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
					Option = Option | 0x02;
				}
			} else if (mMoveAtkCommandStat == 6) {
				int ret = MoveCmd_DecisionWaitStat();
				if (ret == 1) {
					mMoveAtkCommandStat = 0;
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
				}
				if (ret == 2) {
					mMoveAtkCommandStat = 1;
					if ((UnitFlag[NowSelectUnit] & 0x80000) == 0) {
						mMoveAtkAtkProc++;
						if ((UnitFlag[NowSelectUnit] & 127) != 0
								&& ((UnitFlag[NowSelectUnit] >>> 15) & 1) == 0) {
							if (!CreateAttackAreaMap(NowSelectUnit, false)) {
								mMoveAtkAtkProc = 0;
							}
						} else {
							mMoveAtkAtkProc = 0;
						}
					} else {
						mMoveAtkAtkProc = 0;
					}
					CreateMoveAreaMap(NowSelectUnit, 0);
					SprSet(82, mReturnViewX, mReturnViewY, 20);
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
				}
				if (ret == 3) {
					mMoveAtkCommandStat = 0;
					CalcActiveUnitOnMap();
					CalcFactoryTotal();
				}
			}
		}

		/**
		 * 移動後の位置から攻撃可能かを判定する(ユニット・マップの状態は元に戻す)
		 */
		boolean CheckCreateAttackArea(int unit) {
			// Tests whether the unit may attack after stopping at its display position (bits 8-15
			// of UnitX/UnitY). It moves the unit there provisionally, recomputes ZOC, applies the
			// same rules as MoveUnit, and on every path restores UnitX, UnitY, UnitFlag and
			// MapData from copies. It returns true where MoveUnit would lead to the attack step
			// (6).
			int unit_attr;
			int my_fac, enemy_fac, my_zoc;

			int map_x = ((UnitX[unit] >>> 8) & 255);
			int map_y = ((UnitY[unit] >>> 8) & 255);
			int cell_attr = CellAttr[MapData[map_y][map_x] & 255];
			enemy_fac = 13;
			my_fac = 11;
			my_zoc = 1;

			int tmpUnitX[] = new int[MAX_UNIT];
			int tmpUnitY[] = new int[MAX_UNIT];
			int tmpUnitFlag[] = new int[MAX_UNIT];
			int tmpMapData[][] = new int[32][32];
			System.arraycopy(UnitX, 0, tmpUnitX, 0, MAX_UNIT);
			System.arraycopy(UnitY, 0, tmpUnitY, 0, MAX_UNIT);
			System.arraycopy(UnitFlag, 0, tmpUnitFlag, 0, MAX_UNIT);
			for (int i = 0; i < 32; i++) {
				System.arraycopy(MapData[i], 0, tmpMapData[i], 0, 32);
			}

			if ((Turn_Op & 1) != 0) {
				// c=usr 0 / cpu 1
				enemy_fac = 11;
				my_fac = 13;
				my_zoc = 2;
			}
			// Vacates the start cell and makes the display position the real one.
			MapData[UnitY[unit] & 255][UnitX[unit] & 255] |= 0xFF00;
			UnitX[unit] = UnitX[unit] & 0xFFFF0000 | 0xFF00 | map_x;
			UnitY[unit] = UnitY[unit] & 0xFFFF0000 | 0xFF00 | map_y;

			// データチェック
			int carry_unit_num = ((MapData[map_y][map_x] >>> 8) & 255);
			// Stopping on another unit means boarding it, not attacking.
			if (carry_unit_num != 255 && carry_unit_num != unit) {
				System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
				System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
				System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
				for (int i = 0; i < 32; i++) {
					System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
				}
				return false;
			}

			MapData[map_y][map_x] &= 0xFFFF00FF;
			MapData[map_y][map_x] |= (unit << 8);
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			SetZOC();

			// For ground units (attribute & 0x90 == 0x80), entering a capital or a neutral or
			// enemy factory leads to a capture or game event, so no attack follows.
			if ((UnitAttr[UnitFlag[unit] & 127] & 0x90) == 128) { // 陸上
				if (cell_attr == 8) {
					if ((Turn_Op & 1) != 0) { // cpu
						System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
						System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
						System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
						for (int i = 0; i < 32; i++) {
							System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
									32);
						}
						return false;
					}
				} else if (cell_attr == 10) {
					if ((Turn_Op & 1) != 0) {
						System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
						System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
						System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
						for (int i = 0; i < 32; i++) {
							System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
									32);
						}
						return false;
					}
				} else if (cell_attr == 12) {
					System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
								32);
					}
					return false;
				} else if (cell_attr == enemy_fac) {

					System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
					}
					return false;

				}
			}
			// A carrier whose cargo has not acted yet gets the unload command instead of an
			// attack.
			if (cell_attr != my_fac
					&& (UnitAttr[(UnitFlag[unit] & 127)] & 0x20) != 0
					&& (UnitFlag[unit] & 0x8000) != 0) {
				if (((UnitFlag[GetCarryingUnit(unit)] >>> 18) & 1) == 0) {
					System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
					}
					return false;
				}
			}

			if (cell_attr == my_fac) {
				System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
				System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
				System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
				for (int i = 0; i < 32; i++) {
					System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
				}
				return false;
			}

			// Flag 0x80000 marks a unit moving again after an attack; such a unit is not offered
			// another attack.
			if ((UnitFlag[unit] & 524288) == 0) {
				unit_attr = UnitAttr[UnitFlag[unit] & 127];
				// Attribute bits 0x1c all set: the unit may always attack after moving. Otherwise
				// the unit's own ZOC covers its cell, so a value other than its side's means an
				// enemy ZOC overlaps, i.e. an enemy is adjacent.
				if ((unit_attr & 0x1c) == 28) {
					System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
					System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
					System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
					for (int i = 0; i < 32; i++) {
						System.arraycopy(tmpMapData[i], 0, MapData[i], 0,
								32);
					}
					return true;
				}
				if (((MapData[map_y][map_x] >>> 24) & 3) != my_zoc
						&& ((UnitFlag[unit] >>> 15) & 1) == 0) {
					if ((unit_attr & 8) == 0) {
						System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
						System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
						System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
						for (int i = 0; i < 32; i++) {
							System.arraycopy(tmpMapData[i], 0, MapData[i],
									0, 32);
						}
						return true;
					}
				}
			}
			System.arraycopy(tmpUnitX, 0, UnitX, 0, MAX_UNIT);
			System.arraycopy(tmpUnitY, 0, UnitY, 0, MAX_UNIT);
			System.arraycopy(tmpUnitFlag, 0, UnitFlag, 0, MAX_UNIT);
			for (int i = 0; i < 32; i++) {
				System.arraycopy(tmpMapData[i], 0, MapData[i], 0, 32);
			}
			return false;
		}

		/**
		 * 移動攻撃コマンド・初期設定
		 */
		private void MoveAtkCmd_SetupStat() {
			// Takes the unit under the cursor and prepares the range displays. A unit that already
			// acted shows its status; an immobile unit gets attack marks only; others get the move
			// area and, unless flag 0x80000 is set, attack marks. RemovementRate resets to the
			// full move.
			int unit_num = ((MapData[MapCurY][MapCurX] >>> 8) & 255);
			Option = Option | 0x02;
			if (unit_num == 255) { // c=noExistUnit=255
				ShowMsg(10, 1);
			} else if ((UnitFlag[unit_num] & 262144) != 0) {
				NowSelectUnit = unit_num;
				JumpStat(5);
			} else if (MoveRate[UnitFlag[unit_num] & 127] == 0) {
				mMoveAtkAtkProc++;
				if ((UnitFlag[unit_num] & 127) != 0
						&& ((UnitFlag[unit_num] >>> 15) & 1) == 0) {
					if (!CreateAttackAreaMap(unit_num, false)) {
						mMoveAtkAtkProc = 0;
					}
				} else {
					mMoveAtkAtkProc = 0;
				}

				CreateMoveAreaMap(unit_num, 0);
				NowSelectUnit = unit_num;
				mMoveAtkCommandStat = 1;
				Option = Option | 0x02;
				SprSet(82, mReturnViewX, mReturnViewY, 20);
			} else if ((UnitFlag[unit_num] & 262144) != 0) {
				NowSelectUnit = unit_num;
				JumpStat(5);
			}

			else {
				if ((UnitFlag[unit_num] & 0x80000) == 0) {

					mMoveAtkAtkProc++;
					if ((UnitFlag[unit_num] & 127) != 0
							&& ((UnitFlag[unit_num] >>> 15) & 1) == 0) {
						if (!CreateAttackAreaMap(unit_num, false)) {

							mMoveAtkAtkProc = 0;
						}
					} else {
						mMoveAtkAtkProc = 0;
					}
					// 残り移動力設定
					RemovementRate = MoveRate[UnitFlag[unit_num] & 127];
				} else {
					mMoveAtkAtkProc = 0;
				}

				CreateMoveAreaMap(unit_num, 0);
				NowSelectUnit = unit_num;
				mMoveAtkCommandStat = 1;
				Option = Option | 0x02;
				SprSet(82, mReturnViewX, mReturnViewY, 20);

			}
		}

		/**
		 * 移動攻撃コマンド・待ち
		 */
		private void MoveAtkCmd_WaitStat() {
			// Each frame shows the status panel for its first 90 frames, and then handles return,
			// attack taps and move taps.
			Option = Option | 0x02;

			// ステータス表示
			if (mStatusProc < 90) {
				DrawStatOnMap(NowSelectUnit);
				mStatusProc++;
				mReturnViewY = 196;
			} else {
				mReturnViewY = RETURN_BUTTON_Y;
			}
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			// 元の場所に帰還
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4,
					RETURN_BUTTON_W, RETURN_BUTTON_H)
					&& mMapFlick == 0) {
				mTouch.clearReleasePosition();
				mMoveAtkCommandStat = 0;
				ClearMapSearchArea();
				ClearMapAttackSearchArea();

				if ((UnitFlag[NowSelectUnit] & 0x80000) != 0) {
					UnitFlag[NowSelectUnit] &= ~0x80000;
					UnitFlag[NowSelectUnit] |= 0x40000; // 待機へ
					GotoWait();
				} else {
					ReturnStat();
				}
				mReturnViewY = RETURN_BUTTON_Y;
				PlaySE(2);
			} else if (touchCellAction() != 0) {
				mReturnViewY = RETURN_BUTTON_Y;
				PlaySE(1);
				SetSoftKeyStrEx(4, 0);

				if (mMoveAtkAtkProc > 0) {
					if ((UnitFlag[NowSelectUnit] & 0x80) != 0) {
						ShowMsg(4, -1);
						return;
					}
					// MapDataAtk bits 16-23 hold the range ring a target was found on, 255 if
					// none. Range - 1 becomes the battle mode, so 0 is direct and anything higher
					// indirect.
					int fire_range = ((MapDataAtk[MapCurY][MapCurX] >>> 16) & 255);
					if (fire_range != 255) {
						int def_unit = ((MapData[MapCurY][MapCurX] >>> 8) & 255);
						int i = (Turn_Op & 1) == 0 ? 0 : 0x80;

						if ((UnitFlag[def_unit] & 0x80) != i) {
							SetZOC();
							StartBattle(NowSelectUnit, def_unit,
									fire_range - 1);
							mMoveAtkCommandStat = 0;
							return;
						}

					}
				}

				// 移動
				if (MoveCheck(NowSelectUnit, MapCurX, MapCurY)) {

					// 攻撃範囲マップ消去
					ClearMapAttackSearchArea();

					SetShortestPath(UnitX[NowSelectUnit] & 255,
							UnitY[NowSelectUnit] & 255); // 移動パス生成
					mMoveAtkCommandStat = 5;
					// 本来の座標からの移動を徐々に行わせるために位置を仮座標に置き換える
					UnitX[NowSelectUnit] = UnitX[NowSelectUnit] & 0xffff00ff
							| (MvX[MvPos - 1] << 8);
					UnitY[NowSelectUnit] = UnitY[NowSelectUnit] & 0xffff00ff
							| (MvY[MvPos - 1] << 8);

				}
			}
		}

		/**
		 * 移動コマンド
		 */
		private void MoveCommandStat() {
			// 初期設定
			if (MoveCmdStat == 0) {
				mStatusProc = 0;
				MoveCmd_SetupStat();
			}
			// 選択待ち
			else if (MoveCmdStat == 1) {
				MoveCmd_SelectWaitStat();
			}

			// 移動
			else if (MoveCmdStat == 2) {
				if (MoveCmd_WalkUnitStat()) {
					MoveCmdStat = 3;
					mUnitMoveNo = -1;
					mUnitMoveStat = 0;
					mUnitMoveX = 0;
					mUnitMoveY = 0;
				}
			} else if (MoveCmdStat == 3) {
				if (MoveCmd_DecisionWaitStat() == 2) {
					MoveCmdStat = 1;
					CreateMoveAreaMap(NowSelectUnit, 0);
				}
			}
		}

		/**
		 * 移動コマンド・初期設定
		 */
		private void MoveCmd_SetupStat() {
			// Validates the unit under the cursor: message 10 if there is none, 16 if it cannot
			// move, 3 if it already acted; otherwise it builds the move area.
			int unit_num = ((MapData[MapCurY][MapCurX] >>> 8) & 255);
			Option = Option | 0x02;
			if (unit_num == 255) { // 存在チェック=255
				ShowMsg(10, 1);
			} else if (MoveRate[UnitFlag[unit_num] & 127] == 0) { // 移動力チェック
				ShowMsg(16, 1);
			} else if ((UnitFlag[unit_num] & 262144) != 0) { // ステータス
				ShowMsg(3, 1);
			} else {
				CreateMoveAreaMap(unit_num, 0);
				NowSelectUnit = unit_num;
				MoveCmdStat = 1;
			}
		}

		/**
		 * 移動コマンド・選択待ち
		 */
		private void MoveCmd_SelectWaitStat() {

			// Player and computer choose the destination differently; both end with a path in
			// MvX/MvY and state 2.
			if ((Turn_Op & 0x01) == 0x00) {
				MoveCmd_UsrSelectWait();
			} else {
				MoveCmd_CpuSelectWait();
			}
		}

		/**
		 * 移動コマンド・ユーザー・選択待ち
		 */
		private void MoveCmd_UsrSelectWait() {

			// The return button cancels; a unit that had attacked and was moving again counts as
			// acted.
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4,
					RETURN_BUTTON_W, RETURN_BUTTON_H)
					&& mMapFlick == 0) {

				mTouch.clearReleasePosition();
				Option = Option | 0x02;
				if ((UnitFlag[NowSelectUnit] & 0x80000) != 0) {
					UnitFlag[NowSelectUnit] &= ~0x80000;
					UnitFlag[NowSelectUnit] |= 0x40000; // 待機へ
				}
				PlaySE(2);
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				GotoWait();
			} else if (touchCellAction() != 0) {
				Option = Option | 0x02;
				PlaySE(1);
				SetSoftKeyStrEx(4, 0);
				// 移動
				if (MoveCheck(NowSelectUnit, MapCurX, MapCurY)) {

					SetShortestPath(UnitX[NowSelectUnit] & 255,
							UnitY[NowSelectUnit] & 255); // 移動パス生成
					MoveCmdStat = 2;
				}
			}
		}

		/**
		 * 移動コマンド・CPU・選択待ち
		 */
		private void MoveCmd_CpuSelectWait() {

			// For the computer: if the unit already attacked (0x80000), acmd[6] != 0 means stay
			// put, otherwise it moves to the cell acmd[7],[8] chosen by SafeMove. In all other
			// cases the target is acmd[1],[2].
			int x = acmd[1];
			int y = acmd[2];
			if ((UnitFlag[un] & 0x80000) != 0) {
				if (acmd[6] != 0) {
					Option = Option | 0x02;
					UnitFlag[un] &= ~0x80000;
					UnitFlag[un] |= 0x40000; // 待機へ
					PlaySE(2);
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					GotoWait();
					ThreadSleep(150);
					return;
				} else {
					x = acmd[7];
					y = acmd[8];
				}
			}

			if (MapCurX == x && MapCurY == y) {
				Option = Option | 0x02;
				MoveCheck(un, x, y);
				SetShortestPath(UnitX[un] & 255, UnitY[un] & 255); // 移動パス生成
				PlaySE(1);
				MoveCmdStat = 2;
				// 本来の座標からの移動を徐々に行わせるために位置を仮座標に置き換える
				UnitX[NowSelectUnit] = UnitX[NowSelectUnit] & 0xffff00ff
						| (MvX[MvPos - 1] << 8);
				UnitY[NowSelectUnit] = UnitY[NowSelectUnit] & 0xffff00ff
						| (MvY[MvPos - 1] << 8);
			} else {
				SetMapCursor(x, y);
			}
			ThreadSleep(150);
		}

		// ユニットを移動経路に沿って1コマずつ動かす。経路の終点に着いたら true
		boolean MoveCmd_WalkUnitStat() {
			// Step 0 drops the start cell from the path. Step 1 animates toward MvX[MvPos-1], and
			// on arrival stores that cell as the display position and drops it.
			switch (mUnitMoveStat) {
				case 0:
					if (--MvPos <= 0) {
						return true;
					}
					mUnitMoveStat = 1;
					mUnitMoveNo = NowSelectUnit;
					break;
				case 1:
					{
						Option |= 2;
						int x = mMapPositionX % CELL_W;
						int y = mMapPositionY % CELL_H;
						// UnitX/UnitY の bit8-15 は移動中の位置、0xff なら bit0-7 の元の位置
						int vx = UnitX[NowSelectUnit] >>> 8 & 0xff;
						int vy = UnitY[NowSelectUnit] >>> 8 & 0xff;
						int split = 1;
						if (vx == 255 || vy == 255) {
							vx = UnitX[NowSelectUnit] & 0xff;
							vy = UnitY[NowSelectUnit] & 0xff;
						}
						int unitPosX = CalcMapDotX(vx - MapSx) - x;
						int unitPosY = CalcMapDotY(vx - MapSx, vy - MapSy) - y;
						int nextPosX = CalcMapDotX(MvX[MvPos - 1] - MapSx) - x;
						int nextPosY = CalcMapDotY(MvX[MvPos - 1] - MapSx, MvY[MvPos - 1] - MapSy) - y;
						// A sideways move goes 16 px per frame across, and split = 2 halves the
						// vertical speed because a diagonal hex step rises only 24 px.
						if (unitPosX > nextPosX) {
							mUnitMoveX -= UNIT_MOVE_SPEED;
							split = 2;
						}
						if (unitPosX < nextPosX) {
							mUnitMoveX += UNIT_MOVE_SPEED;
							split = 2;
						}
						if (unitPosY > nextPosY) {
							mUnitMoveY -= UNIT_MOVE_SPEED / split;
						}
						if (unitPosY < nextPosY) {
							mUnitMoveY += UNIT_MOVE_SPEED / split;
						}
						if (Math.abs(mUnitMoveX) > 48) {
							mUnitMoveX = 48;
						}
						if (Math.abs(mUnitMoveY) > 48) {
							mUnitMoveY = 48;
						}
						// Not arrived while |x| < 48 and |y| < 48/split; a diagonal step reaches x
						// 48 and y 24 on its third frame.
						if (Math.abs(mUnitMoveX) < 48 && Math.abs(mUnitMoveY) < 48 / split) {
							break;
						}
						// 次のマスに到達
						UnitX[NowSelectUnit] = UnitX[NowSelectUnit] & ~0xff00 | MvX[MvPos - 1] << 8;
						UnitY[NowSelectUnit] = UnitY[NowSelectUnit] & ~0xff00 | MvY[MvPos - 1] << 8;
						mUnitMoveX = 0;
						mUnitMoveY = 0;
						if (--MvPos <= 0) {
							return true;
						}
						break;
					}
				default:
					break;
			}
			return false;
		}

		int MoveCmd_DecisionWaitStat() {
			return (Turn_Op & 1) == 0 ? MoveCmd_UsrDecisionWait() : MoveCmd_CpuDecisionWait();
		}

		// 戻る:2 決定:1 それ以外:0
		int MoveCmd_UsrDecisionWait() {
			// Tapping the unit again commits the move through MoveUnit, and an attack-possible
			// result (6) here ends the unit's action. Tapping an enemy inside the marked range
			// commits the move and starts the battle. Return puts the unit back by clearing the
			// display position.
			Option |= 2;
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			int x = mMapPositionX % CELL_W;
			int y = mMapPositionY % CELL_H;
			int vx = UnitX[NowSelectUnit] >>> 8 & 0xff;
			int vy = UnitY[NowSelectUnit] >>> 8 & 0xff;
			int unitPosX = CalcMapDotX(vx - MapSx) - x;
			int unitPosY = CalcMapDotY(vx - MapSx, vy - MapSy) - y;
			int result;
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4, RETURN_BUTTON_W, RETURN_BUTTON_H)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				PlaySE(2);
				UnitX[NowSelectUnit] |= 0xff00;
				UnitY[NowSelectUnit] |= 0xff00;
				if ((UnitFlag[NowSelectUnit] & 0x80000) != 0) {
					SetSoftKeyStrEx(2, 0);
				}
				result = 2;
			} else if (mTouch.releaseCheckSquare(unitPosX, unitPosY, 48, 48)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				PlaySE(1);
				int ux = UnitX[NowSelectUnit] >>> 8 & 0xff;
				int uy = UnitY[NowSelectUnit] >>> 8 & 0xff;
				if (MoveUnit(NowSelectUnit, ux, uy, false) == 6) {
					RemovementRate = 0;
					UnitFlag[NowSelectUnit] |= 0x40000;
					GotoWait();
				}
				ClearMapAttackSearchArea();
				result = 1;
			} else {
				if (touchCellAction() != 0 && mMoveAtkAtkProc > 0) {
					int fire_range = MapDataAtk[MapCurY][MapCurX] >>> 16 & 0xff;
					if (fire_range != 255 && MoveUnit(NowSelectUnit, UnitX[NowSelectUnit] >>> 8 & 0xff,
							UnitY[NowSelectUnit] >>> 8 & 0xff, false) == 6) {
						int def_unit = MapData[MapCurY][MapCurX] >>> 8 & 0xff;
						int my_unit = (Turn_Op & 1) == 0 ? 0 : 128;
						// 敵ユニットなら移動後攻撃
						if ((UnitFlag[def_unit] & 0x80) != my_unit) {
							StartBattle(NowSelectUnit, def_unit, fire_range - 1);
							mMoveAtkCommandStat = 0;
							return 1;
						}
					}
				}
				result = 0;
			}
			return result;
		}

		int MoveCmd_CpuDecisionWait() {
			// Commits the move with check = true, so MoveUnit itself opens the attack command when
			// an attack is allowed.
			Option |= 2;
			PlaySE(1);
			MoveUnit(un, UnitX[un] >>> 8 & 0xff, UnitY[un] >>> 8 & 0xff, true);
			ThreadSleep(150);
			return 1;
		}

		private void AttackCommandStat() {
			if (AttackCmdStat == 0) {
				AtkCmd_SetupStat();
			} else if (AttackCmdStat == 1) {
				AtkCmd_SelectWaitStat();
			}
		}

		private void AtkCmd_SetupStat() {
			// From the menu (cursor 1), validates the unit: message 10 if empty, 3 if acted, 9 for
			// type 0, 19 if carrying, 8 if no target. Reached any other way (the computer after
			// moving), a unit with no target simply ends its action.
			int unit_num = MapData[MapCurY][MapCurX] >>> 8 & 0xff;
			Option |= 2;
			if (CmdMenuCur == 1) {
				if (unit_num == 255) {
					ShowMsg(10, 1);
				} else if ((UnitFlag[unit_num] >>> 18 & 1) != 0) {
					ShowMsg(3, 1);
				} else if ((UnitFlag[unit_num] & 0x7f) == 0) {
					ShowMsg(9, 1);
				} else if ((UnitFlag[unit_num] >>> 15 & 1) != 0) {
					ShowMsg(19, 1);
				} else if (!CreateAttackAreaMap(unit_num, false)) {
					ShowMsg(8, 1);
				} else {
					RemovementRate = MoveRate[UnitFlag[unit_num] & 0x7f];
					NowSelectUnit = unit_num;
					AttackCmdStat = 1;
				}
			} else if (!CreateAttackAreaMap(unit_num, false)) {
				UnitFlag[unit_num] |= 0x40000;
				GotoWait();
			} else {
				NowSelectUnit = unit_num;
				AttackCmdStat = 1;
				SetSoftKeyStrEx(2, 0);
			}
		}

		private void AtkCmd_SelectWaitStat() {
			if ((Turn_Op & 1) != 0) {
				AtkCmd_CpuSelectWait();
			}
		}

		private void AtkCmd_CpuSelectWait() {
			// The target is acmd[1],[2] when chosen from the menu, or acmd[4],[5] after a move;
			// acmd[3] == 255 means no attack was planned.
			int x = acmd[1];
			int y = acmd[2];
			Option |= 2;
			if (CmdMenuCur != 1) {
				if (acmd[3] == 255) {
					UnitFlag[un] |= 0x40000;
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					GotoWait();
					return;
				}
				x = acmd[4];
				y = acmd[5];
			}
			if (MapCurX == x && MapCurY == y) {
				int fire_range = MapDataAtk[y][x] >>> 16 & 0xff;
				if (fire_range != 255) {
					int def_unit = MapData[y][x] >>> 8 & 0xff;
					int my_unit = (Turn_Op & 1) == 0 ? 0 : 128;
					if ((UnitFlag[def_unit] & 0x80) != my_unit) {
						StartBattle(un, def_unit, fire_range - 1);
						return;
					}
				}
			} else {
				SetMapCursor(x, y);
			}
			ThreadSleep(150);
		}

		private void AbilityCommandStat() {
			// Any tap returns to waiting.
			if (mTouch.releaseCheckSquare(0, 0, SCRW, SCRH)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				GotoWait();
			}
		}

		private void EndTurnCommandStat() {
			// Ends the current side's turn after clearing every unit's acted flag. Player to
			// computer keeps Turn. Computer to player records the graph for the finished turn and
			// increments Turn, starting the defeat event past MAX_TURN. It then shows the banner
			// for 20 frames.
			SetSoftKeyStr(0, 0);
			// 全ユニットの行動済みフラグを解除
			for (int i = 0; i < MAX_UNIT; i++) {
				if ((UnitFlag[i] & 0xff) != 255) {
					UnitFlag[i] &= ~0x40000;
				}
			}
			if ((Turn_Op & 1) == 0) {
				Turn_Op++;
			} else {
				SetBattleGraph(Turn);
				if (++Turn > MAX_TURN) {
					CallEvent(2);
					return;
				}
				Turn_Op = 0;
			}
			Option |= 2;
			ChangeTurnCnt = 20;
			g.setFont(32);
			int side = (Turn_Op & 1) == 0 ? 0 : 1;
			String str = GetMessage(side + 146) + " " + GetMessage(148);
			StrSet(str, (480 - g.stringWidth(str)) / 2, 150, 8,
					LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 0),
					LibGraphics.getColorOfARGB(getCrossFade(), 0, 178, 235), 32);
			// The turn sound is skipped only for the player's first turn of a new game.
			if (Turn != 1 || Turn_Op != 0) {
				PlaySE(3);
			}
			JumpStat(0);
		}

		private void GetOffCommandStat() {
			if (GetOffCmdStat == 0) {
				GetOffCmd_SetupStat();
			} else if (GetOffCmdStat == 1) {
				GetOffCmd_SelectWaitStat();
			} else if (GetOffCmdStat == 2) {
				GetOffCmd_UnitGetOffStat();
			}
		}

		private void GetOffCmd_SetupStat() {
			// Marks up to six neighbours where the cargo can be set down: empty cells of attribute
			// below 2, attribute 6, or the side's own factory, numbered 1 to 6 in the move field.
			// With no such cell the carrier's action ends.
			int x = UnitX[NowSelectUnit] & 0xff;
			int y = UnitY[NowSelectUnit] & 0xff;
			int cnt = 0;
			int my_fac;
			if ((Turn_Op & 1) == 0) {
				my_fac = 11;
			} else {
				my_fac = 13;
			}
			Option |= 2;
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			// 周囲6方向で降ろせるマスに印を付ける
			for (int i = 0; i < 6; i++) {
				int map_data = getMapData(x, y, i);
				if (map_data >= 0) {
					int cell_attr = CellAttr[map_data & 0xff];
					if ((cell_attr < 2 || cell_attr == 6 || cell_attr == my_fac) && (map_data >>> 8 & 0xff) == 255) {
						cnt++;
						setMapData(x, y, i, ~0xff0000 & map_data | cnt << 16);
					}
				}
			}
			if (cnt != 0) {
				SetSoftKeyStrEx(2, 0);
				MapData[y][x] |= 0x4000000;
				GetOffCmdStat = 1;
				mMarkOfStat = 3;
			} else {
				UnitFlag[NowSelectUnit] |= 0x40000;
				GotoWait();
			}
		}

		private void GetOffCmd_SelectWaitStat() {
			if ((Turn_Op & 1) == 0) {
				GetOffCmd_UsrSelectWaitStat();
			} else {
				GetOffCmd_CpuSelectWaitStat();
			}
		}

		private void GetOffCmd_UsrSelectWaitStat() {
			// Tapping the carrier cancels and ends its action; tapping any cell attempts the drop.
			int x = mMapPositionX % CELL_W;
			int y = mMapPositionY % CELL_H;
			int vx = UnitX[NowSelectUnit] & 0xff;
			int vy = UnitY[NowSelectUnit] & 0xff;
			int unitPosX = CalcMapDotX(vx - MapSx) - x;
			int unitPosY = CalcMapDotY(vx - MapSx, vy - MapSy) - y;
			if (mTouch.releaseCheckSquare(unitPosX, unitPosY, 48, 48)) {
				mTouch.clearReleasePosition();
				Option |= 2;
				UnitFlag[NowSelectUnit] |= 0x40000;
				PlaySE(2);
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				GotoWait();
				mMarkOfStat = 0;
			} else if (touchCellAction() != 0) {
				GetOffCmdStat = 2;
			}
		}

		private void GetOffCmd_CpuSelectWaitStat() {
			if (acmd[3] == 255) {
				Option |= 2;
				UnitFlag[NowSelectUnit] |= 0x40000;
				PlaySE(2);
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				GotoWait();
				mMarkOfStat = 0;
			} else if (MapCurX == acmd[4] && MapCurY == acmd[5]) {
				GetOffCmdStat = 2;
			} else {
				SetMapCursor(acmd[4], acmd[5]);
				mMarkOfStat = 0;
			}
			ThreadSleep(150);
		}

		private void GetOffCmd_UnitGetOffStat() {
			// Sets the cargo down on the tapped cell if it was marked. The cargo's loaded bit
			// (0x10000) is cleared and its carrier field (bits 24-31) set to 255, and the carrier
			// loses its 0x8000 cargo flag. Dropping into the own factory stores the cargo inside.
			Option |= 2;
			if ((MapData[MapCurY][MapCurX] >>> 16 & 0xff) != 255) {
				int carrying_unit = GetCarryingUnit(NowSelectUnit);
				MapData[MapCurY][MapCurX] = MapData[MapCurY][MapCurX] & ~0xff00 | carrying_unit << 8;
				UnitX[carrying_unit] = UnitX[carrying_unit] & ~0xff | MapCurX;
				UnitY[carrying_unit] = UnitY[carrying_unit] & ~0xff | MapCurY;
				UnitFlag[carrying_unit] |= 0xff000000;
				UnitFlag[carrying_unit] &= ~0x10000;
				UnitFlag[carrying_unit] |= 0x40000;
				UnitFlag[NowSelectUnit] &= ~0x8000;
				UnitFlag[NowSelectUnit] |= 0x40000;
				int my_fac;
				if ((Turn_Op & 1) == 0) {
					my_fac = 11;
				} else {
					my_fac = 13;
				}
				if (CellAttr[MapData[MapCurY][MapCurX] & 0xff] == my_fac) {
					StoreInFactory(carrying_unit);
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					SetZOC();
					ShowMsg(18, 1);
				} else {
					ClearMapSearchArea();
					ClearMapAttackSearchArea();
					SetZOC();
					GotoWait();
					mMarkOfStat = 0;
				}
			} else {
				ShowMsg(5, -1);
				GetOffCmdStat = 1;
			}
		}

		private void TakeOutCommandStat() {
			if (TakeOutCmdStat == 0) {
				TakeOutCmd_SetupStat();
			} else if (TakeOutCmdStat == 1) {
				TakeOutCmd_SelectWaitStat();
			} else if (TakeOutCmdStat == 2) {
				TakeOutCmd_TakeOutStat();
			}
		}

		private void TakeOutCmd_SetupStat() {
			// Deploying from a factory marks the factory's neighbours that are open ground
			// (attribute < 2) and either empty or a friendly carrier able to load this unit. On
			// success the unit leaves the factory (bits 7-10 cleared and its side set again) and
			// stands on the factory cell for now.
			int fac_unit_flag = UnitFlag[TakeOutUnit];
			int fac_unit_attr = UnitAttr[fac_unit_flag & 0x7f];
			int fac_x = GetFactoryX(GetFactoryNum(MapCurX, MapCurY));
			int fac_y = GetFactoryY(GetFactoryNum(MapCurX, MapCurY));
			int my_unit;
			if ((Turn_Op & 1) == 0) {
				my_unit = 0;
			} else {
				my_unit = 128;
			}
			int cnt = 0;
			Option |= 2;
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			// 工場の周囲6方向で取り出せるマスに印を付ける（空きマス、または積み込める味方ユニット）
			for (int i = 0; i < 6; i++) {
				int map = getMapData(fac_x, fac_y, i);
				if (map >= 0 && CellAttr[map & 0xff] < 2) {
					boolean takeout_ok = false;
					if ((map >>> 8 & 0xff) == 255) {
						takeout_ok = true;
					} else {
						int map_unit_flag = UnitFlag[map >>> 8 & 0xff];
						if ((map_unit_flag & 0x80) - my_unit == 0) {
							int map_unit_attr = UnitAttr[map_unit_flag & 0x7f];
							if ((map_unit_attr & 0x20) != 0 && (map_unit_flag >>> 15 & 1) == 0) {
								if ((map_unit_attr & 1) != 0) {
									if ((fac_unit_attr & 0x40) == 0) {
										takeout_ok = true;
									}
								} else if ((fac_unit_attr & 0x80) != 0 && (fac_unit_flag & 0x7f) != 20) {
									takeout_ok = true;
								}
							}
						}
					}
					if (takeout_ok) {
						cnt++;
						setMapData(fac_x, fac_y, i, ~0xff0000 & map | cnt << 16);
						mMarkOfStat = 3;
					}
				}
			}
			if (cnt <= 0) {
				ShowMsg(12, 1);
			} else {
				MapData[fac_y][fac_x] |= 0x4000000;
				UnitFlag[TakeOutUnit] &= ~0x780;
				UnitFlag[TakeOutUnit] |= my_unit;
				UnitX[TakeOutUnit] = UnitX[TakeOutUnit] & ~0xff | fac_x;
				UnitY[TakeOutUnit] = UnitY[TakeOutUnit] & ~0xff | fac_y;
				TakeOutCmdStat = 1;
			}
		}

		private void TakeOutCmd_SelectWaitStat() {
			if ((Turn_Op & 1) == 0) {
				TakeOutCmd_UsrSelectWaitStat();
			} else {
				TakeOutCmd_CpuSelectWaitStat();
			}
		}

		private void TakeOutCmd_UsrSelectWaitStat() {
			// Return puts the unit back into factory NowFacNum by restoring bits 8-10.
			Option |= 2;
			SprSet(82, mReturnViewX, mReturnViewY, 20);
			if (mTouch.releaseCheckSquare(mReturnViewX - 4, mReturnViewY - 4, RETURN_BUTTON_W, RETURN_BUTTON_H)) {
				Option |= 2;
				mTouch.clearReleasePosition();
				UnitFlag[TakeOutUnit] |= NowFacNum << 8;
				PlaySE(2);
				ClearMapSearchArea();
				GotoWait();
				mMarkOfStat = 0;
			} else if (touchCellAction() != 0) {
				TakeOutCmdStat = 2;
			}
		}

		private void TakeOutCmd_CpuSelectWaitStat() {
			if (MapCurX == acmd[4] && MapCurY == acmd[5]) {
				TakeOutCmdStat = 2;
				ThreadSleep(150);
			} else {
				SetMapCursor(acmd[4], acmd[5]);
			}
		}

		private void TakeOutCmd_TakeOutStat() {
			// Deploys to the tapped marked cell. Onto a carrier it boards (loaded flag, carrier
			// slot in bits 24-31, acted); otherwise it stands there and has acted.
			Option |= 2;
			if ((MapData[MapCurY][MapCurX] >>> 16 & 0xff) != 255) {
				int unit_num = MapData[MapCurY][MapCurX] >>> 8 & 0xff;
				if (unit_num != 255) {
					// 味方ユニットに積み込む
					UnitFlag[TakeOutUnit] = UnitFlag[TakeOutUnit] & 0xffffff | unit_num << 24 | 0x50000;
					UnitFlag[unit_num] |= 0x8000;
					ShowMsg(17, 1);
					mMarkOfStat = 0;
				} else {
					MapData[MapCurY][MapCurX] = MapData[MapCurY][MapCurX] & ~0xff00 | TakeOutUnit << 8;
					UnitX[TakeOutUnit] = UnitX[TakeOutUnit] & ~0xff | MapCurX;
					UnitY[TakeOutUnit] = UnitY[TakeOutUnit] & ~0xff | MapCurY;
					UnitFlag[TakeOutUnit] |= 0x40000;
					GotoWait();
				}
				int my_unit = (Turn_Op & 1) == 0 ? 0 : 128;
				UnitFlag[TakeOutUnit] = UnitFlag[TakeOutUnit] & ~0x80 | my_unit;
				TakeOutUnit = -1;
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
				SetZOC();
				mMarkOfStat = 0;
			} else {
				ShowMsg(5, -1);
				TakeOutCmdStat = 1;
			}
		}

		private void FactoryStat() {
			if ((Turn_Op & 1) == 0) {
				UsrFactorySelectWait();
			} else {
				CpuFactorySelectWait();
			}
		}

		// ------------------------------------------------------------------
		// メンバ変数定義
		// ------------------------------------------------------------------

		private int EventCnt;

		// シーンパラメータ初期化フラグ
		private int mWinResultProc;

		private void UsrFactorySelectWait() {

			// Player's factory screen: a 6 by 3 grid of 18 units per page, page arrows, and a
			// second tap on the highlighted unit deploys it. Page count = (FacUnitNum-1)/18 + 1,
			// so 19 units give 2 pages.
			SprSet(82, mReturnViewX, mReturnViewY, 20);

			if (NowFacPage != 0) {

				if (mSysMenuProc > 0) {
					if (mSysSelectStat == 0) {

						SprUVSet(88, 30, 144, 0, 88, 44, 32, 20);

					} else {

						SprUVSet(88, 30, 144, 0, 56, 44, 32, 20);
					}
				} else {

					SprUVSet(88, 30, 144, 0, 56, 44, 32, 20);
				}
			}

			if ((NowFacPage + 1) < ((FacUnitNum - 1) / 18 + 1)) {

				if (mSysMenuProc > 0) {
					if (mSysSelectStat == 1) {

						SprUVSet(88, 418, 144, 0, 152, 44, 32, 20);
					} else {

						SprUVSet(88, 418, 144, 0, 120, 44, 32, 20);
					}
				} else {

					SprUVSet(88, 418, 144, 0, 120, 44, 32, 20);
				}
			}

			int w, h, base_x, base_y, uni_pnl_x, uni_pnl_y, uni_pnl_w, uni_pnl_h, abi_pnl_h;

			w = 50;
			h = 50;
			base_x = 0;
			base_y = 0;

			uni_pnl_w = w * 6;
			uni_pnl_h = h * 3;
			abi_pnl_h = 16 * 5;

			uni_pnl_x = (480 - uni_pnl_w) / 2 + base_x;
			// Grid top = (300 - 150 - 80 - 10)/2 + 24 = 54, the same as in DrawFactory.
			uni_pnl_y = (300 - uni_pnl_h - abi_pnl_h - 2 * 2 - 3 * 2) / 2
					+ base_y + 20 + 4;

			if (mSysMenuProc == 0) {

				if (mTouch.releaseCheckSquare(30, 136, 44, 48)
						&& NowFacPage != 0) {

					mTouch.clearReleasePosition();
					// 前のページへ
					mSysMenuProc++;

					mSysSelectStat = 0;

					return;

				} else if (mTouch.releaseCheckSquare(418, 136, 44, 48)
						&& ((NowFacPage + 1) < ((FacUnitNum - 1) / 18 + 1))) {

					mTouch.clearReleasePosition();
					// 次のページへ
					mSysMenuProc++;

					mSysSelectStat = 1;

					return;
				}

				// 各ユニットの選択処理
				for (int i = 0; i < 3; i++) {

					for (int ii = 0; ii < 6; ii++) {
						int unit_num = FacUnitList[i * 6 + ii + NowFacPage * 18];

						if (unit_num != -1) {

							if (mTouch.releaseCheckSquare(uni_pnl_x + 1
									+ w * ii, uni_pnl_y + 1 + h * i, 48, 48)) {

								mTouch.clearReleasePosition();

								// 選択中のユニットを再度タッチしたら決定
								if (FacCurX == ii && FacCurY == i) {

									OperateFactoryCursor(16);

								}

								FacCurX = ii;
								FacCurY = i;

								return;
							}
						}
					}
				}

				// 戻るボタンの押下チェック

				if (mTouch.releaseCheckSquare(mReturnViewX - 4,
						mReturnViewY - 4, RETURN_BUTTON_W, RETURN_BUTTON_H)) {

					mTouch.clearReleasePosition();
					Option |= 0x02;

					PlaySE(2);
					DrawUnitOnMap();
					DrawMap();
					GotoWait();

					return;
				}

			} else {

				mSysMenuProc++;

				if (mSysMenuProc == 3) {

					switch (mSysSelectStat) {

					case 0: {

						if (NowFacPage != 0) {
							NowFacPage--;
							FacCurY = 2;
							FacCurX = 5;
						}

					}
						break;

					case 1: {

						if ((NowFacPage + 1) < ((FacUnitNum - 1) / 18 + 1)) {

							NowFacPage++;
							FacCurY = 0;
							FacCurX = 0;
						}

					}
						break;

					}

					mSysMenuProc = 0;
					mSysSelectStat = 0;

				}
			}

			DrawFactory();

		}

		private void CpuFactorySelectWait() {

			// Moves the cursor one step per frame toward the unit in acmd[3], down while on the
			// wrong row and then right, and deploys once the cursor is on it.
			if (acmd[3] != FacUnitList[FacCurY * 6 + FacCurX]) {

				int target = 0;

				for (; target < FacUnitNum; target++) {

					if (FacUnitList[target] == acmd[3]) {

						break;
					}
				}

				if (target / 6 != FacCurY) {
					OperateFactoryCursor(2);

				} else {
					OperateFactoryCursor(8);
				}

				ThreadSleep(150);

			} else {

				OperateFactoryCursor(16);

				ThreadSleep(500);
			}
		}

		// ================================================================
		// サブルーチン
		// ================================================================

		// ------------------------------------------------------------------
		// 工場獲得イベント表示状態
		// ------------------------------------------------------------------
		private void FactoryOccEventStat() {

			// Shows the capture picture until EventCnt (60) runs out, then resumes music and
			// waiting.
			SprSet(92, 0, 0, 8);

			Option |= 0x02;

			if (--EventCnt < 0) {

				Option |= 0x02;

				PlayBGM();

				GotoWait();
			}
		}

		// ------------------------------------------------------------------
		// 勝利状態
		// ------------------------------------------------------------------
		private void WinEventStat() {

			// Once the 50 frames of the victory jingle have passed, fades to black and moves to
			// the victory message.
			if (--EventCnt < 0) {

				SetSoftKeyStr(11, 0);

				Option |= 0x02;

				if (screenFadeIn() == true) {

					JumpStat(17);
				}
			}
		}

		// ------------------------------------------------------------------
		// 勝利状態
		// ------------------------------------------------------------------
		private void WinMsgStat() {

			// Four lines starting at message 95, or at 99 when EndCheck returns -1 (both sides
			// still have units).
			int ofs = 95;

			if (EndCheck() == -1) {
				ofs = 99;
			}

			Option |= 0x02;

			SprSet(91, 0, 0, 1);

			for (int n = 0; n < 4; n++) {

				int x = (480 - g.stringWidth(GetMessage(ofs + n))) >> 1;
				int y = 120 + n * 25;

				StrSet(GetMessage(ofs + n), x, y, 1, LibGraphics.getColorOfARGB(
						getCrossFade(), 0xff, 0xFF, 0xFF), 20);
			}

			switch (SubScStat) {

			case 0: {

				if (screenFadeOut()) {

					SubScStat++;
				}

			}

				break;

			case 1: {

				if (mTouch.releaseCheckSquare(0, 0, SCRW, SCRH)) {

					mTouch.clearReleasePosition();

					SubScStat++;
				}

			}
				break;

			case 2: {

				if (screenFadeIn()) {

					JumpStat(18);

					SubScStat = 0;
				}

			}
				break;
			}

		}

		// ------------------------------------------------------------------
		// 勝利結果状態
		// ------------------------------------------------------------------
		private void WinResultStat() {

			// Result screen. Stars for this win: 1, +2 if every factory on the map is the
			// player's, +3 if no player unit was lost, so 1 to 6. The new stars blink beside those
			// already earned, then the total capped at 8 is shown. Leaving adds and saves the
			// stars, updates the unlocks, and goes to the ending after stage index 15, the final
			// ending after index 19 or later, otherwise to the stage map.
			int i;

			int w, h;
			int x, y;

			int star = 1;

			if (mTotalFactoryNum != 0)
				if (mFactoryStat == mTotalFactoryNum)
					star += 2;

			if (mDestroyUnit == 0)
				star += 3;

			Option |= 0x02;

			SprSet(84, 0, 0, 1);

			switch (mWinResultProc) {

			case 0: {

				// 星表示前取得済み星数描画
				if (mStageLevel[Stage] > 0) {
					SprUVSet(2, 70, 50, (mStageLevel[Stage] - 1) * 30, 0, 30, 28,
							7);
				}

				if (mWinResultCount > 7) {

					mWinResultCount = 0;

					mWinResultProc++;
				}

			}

				break;

			case 1: {

				// 取得済み星数と今回の星数 (点滅)
				if (mStageLevel[Stage] > 0) {
					SprUVSet(2, 70, 50, (mStageLevel[Stage] - 1) * 30, 0, 30, 28,
							7);
				}

				if ((mWinResultCount % 15) < 7 && star > 0) {
					SprUVSet(2, ((mStageLevel[Stage] > 0) ? (70 + 30) : 70), 50,
							(star - 1) * 30, 0, 30, 28, 7);
				}

				if (mWinResultCount > 30) {

					mWinResultCount = 0;

					mWinResultProc++;
				}

			}

				break;

			case 2: {

				int shown_star;
				if ((mStageLevel[Stage] + star) > MAX_STAGE_STAR) {
					shown_star = MAX_STAGE_STAR;
				} else {
					shown_star = mStageLevel[Stage] + star;
				}
				// 結果表示 (常時点灯)
				if (shown_star > 0) {
					SprUVSet(2, 70, 50, (shown_star - 1) * 30, 0, 30, 28, 7);
				}

			}
				break;

			}

			SprUVSet(2, 27, 22, 0, 132, 246, 26, 1);
			SprUVSet(2, 35, 25, 0, 112, 42, 20, 1);

			StrSet(GetMessage(23 + Stage), ((142 - g
					.stringWidth(GetMessage(23 + Stage))) >> 1) + 120, 28, 1,
					LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255),
					20);

			StrSet("" + (Stage + 1), 115 - g.stringWidth("" + (Stage + 1)) - 5,
					26, 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255,
							255), 20);

			SprUVSet(2, 327, 19, 0, 158, 140, 22, 1);
			SprUVSet(2, 336, 20, 42, 112, 52, 20, 1);
			StrSet("" + Turn, 454 - g.stringWidth("" + Turn) - 5, 21, 1,
					LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255),
					20);

			SprUVSet(2, 327, 41, 0, 158, 140, 22, 1);
			SprUVSet(2, 333, 42, 94, 112, 68, 20, 1);
			StrSet("" + UsrDesPoint, 454 - g.stringWidth("" + UsrDesPoint) - 5,
					43, 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255,
							255), 20);

			SprUVSet(2, 327, 63, 0, 158, 140, 22, 1);
			SprUVSet(2, 336, 64, 162, 112, 48, 20, 1);
			StrSet(
					"" + CpuDesPoint,
					454 - g.stringWidth("" + CpuDesPoint) - 5,
					65,
					1,
					LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255),
					20);

			StrSet("BOMB", 70, 89, 1, LibGraphics.getColorOfARGB(getCrossFade(),
					255, 255, 255), 20);
			StrSet("0", 109, 240, 1, LibGraphics.getColorOfARGB(getCrossFade(),
					255, 255, 255), 20);
			StrSet("TURN", 384, 242, 1, LibGraphics.getColorOfARGB(
					getCrossFade(), 255, 255, 255), 20);

			SprUVSet(2, 36, 126, 140, 158, 12, 12, 1);
			SprUVSet(2, 36, 168, 152, 158, 12, 12, 1);

			StrSet("ALLIED", 50, 125, 1, LibGraphics.getColorOfARGB(
					getCrossFade(), 255, 255, 255), 20);
			StrSet("AXIS", 50, 167, 1, LibGraphics.getColorOfARGB(
					getCrossFade(), 255, 255, 255), 20);

			// グラフの描画
			x = 127;
			y = 239;
			w = 300;
			h = 150;

			// Horizontal step = 300 / Turn; 7 turns give 42 px per turn.
			int tw = w / Turn;
			int uh = 0;

			int gh = 0;

			int um = 0;
			int gm = 0;

			int mm = 0;

			for (i = 0; i < Turn + 1; i++) {

				{

					// 各最大値を取得
					if (um < mGraphUnion[i]) {
						um = mGraphUnion[i];
					}

					if (gm < mGraphGuicy[i]) {
						gm = mGraphGuicy[i];
					}

					if (um > mm) {
						mm = um;
					}

					if (gm > mm) {
						mm = gm;
					}

				}
			}

			// Vertical unit = 150 / largest value with integer division; a maximum of 40 gives 3
			// px per squad.
			if (mm > 0) {
				// グラフ高さの計算
				uh = h / mm;
			}

			if (mm > 0) {
				// AXIS側のグラフ高さの計算
				gh = h / mm;

			}

			// 枠の描画
			BoxfSet(x, y - h, w, h, 2, LibGraphics.getColorOfRGB(0, 0, 0));

			LineSet(x, y, x, y - h, 3, LibGraphics.getColorOfARGB(
					getCrossFade(), 255, 255, 255));
			LineSet(x, y, x + w, y, 3, LibGraphics.getColorOfARGB(
					getCrossFade(), 255, 255, 255));

			for (i = 0; i < Turn; i++) {

				{

					// グラフの描画
					LineSet(x + tw * i, y + mGraphUnion[i + 0] * uh * -1, x
							+ tw * (i + 1), y + mGraphUnion[i + 1] * uh * -1, 3,
							LibGraphics.getColorOfARGB(getCrossFade(), 8, 189,
									254));

					LineSet(x + tw * i, y + mGraphGuicy[i + 0] * gh * -1, x
							+ tw * (i + 1), y + mGraphGuicy[i + 1] * gh * -1, 3,
							LibGraphics.getColorOfARGB(getCrossFade(), 31, 205,
									44));

					// 目盛りの描画
					LineSet(x + tw * (i + 1), y + 0, x + tw * (i + 1), y - 5,
							3, LibGraphics.getColorOfARGB(getCrossFade(), 255,
									255, 255));
				}
			}

			switch (SubScStat) {
			case 0: {

				if (screenFadeOut()) {

					SubScStat++;
				}

			}
				break;

			case 1: {

				mWinResultCount = (mWinResultCount + 1) & 0x7FFFFFF;

				// スクリーンタッチでステータス変更
				if (mTouch.releaseCheckSquare(0, 0, 480,
						320) == true) {

					mTouch.clearReleasePosition();

					SubScStat++;
				}

			}
				break;

			case 2: {

				SubScStat++;

			}
				break;

			case 3: {

				if (screenFadeIn()) {

					mWinResultProc = 0;
					mWinResultCount = 0;

					mStageLevel[Stage] += star;

					if (mStageLevel[Stage] > MAX_STAGE_STAR) {
						mStageLevel[Stage] = MAX_STAGE_STAR;
					}

					SaveScr("mStageLevel[" + Stage + "]", mStageLevel[Stage]);

					mClearedChecking = ClearedStage;

					ClearedStage |= 0x0001 << Stage;

					// ステージ情報は即時保存
					SaveScr("ClearedStage", ClearedStage);
					SaveScr("SaveData", 0);

					// Bonus unlocks: bit 20 once at least 20 stages have 4 or more stars, and bit
					// 21 once at least 21 stages have 8.
					int sl3 = 0;
					int sl8 = 0;

					for (i = 0; i < MAX_STAGE; i++) {

						if (mStageLevel[i] >= 4) {
							sl3++;
						}
					}

					for (i = 0; i < 23; i++) {

						if (mStageLevel[i] == MAX_STAGE_STAR) {
							sl8++;
						}
					}

					if (sl3 >= 20) {

						ClearedStage |= 0x0001 << 20;

						// ステージ情報は即時保存
						SaveScr("ClearedStage", ClearedStage);
					}

					if (sl8 >= 21) {

						ClearedStage |= 0x0001 << 21;

						// ステージ情報は即時保存
						SaveScr("ClearedStage", ClearedStage);
					}

					Stage++;

					if (Stage >= 16 && Stage < 17) {

						ClearedStage |= 0x0001 << Stage;

						// ステージ情報は即時保存
						SaveScr("ClearedStage", ClearedStage);

						JumpStat(22);

						CoverPlayMusic(0, 0, true);

					} else if (Stage >= 17) {

						if (Stage < 20) {

							ClearedStage |= 0x0001 << Stage;

							// ステージ情報は即時保存
							SaveScr("ClearedStage", ClearedStage);

							JumpStat(90);

							CreateMapList();

							CoverPlayMusic(2, 0, true);

						} else {

							JumpStat(80);

							CoverPlayMusic(0, 0, true);
						}

					} else {

						// ステージ情報は即時保存
						SaveScr("ClearedStage", ClearedStage);

						JumpStat(90);

						CreateMapList();

						CoverPlayMusic(2, 0, true);
					}

					SubScStat = 0;
				}
			}
				break;

			}

		}

		// ------------------------------------------------------------------
		// バトルグラフ設定
		// ------------------------------------------------------------------
		private void SetBattleGraph(int turn) {

			// The value stored for this turn is the destroyed total minus the value stored for the
			// previous turn.
			int beforeturn = turn - 1;

			if (beforeturn < 0) {
				beforeturn = 0;
			}

			mGraphUnion[turn] = UsrDesPoint - mGraphUnion[beforeturn];
			mGraphGuicy[turn] = CpuDesPoint - mGraphGuicy[beforeturn];
		}

		// ------------------------------------------------------------------
		// 敗北状態
		// ------------------------------------------------------------------
		private void LoseEventStat() {

			// Once 20 frames have passed, fades to black and shows the time-over text (turn limit
			// passed) or the defeat text.
			if (--EventCnt < 0) {

				SetSoftKeyStr(11, 0);

				Option |= 0x02;

				if (screenFadeIn()) {

					// 敗北選択肢変更
					if (Turn > MAX_TURN)
						JumpStat(19);
					else
						JumpStat(20);

				}
			}
		}

		// ==================================================================
		// タイムオーバーメッセージ状態
		// ==================================================================
		private void TimeOverMsgStat() {

			// Time-over text in red; a tap fades out and moves to game over.
			Option |= 0x02;

			SprSet(91, 0, 0, 1);

			for (int n = 0; n < 4; n++) {

				int x = (480 - g
						.stringWidth(GetMessage(103 + n))) >> 1;
				int y = 120 + n * 25;

				StrSet(GetMessage(103 + n), x, y, 1, LibGraphics
						.getColorOfARGB(getCrossFade(), 0xff, 0x00, 0x00),
						20);
			}

			switch (SubScStat) {
			case 0: {

				if (screenFadeOut()) {

					SubScStat++;
				}

			}

				break;

			case 1: {

				if (mTouch.releaseCheckSquare(0, 0, SCRW, SCRH)) {

					mTouch.clearReleasePosition();

					SubScStat++;
				}

			}
				break;

			case 2: {

				if (screenFadeIn()) {

					JumpStat(21);

					SubScStat = 0;
				}

			}
				break;
			}

		}

		// ------------------------------------------------------------------
		// 敗北メッセージ状態
		// ------------------------------------------------------------------
		private void LoseMsgStat() {

			// Six lines of defeat text from message 107; a tap fades out and moves to game over.
			Option |= 0x02;

			SprSet(91, 0, 0, 1);

			for (int n = 0; n < 6; n++) {

				int x = (480 - g
						.stringWidth(GetMessage(107 + n))) >> 1;
				int y = 90 + n * 25;

				StrSet(GetMessage(107 + n), x, y, 1, LibGraphics
						.getColorOfARGB(getCrossFade(), 0xff, 0x00, 0x00),
						20);
			}

			switch (SubScStat) {
			case 0: {

				if (screenFadeOut()) {

					SubScStat++;
				}

			}

				break;

			case 1: {

				if (mTouch.releaseCheckSquare(0, 0, SCRW, SCRH)) {

					mTouch.clearReleasePosition();

					SubScStat++;
				}

			}
				break;

			case 2: {

				if (screenFadeIn()) {

					JumpStat(21);

					SubScStat = 0;
				}

			}
				break;
			}

		}
		// マップ地形属性
		private int[]				CellAttr;						// マップチップの属性
		private int AtkCombatPow, DefCombatPow;
		private float mBtlMarkMoveX, mBtlMarkMoveY;

		private void GameOverStat()
		{
			// Shows the game-over text; a tap fades out and returns to a new title scene.
			Option |= 0x02;
			// 背景塗り潰し
			SprSet(91, 0, 0, 1);									// ブラックアウト

			// ゲームオーバー
			String gos = GetMessage(140);
			StrSet(gos, (480 - g.stringWidth(gos)) / 2, 150, 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 0, 0), LibGraphics.getColorOfARGB(getCrossFade(), 128, 0, 0), 20);

			switch (SubScStat) {
			case 0:
				if (screenFadeOut()) {
					SubScStat++;
				}
				break;
			case 1:
				if (mTouch.releaseCheckSquare(0, 0, SCRW, SCRH)) {
					mTouch.clearReleasePosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					// タイトル
					JumpScene(mScT = new TitleScene(), "TitleScene");
					mScM = null;

					SubScStat = 0;
				}
				break;
			}
		}

		private void EndingMsgStat()
		{
			// Ending text over the backdrop; a tap fades out and starts the ending scroll (state
			// 23).
			Option |= 0x02;
			// 背景
			SprSet(91, 0, mEndingPageY - ENDING_PAGE_Y, 1);					// ブラックアウト
			if (mEndingPageY <= 0) {
				SprUVSet(2, 204, 136, 144, 64, 72, 48, 1);
			}

			// エンディングメッセージ
			for (int i = 0; i < 7; i++) {
				String buf = GetMessage(113);
				StrSet(GetMessage(113 + i), (480 - g.stringWidth(buf)) >> 1, 80 + (i * 20), 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			}

			switch (SubScStat) {
			case 0:
				if (screenFadeOut()) {
					SubScStat++;
				}
				break;
			case 1:
				if (mTouch.releaseCheckSquare(0, 0, SCRW, SCRH)) {
					mTouch.clearReleasePosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					SetSoftKeyStr(9, 0);
					JumpStat(23);

					SubScStat = 0;
				}
				break;
			}
		}

		private void EndingStat()
		{
			// Ending scroll: the backdrop slides up 1 px per frame for 120 frames, and a touch
			// fades back to the title with Stage reset to 0.
			Option |= 0x02;
			// 背景
			SprSet(91, 0, mEndingPageY - ENDING_PAGE_Y, 1);					// ブラックアウト
			if (mEndingPageY <= 0) {
				SprUVSet(2, 204, 136, 144, 64, 72, 48, 1);
			}

			switch (SubScStat) {
			case 0:
				if (screenFadeOut()) {
					SubScStat++;
				}
				break;
			case 1:
				mEndingPageY = (mEndingPageY > 0) ? mEndingPageY - 1 : mEndingPageY;
				if (mTouch.touchCheckSquare(0, 0, SCRW, SCRH)) {
					mTouch.clearTouchPosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					// タイトル
					Stage = 0;
					mEndingPageY = ENDING_PAGE_Y;
					JumpScene(mScT = new TitleScene(), "TitleScene");
					mScM = null;

					SubScStat = 0;
				}
				break;
			}
		}

		private void FinalEndingStat()
		{
			// Same scroll as EndingStat, used after the last bonus stages.
			Option |= 0x02;
			// 背景
			SprSet(91, 0, mEndingPageY - ENDING_PAGE_Y, 1);					// ブラックアウト
			if (mEndingPageY <= 0) {
				SprUVSet(2, 204, 136, 144, 64, 72, 48, 1);
			}

			switch (SubScStat) {
			case 0:
				if (screenFadeOut()) {
					SubScStat++;
				}
				break;
			case 1:
				mEndingPageY = (mEndingPageY > 0) ? mEndingPageY - 1 : mEndingPageY;
				if (mTouch.touchCheckSquare(0, 0, SCRW, SCRH)) {
					mTouch.clearTouchPosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					// タイトル
					Stage = 0;
					mEndingPageY = ENDING_PAGE_Y;
					JumpScene(mScT = new TitleScene(), "TitleScene");
					mScM = null;

					SubScStat = 0;
				}
				break;
			}
		}

		// 戦闘中
		private void BattleStat()
		{
			// Runs one battle step per frame. Steps 0 to 50 animate on the map (the mark flight,
			// status windows, level, terrain and support bonuses) and 100 to 155 run the ground
			// view with shots and explosions. Each step returns the number of the next.
			Option |= 0x02;
			switch (BtlStat) {
			case 0:
				BtlStat = BattleMapStat00Proc(BtlStat);
				break;

			case 1:
				BtlStat = BattleMapStat01Proc(BtlStat);
				break;

			case 5:
				BtlStat = BattleMapStat05Proc(BtlStat);
				break;

			case 6:
				BtlStat = BattleMapStat06Proc(BtlStat);
				break;

			case 7:
				BtlStat = BattleMapStat07Proc(BtlStat);
				break;

			case 8:
				BtlStat = BattleMapStat08Proc(BtlStat);
				break;

			case 9:
				BtlStat = BattleMapStat09Proc(BtlStat);
				break;

			case 10:
				BtlStat = BattleMapStat10Proc(BtlStat);
				break;

			case 11:
				BtlStat = BattleMapStat11Proc(BtlStat);
				break;

			case 15:
				BtlStat = BattleMapStat15Proc(BtlStat);
				break;

			case 16:
				BtlStat = BattleMapStat16Proc(BtlStat);
				break;

			case 20:
				BtlStat = BattleMapStat20Proc(BtlStat);
				break;

			case 21:
				BtlStat = BattleMapStat21Proc(BtlStat);
				break;

			case 22:
				BtlStat = BattleMapStat22Proc(BtlStat);
				break;

			case 35:
				BtlStat = BattleMapStat35Proc(BtlStat);
				break;

			case 36:
				BtlStat = BattleMapStat36Proc(BtlStat);
				break;

			case 37:
				BtlStat = BattleMapStat37Proc(BtlStat);
				break;

			case 46:
				BtlStat = BattleMapStat46Proc(BtlStat);
				break;

			case 50:
				BtlStat = BattleMapStat50Proc(BtlStat);
				break;

			case 55:
				BtlStat = BattleMapStat55Proc(BtlStat);
				break;

			case 60:
				BtlStat = BattleMapStat60Proc(BtlStat);
				break;

			case 100:
				BtlStat = BattleGroundStat00Proc(BtlStat);
				break;

			case 105:
				BtlStat = BattleGroundStat05Proc(BtlStat);
				break;

			case 110:
				BtlStat = BattleGroundStat10Proc(BtlStat);
				break;

			case 115:
				BtlStat = BattleGroundStat15Proc(BtlStat);
				break;

			case 120:
				BtlStat = BattleGroundStat20Proc(BtlStat);
				break;

			case 125:
				BtlStat = BattleGroundStat25Proc(BtlStat);
				break;

			case 130:
				BtlStat = BattleGroundStat30Proc(BtlStat);
				break;

			case 135:
				BtlStat = BattleGroundStat35Proc(BtlStat);
				break;

			case 140:
				BtlStat = BattleGroundStat40Proc(BtlStat);
				break;

			case 145:
				BtlStat = BattleGroundStat45Proc(BtlStat);
				break;

			case 150:
				BtlStat = BattleGroundStat50Proc(BtlStat);
				break;

			case 155:
				BtlStat = BattleGroundStat55Proc(BtlStat);
				break;
			}
		}

		/**
		 * Battle setup. It computes the fight, scales both combat powers by a random factor from
		 * GetBattleRand (for example 40 * 12 / 10 = 48), records terrain and experience, creates
		 * the two status-window bitmaps, and sets up the lines from each unit to its window and
		 * the mark that flies from attacker to defender. Bit 7 of UnitFlag marks a computer unit,
		 * which picks usr and cpu whoever attacks.
		 */
		private int BattleMapStat00Proc(int nowStat)
		{
			mBtlWindowAlpha = 0xFF;
			mBtlViewCnt = 0;
			mBtlUsrMarkRot = BATTLEVIEW_MARKROT_DEG;
			mBtlCpuMarkRot = BATTLEVIEW_MARKROT_DEG;
			// 戦闘準備
			CalcBattleParam(AtkUnit, DefUnit, BattleMode != 0);

			// 乱数補正
			AtkCombatPow = AtkCombatPow * GetBattleRand() / 10;
			DefCombatPow = DefCombatPow * GetBattleRand() / 10;

			// 地形属性取得
			AtkGrdType = CellAttr[MapData[UnitY[AtkUnit] & 0xFF][UnitX[AtkUnit] & 0xFF] & 0xFF];
			DefGrdType = CellAttr[MapData[UnitY[DefUnit] & 0xFF][UnitX[DefUnit] & 0xFF] & 0xFF];
			// 経験値取得
			AtkExp = UnitExp[AtkUnit];
			DefExp = UnitExp[DefUnit];
			// オフスクリーン初期化
			img[IMAGE_OFF2] = Bitmap.createBitmap(220, 86, Bitmap.Config.RGB_565);
			img[IMAGE_OFF3] = Bitmap.createBitmap(220, 86, Bitmap.Config.RGB_565);
			mOffGraphic[2] = new LibGraphics(img[IMAGE_OFF2]);
			mOffGraphic[3] = new LibGraphics(img[IMAGE_OFF3]);
			int offX = mMapPositionX % CELL_W;
			int offY = mMapPositionY % CELL_H;

			// ユーザ・CPUを選択
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0x00) ? DefUnit : AtkUnit;					// ユーザ
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0x00) ? AtkUnit : DefUnit;					// CPU
			// ユーザ情報描画
			int vux = UnitX[usr] & 0xFF;
			int vuy = UnitY[usr] & 0xFF;
			int ux = CalcMapDotX(vux - MapSx) - offX;
			int uy = CalcMapDotY(vux - MapSx, vuy - MapSy) - offY;
			int fux = 10;
			int fuy = (uy >= 150) ? BATTLEVIEW_WINDOW_MINHOLDY : BATTLEVIEW_WINDOW_MAXHOLDY;						// ステータス窓位置
			mBtlUsrStatusWindowX = fux;
			mBtlUsrStatusWindowY = fuy;
			mBtlUsrStatusStartLineX = mBtlUsrStatusHorizonLineX = mBtlUsrStatusEndLineX = ux + 24;
			mBtlUsrStatusStartLineY = mBtlUsrStatusHorizonLineY = mBtlUsrStatusEndLineY = uy + 24;
			// Step toward the window corner, normalised and scaled to 20*1024 px; the clamps in
			// BattleMapStat05ProcSubMoveLine stop it at its end.
			int uax = (int)(fux - mBtlUsrStatusStartLineX + 220);
			int uay = (int)(fuy + 86 - mBtlUsrStatusStartLineY);
			// Forcing a zero delta to 1 keeps the step on every axis nonzero, which the clamps at
			// the end of the move rely on.
			if (uax == 0) {
				uax = 1;
			}
			if (uay == 0) {
				uay = 1;
			}
			float umov = (float)Math.sqrt(Math.pow(uax, 2) + Math.pow(uay, 2));
			mBtlUsrStatusLineMoveX = 0;
			mBtlUsrStatusLineMoveY = 0;
			if (umov != 0) {
				mBtlUsrStatusLineMoveX = (uax / umov) * (1024 * 20);
			}
			if (umov != 0) {
				mBtlUsrStatusLineMoveY = (uay / umov) * (1024 * 20);
			}

			// CPU情報描画
			int vcx = UnitX[cpu] & 0xFF;
			int vcy = UnitY[cpu] & 0xFF;
			int cx = CalcMapDotX(vcx - MapSx) - offX;
			int cy = CalcMapDotY(vcx - MapSx, vcy - MapSy) - offY;
			int fcx = 250;
			int fcy = (cy >= 150) ? BATTLEVIEW_WINDOW_MINHOLDY : BATTLEVIEW_WINDOW_MAXHOLDY;						// ステータス窓位置
			mBtlCpuStatusWindowX = fcx;
			mBtlCpuStatusWindowY = fcy;
			mBtlCpuStatusStartLineX = mBtlCpuStatusHorizonLineX = mBtlCpuStatusEndLineX = cx + 24;
			mBtlCpuStatusStartLineY = mBtlCpuStatusHorizonLineY = mBtlCpuStatusEndLineY = cy + 24;
			int cax = (int)(fcx - mBtlCpuStatusStartLineX);
			int cay = (int)(fcy + 86 - mBtlCpuStatusStartLineY);
			if (cax == 0) {
				cax = 1;
			}
			if (cay == 0) {
				cay = 1;
			}
			float cmov = (float)Math.sqrt(Math.pow(cax, 2) + Math.pow(cay, 2));
			mBtlCpuStatusLineMoveX = 0;
			mBtlCpuStatusLineMoveY = 0;
			if (cmov != 0) {
				mBtlCpuStatusLineMoveX = (cax / cmov) * (1024 * 20);
			}
			if (cmov != 0) {
				mBtlCpuStatusLineMoveY = (cay / cmov) * (1024 * 20);
			}

			// 矢印ユニット移動用
			int mex = (usr == AtkUnit) ? cx : ux;
			int mey = (usr == AtkUnit) ? cy : uy;
			// The mark starts at the attacker, moves 4096 px per frame along the line to the
			// defender, and is clamped there by BattleMapStat01Proc.
			mBtlMarkX = (usr == AtkUnit) ? ux : cx;					// マップユニット開始座標
			mBtlMarkY = (usr == AtkUnit) ? uy : cy;					// マップユニット開始座標
			int max = (int)(mex - mBtlMarkX);
			int may = (int)(mey - mBtlMarkY);
			if (max == 0) {
				max = 1;
			}
			if (may == 0) {
				may = 1;
			}
			float mmov = (float)Math.sqrt(Math.pow(max, 2) + Math.pow(may, 2));
			mBtlMarkMoveX = 0;
			mBtlMarkMoveY = 0;
			if (mmov != 0) {
				mBtlMarkMoveX = (max / mmov) * (1024 * 4);
			}
			if (mmov != 0) {
				mBtlMarkMoveY = (may / mmov) * (1024 * 4);
			}

			// ステータスの色
			mBtlUsrAtkColor = LibGraphics.getColorOfRGB(0xFF, 0xFF, 0xFF);
			mBtlUsrDefColor = LibGraphics.getColorOfRGB(0xFF, 0xFF, 0xFF);
			mBtlCpuAtkColor = LibGraphics.getColorOfRGB(0xFF, 0xFF, 0xFF);
			mBtlCpuDefColor = LibGraphics.getColorOfRGB(0xFF, 0xFF, 0xFF);

			// マップ描画
			DrawMap();
			// ユニット描画
			DrawUnitOnMap();

			// バトルステータス
			DrawBattleStatOnMap(0);
			// 移動範囲表示用初期化
			ClearMapSearchArea();
			// 攻撃範囲表示用初期化
			ClearMapAttackSearchArea();


			return 1;
		}

		/**
		 * Moves the mark onto the defender, then goes to step 5.
		 */
		private int BattleMapStat01Proc(int nowStat)
		{
			int offX = mMapPositionX % CELL_W;
			int offY = mMapPositionY % CELL_H;

			// ユーザ・CPUを選択
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0x00) ? DefUnit : AtkUnit;					// ユーザ
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0x00) ? AtkUnit : DefUnit;					// CPU
			// ユーザ座標
			int vux = UnitX[usr] & 0xFF;
			int vuy = UnitY[usr] & 0xFF;
			int ux = CalcMapDotX(vux - MapSx) - offX;
			int uy = CalcMapDotY(vux - MapSx, vuy - MapSy) - offY;
			// CPU座標
			int vcx = UnitX[cpu] & 0xFF;
			int vcy = UnitY[cpu] & 0xFF;
			int cx = CalcMapDotX(vcx - MapSx) - offX;
			int cy = CalcMapDotY(vcx - MapSx, vcy - MapSy) - offY;
			int ex = (usr == AtkUnit) ? cx : ux;
			int ey = (usr == AtkUnit) ? cy : uy;

			// マップ描画
			DrawMap();
			// ユニット描画
			DrawUnitOnMap();

			// バトルステータス
			DrawBattleStatOnMap(0);

			// 矢印ユニット移動
			mBtlMarkX += mBtlMarkMoveX;
			mBtlMarkY += mBtlMarkMoveY;
			if (mBtlMarkMoveX > 0) {
				if (mBtlMarkX > ex) {
					mBtlMarkX = ex;
				}
			}
			if (mBtlMarkMoveX < 0) {
				if (mBtlMarkX < ex) {
					mBtlMarkX = ex;
				}
			}
			if (mBtlMarkMoveY > 0) {
				if (mBtlMarkY > ey) {
					mBtlMarkY = ey;
				}
			}
			if (mBtlMarkMoveY < 0) {
				if (mBtlMarkY < ey) {
					mBtlMarkY = ey;
				}
			}

			// 終了チェック
			if (mBtlMarkX == ex && mBtlMarkY == ey) {
				nowStat = 5;
			}

			return nowStat;
		}

		/**
		 * Unwinds both attacker marks by 6 degrees per frame and extends the status lines; it goes
		 * to step 6 once both are done.
		 */
		private int BattleMapStat05Proc(int nowStat)
		{
			// マップ描画
			DrawMap();
			// ユニット描画
			DrawUnitOnMap();

			// バトルステータス
			DrawBattleStatOnMap(0);

			// 矢印ユニット移動後の回転(矢じり)
			mBtlUsrMarkRot = (mBtlUsrMarkRot > 0) ? mBtlUsrMarkRot - 6 : 0;
			mBtlCpuMarkRot = (mBtlCpuMarkRot > 0) ? mBtlCpuMarkRot - 6 : 0;

			// ステータス窓移動完了判定
			if ((mBtlUsrMarkRot == 0 && mBtlCpuMarkRot == 0) && BattleMapStat05ProcSubMoveLine()) {
				nowStat = 6;
			}

			return nowStat;
		}
		private int 	DefSupPow2;			// 防御ユニット支援種類
		private int 	AtkUnit;			// 現在の攻撃ユニット
		private int 	AtkSupPow2;			// 攻撃ユニット支援種類
		private int 	AtkCir ;

		private int 	mBtlUsrWindowH;			// ユーザ方ステータス表示ウィンドウの高さ
		private int 	mBtlCpuWindowH;			// ＣＰＵ方ステータス表示ウィンドウの高さ

		private int[]	mBtlUsrMarkRotTbl; 		// 角度のテーブル
		private int		mBtlUsrMarkEntry;		// ユーザ方パーティクルエントリー数
		private int		mBtlUsrMarkCnt;			// ユーザ方パーティクル有効数
		private int[]	mBtlCpuMarkRotTbl; 	// 角度のテーブル
		private int		mBtlCpuMarkEntry;		// ＣＰＵ方パーティクルエントリー数
		private int		mBtlCpuMarkCnt;			// ＣＰＵ方パーティクル有効数

		private int 	mBtlViewCnt;

		/**
		 * Moves each status line's bend point to its window corner and returns true once both have
		 * arrived.
		 */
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
			
			y = mMapPositionY % CELL_H;
			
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
			fuy = BATTLEVIEW_WINDOW_MAXHOLDY ;
			if(uy>=150) {
				fuy = BATTLEVIEW_WINDOW_MINHOLDY ;
			}
			fuy = fuy + 86;
			
			vcx = 0xff & this.UnitX[cpu];
			vcy = 0xff & this.UnitY[cpu];
			// ＣＰＵ方ユニットの画面上Ｙ座標
			cy = CalcMapDotY((vcx - this.MapSx), (vcy - this.MapSy)) - y;
			fcx = 250;
			fcy = BATTLEVIEW_WINDOW_MAXHOLDY;
			if(cy>=150) {
				fcy = BATTLEVIEW_WINDOW_MINHOLDY;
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

			mBtlUsrStatusHorizonLineX = mBtlUsrStatusEndLineX;
			mBtlUsrStatusHorizonLineY = mBtlUsrStatusEndLineY;

			mBtlCpuStatusHorizonLineX = mBtlCpuStatusEndLineX;
			mBtlCpuStatusHorizonLineY = mBtlCpuStatusEndLineY;

			if((mBtlUsrStatusEndLineX == fux) && (mBtlUsrStatusEndLineY == fuy) && (mBtlCpuStatusEndLineX == fcx) && (mBtlCpuStatusEndLineY == fcy) ) {
				return (true);
			} else {
				return(false);
			}
		}
		/**
		 * Sets the speeds for the horizontal part of the status lines, then goes to step 7.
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
			
			mv = (float)Math.sqrt(Math.pow(fux, 2.0) + Math.pow((fuy), 2.0));
			mBtlUsrStatusLineMoveX = 0.0f;
			mBtlUsrStatusLineMoveY = 0.0f;
			
			if(mv!=0.0f) {
				mBtlUsrStatusLineMoveX = (fux/mv) * 400 * 256 ;
			}
			if(mv!=0.0f) {
				mBtlUsrStatusLineMoveY = (fuy/mv) * 400 * 256 ;
			}

			fcx = (int) (mBtlCpuStatusEndLineX - mBtlCpuStatusEndLineX + (360-140));
			fcy = (int) (mBtlCpuStatusEndLineY + 86 - mBtlCpuStatusEndLineY + 86);
			
			mvc = (float)Math.sqrt(Math.pow(fcx, 2) + Math.pow((fcy), 2));
			
			mBtlCpuStatusLineMoveX = 0.0f;
			mBtlCpuStatusLineMoveY = 0.0f;
			
			if(mvc!=0.0f) {
				mBtlCpuStatusLineMoveX = (fcx/mvc) * 256 *64;
			}
			if(mvc!=0.0f) {
				mBtlCpuStatusLineMoveY = (fcy/mvc) * 256 *64;
			}

			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの設定
			DrawBattleStatOnMap(0);
			
			return(7);
		}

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
		 * Starts the window reveal: each window is drawn from y + H with height 86 - H, so it
		 * appears as H falls from 86 to 0.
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
		 * Reveals the windows 15 px per frame, then after mBtlViewWait frames shows level bonuses
		 * if either unit has a level (steps 10 and 11), or goes straight to terrain (step 15).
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

		/**
		 * Holds the level bonus display for mBtlViewWait frames.
		 */
		private int BattleMapStat10Proc(int nowStat) {

			int nextStat = nowStat;
			
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(10);

			// 次フェイズへ
			mBtlViewCnt++;
			if(mBtlViewCnt>mBtlViewWait) {
				mBtlViewCnt = 0;
				nextStat = 11;		// 次のステートへ
			}
			return nextStat;
		}

		/**
		 * Shows the experience-adjusted values, then goes to terrain.
		 */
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

		/**
		 * Holds the terrain bonus display, then goes to step 16.
		 */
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

		/**
		 * Decides the next display. Without support units on either side, a defender surrounded on
		 * all six sides (AtkCir == 63) gets the siege step 35, otherwise step 46. With support,
		 * the supporters are listed and step 20 shows them.
		 */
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
		 * Reveals support marks, one every 2 frames per side, while unwinding them; step 21 once
		 * every entry has settled at 0 degrees.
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

		/**
		 * Shows the support percentages for 21 frames.
		 */
		private int BattleMapStat21Proc(int nowStat) {
			int nextStat = nowStat;
			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(21);
			mBtlViewCnt++;
			if(mBtlViewCnt > 20) {
				mBtlViewCnt = 0;
				nextStat = 22;
			}
		return nextStat;
		}

		/**
		 * Shows the support-adjusted values for 21 frames, then the siege check as in step 16.
		 */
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
		 * Reveals the surrounding units' marks one every 2 frames, then holds for mBtlViewWait
		 * frames.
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

		/**
		 * Shows the siege penalty for 21 frames.
		 */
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

		/**
		 * Shows the halved values for 21 frames, then moves the windows aside.
		 */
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

		/**
		 * Slides both windows down 40 px per frame to y 227; from 10 that takes 6 frames. Then
		 * step 50.
		 */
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
			if(mBtlUsrStatusWindowY>=BATTLEVIEW_WINDOW_MAXHOLDY) {
				mBtlUsrStatusWindowY=BATTLEVIEW_WINDOW_MAXHOLDY;
			}
			if(mBtlCpuStatusWindowY>=BATTLEVIEW_WINDOW_MAXHOLDY) {
				mBtlCpuStatusWindowY=BATTLEVIEW_WINDOW_MAXHOLDY;
			}
			if(mBtlUsrStatusWindowY==BATTLEVIEW_WINDOW_MAXHOLDY &&  mBtlCpuStatusWindowY== BATTLEVIEW_WINDOW_MAXHOLDY) {
				nextStat = 50;
			}
			return nextStat;
		}

		/**
		 * Last map-phase frame; the ground view starts next.
		 */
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
			return nowStat;
		}

		private int BattleMapStat60Proc(int nowStat) {
			return nowStat;
		}

		/**
		 * Creates the two 200x160 ground-view bitmaps, resets the window scales (x 100%, y 1%),
		 * builds the shot order and starts the first shots.
		 */
		private int BattleGroundStat00Proc(int nowStat) {

			// ユニットの表示
			DrawMap();
			DrawUnitOnMap();

			// データの表示
			DrawBattleStatOnMap(50);

			// オフスクリーン画像を作成する
			img[IMAGE_OFF0] = Bitmap.createBitmap(200, 160, Bitmap.Config.RGB_565);
			img[IMAGE_OFF1] = Bitmap.createBitmap(200, 160, Bitmap.Config.RGB_565);

			mOffGraphic[0] = new LibGraphics(img[IMAGE_OFF0]);
			mOffGraphic[1] = new LibGraphics(img[IMAGE_OFF1]);

			mRand.setSeed(System.currentTimeMillis());
	        mBtlUsrWindowScaleX = 100;  // スケーリング用変数
	        mBtlUsrWindowScaleY = 1;
			mBtlCpuWindowScaleX = 100;
			mBtlCpuWindowScaleY = 1;
			
	        BattleBulletInitProc();

	        // 砲撃処理
	        BattleBulletProc();

			return 105;
		}

		/**
		 * Grows the window height 20% per frame; at 100%, reached on the fifth frame, it goes to
		 * step 110.
		 */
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
			
			if ((mBtlUsrWindowScaleY >= 100) || (mBtlCpuWindowScaleY >= 100)) {
				mBtlUsrWindowScaleX = 100;
				mBtlUsrWindowScaleY = 100;
				mBtlCpuWindowScaleX = 100;
				mBtlCpuWindowScaleY = 100;
				nextStat = 110;
			}
			return nextStat;
		}

		/**
		 * Lets shots fly for 21 frames.
		 */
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
			if (mBtlViewCnt>20) {
				mBtlViewCnt = 0;
				nextStat = 115;
			}
			return nextStat;
		}
		private final int[] CPUUNITPOS = {
			83, 108, 80, 69, 77, 37, 73, 10,
			138, 108, 133, 69, 129, 37, 124, 10};

//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat15Proc( int nowStat ){
			// Decides losses: squads left = (squads*100 - enemy combat power + 50 if more than one
			// squad) / 100, with results outside 0 to 8 treated as 0. Example: 6 squads hit by 230
			// give (600-230+50)/100 = 4, so 2 squads explode. The lost squads are drawn at random,
			// without repeats, from the set bits of UnitGroup and cleared.
			int usr = ((UnitFlag[AtkUnit]&0x80) != 0) ? DefUnit : AtkUnit;
			int cpu = ((UnitFlag[AtkUnit]&0x80) != 0) ? AtkUnit : DefUnit;
			int usrLife = (UnitExp[usr]&0x07) + 1;
			int cpuLife = (UnitExp[cpu]&0x07) + 1;
			int usrLifeGroup = UnitGroup[usr];
			int cpuLifeGroup = UnitGroup[cpu];
			int usrCombatPow = ((UnitFlag[AtkUnit]&0x80) != 0) ? DefCombatPow : AtkCombatPow;
			int cpuCombatPow = ((UnitFlag[AtkUnit]&0x80) != 0) ? AtkCombatPow : DefCombatPow;
			int usrLifeRes = ((usrLife * 100) - cpuCombatPow + ((usrLife > 1) ? 50 : 0)) / 100;
			int cpuLifeRes = ((cpuLife * 100) - usrCombatPow + ((cpuLife > 1) ? 50 : 0)) / 100;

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
			for(int n=0;n < usrDestroy;n++) {
				// Rejection sampling: redraws until the squad differs from those already picked.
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
				SetupBurstGroundOnMap( USRUNITPOS[idx*2+0], USRUNITPOS[idx*2+1], 0, 0, idx );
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
			return 120;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat20Proc( int nowStat ){
			// Lets the explosions play.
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
			// Final squad counts and experience. A surviving attacker gains 4 if it hurt the
			// defender, 8 if it destroyed it; a surviving defender gains 4, or 8 if it lost
			// nothing.
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(20);

			int atkLife = (UnitExp[AtkUnit]&0x07) + 1;
			int defLife = (UnitExp[DefUnit]&0x07) + 1;
			AtkLifeResult = ((atkLife * 100) - DefCombatPow + ((atkLife > 1) ? 50 : 0)) / 100;
			DefLifeResult = ((defLife * 100) - AtkCombatPow + ((defLife > 1) ? 50 : 0)) / 100;

			if((AtkLifeResult > 8) || (AtkLifeResult < 0)) AtkLifeResult = 0;
			if((DefLifeResult > 8) || (DefLifeResult < 0)) DefLifeResult = 0;
			int defLifeBack = (UnitExp[DefUnit]&0x07) + 1;
			int exp;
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
			// Writes the new counts into UnitExp bits 0-2, cuts a carried unit down to the
			// carrier's remaining count (removing it when the carrier is destroyed), and adds each
			// side's losses to the other side's destroyed total.
			int atkLifeBack = (UnitExp[AtkUnit]&0x07) + 1;
			int defLifeBack = (UnitExp[DefUnit]&0x07) + 1;
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(20);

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
			// Only a defender that lost squads and has cargo (0x8000) affects its cargo.
			if((defLifeBack != DefLifeResult) && ((UnitFlag[DefUnit] & 0x00008000) != 0)){
				// 搭乗ユニットあり
				carryingUnit = GetCarryingUnit( DefUnit );
				carryingUnitLife = (UnitExp[carryingUnit]&0x07) + 1;
				if( carryingUnitLife > DefLifeResult ){
					defCarryingUnitDec = carryingUnitLife - DefLifeResult;
					// ユニットの駒数の設定
					if( DefLifeResult != 0 ){
						UnitExp[carryingUnit] = (UnitExp[carryingUnit] & 0x00f8) | (DefLifeResult - 1);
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
			// Holds for 15 frames, then fades the windows by 40 alpha per frame.
			int stat = nowStat;
			DrawMap();
			DrawUnitOnMap();
			DrawBattleStatOnMap(50);
			DrawBattleGroundOnMap(20);
			mBtlViewCnt++;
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
			// Removes destroyed units with an explosion on the map; each lost player unit counts
			// against the no-loss star.
			int vx,vy;
			int unitPosX,unitPosY;
			int x = mMapPositionX % CELL_W;
			int y = mMapPositionY % CELL_H;

			DrawMap();
			DrawUnitOnMap();

			mBurstTimeNum = 0;
			if( AtkLifeResult <= 0 ){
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
			CalcUnitTotal();
			CalcActiveUnitOnMap();
			CalcFactoryTotal();
			return 155;
		}
//----------------------------------------------------------
//		戦闘画面設定
//----------------------------------------------------------
		private int BattleGroundStat55Proc( int nowStat ){
			// Waits for the explosions, frees the off-screen bitmaps, then checks the outcome. If
			// the game goes on, a surviving attacker with attribute bits 0x14 and move left may
			// move again (flag 0x80000), through move-attack for the player or move for the
			// computer; otherwise it has acted. An empty side or an EndCheck result starts the
			// victory or defeat event.
			int stat = nowStat;
			DrawMap();
			DrawUnitOnMap();
			DrawBurstTimePri(3);
			if(mBurstTimeNum == 0){
				// リソース解放
				for(int n=0;n < IMAGE_OFFSCREEN;n++) {
					img[n+IMAGE_OFF0] = null;
					mOffGraphic[n] = null;
					System.gc();
				}
				System.gc();

				int end = EndCheck();
				if((UsrUnitTotal >= 1) && (CpuUnitTotal >= 1) && (end == -1)){
					// 継戦
					// ZOC更新
					SetZOC();
					PlayBGM();
					if( AtkLifeResult != 0 ){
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
			// Lists the units whose support counted. Bit n of the mask stands for the neighbour in
			// direction n of the opposing unit, so each set bit adds that neighbour to the mark
			// list with its mark turned 30 degrees.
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

			for(int n=0;n < 6;n++) {
				if( (usrAtkSupPow2 & (0x01 << n)) != 0 ) {
					unit = (getMapData(UnitX[cpu]&0xff,UnitY[cpu]&0xff,n) >>> 8) & 0xff;
					mBtlUsrMarkTbl[mBtlUsrMarkEntry] = unit;
					mBtlUsrMarkRotTbl[mBtlUsrMarkEntry] = BATTLEVIEW_MARKROT_DEG;
					mBtlUsrMarkEntry++;
				}
			}
			for(int n=0;n < 6;n++) {
				if( (cpuAtkSupPow2 & (0x01 << n)) != 0 ) {
					unit = (getMapData(UnitX[usr]&0xff,UnitY[usr]&0xff,n) >>> 8) & 0xff;
					mBtlCpuMarkTbl[mBtlCpuMarkEntry] = unit;
					mBtlCpuMarkRotTbl[mBtlCpuMarkEntry] = BATTLEVIEW_MARKROT_DEG;
					mBtlCpuMarkEntry++;
				}
			}
			System.gc();
		}
//----------------------------------------------------------
//		包囲時の支援・攻撃ユニットサーチ
//----------------------------------------------------------
		private void BattleSearchSiegeSupportProc() {
			// Collects the units of the side opposing the defender that stand within two cells of
			// it (neighbours of its neighbours), on the map and not loaded, each once.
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
			mSiegeUnit = new int[8*7];
			mSiegeCount = 0;
			for(int n=0;n < (8*7);n++) {
				mBtlUsrMarkTbl[n] = -1;
				mBtlCpuMarkTbl[n] = -1;
				mBtlUsrMarkRotTbl[n] = -1;
				mBtlCpuMarkRotTbl[n] = -1;
				mSiegeUnit[n] = -1;
			}
			int ax,ay;
			int dx,dy;
			int ux,uy;
			for(int mx=0;mx < 6;mx++) {
				dy = addY(UnitX[DefUnit]&0x00ff,UnitY[DefUnit]&0x00ff,mx);
				if((dy < 0) || (dy >= MapH)) continue;
				dx = addX(UnitX[DefUnit]&0x00ff,UnitY[DefUnit]&0x00ff,mx);
				if((dx < 0) || (dx >= MapW)) continue;
				for(int my=0;my < 6;my++) {
					ay = addY(dx,dy,my);
					if((ay < 0) || (ay >= MapH)) continue;
					ax = addX(dx,dy,my);
					if((ax < 0) || (ax >= MapW)) continue;
					for(int pos=0;pos < 8*7;pos++) {
						ux = UnitX[pos]&0x00ff;
						uy = UnitY[pos]&0x00ff;
						if((ay == uy) && (ax == ux)){
							u = (UnitFlag[pos] >>> 8) & 0x0007;
							if( u != 0 ) continue;
							if((UnitFlag[pos] & 0x00010000) != 0) continue;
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
			for(int n=0;n < mSiegeCount;n++) {
				mBtlUsrMarkTbl[mBtlUsrMarkEntry] = mSiegeUnit[n];
				mBtlUsrMarkRotTbl[mBtlUsrMarkEntry] = BATTLEVIEW_MARKROT_DEG;
				mBtlUsrMarkEntry++;
			}
			System.gc();
		}
		/**
		 * Redraws both status windows into their bitmaps and queues them. stat is the battle step.
		 * The switch falls through from that step's case down to case 5, so each step also draws
		 * every earlier layer: siege penalty, support, terrain, level bonuses and finally the
		 * windows. Attack and defence are shown multiplied by squad count and capped at 999.
		 */
		private void DrawBattleStatOnMap(int stat) {

			int x = mMapPositionX % CELL_W;
			int y = mMapPositionY % CELL_H;

			int vux, vuy, vcx, vcy;
			int ux, uy, cx, cy;
			String uname, cname;

			int usx, usy, cprob, csx, csy;

			int n;

			LibGraphics ug = mOffGraphic[2];
			LibGraphics cg = mOffGraphic[3];

			int usrTerPow, cpuTerPow, usrGrdType, cpuGrdType;

			String cprobstr;

			// 味方と敵の判定
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0) ? DefUnit
					: AtkUnit;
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

			// Experience percentage for each side, from UnitExp bits 5-7.
			usrExp = ExpTable[usrExp >>> 5];

			cpuExp = ExpTable[cpuExp >>> 5];

			// 自軍ステ表示
			vux = UnitX[usr] & 0xff;
			vuy = UnitY[usr] & 0xff;

			ux = CalcMapDotX(vux - MapSx) - x;
			uy = CalcMapDotY(vux - MapSx, vuy - MapSy) - y;
			uname = GetMessage((UnitFlag[usr] & 0x7f) + 72);

			if (usr == AtkUnit) {
				SprRotateSet(17, ux, uy, 255,mBtlUsrMarkRot,24,24, 15);
				SprRotateSet(17, ux, uy, 255,-mBtlUsrMarkRot,24,24, 15);
			} else {
				SprRotateSet(16,(int)mBtlMarkX,(int)mBtlMarkY,255,mBtlUsrMarkRot,24,24, 15);
				SprRotateSet(16,(int)mBtlMarkX,(int)mBtlMarkY,255,-mBtlUsrMarkRot,24,24, 15);
			}

			// 敵ステ表示
			vcx = UnitX[cpu] & 0xff;
			vcy = UnitY[cpu] & 0xff;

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
			// A unit about to lose its last squad already shows 0 squads.
			int nowCpuLife = (UnitExp[cpu] & 7) + 1;
			if ((usrLifeResult <= 0) && (nowUsrLife <= 1))
				nowUsrLife = 0;
			if ((cpuLifeResult <= 0) && (nowCpuLife <= 1))
				nowCpuLife = 0;

			// 自軍ウインドウ
			ug.drawImage(img[70], 0, 0);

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

			if (stat == 36
					&& AtkCir == 63) {
				usrAtkPowTmp = usrAtkPow / 2;
				usrDefPowTmp = usrDefPow / 2;
				cpuAtkPowTmp = cpuAtkPow / 2;
				cpuDefPowTmp = cpuDefPow / 2;
			}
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
				// Terrain adds its percentage of defence: 20 defence on 30% terrain becomes 20 +
				// 20*30/100 = 26.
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
					if (AtkCir == 63 && (stat == 36 || stat == 37)) {

						// 自軍
						usx = 0;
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
						for (n = 0; n < mBtlUsrMarkCnt; n++) {
							int tmp_unit = mBtlUsrMarkTbl[n];
							int tmp_vux = UnitX[tmp_unit] & 0xff;
							int tmp_vuy = UnitY[tmp_unit] & 0xff;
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
							int tmp_vux = UnitX[tmp_unit] & 0xff;
							int tmp_vuy = UnitY[tmp_unit] & 0xff;
							int tmp_ux = CalcMapDotX(tmp_vux - MapSx) - x;
							int tmp_uy = CalcMapDotY(tmp_vux - MapSx, tmp_vuy
									- MapSy)
									- y;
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
							int tmp_vux = UnitX[tmp_unit] & 0xff;
							int tmp_vuy = UnitY[tmp_unit] & 0xff;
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
							cg.drawString("+" + cpuLevelAtkTmp * cpuLife, 104, 55);

							cg.setFont(18);
							cg.setColor(LibGraphics.getColorOfRGB(255, 215,
									0));
							cg.drawString("+" + cpuLevelDefTmp * cpuLife, 104, 81);
						}
					}

				case 5:
					// 下
					SprUVSet(IMAGE_OFF2, mBtlUsrStatusWindowX, mBtlUsrStatusWindowY+mBtlUsrWindowH, 0, 0, 220, 86-mBtlUsrWindowH, mBtlWindowAlpha , 20);
					SprUVSet(IMAGE_OFF3, mBtlCpuStatusWindowX, mBtlCpuStatusWindowY+mBtlCpuWindowH, 0, 0, 220, 86-mBtlCpuWindowH, mBtlWindowAlpha , 20);
			}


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

		// 地形上での戦闘描画
		public void DrawBattleGroundOnMap(int stat){
			// Paints both ground views: terrain backdrop, alive squads from back to front,
			// explosions, and shots. It then queues the two windows scaled by the current window
			// scale about their centre (100, 80).
			int n;
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefUnit : AtkUnit;
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkUnit : DefUnit;
			int usrGrdType = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefGrdType : AtkGrdType;
			int cpuGrdType = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkGrdType : DefGrdType;
			int usrCombatPow = ((UnitFlag[AtkUnit] & 0x80) != 0)? DefCombatPow : AtkCombatPow;
			int cpuCombatPow = ((UnitFlag[AtkUnit] & 0x80) != 0)? AtkCombatPow : DefCombatPow;

			// 現在数、破壊数
			int usrLife = (UnitExp[usr] & 7)+1;
			int cpuLife = (UnitExp[cpu] & 7)+1;
			int usrLifeRes = (usrLife * 100 - cpuCombatPow + ((usrLife > 1)? 50 : 0)) / 100;
			int cpuLifeRes = (cpuLife * 100 - usrCombatPow + ((cpuLife > 1)? 50 : 0)) / 100;

			if(usrLifeRes > 8 || usrLifeRes < 0) usrLifeRes = 0;
			if(cpuLifeRes > 8 || cpuLifeRes < 0) cpuLifeRes = 0;
			final int usrDestroy = usrLife - usrLifeRes;
			final int cpuDestroy = cpuLife - cpuLifeRes;

			LibGraphics ug = mOffGraphic[0];	// 自軍
			LibGraphics cg = mOffGraphic[1];	// 敵軍

			ug.setTypeface(Fnt);
			cg.setTypeface(Fnt);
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
			// Scale starts at 0.6 for n = 7 and grows 0.1 per squad, reset at n = 3, so each
			// column of four runs 0.6 to 0.9.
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
			BattleDrawBurst(ug,BATTLEVIEW_USRGROUND);
			BattleDrawBurst(cg,BATTLEVIEW_CPUGROUND);


			// 発射物を描画
			BattleDrawBullet(usr,cpu);

			switch(stat){
			default:
				mBtlUsrWindowX = 10;
				mBtlUsrWindowY = 24;
				mBtlCpuWindowX = 250;
				mBtlCpuWindowY = 24;
				// フェード準備とウインドウ描画
				BoxfSet(0, 0, SCRW, SCRH, 15,LibGraphics.getColorOfARGB(150,100,100,100));
				SprSet(69,mBtlUsrWindowX, mBtlUsrWindowY,mBtlWindowAlpha,15);	// ウインドウ
				SprSet(69,mBtlCpuWindowX, mBtlCpuWindowY,mBtlWindowAlpha,15);	// ウインドウ
				SprScaleSet(IMAGE_OFF0,mBtlUsrWindowX+10, mBtlUsrWindowY+6,mBtlWindowAlpha,mBtlUsrWindowScaleX,mBtlUsrWindowScaleY,100,80,16);
				SprScaleSet(IMAGE_OFF1,mBtlCpuWindowX+10, mBtlCpuWindowY+6,mBtlWindowAlpha,mBtlCpuWindowScaleX,mBtlCpuWindowScaleY,100,80,16);
				break;
			}
		}
		// 兵器描画
		private void BattleDrawUnit(LibGraphics grp,int unitNum,int x,int y,float scale){
			// 兵器番号(下位７ビットは兵器番号、最上位ビットは軍所属番号)
			int unitType = UnitFlag[unitNum] & 127;
			// 敵軍の時は敵軍用の画像番号にずらす
			if((UnitFlag[unitNum] & 128) != 0){
				unitType += 23;
			}
			// Draws unit image 18+type (41+type for a computer unit) at (x,y), scaled about its
			// corner.
			mDrawMatrix.reset();
			mDrawMatrix.preTranslate(x, y);
			mDrawMatrix.preScale(scale,scale);
			grp.drawImage(img[unitType + 18], mDrawMatrix);
		}
		// 発射物テーブル初期化
		private void BattleBulletInitProc(){
			// Fills each side's 256-entry shot order with random permutations of its alive squads,
			// one permutation after another, so every squad fires once per round.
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

			for(n = 0;n < BATTLEVIEW_MAXBULLET;n++){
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
			do{
				// 1セット分の兵器参照テーブルを生成
				int tmp;
				int tmp_proc;
				int[] tmp_usrGroupTbl = new int[usrAliveCount];
				for(n = 0;n < usrAliveCount;n++){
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
				for(n = s_proc;n < s_proc + usrAliveCount && n < BATTLEVIEW_MAXBULLET;n++){
					mBtlUsrBulletTbl[n] = tmp_usrGroupTbl[n - s_proc];
				}
				s_proc += usrAliveCount;
			}while(s_proc < BATTLEVIEW_MAXBULLET);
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
				for(n = s_proc;n < s_proc + cpuAliveCount && n < BATTLEVIEW_MAXBULLET;n++){
					mBtlCpuBulletTbl[n] = tmp_cpuGroupTbl[n - s_proc];
				}
				s_proc += cpuAliveCount;
			}while(s_proc < BATTLEVIEW_MAXBULLET);
		}
		// 兵器アニメーション
		private void BattleBulletProc(){
			// Starts the next listed squad's shot for each side, wrapping after 256 entries; a
			// squad already mid-animation is not restarted.
			if(mBtlUsrBulletGroup == BATTLEVIEW_MAXBULLET){
				for(int n = 0;n < BATTLEVIEW_MAXBULLET;n++){
					mBtlUsrBulletAnimProc[n] = 0;
					mBtlUsrBulletAnimFrm[n] = 0;
				}
				mBtlUsrBulletGroup = 0;
			}
			if(mBtlCpuBulletGroup == BATTLEVIEW_MAXBULLET){
				for(int n = 0;n < BATTLEVIEW_MAXBULLET;n++){
					mBtlCpuBulletAnimProc[n] = 0;
					mBtlCpuBulletAnimFrm[n] = 0;
				}
				mBtlCpuBulletGroup = 0;
			}
			int uidx = mBtlUsrBulletTbl[mBtlUsrBulletGroup++];
			int cidx = mBtlCpuBulletTbl[mBtlCpuBulletGroup++];
			if(mBtlUsrBulletAnimProc[uidx] == 0){
				mBtlUsrBulletAnimProc[uidx] = 1;
			}
			if(mBtlCpuBulletAnimProc[cidx] == 0){
				mBtlCpuBulletAnimProc[cidx] = 1;
			}
		}
		private int BattleMode;
		private int CmdMenuCur;						// メニューの座標
		private int DefAtkPow;						// 防御側の兵員の攻撃力
		private int 	DefUnit;			// 現在の防御ユニット
		private int FacCurX;							// 生産系画面に描かれているカーソルの位置
		private int FacCurY;			// 工場現在選択位置Ｙ
		private int MapCurY_AutoCtrl;
		private int MsgShow_JumpTo;					// メッセージを表示した後に遷移していく状態
		private int NowFacNum;			// 現在工場番号
		/**
		 * Further UnitFlag bits: 8-10 home factory (0 on the map), 16 loaded in a carrier, 19
		 * moving again after an attack, 24-31 the carrier's slot.
		 */
		private int					Turn;							// 経過ターン
		private int[] UnitFlag;			// ユニット情報(下位7bit:ユニット種類 0x80:敵ユニット 0x8000:搭載ユニットあり 0x40000:非動作表示)

		// 戦闘画面に弾のアニメーションを描く
		private void BattleDrawBullet(int usr, int cpu){
			// Draws one frame of each squad's shot animation. An animation value of 0 means idle,
			// 1 to the frame count the current frame. Air against ground tilts the shots (30 and
			// -45 degrees) and picks each table by the target's kind, and the usrEntry/cpuEntry
			// bits let a squad draw only once per frame.
			LibGraphics ug = Main.this.mOffGraphic[0];
			LibGraphics cg = Main.this.mOffGraphic[1];
			ug.setTypeface(Main.this.Fnt);
			cg.setTypeface(Main.this.Fnt);
			int usrUnitNum = UnitFlag[usr] & 0x7f;
			int cpuUnitNum = UnitFlag[cpu] & 0x7f;
			int usrAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[usrUnitNum];
			int usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
			int usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
			int cpuAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[cpuUnitNum];
			int cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
			int cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];

			// 0: 空中の兵員、1: 地上の兵員
			int usrAttr;
			if((UnitAttr[UnitFlag[usr] & 0x7f] & 0x40) != 0){
				usrAttr = 0;
			}else{
				usrAttr = 1;
			}
			int cpuAttr;
			if((UnitAttr[UnitFlag[cpu] & 0x7f] & 0x40) != 0){
				cpuAttr = 0;
			}else{
				cpuAttr = 1;
			}

			int usrAtkPow;
			if((UnitFlag[AtkUnit] & 0x80) != 0){
				usrAtkPow = DefAtkPow;
			}else{
				usrAtkPow = AtkAtkPow;
			}
			int cpuAtkPow;
			if((UnitFlag[AtkUnit] & 0x80) != 0){
				cpuAtkPow = AtkAtkPow;
			}else{
				cpuAtkPow = DefAtkPow;
			}

			int usrBulletAngle = 0;
			int cpuBulletAngle = 0;
			int usrx = 10;
			int usry = -7;
			int cpux = -10;
			int cpuy = -7;
			if(usrAttr == 0){
				usrAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[usrUnitNum];
				usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
				usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
				ug.setColor(LibGraphics.getColorOfRGB(0, 0, 0));
			}
			if(cpuAttr == 0){
				cpuAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[cpuUnitNum];
				cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
				cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];
				cg.setColor(LibGraphics.getColorOfRGB(0, 0, 0));
			}

			// 空中と地上の戦闘では弾を斜めに飛ばす
			if(usrAttr != cpuAttr){
				if(usrAttr == 0){
					usrBulletAngle = 30;
					cpuBulletAngle = -45;
					usrAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[usrUnitNum];
					usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
					usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
					usrx = 5;
					usry = 12;
					cpuAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[cpuUnitNum];
					cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
					cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];
					cpux = -3;
					cpuy = -37;
				}
				if(cpuAttr == 0){
					usrBulletAngle = -45;
					cpuBulletAngle = 30;
					usrAnimType = BATTLE_UNIT_VIEWAIRATK_TBL[usrUnitNum];
					usrAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[usrAnimType];
					usrAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[usrAnimType];
					usrx = 3;
					usry = -37;
					cpuAnimType = BATTLE_UNIT_VIEWLNDATK_TBL[cpuUnitNum];
					cpuAnimFrame = BATTLE_ATK_ANIMATION_FRAME_TBL[cpuAnimType];
					cpuAnimGrpNo = BATTLE_ATK_ANIMATION_GRP_TBL[cpuAnimType];
					cpux = -5;
					cpuy = 12;
				}
			}
			if(usrAttr == 0 && cpuAttr == 0){
				usry += 8;
				cpuy += 8;
			}

			// 自軍の弾を描く（同じ兵員の弾は1フレームに1回だけ）
			int usrEntry = 0;
			// A side with no attack power draws no shots.
			if(usrAtkPow > 0){
				for(int n = 0; n < BATTLEVIEW_MAXBULLET; n++){
					float scale = 1.0f;
					int idx = mBtlUsrBulletTbl[n];
					if(mBtlUsrBulletAnimProc[idx] != 0 && ((1 << idx) & usrEntry) == 0){
						usrEntry |= 1 << idx;
						switch(idx % 4){
							case 0:
								scale = 1.0f;
								break;
							case 1:
								scale = 0.9f;
								break;
							case 2:
								scale = 0.8f;
								break;
							case 3:
								scale = 0.7f;
								break;
							default:
								break;
						}
						Main.this.mDrawMatrix.reset();
						Main.this.mDrawMatrix.preTranslate(USRUNITPOS[idx * 2 + 0] + 24 + usrx,
								USRUNITPOS[idx * 2 + 1] - 4 + usry);
						Main.this.mDrawMatrix.preScale(scale, scale, 24.0f, 24.0f);
						Main.this.mDrawMatrix.preRotate(usrBulletAngle, 24.0f, 24.0f);
						ug.setColor(LibGraphics.getColorOfARGB(
								BATTLE_ATK_ANIMATION_ALPHA_TBL[usrAnimType][mBtlUsrBulletAnimProc[idx] - 1], 255, 255, 255));
						ug.drawImage(Main.this.img[mBtlUsrBulletAnimProc[idx] + usrAnimGrpNo - 1], Main.this.mDrawMatrix);
						if(++mBtlUsrBulletAnimProc[idx] >= usrAnimFrame + 1){
							mBtlUsrBulletAnimProc[idx] = 0;
						}
					}
				}
			}

			// 敵軍の弾を描く（左右反転）
			int cpuEntry = 0;
			if(cpuAtkPow > 0){
				for(int n = 0; n < BATTLEVIEW_MAXBULLET; n++){
					float scale = 1.0f;
					int idx = mBtlCpuBulletTbl[n];
					if(mBtlCpuBulletAnimProc[idx] != 0 && ((1 << idx) & cpuEntry) == 0){
						cpuEntry |= 1 << idx;
						switch(idx % 4){
							case 0:
								scale = 1.0f;
								break;
							case 1:
								scale = 0.9f;
								break;
							case 2:
								scale = 0.8f;
								break;
							case 3:
								scale = 0.7f;
								break;
							default:
								break;
						}
						Main.this.mDrawMatrix.reset();
						Main.this.mDrawMatrix.preTranslate(CPUUNITPOS[idx * 2 + 0] - 24 + cpux,
								CPUUNITPOS[idx * 2 + 1] - 4 + cpuy);
						Main.this.mDrawMatrix.preScale(scale, scale, 24.0f, 24.0f);
						// Mirrored horizontally so computer shots fly to the left.
						Main.this.mDrawMatrix.preScale(-1.0f, 1.0f, 24.0f, 24.0f);
						Main.this.mDrawMatrix.preRotate(cpuBulletAngle, 24.0f, 24.0f);
						cg.setColor(LibGraphics.getColorOfARGB(
								BATTLE_ATK_ANIMATION_ALPHA_TBL[cpuAnimType][mBtlCpuBulletAnimProc[idx] - 1], 255, 255, 255));
						cg.drawImage(Main.this.img[mBtlCpuBulletAnimProc[idx] + cpuAnimGrpNo - 1], Main.this.mDrawMatrix);
						if(++mBtlCpuBulletAnimProc[idx] >= cpuAnimFrame + 1){
							mBtlCpuBulletAnimProc[idx] = 0;
						}
					}
				}
			}
		}

		// 爆発アニメーションを登録する
		private void SetupBurstGroundOnMap(int x, int y, int time, int graphic, int idx){
			// Registers an explosion that starts after time frames; graphic picks the battle view
			// and idx the squad, which sets the scale.
			mBurstTimeX[mBurstTimeNum] = x;
			mBurstTimeY[mBurstTimeNum] = y;
			mBurstTime[mBurstTimeNum] = time;
			mBurstTimeSeqCnt[mBurstTimeNum] = 0;
			mBurstTimeFrmCnt[mBurstTimeNum] = BurstSeq[1];
			mBurstGraphic[mBurstTimeNum] = graphic;
			mBurstTimeIdx[mBurstTimeNum] = idx;
			mBurstTimeNum++;
		}

		// 登録された爆発アニメーションを描く（すべて終わったら登録をクリアする）
		private void BattleDrawBurst(LibGraphics grp, int gno){
			// Advances and draws the explosions belonging to view gno. BurstSeq holds (image,
			// frames) pairs; each explosion waits mBurstTime frames and then steps through the
			// pairs, and once every explosion has finished the list is emptied.
			if(mBurstTimeNum == 0) return;

			int check = 0;
			for(int n = 0; n < mBurstTimeNum; n++){
				if(mBurstTimeSeqCnt[n] >= BurstSeq.length / 2){
					check++;
				}else if(mBurstGraphic[n] == gno && --mBurstTime[n] <= 0){
					float scale = 1.0f;
					Main.this.mDrawMatrix.reset();
					Main.this.mDrawMatrix.preTranslate(mBurstTimeX[n], mBurstTimeY[n]);
					switch(mBurstTimeIdx[n] % 4){
						case 0:
							scale = 1.0f;
							break;
						case 1:
							scale = 0.9f;
							break;
						case 2:
							scale = 0.8f;
							break;
						case 3:
							scale = 0.7f;
							break;
						default:
							break;
					}
					Main.this.mDrawMatrix.preScale(scale, scale);
					grp.drawImage(Main.this.img[BurstSeq[mBurstTimeSeqCnt[n] * 2] + 64], Main.this.mDrawMatrix);
					if(--mBurstTimeFrmCnt[n] <= 0){
						if(++mBurstTimeSeqCnt[n] >= BurstSeq.length / 2){
							mBurstTime[n] = -1;
						}else{
							mBurstTimeFrmCnt[n] = BurstSeq[mBurstTimeSeqCnt[n] * 2 + 1];
						}
					}
				}
			}
			if(mBurstTimeNum == check){
				mBurstTimeNum = 0;
			}
		}

		// カーソルを目標位置まで1マスずつ動かし、着いたら元の状態に戻る
		private void AutoControlMapCursor(){
			// Horizontal first, then vertical, one cell per frame through OperateMapCursor, which
			// may itself call the scroll state.
			if(MapCurX != MapCurX_AutoCtrl){
				if(MapCurX - MapCurX_AutoCtrl < 0){
					OperateMapCursor(8);
				}else{
					OperateMapCursor(4);
				}
			}else if(MapCurY != MapCurY_AutoCtrl){
				if(MapCurY - MapCurY_AutoCtrl < 0){
					OperateMapCursor(2);
				}else{
					OperateMapCursor(1);
				}
			}else{
				ReturnStat();
			}
			Main.this.ThreadSleep(150);
		}

		private void SetMapCursor(int x, int y){
			// Stores the target and calls state 25, which returns to the caller on arrival.
			MapCurX_AutoCtrl = x;
			MapCurY_AutoCtrl = y;
			CallStat(25);
		}

		void GotoWait(){
			// Back to the idle state. On the computer's turn the planner runs again first
			// (IntelInit then IntelSub), so acmd holds the next order.
			if((Turn_Op & 0x01) != 0){
				// インテリジェンス系域をクリアし直す
				IntelInit();
				IntelSub();
				
				// マップからサーチ用の範囲をクリアする
				ClearMapSearchArea();
				ClearMapAttackSearchArea();
			}

			// 待機状態への遷移をする
			mMarkOfStat = 0;
			SetSoftKeyStrEx(10, 3);
			JumpStat(1);
			MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();

			// 現在マップ上に登場している兵員数を求める
			CalcActiveUnitOnMap();
			CalcFactoryTotal();
		}

		private void OpenCmdMenu(){
			// Opens the command menu at entry 0 (state 3).
			CmdMenuCur = 0;
			Main.this.Option |= 2;
			SetSoftKeyStrEx(4, 0);
			JumpStat(3);
		}

		private void OpenSysMenu_D(){
			mSysMenuCur = 0;
			Main.this.Option |= 2;

			// メニューが画面からはみ出さないように位置を調整する
			mSysMenuPosX -= 112;
			if(mSysMenuPosX < 0){
				mSysMenuPosX = 0;
			}
			if(mSysMenuPosY + 176 > 320){
				mSysMenuPosY = 144;
			}
			DrawSysMenu_D();
			SetSoftKeyStrEx(4, 0);
			CallStat(50);
		}

		// 画面下部にメッセージウィンドウを表示する
		private void ShowMsg(int msg_no, int after_jump){
			// Draws the box once and shows it for 15 frames as state 6. after_jump: 1 back to
			// waiting, above 1 that state, 0 or below return to the caller.
			MsgShowCnt = 15;
			MsgShow_JumpTo = after_jump;
			Main.this.Option |= 2;
			int win_h = 42;
			int win_w = 460;
			int x = (480 - win_w) / 2;
			int y = 268;
			Main.this.BoxfSet(x, y, win_w - 1, win_h, 99,
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 0, 105, 179));
			Main.this.BoxSet(x, y, win_w - 1, win_h, 99,
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 255, 255, 255));
			String msg = Main.this.GetMessage(msg_no);
			Main.this.StrSet(msg, x + (win_w - Main.this.g.stringWidth(Main.this.GetMessage(msg_no))) / 2,
					y + 1 + (win_h - 20) / 2, 99,
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 255, 255, 255),
					LibGraphics.getColorOfARGB(Main.this.getCrossFade(), 63, 63, 63), 20);
			Main.this.SetSoftKeyStr(0, 0);
			CallStat(6);
		}

		private void StartBattle(int atk_unit, int def_unit, int battle_mode){
			// Records the fighters and the mode (0 direct, else indirect), then switches to state
			// 24. The attacker's cell gets the highlight bit and the defender's cell is marked on
			// range ring 1.
			BtlStat = 0;
			AtkUnit = atk_unit;
			DefUnit = def_unit;
			BattleMode = battle_mode;
			SetSoftKeyStrEx(0, 0);
			JumpStat(24);
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			int atkUnitX = UnitX[atk_unit] & 0xff;
			int atkUnitY = UnitY[atk_unit] & 0xff;
			int defUnitX = UnitX[def_unit] & 0xff;
			int defUnitY = UnitY[def_unit] & 0xff;
			MapData[atkUnitY][atkUnitX] = MapData[atkUnitY][atkUnitX] & ~0;
			MapData[atkUnitY][atkUnitX] = MapData[atkUnitY][atkUnitX] | 0x4000000;
			MapDataAtk[defUnitY][defUnitX] = MapDataAtk[defUnitY][defUnitX] & ~0xff0000;
			MapDataAtk[defUnitY][defUnitX] = MapDataAtk[defUnitY][defUnitX] | 0x10000;
		}

		// 工場画面に入る（工場に搭載されている兵員の一覧を作る）
		private void IntoFactory(int fac_num){
			int cnt = 0;
			for(int i = 0; i < MAX_UNIT; i++){
				FacUnitList[i] = -1;
				// Lists the non-empty units whose home-factory bits equal fac_num.
				if((UnitFlag[i] & 0xff) != 255 && (UnitFlag[i] >>> 8 & 7) == fac_num){
					FacUnitList[cnt++] = i;
				}
			}
			FacUnitNum = cnt;
			FacCurX = 0;
			FacCurY = 0;
			NowFacPage = 0;
			NowFacNum = fac_num;
			TakeOutUnit = -1;
			SetSoftKeyStrEx(4, 0);
			JumpStat(13);
		}

		private void CallEvent(int event){
			// Events: 0 factory captured (60 frames, jingle 0), 1 victory (50 frames, jingle 1,
			// graph updated), 2 defeat (20 frames).
			if(event == 0){
				EventCnt = 60;
				Main.this.SetSoftKeyStr(0, 0);
				StopMusic();
				Main.this.PlayJingle(0);
				JumpStat(14);
			}else if(event == 1){
				EventCnt = 50;
				Main.this.SetSoftKeyStr(0, 0);
				StopMusic();
				Main.this.PlayJingle(1);
				JumpStat(15);
				SetBattleGraph(Turn);
			}else if(event == 2){
				EventCnt = 20;
				Main.this.SetSoftKeyStr(0, 0);
				StopMusic();
				JumpStat(16);
			}
		}

		// 決着を判定する（1: 自軍全滅、0: 敵軍全滅、-1: 続行）
		int EndCheck(){
			int usr_unit = 0;
			int cpu_unit = 0;
			for(int i = 0; i < MAX_UNIT; i++){
				// Counts units by owner, skipping empty slots, type 0, and type 17 while inside a
				// factory; a unit in a factory belongs to whoever owns that factory now.
				if((UnitFlag[i] & 0xff) != 255 && (UnitFlag[i] & 0x7f) != 0
						&& ((UnitFlag[i] & 0x7f) != 17 || (UnitFlag[i] & 0x700) == 0)){
					int factory = UnitFlag[i] >>> 8 & 7;
					if(factory != 0){
						// 工場に搭載されている兵員は工場の所属で数える
						int cell_num = MapData[GetFactoryY(factory)][GetFactoryX(factory)] & 0xff;
						if(CellAttr[cell_num] == 11){
							usr_unit++;
						}else if(CellAttr[cell_num] == 13){
							cpu_unit++;
						}
					}else if((UnitFlag[i] & 0x80) == 0){
						usr_unit++;
					}else{
						cpu_unit++;
					}
				}
			}
			return usr_unit <= 0 ? 1 : cpu_unit <= 0 ? 0 : -1;
		}

		boolean CarryCheck(int carry_unit_num, int carrying_unit_num){
			// Checks whether the unit on the target cell can load the moving unit: it must be a
			// carrier (0x20), neither may already carry (0x8000), and the cargo must fit: a
			// carrier with attribute 1 refuses 0x40 units, others need both 0x80 and 0x01 on the
			// cargo. Each refusal shows its message.
			int unit_type = UnitFlag[carry_unit_num] & 0x7f;
			if((UnitAttr[unit_type] & 0x20) == 0){
				ShowMsg(6, -1);
				return false;
			}
			if((UnitFlag[carrying_unit_num] & 0x8000) != 0){
				ShowMsg(15, -1);
				return false;
			}
			if((UnitFlag[carry_unit_num] & 0x8000) != 0){
				ShowMsg(14, -1);
				return false;
			}
			if((UnitAttr[unit_type] & 1) != 0){
				if((UnitAttr[UnitFlag[carrying_unit_num] & 0x7f] & 0x40) != 0){
					ShowMsg(13, -1);
					return false;
				}
			}else if((UnitAttr[UnitFlag[carrying_unit_num] & 0x7f] & 0x81) != 129){
				ShowMsg(13, -1);
				return false;
			}
			return true;
		}

		// 指定方向に隣接するセルのX座標を求める（範囲外は-1）
		int addX(int x, int y, int dir){
			// Directions run clockwise from up: 0 up, 1 up-right, 2 down-right, 3 down, 4
			// down-left, 5 up-left; other values (6 is used) keep the same cell.
			if(dir == 1 || dir == 2){
				return x >= MapW ? -1 : x + 1;
			}
			if(dir == 4 || dir == 5){
				return x <= 0 ? -1 : x - 1;
			}
			return x;
		}

		// 指定方向に隣接するセルのY座標を求める（奇数列と偶数列でずれる、範囲外は-1）
		int addY(int x, int y, int dir){
			// Odd columns start at row 1, so their upward limit is 1 rather than 0.
			if((x & 1) != 0){
				if(dir == 0){
					y = y <= 1 ? -1 : y - 1;
				}else if(dir == 1 || dir == 5){
					y = y <= 0 ? -1 : y - 1;
				}else if(dir == 2 || dir == 4){
					if(y >= MapH) y = -1;
				}else if(dir == 3){
					y = y >= MapH ? -1 : y + 1;
				}
			}else{
				if(dir == 0){
					y = y <= 0 ? -1 : y - 1;
				}else if(dir == 1 || dir == 5){
					if(y <= 0) y = -1;
				}else if(dir == 2 || dir == 4){
					y = y >= MapH ? -1 : y + 1;
				}else if(dir == 3){
					y = y >= MapH - 1 ? -1 : y + 1;
				}
			}
			return y;
		}
		private int[] MvX;		// 最短移動経路用ワーク配列
		private int[] MvY;		//
		private int RemovementRate;	// 残り移動力を覚えておく変数
		private int SearchCnt;			// 経路探索済みデータの数
		private int[] XSearchPathList; 	// 経路探索済みデータのX座標データ
		private int[] YSearchPathList; 	// 経路探索済みデータのY座標データ
		private int[] SearchRateList; 	// 経路探索済みデータの移動力残りデータ

		private int NowSelectUnit;
		
		/**
		 * Per-cell word: bits 0-7 chip number, 8-15 unit slot (255 none), 16-23 move-search value
		 * or drop mark (255 none), 24-25 ZOC owner (1 player, 2 computer, 3 both), 26 highlight
		 * mark.
		 */
		private int[][] MapData;
		
		//指定方向の隣接マスのマップデータを返す
		int getMapData(int x,int y,int move_dir){
			// Returns -1 for a neighbour off the map.
			int ret;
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
			// Writes n to the neighbour in direction move_dir; cells off the map are ignored.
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
			// Traces the path back from the target: from (x,y) with value r it repeatedly steps to
			// the neighbour holding the highest move value above the current one, which climbs
			// toward the start, whose value is the largest. MvX[0] is the target.
			int i, swich;
			int nx, ny;

			MvPos = 0;
			ny = y;
			nx = x;
			while(true) {
				// 座標のセーブ
				MvX[MvPos  ] = nx;
				MvY[MvPos++] = ny;
				swich = -1;

					// 移動可能力最高値探索
				for(i=0;i<6;i++) {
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
			// Validates a move to (mx,my): the unit must belong to the side on turn, the cell must
			// be in the last CreateMoveAreaMap result, other sides' factories admit only ground
			// units (0x90 == 0x80), and an occupied cell needs the boarding rules. On success the
			// path is built through MvSrch.
			int i;
			int checkNum = 0x00;
			int MapPlace = 0x0b;

			if ((Turn_Op & 1)!=0) {
				checkNum = 0x80;
				 MapPlace = 0x0d;
			}
				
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
			if(ed!=0xFF)
				if(ed!=unum) {
					return CarryCheck(ed, unum);
				}

			return(true);
		}
	
		int GetCarryingUnit(int carrier_num){
			// Scans all 56 unit slots, skipping empty ones (low byte 0xFF), for the unit carried
			// by carrier_num; returns -1 if none.
			int retval =  -1;
			for(int i=0; i<MAX_UNIT; i++) {
				int flag = UnitFlag[i];
				if((flag&0xff)!=0xff)
					if((flag&0x10000)!=0) {
						if( ((flag>>24)&0xFF)==carrier_num) {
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
			// Roles swap with the turn: EnemyPlace and MapPlace are the opposing and own factory
			// attributes.
			int MapPlace = 0x0b;
			// ID_Tekkyo is written into the chip byte of a captured factory (0x75 on the player's
			// turn, 0x63 on the computer's); DokushinCheck is the mover's own ZOC value.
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
			MapData[UnitY[unum]&0xff][UnitX[unum]&0xff] |= 0xff00;
			UnitX[unum] = (UnitX[unum] &~0xffff)|0xff00|mx;
			UnitY[unum] = (UnitY[unum] &~0xffff)|0xff00|my;

			// 移動先に他のユニットがいれば搭載する
			int ed = MapData[my][mx];
			ed = (ed>>8)&0xFF;
			if(ed!=0xFF)
				if(ed!=unum) {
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
				
			// ZOC and ranges are rebuilt after every real move.
			ClearMapSearchArea();
			ClearMapAttackSearchArea();
			SetZOC();

			// Ground-unit events: the capital cells end the game, and a neutral or enemy factory
			// is captured, after which the unit goes inside with 16 experience.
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
				UnitFlag[unum] &= 0xfff7ffff;
			}
			else {
				int utype = UnitAttr[UnitFlag[unum]&0x7f];
				if ( (utype&0x1c)==0x1c ) {
					if (check) ExecuteCmd(1);
					return(6);
				}
				// Attack after move: allowed unless the unit stands only in its own ZOC, carries
				// cargo, or has attribute bit 8; with check set the attack command opens by
				// itself.
				if( ((MapData[my][mx]>>24)&3) !=DokushinCheck) { 
					if( ((UnitFlag[unum]>>15)&1)==0) {
						if( (utype&8)==0) {
							if (check) ExecuteCmd(1);
							return(6);
						}
					}
				}
			}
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
			// Moves a unit and its cargo into the factory it stands on: clears it from the map,
			// sets bits 8-10 to the factory number, marks it acted, and refills it to 8 squads
			// with UnitGroup set to all.
			int y = UnitY[unum]&0xff;
			int factoryID = GetFactoryNum( x, y);
				
			MapData[y][x] |= (0xFF00);
		
			// 運搬ユニットも入れちゃう
			if((UnitFlag[unum]&0x18000)==0x08000) { 
				int carrying_unit = GetCarryingUnit(unum);

				UnitX[carrying_unit] = x|(0xff00);
				UnitY[carrying_unit] = y|(0xff00);
				UnitFlag[carrying_unit] |= 0xff000000;
	
				UnitFlag[carrying_unit] = (UnitFlag[carrying_unit]&~0x10700)|0x40000|(factoryID<<8);
				UnitExp[carrying_unit] |=(7);
		
				UnitGroup[carrying_unit] = 0xFF;	
			}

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
			// Level from experience points (UnitExp >> 3, 0 to 31): points + 1 rounded down to a
			// multiple of 4, divided by 4, capped at 8. Example: 13 points give (14 & 0xFC)/4 = 3.
			int exp = UnitExp[unum]>>>3;
			exp = (exp+1)&0xFC;
			exp = (exp/4);
			
			if (exp>8)
				exp=8;
			
			return exp;
		}

		private void AddUnitExp(int unum, int get_exp) {
			// Adds points into bits 3-7, saturating at 31.
			int expc = UnitExp[unum]>>>3;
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
			
			// Floods the reachable cells from the unit: each path entry is expanded by
			// SearchMoveArea until no new entries appear, and the move field of MapData keeps the
			// best remaining value per cell. The low nibble is move left; turn adds extra turns in
			// the high nibble (32 = two, 80 = five) for planning further ahead.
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
			
			// rangeOnly measures from NowSelectUnit's display position, where it will stand after
			// moving.
			if(rangeOnly) {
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
		/**
		 * Appends a path entry and stores its value in the cell's move field.
		 */
		private void  AddPath(int px,int py, int rate) {
			XSearchPathList[SearchCnt] = px;
			YSearchPathList[SearchCnt] = py;
			SearchRateList[SearchCnt++] = rate;
			MapData[py][px] = MapData[py][px]&0xff00ffff;
			MapData[py][px] |= (rate<<16);
		}

		private void SearchMoveArea(int sn, int usr)
		{
			// Expands one entry to its six hex neighbours: the two diagonals below for even
			// columns, above for odd ones.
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
			if( (mx&1)==0 ) {
				SearchMoveAreaSub(mx-1, my+1, UnitFlag[usr],rate);
				SearchMoveAreaSub(mx+1, my+1, UnitFlag[usr],rate);
			} else {
				SearchMoveAreaSub(mx-1, my-1, UnitFlag[usr],rate);
				SearchMoveAreaSub(mx+1, my-1, UnitFlag[usr],rate);
			}
		}
		private void SearchMoveAreaSub(int mx, int my, int utype, int rate) {
			// Tries to enter (mx,my) with value rate. Cost = EntryCost[attribute*5 + move type];
			// 127 allows entry only with full move left and ends movement there. Other sides'
			// units block, and entering another side's ZOC drops the move left to 0. The cell is
			// added only if it improves its stored value: rate 5, cost 2 and no ZOC give 3.
			int ffy=0, by=MapH;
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
		
			int move_rate = MoveRate[utype&0x7f];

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
				if(attr_yes!=(UnitFlag[uatk]&0x80))return;
			}

			int each_rata_bc = (rate&15);		// 残り移動力 
			int mindRate_bc = (rate&0xf0);		// 上位4ビットのレート
			
			// An exhausted low nibble with a turn left in the high nibble starts a new turn with
			// full move.
			if(each_rata_bc==0) {
				mindRate_bc -= 0x10;
				each_rata_bc=MoveRate[utype&0x7f];
			}

			// 進入コスト127のマス
			if(idx==127) {
				if(each_rata_bc!=move_rate)return;
				if(rate_check<0)AddPath(mx,my,mindRate_bc);
				return;
			}

			// 進入コストを差し引く
			each_rata_bc = each_rata_bc-idx;
		
			if( (zoc_place!=0) && (zoc_self!=zoc_place) ) {		// 他勢力のZOCに入ると移動力を失う
				if(each_rata_bc>0) each_rata_bc = 0;
			}
		
			if(each_rata_bc<0)return;
		
			if(rate_check>=(each_rata_bc|mindRate_bc))return;
			AddPath(mx,my,each_rata_bc|mindRate_bc);
		}

				
		// 最短経路設定
		private void SetShortestPath(int ox, int oy) {
	
			// Replaces the move marks with the path alone: entry i gets MvPos - i - 1, so the
			// target holds the highest value and the start 0.
			ClearMapSearchArea();
			ClearMapAttackSearchArea();

			MapData[oy][ox] |= 1<<26;  
			for(int i=0; i<MvPos; i++) {
				// 残り移動力を消す
				MapData[MvY[i]][MvX[i]] &= 0xff00ffff;
				MapData[MvY[i]][MvX[i]] |= ((MvPos-i-1)<<16);
			}
		}
		// ---------------------------------------------------------------
		// 攻撃目標範囲設定
		int SearchAttackArea(int usr, boolean rangeOnly) {
			// Counts targets on each ring from range 1 up to the unit's ground and air reach. For
			// a unit of the side on turn the rings are searched for enemies; for the other side's
			// unit they are only marked.
			int unit_type = UnitFlag[usr]&0x7f;
			int p = (UnitFlag[usr]&0x80);
			int totalc = 0;
			if((Turn_Op & 1)!=0) {
				p -= 0x80;
			}

			// 地上すとらいく
			if( (FireRangeGround[unit_type]==1)&&( AttackStrengthGround[unit_type]!=0) ) { 
				if(p==0)
					totalc += SearchAttackAreaSub(1, usr, false,  rangeOnly);
				else 
					totalc += ShowAttackArea(1, usr, rangeOnly);
			}
			// 対空すとらいく
			if( (FireRangeAir[unit_type]==1)&&( AttackStrengthAir[unit_type]!=0) ) {
				if(p==0)totalc += SearchAttackAreaSub(1, usr, true,  rangeOnly);
				else totalc += ShowAttackArea(1, usr, rangeOnly);
			}
			// 地上二段目
			if( (FireRangeGround[unit_type]>1)&&( AttackStrengthGround[unit_type]!=0) ) { 
				for(int shot_range=2;shot_range<=FireRangeGround[unit_type]; shot_range++) {
					if(p==0)totalc += SearchAttackAreaSub(shot_range, usr, false,  rangeOnly);
					else totalc += ShowAttackArea(shot_range, usr, rangeOnly);
				}
			}
			// 対空二段目
			if( (FireRangeAir[unit_type]>1)&&( AttackStrengthAir[unit_type]!=0) ) { 
				for(int shot_range=2;shot_range<=FireRangeAir[unit_type]; shot_range++) {
					if(p==0)totalc += SearchAttackAreaSub(shot_range, usr, true,  rangeOnly);
					else totalc += ShowAttackArea(shot_range, usr, rangeOnly);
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
		// Starts at the lower-left corner of the ring, range steps down-left, then walks its six
		// sides.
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

    private int mTotalFactoryNum; // 全工場数

    private int mUsrUnitActiveOnMapTotal;



    /**
     * Computes a fight into the Atk and Def fields. Attack is base strength against the target's
     * kind plus support; defence is base plus terrain percentage plus support. A defender
     * surrounded on all six sides has its defence halved and its counterattack halved too. Combat
     * power = (100 - def) * atk / 100, then scaled by the experience percentage and squad count.
     */
    private void CalcBattleParam(int atk_unit_num, int def_unit_num, boolean ind) {
      // ind=true: indirect fire (range > 1), no counterattack
      // ind=false: direct attack with support and counterattack
      int atk_unit_type = UnitFlag[atk_unit_num] & 0x7f;
      int def_unit_type = UnitFlag[def_unit_num] & 0x7f;

      int atk_life = (UnitExp[atk_unit_num] & 7) + 1;
      AtkLifeResult = atk_life;
      int def_life = (UnitExp[def_unit_num] & 7) + 1;
      DefLifeResult = def_life;

      // 射程
      int atk_range;
      // Move type 4 marks air units, so air range applies against them.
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
	    // The 0x10780 mask also requires the neighbour to be on the map (not loaded, not in a
	    // factory) and on the attacker's side.
	    int map_unit_num = (map >>> 8) & 0xff;
	    if (map_unit_num != 255
		&& (UnitFlag[map_unit_num] & 0x10780) == my_unit
		&& map_unit_num != atk_unit_num) {
	      AtkSupPow += CalcAttackStrength(UnitFlag[map_unit_num] & 0x1f,
	    		  def_unit_type)
	      				* ((UnitExp[map_unit_num] & 7) + 1);
	      AtkSupPow2 += 1 << i;
	    }
	    if (zoc != 0 && my_zoc - zoc != 0) {
	      // neighbour cell under the attacker's ZOC
	      AtkCir |= 1 << i;
	    }
	  }
	}
	// Support is divided by twice the attacker's squads: 120 with 3 squads gives 20.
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

      int atk_pow = AtkAtkPow + AtkSupPow;
      int def_pow = DefDefPow + DefTerPow + DefSupPow;

      // defender surrounded on all six sides
      if (AtkCir == 63)
	def_pow /= 2;

      if (atk_pow > 100)
	atk_pow = 100;
      if (def_pow > 100)
	def_pow = 100;

      // Worked example: atk_pow = 60 and def_pow = 40 give (100 - 40) * 60 / 100 = 36. The ExpTable
      // entry, picked by UnitExp bits 5 and up, scales this as a percentage, and the result is
      // then multiplied by life.
      AtkCombatPow = (100 - def_pow) * atk_pow / 100;
      AtkCombatPow = AtkCombatPow
      * ExpTable[UnitExp[atk_unit_num] >>> 5]
                 / 100;

      if (ind) {
	DefCombatPow = 0;
      } else {
	atk_pow = DefAtkPow;
	def_pow = AtkDefPow + AtkTerPow;

	if (AtkCir == 63)
	  atk_pow /= 2;

	if (atk_pow > 100)
	  atk_pow = 100;
	if (def_pow > 100)
	  def_pow = 100;

	DefCombatPow = (100 - def_pow) * atk_pow / 100;
	DefCombatPow = DefCombatPow
	* ExpTable[UnitExp[def_unit_num] >>> 5]
	           / 100;
      }
      AtkCombatPow *= atk_life;
      DefCombatPow *= def_life;
    }

    /**
     * Ground or air attack strength of type at, chosen by whether dt is an air unit (move type 4).
     */
    int CalcAttackStrength(int at, int dt) {
      // ユニット攻撃タイプ(at) ユニット防御タイプ(dt)

      if (MoveType[dt] != 4) {
	return AttackStrengthGround[at]; // 対地攻撃力
      } else {
	return AttackStrengthAir[at]; // 対空攻撃力
      }
    }

    /**
     * Units with attribute 0x40 get no terrain bonus; others get the TerrainDefense percentage of
     * their cell.
     */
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
      // The seed is reset from the nanosecond clock on every call, so two rolls in a row, such as
      // the attack and the counter, differ.
      mRand.setSeed(System.nanoTime());
      int rand = Math.abs(mRand.nextInt()) % 100;
      // Mostly (150 - r) / 10, i.e. 15 down to 5; four narrow bands of r return 15, 20, 2 or 40
      // instead.
      if (rand >= 20 && rand < 25) return 15;
      else if (rand >= 60 && rand < 65) return 20;
      else if (rand >= 80 && rand < 83) return 2;
      else if (rand >= 98 && rand < 100) return 40;
      return (150 - rand) / 10;
    }

    /**
     * Marks a cell on the map as in range (value 1).
     */
    private void ShowAttackAreaSub(int x, int y)
    {
      int y_low_base = 0;
      int y_high_base = MapH;
      if ((x & 1) == 0) {
	y_high_base = MapH - 1;
      } else {
	y_low_base = 1;
      }

      if (x < 0 || y < y_low_base || x > MapW || y > y_high_base)
	return;

      MapDataAtk[y][x] &= ~0xff0000; // 領域を初期化
      // 最大値:255 255:攻撃可能範囲外
      MapDataAtk[y][x] |= 1 << 16;	// 攻撃可能領域であることを記憶
    }

    /**
     * Marks and counts an enemy on the cell whose kind (air = move type 4, or ground) matches
     * is_air, storing the ring number in its attack field.
     */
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

    /**
     * Rebuilds zones of control: it clears bits 24-25 everywhere, then every unit on the map ORs
     * its side (1 player, 2 computer) into its own cell and its six neighbours, so a cell next to
     * both sides reads 3.
     */
    private void SetZOC() // 共通
    {
      int i, j, zoc_bit;
      for (i = 0; i <= MapH; i++) {
	for (j = 0; j <= MapW; j++) {
	  MapData[i][j] &= 0xfcffffff; // ZOCクリア
	}
      }
      for (i = 0; i < MAX_UNIT; i++) {
	if ((UnitFlag[i] & 0xff) == 255)
	  continue;
	if ((UnitFlag[i] & 0x10700) != 0)
	  continue; // 工場から出ていないユニットまたは死亡したユニット
	if ((UnitFlag[i] & 0x80) == 0)
	  zoc_bit = 1 << 24;
	else
	  zoc_bit = 2 << 24;
	SetZOCSub(UnitX[i] & 0xff, UnitY[i] & 0xff, -1, zoc_bit); // 自ユニット
	// 位置のZOC
	for (j = 0; j < 6; j++) {
	  SetZOCSub(UnitX[i] & 0xff, UnitY[i] & 0xff, j, zoc_bit);
	}
      }
    }

    /**
     * dir -1 is the unit's own cell; other directions go through the neighbour helpers.
     */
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

    /**
     * Shifts the view by whole cells, keeping each axis whose new origin stays inside 0 to MapH or
     * MapW.
     */
    private void SetMapShift(int sx, int sy) {
      int x = MapSx + sx;
      int y = MapSy + sy;

      if (y >= 0 && y <= MapH) {
	MapSy = y;
	mMapOffsetY = MapSy * CELL_H;
	mMapPositionY = MapSy * CELL_H;
      }
      if (x >= 0 && x <= MapW) {
	MapSx = x;
	mMapOffsetX = MapSx * CELL_W;
	mMapPositionX = MapSx * CELL_W;
      }
    }

    /**
     * Commands: 0 move, 1 attack, 2 ability, 3 end turn, 4 unload, 5 deploy, 10 move and attack;
     * each resets its step counter and jumps to its state.
     */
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

    /**
     * Moves the map cursor: 1 up, 2 down, 4 left, 8 right. A sideways step also changes row by the
     * new column's parity so it follows a hex diagonal; mapCheckScroll then scrolls if needed.
     */
    private void OperateMapCursor(int cmd) {
      int hosei = MapCurX & 1;

      Option |= 2;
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

    /**
     * Starts an animated scroll (state 2) when the cursor reaches the left or top edge of the
     * view, or 9 columns or 5 rows in, by up to 5 columns or 3 rows without passing the map edge.
     */
    public boolean mapCheckScroll() // 共通
    {
      boolean ret = false;
      int cur_sc_x = MapCurX - MapSx;
      int cur_sc_y = MapCurY - MapSy;

      MapShiftCnt = 0;
      MapSyVec = 0;
      MapSxVec = 0;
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


    /**
     * Factory cursor: 1 up, 2 down (on to the next page past row 2), 4 left, 8 right, 16 deploys
     * the selected unit when the factory belongs to the side on turn and the unit has not acted.
     */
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
	    if ((NowFacPage + 1) < ((FacUnitNum - 1) / 18 + 1)) {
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
	  int cell = (Turn_Op & 1) == 0 ? 11 : 13; // 11 はユーザー工場 13
	  // はＣＰＵ工場
	  if (cell == CellAttr[MapData[GetFactoryY(NowFacNum)][GetFactoryX(NowFacNum)] & 0xff]) {

	    int unit_num = FacUnitList[FacCurY * 6 + FacCurX
	    	             + NowFacPage * 18];
	    if (((UnitFlag[unit_num] >>> 18) & 1) == 0) {
	      TakeOutUnit = unit_num;
	      PlaySE(1);
	      ExecuteCmd(5);
	    }
	  }
	}
      }
    }

    /**
     * Command menu: 1 up and 2 down, wrapping over 4 entries; 4 executes the current entry.
     */
    private void OperateCmdMenu(int cmd) {
      Option |= 2;
      if ((cmd & 1) != 0) {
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
      return x * CELL_W;
    }

    /**
     * Screen y of a cell relative to the view: 24 px lower in even absolute columns. Example: x 1,
     * y 2 with MapSx 0 gives 2*48 + 24 - 24 = 96.
     */
    int CalcMapDotY(int x, int y) {
      y = y * CELL_H + (CELL_H / 2);
      if (((x + MapSx) & 1) != 0)
	y -= CELL_H / 2;
      return y;
    }

    /**
     * Counts each side's units; units in a factory count for whoever owns that factory.
     */
    private void CalcUnitTotal() {
      UsrUnitTotal = 0;
      CpuUnitTotal = 0;
      UnitTotal = 0;
      for (int i = 0; i < MAX_UNIT; i++) {
	if ((UnitFlag[i] & 0xff) == 255)
	  continue;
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

    /**
     * Counts units that can still act this turn on each side, skipping acted and loaded ones; the
     * player's count drives the pulsing end-turn button.
     */
    private void CalcActiveUnitOnMap() {

      mUsrUnitActiveOnMapTotal = 0;
      mCpuUnitActiveOnMapTotal = 0;
      for (int n = 0; n < MAX_UNIT; n++) {
	if ((UnitFlag[n] & 0xff) == 255)
	  continue;
	if (((UnitFlag[n] >>> 18) & 1) != 0) {
	  continue; // 使用済
	}
	if ((UnitFlag[n] & 0x10000) != 0)
	  continue;
	int factory = (UnitFlag[n] >>> 8) & 7;
	if (factory != 0) {
	  int cell_num = MapData[GetFactoryY(factory)][GetFactoryX(factory)] & 0xff;
	  if (CellAttr[cell_num] == 11) {
	    mUsrUnitActiveOnMapTotal++;
	  }
	  if (CellAttr[cell_num] == 13) {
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

    /**
     * Recounts all factories on the map and those the player owns.
     */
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

    /**
     * Empties the slot (UnitFlag 255) and clears its map cell only if the cell still points at
     * this unit.
     */
    private void DeleteUnit(int unit_num) {
      if ((UnitFlag[unit_num] & 0xff) == 255)
	return;
      int unit_x = UnitX[unit_num] & 0xff;
      int unit_y = UnitY[unit_num] & 0xff;
      UnitFlag[unit_num] = 255;
      UnitX[unit_num] = 0;
      UnitY[unit_num] = 0;
      UnitExp[unit_num] = 0;
      if (((MapData[unit_y][unit_x] >>> 8) & 0xff) == unit_num)
	MapData[unit_y][unit_x] |= 0xff00;
    }

    /**
     * Registers a map explosion at screen (x,y) that starts after time frames.
     */
    private void SetupBurst(int x, int y, int time) {
      mBurstTimeX[mBurstTimeNum] = x;
      mBurstTimeY[mBurstTimeNum] = y;
      mBurstTime[mBurstTimeNum] = time;
      mBurstTimeSeqCnt[mBurstTimeNum] = 0;
      mBurstTimeFrmCnt[mBurstTimeNum] = BurstSeq[1];
      mBurstTimeNum++;
    }

    /**
     * Queues the current frame of each map explosion on layer pri and advances it as
     * BattleDrawBurst does; the list is emptied once all have finished.
     */
    private void DrawBurstTimePri(int pri) {
      int i, no;

      if (mBurstTimeNum != 0) {
	int check = 0;
	for (i = 0; i < mBurstTimeNum; i++) {
	  if (mBurstTimeSeqCnt[i] >= BurstSeq.length / 2) {
	    check++;
	    continue;
	  }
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
	if (mBurstTimeNum == check)
	  mBurstTimeNum = 0; // 溢れ防止
      }
    }
		private int MapH;				// マップ縦幅(セル単位)
		private int MapSx;				// マップ表示左上Ｘ(セル単位)
		private int MapSy;				// マップ表示左上Ｙ(セル単位)
		private int[][] MapDataAtk;		// 攻撃範囲用マップデータ

		private int UsrUnitTotal;		// ユーザー側ユニット総数
		private int CpuUnitTotal;		// ＣＰＵ側ユニット総数
		private int NowFacPage;			// 現在工場ページ
		private int FacUnitNum;			// 工場ユニット数
		private int[] FacUnitList;			// 所有工場の兵員IDを示すテーブル
		private int[] UnitExp;			// ユニット経験(下位3bit:表示レベル-1)
		private int[] UnitY;			// ユニット位置Ｙ(下位8bit:現在位置 次の8bit:別表示位置 0xffでなし)
		private int mSysMenuCur;		// システムメニュー選択位置
		private int[] AttackStrengthGround;	// 地上攻撃力
		private int[] FireRangeAir;			// 航空攻撃範囲
		private int mUnitMoveY;	// ユニット移動表示Ｙ
		private int mMarkOfStat;		// 拠点マーク種類

		/**
		 * Pause menu: dimmed backdrop, four buttons, the pressed highlight during the animation,
		 * and a bar with stage, turn and unit totals.
		 */
		private void DrawSysMenu_D() {

			// システムメニュー
			int x = 148, y = 98;

			// 背景消し
			BoxfSet(0, 0, SCRW, SCRH, 7, LibGraphics.getColorOfARGB(150, 0, 0, 0));

			// WINDOW枠
			SprSet(11, x, y, 7);

			// 選択中
			int[] menuPosTbl = { 68, x + 57, y + 0 - 4, 68, x + 0, y + 32 - 4, 68, x + 57 + 57, y + 32 - 4, 68, x + 57, y + 32 + 32 - 4 };
			if (mSysMenuProc > 0) {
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

		/**
		 * Surrender prompt with its two buttons, drawn like the pause menu.
		 */
		private void DrawSysSurrenderMenu() {
			// SURRENDER MENU

			int x = 148, y = 114;

			// 背景消し
			BoxfSet(0, 0, SCRW, SCRH, 7, LibGraphics.getColorOfARGB(150, 0, 0, 0));

			// WINDOW枠
			SprSet(67, x, y, 7);

			// 選択中
			if (mSysMenuProc > 0) {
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
			int strx = (480 - g.getBBoxWidth(msg)) >> 1;
			StrSet   (msg,strx,270,7,LibGraphics.getColorOfRGB(255,255,255),20);
		}

		/**
		 * Queues the visible tiles (rows -1 to 7 and columns -1 to 10 from MapSx/MapSy) shifted by
		 * the sub-cell scroll, plus factory graphics, move marks (mMarkOfStat picks the style),
		 * the highlight (bit 26) and attack marks from MapDataAtk.
		 */
		private void DrawMap() {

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
					if ((j & 1) == 0)	{ y = i * 48 + 24 - (MapSx & 1) * 24; }
					else				{ y = i * 48 +      (MapSx & 1) * 24; }
					x -= mMapPositionX % CELL_W;
					y -= mMapPositionY % CELL_H;
					if (CellAttr[cell_num] == 11) {
						SprUVSet(2, x, y, 0 + 72 * 1, 64, 72, 48, 2);
					} else if (CellAttr[cell_num] == 13) {				// 海
						SprUVSet(2, x, y, 0 + 72 * 0, 64, 72, 48, 2);
					} else {
						int no = 7;
						int u = (cell_num % 16) * 48;
						int v = (cell_num / 16) * 48;
						if (u >= IMAGE_MAPCHIP_WIDTH) no++;
						if (v >= IMAGE_MAPCHIP_HEIGHT) no += 2;
						SprUVSet(no, x, y, u % IMAGE_MAPCHIP_WIDTH, v % IMAGE_MAPCHIP_HEIGHT, 48, 48, 1);
						// Half cells outside the map's zigzag edge are blacked out: the top half
						// of odd columns in row 0 and the bottom half of even columns in the last
						// row.
						if (ofs_y == 0     && (ofs_x % 2) == 1) BoxfSet(x, y     , 48, 24, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
						if (ofs_y == MapH && (ofs_x % 2) == 0) BoxfSet(x, y + 24, 48, 24, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
					}
					// 工場/拠点マークの表示
					if ((MapData[ofs_y][ofs_x] & 0x04000000) != 0x00000000) {
						SprUVSet(12, x, y, 144, 0, 48, 48, 4);
					} else {
						// (0xff が拠点なし状態)
						if (((MapData[ofs_y][ofs_x] >>> 16) & 0xff) != 0xff) {
							SprUVSet(12, x, y, (1 + mMarkOfStat) * 48, 0, 48, 48, 4);
						}
					}
					// 攻撃範囲
					if (((MapDataAtk[ofs_y][ofs_x] >>> 16) & 0xff) != 0xff) SprUVSet(12, x, y, 96, 0, 48, 48, 5);
				}
			}
		}

		/**
		 * Acted units use the greyed sheet img[1] at (type % 8, type / 8) in 48 px cells; others
		 * use img[18 + type], plus 23 for computer units. The walking unit gets the animation
		 * offset.
		 */
		private void DrawUnit(int unit_num, int x, int y, int pri) {
			int unit_type = (UnitFlag[unit_num] & 0x7f);
			if ((UnitFlag[unit_num] & 0x80) != 0) unit_type += 23;	// 敵スプライト

			if (mUnitMoveNo == unit_num) {
				x += mUnitMoveX;
				y += mUnitMoveY;
			}

			if ((UnitFlag[unit_num] & 0x40000) != 0) {	// 非動作スプライト
				SprUVSet(1, x, y, (unit_type % 8) * 48, (unit_type / 8) * 48, 48, 48, pri);
			} else {									// 通常スプライト
				SprSet(unit_type + 18, x, y, pri);
			}
		}

		/**
		 * Draws units on the map (not loaded, not in factories): at the display position on layer
		 * 4 if one is set, otherwise at the real cell on layer 3.
		 */
		private void DrawUnitOnMap() {	// ユニット等

			// ユニット
			int x = mMapPositionX % CELL_W;
			int y = mMapPositionY % CELL_H;
			for (int i = 0; i < MAX_UNIT; i++) {
				if ((UnitFlag[i] & 0x00010700) != 0) continue;
				if ((UnitFlag[i] & 0x000000ff) == 0xff) continue;

				int vx = (UnitX[i] >>> 8) & 0xff;
				int vy = (UnitY[i] >>> 8) & 0xff;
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
			// Bottom panel for one unit: terrain and its bonus, name, level, squads, attack and
			// range against ground and air, defence, move, and the cargo if it carries one.
			Option |= 2;

			final int dx = 0, dy = 256;
			final int unit_type = (UnitFlag[unit_num] & 0x7f);

			// 背景消し
			BoxfSet(dx, dy, 480, 64, 7, LibGraphics.getColorOfARGB(150, 0, 0, 255));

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
			if (level > 0) SprUVSet(2, dx + 22, dy + 28, (level - 1) * 30, 0, 30, 28, 7);

			// ユニット経験
			SprSet(71, dx + 480 * 438/480, dy + 0, 8);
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

			if ((UnitFlag[unit_num] & 0x00008000) != 0) {
				// キャリアの搭載ユニット表示
				final int carrying_unit = GetCarryingUnit(unit_num);
				final int carrying_unit_type = (UnitFlag[carrying_unit] & 0x7f);

				// 名称欄の表示
				StrSet("" + GetMessage(72 + carrying_unit_type), dx + 200, dy + 3, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
				StrSet("x" + ((UnitExp[carrying_unit] & 0x07) + 1), dx + 300, dy + 3, 8, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), LibGraphics.getColorOfARGB(getCrossFade(), 63, 63, 63), 20);
			}
		}

		/**
		 * Factory screen: the 6 by 3 unit grid for the current page, greyed when the unit cannot
		 * act now, the red cursor box, and the stats of the selected unit.
		 */
		private void DrawFactory() {

			// ユニット購入パネル
			final int w = 50, h = 50;
			final int base_x = 0, base_y = 0;
			final int uni_pnl_w = w * 6;
			final int uni_pnl_h = h * 3;
			final int abi_pnl_w = uni_pnl_w;
			final int abi_pnl_h = 80;

			final int uni_pnl_x = (480 - uni_pnl_w) / 2 + base_x;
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

					unit_num = FacUnitList[i * 6 + j + NowFacPage * 18];
					if (unit_num == -1) continue;	// ユニットなし

					// ユニットスプライト 動作or非動作スプライト取得
					int spr_num = (UnitFlag[unit_num] & 0x7f);
					final int cell_attr = CellAttr[MapData[GetFactoryY(NowFacNum)][GetFactoryX(NowFacNum)] & 0xff];
					boolean not_action = false;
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
			BoxSet(uni_pnl_x + 1 + FacCurX * w, uni_pnl_y + 1 + FacCurY * h, 48, 48, 3, LibGraphics.getColorOfARGB(getCrossFade(), 255, 0, 0));

			// 能力パネル
			BoxSet(abi_pnl_x, abi_pnl_y, abi_pnl_w, abi_pnl_h, 1, LibGraphics.getColorOfARGB(getCrossFade(), 0, 176, 59));
			BoxfSet(abi_pnl_x + 1, abi_pnl_y + 1, abi_pnl_w - 1, abi_pnl_h - 1, 1, LibGraphics.getColorOfARGB(getCrossFade(), 180, 180, 180));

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
		private int[] UnitX;

		/**
		 * Restores the saved volume and restarts the current track if sound is on.
		 */
		@Override
		public void Resume() {
			mSound.setVolume(mVolumeCtrl);
			if (NowPlayBGM != -1) {
				StopSound();
				if ((Option & 1) != 0)
					PlaySound(NowPlayBGM, BGM_CHANNEL, true);
			}
			Option |= 2;
		}
		
		/**
		 * Runs the map scene each frame: first the fade-in after initialize, then a pending state
		 * change is applied and that state's handler runs. Most handlers are followed by a map and
		 * unit redraw; full-screen states return early and draw for themselves.
		 */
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

		/**
		 * Computer planner: tries the strategy for tier lv, from 0 upward, until one sets acmd[0];
		 * each failing strategy increments lv. Order: 0 own-capital move, 1 capture, 2 transport,
		 * 3 and 4 attacks, 5 withdrawal to factories, 6 to 8 attacks, 9 own-capital move again, 10
		 * wider capture, 11 deployment. Past tier 11 acmd[0] stays 255, which ends the turn.
		 */
		boolean IntelSub()
		{
			boolean F;

			acmd[0] = 255;
			F = false;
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
			// Rates units for the computer's turn. The computer unit nearest the player's capital
			// or a neutral or player factory, within 24 cells, is marked 1 (capture) with its
			// target in cmd2. Each player unit on the map is then scored: ground units near the
			// computer's capital set em_f, and others get the number of computer units they could
			// attack. If em_f is set, the strongest computer unit within reach of its own capital
			// is marked 2.
			int i, j, k, d, a, f, t;
			int m, n, no, u, fx, fy;

			/*--- マップに対する各種初期化 ---*/
			em_f = 0;
			cp_f = 0;
			lv = 0;
			for (i = 0; i < MAX_UNIT; i++) {
				cmd1[i] = 0;
				cmd2[i] = 0;
			}
			acmd[0] = 255;

			/*--- エネミーゲート */
			no = 0;
			d = 100;
			for (i = 0; i < MAX_UNIT; i++) {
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
			for (i = 0; i < MAX_UNIT; i++) {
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
			for (j = 0; j < MAX_UNIT; j++) {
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
				d = UnitExp[j] & 7;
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

		/**
		 * Sets FireType from attribute bits 0-1: both set accepts any target, bit 1 alone only
		 * 0x40 units, otherwise only units without 0x40.
		 */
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

			FireType = n;
		}

		/**
		 * Adds 1 for a computer unit in direction dir that FireType accepts, and 32 more if it is
		 * the unit marked to capture.
		 */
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

			// Hex distance: horizontal distance plus whatever vertical gap the diagonal steps
			// cannot cover. Example: (0,0) to (2,3) gives i = (2+1)>>1 = 1, so 2 + (3-1) = 4.
			d = /* abs() */((x > x1 ? x - x1 : x1 - x));
			i = (d + i) >> 1;
			y = /* abs() */(y > y1 ? y - y1 : y1 - y) -
					i;

			if (y > 0) {
				d += y;
			}

			return d;
		}

		/**
		 * Sends the unit marked 2 onto the computer's own capital if that cell is empty. If it
		 * already stands there it is remarked 3 and the tier is tried again.
		 */
		private void ItEmeG()
		{
			int j, x, y, f, f2;

			if (em_f == 0) { /* 敵にもはや行くところなし */
				acmd[0] = 255;
				lv++;
				return;
			}

			for (f2 = 0; f2 < MAX_UNIT; f2++) {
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
			if (f2 == MAX_UNIT) {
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

		/**
		 * For each capture unit (cmd1 1, computer, on the map, not acted): a type 18 or 19 unit
		 * whose target is out of reach even over two turns first moves onto a neighbouring
		 * computer unit of type 21 or above; otherwise NearGo moves it toward the target with
		 * danger limit n.
		 */
		private void ItOccS(int n)
		{
			int j, f, x, y;
			int d;

			for (j = 0; j < MAX_UNIT; j++) {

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

		/**
		 * Among cells reachable this turn and free (factories allowed when kj), picks the one
		 * nearest (x,y), no farther than now, with danger below n; the target cell itself counts
		 * as 0. It sets a move order there if that differs from the current cell. With n of 10 or
		 * more, the limit rises to the current cell's danger when that is higher.
		 */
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

		/**
		 * Attack tier. Repeatedly takes the unmarked player unit with the highest cmd1 of at least
		 * val (its carrier if loaded) and searches computer units with cmd1 == cmd for the best
		 * firing position via ia_dir or ia_indir, scored by calc_combat_value. If none beats val,
		 * the target is marked in cmd2 and the next tried. It then orders an attack in place or a
		 * move then attack; types 13 and 14 firing in place also plan a retreat with SafeMove.
		 */
		private void ItAtt(int val, int fire, int cmd, int saf)
		{
			int a, j, v, bun, x, y;
			boolean air;
			int d;

			bun = 0;
			for ( ; ;) {
				un = 255;
				v = val;

				// ユニット
				for (j = 0; j < MAX_UNIT; j++) {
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
					for (j = 0; j < MAX_UNIT; j++) {
						cmd2[j] &= 0x7f;
					}
					acmd[0] = 255;
					lv++;
					return;
				}

				fireUn = 255; // 発射ユニット無し
				air = (UnitAttr[UnitFlag[un] & 0x1f] & 0x40) != 0;
				/* 目標地点が見つかった */
				for (j = 0; j < MAX_UNIT; j++) { /* 射程にいる敵を探す */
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

		/**
		 * Direct attack: for each free neighbour of the target, provisionally places the shooter
		 * there, skips spots whose danger reaches saf (when saf is non-zero), and keeps the best
		 * combat value above val. The shooter's position is put back each time.
		 */
		int ia_dir(int j, int a, int val, int cmd, int saf)
		{
			int i, x, y, x1, y1, d;
			int n;

			x = UnitX[j] & 0x3f;
			y = UnitY[j] & 0x3f;
			d = distance(UnitX[un] & 0x3f,
					UnitY[un] & 0x3f, x, y) - 1;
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

				UnitY[j] = addY(x1, y1, i);
				UnitX[j] = addX(x1, y1, i);

				n = calc_danger_value(0, a, j);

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

		/**
		 * Indirect attack from where the shooter stands: the target must be 2 or more cells away
		 * and within range.
		 */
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
			// Scores an attack 0 to 63 as (attack power + (32 << i) - counter power) >> (i+1),
			// where i depends on the low bits of the powers. Example: attack 100 and counter 0
			// give i = 3 and (100 + 256) >> 4 = 22.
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
		 * Danger for unit u if it stood at (x,y): moves it there provisionally, rebuilds ZOC and
		 * takes calc_danger_value, then restores both cells, the position (with display bits
		 * 0xff00) and ZOC.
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
	
		//***************************************************************
		int calc_danger_value(int ind, int ut1, int unf){
			int dval=0, f, a, i, ut, t;
			int[] TmpMapData = new int[32*32];
			int[] TmpX = new int[SearchCnt];
			int[] TmpY = new int[SearchCnt];
			int[] TmpL = new int[SearchCnt];
			int TmpS=SearchCnt;

			// save the map and search state, CreateMoveAreaMap overwrites them
			for(i=0;i<32*32;i++){ TmpMapData[i]=MapData[i/32][i%32]; }
			for(i=0;i<TmpS;i++){ 
				TmpX[i]=XSearchPathList[i]; TmpY[i]=YSearchPathList[i]; 
				TmpL[i]=SearchRateList[i]; 
			}

			for(i=0;i<MAX_UNIT;i++){
				f=UnitFlag[i];
				if((f&0x187c0)!=0) continue;
				ut=f&0x1f;
				
				a=UnitAttr[ut];
				if((a&0x10)==0) continue;

				f=UnitAttr[ut1]&0x40;
				if(!((f!=0&&(a&2)!=0)||(f==0&&(a&1)!=0))) continue;

				int x=UnitX[unf]&0x3f, y=UnitY[unf]&0x3f;
				int d=distance( UnitX[i]&0x3f, UnitY[i]&0x3f, x, y );
				
				if((a&8)==0){
					if(ind==1||d-1>MoveRate[ut]) continue;
					if(d>1){
						CreateMoveAreaMap(i, 0);
						d=0;
						for(t=0;t<6;t++){ if(MoveOk(x, y, t, false)){ d=1; break; } }
					}
					if(d==0) continue;
				}else{
				// attack
					if(ind>1||d==1) continue;
					if(f==0) t=FireRangeGround[ut]; else t=FireRangeAir[ut];
					if(t<d) continue;
				}

				if(f==0) f=AttackStrengthGround[ut]; else f=AttackStrengthAir[ut];
				f*=(UnitExp[i]&7)+1;
				if((a&8)!=0) f>>=4; else f>>=5;
				dval+=f;
				if(dval>255){ dval=255; }

			}
			/** RESTORE **/
			for(i=0;i<32*32;i++){ MapData[i/32][i%32]=TmpMapData[i]; }
			for(i=0;i<TmpS;i++){ 
				XSearchPathList[i]=TmpX[i]; 
				YSearchPathList[i]=TmpY[i]; 
				SearchRateList[i]=TmpL[i]; 
			}
			SearchCnt=TmpS;
			return dval;
		}
		
		//***************************************************************
		boolean MoveOk(int x, int y, int i, boolean kj){
			int a=getMapData(x, y, i);
			if(((a>>16)&0xff)==255) return false;
			
			int f=CellAttr[a&0xff];
			if((f<11||f>13||kj)&&((a>>8)&0xff)==255){ return true; }
			return false;
		}

		//***************************************************************
		private void SafeMove(){
			// Sets acmd[6] to 255 (stay) or 0 with acmd[7],[8] the last reachable free cell found
			// with less danger than the current one.
			int s=-1;
			int d, f, i;
			
			d=DangerCheck( un, UnitX[un]&0x3f, UnitY[un]&0x3f );
			for(i=0;i<SearchCnt;i++){
				if(MoveOk(XSearchPathList[i], YSearchPathList[i], 6, false)){
					f=DangerCheck(un, XSearchPathList[i], YSearchPathList[i]);
					if(f<d){ s=i; }
				}
			}
	
			if(s==-1||((UnitX[un]&0x3f)==XSearchPathList[s]&&(UnitY[un]&0x3f)==YSearchPathList[s])){
				acmd[6]=255; return;
			}
			acmd[6]=0; acmd[7]=XSearchPathList[s]; acmd[8]=YSearchPathList[s]; acmd[9]=255;
		}

		//***************************************************************
		private void it_carry(){
			// Deployment: the first unacted unit inside a computer factory that has an empty open
			// neighbour (attribute < 2) gets a deploy order to that cell.
			int i, j, f, fx, fy, a, p, p1;
			int[] List = new int[64];

			// 工場にある車両のリスト作成
			p1=0;
			for(j=1;j<8;j++){
				fx=GetFactoryX(j);
				if(fx==255) break;
				fy=GetFactoryY(j);
				f=getMapData(fx, fy, 6);
				if(CellAttr[f&0xff]!=13) continue;
				
				for(i=0;i<MAX_UNIT;i++){
					f=UnitFlag[i];
					if((f&0x40000)!=0) continue;
					if((f&0xff)==255) continue;
					if(((f>>8)&7)==j){ List[p1++]=i; }
				}
			}
			List[p1]=255;
			
			p=0;
			while(List[p]!=255){
				j=List[p++];
				
				f=((UnitFlag[j])>>8)&7;
				fx=GetFactoryX(f);
				fy=GetFactoryY(f);
				for(i=0;i<6;i++){
					f=getMapData(fx, fy, i);
					if(f==-1) continue;

					a=CellAttr[f&0xff];
					f=(f>>>8)&0xff;

					if(a<2&&f==255){
						acmd[0]=6; acmd[1]=fx; acmd[2]=fy; acmd[3]=j; acmd[5]=addY(fx,fy,i); acmd[4]=addX(fx,fy,i); acmd[6]=255;
						return;
					}
				}
			}
			acmd[0]=255; lv++;
		}

		//***************************************************************
		private void ItRep(){
			// Then each computer unit on the map with 4 or fewer squads heads for the nearest such
			// factory, searching extra turns ahead when it has 2 or fewer squads and little move.
			int f, i, j, s, a, p, p1;
			int[] FList = new int[8];
			int Area;

			// collect the factories that none of the checked units can reach
			p=0;
			for(j=1;j<8;j++){
				if(GetFactoryX(j)==255) break;
				f=getMapData(GetFactoryX(j), GetFactoryY(j), 6);
				if(CellAttr[f&0xff]!=13) continue;

				for(i=0;i<MAX_UNIT;i++){
					f=UnitFlag[i];
					if((f&0x407c0)!=0) continue;
					
					a=UnitAttr[f&0x1f]&0x90;
					if(a!=0x80) continue;
					
					CreateMoveAreaMap(i, 0);
					a=getMapData(GetFactoryX(j), GetFactoryY(j), 6);
					if(((a>>16)&0xff)!=255) break;
				}
				if(i==MAX_UNIT) FList[p++]=j;
			}
			FList[p]=255;
			if(p==0){ acmd[0]=255; lv++; return; }

			for(i=0;i<MAX_UNIT;i++){
				f=UnitFlag[i];
				if((f&0x507c0)!=0x80) continue;

				Area=0;
				f&=0x1f;
				p1=UnitExp[i]&7;
				if(p1>3) continue;
				if(p1<2){
					if(MoveRate[f]<4) Area=80;
					else if(MoveRate[f]<7) Area=32;
				}

				p=0; s=0;
				for(a=99;(j=FList[p++])!=255;){
					f=distance( UnitX[i]&0x3f, UnitY[i]&0x3f, GetFactoryX(j), GetFactoryY(j) );
					if(f<a){ a=f; s=j; }
				}
				
				CreateMoveAreaMap(i, Area);
				if(((MapData[GetFactoryY(s)][GetFactoryX(s)]>>16)&0xff)!=255){
					if(NearGo(i, 10, GetFactoryX(s), GetFactoryY(s), true)) return;
				}
			}

			acmd[0]=255; lv++;
		}
		
		//***************************************************************
		private void ItTrans(){
			// Transport. A loaded computer carrier moves toward its cmd2 target and plans to
			// unload at the free neighbour nearest it. Otherwise a computer unit of type 21 or
			// above moves next to a computer unit of type 18 or 19.
			int x, y, i, j, k, t, t1, f;

			for(i=0;i<MAX_UNIT;i++){
				f=UnitFlag[i];
				j=f&0x1f;
				
				if((f&0x48080)==0x8080)
				{
					t=UnitAttr[j];

					j=cmd2[i]&7;
					if(j==7){
						x=CapitalTable[0];
						y=CapitalTable[1];
					}
					else
					{
						x=GetFactoryX(j+1);
						y=GetFactoryY(j+1);
					}
					CreateMoveAreaMap(i, 0);
					if(NearGo(i, 10, x, y, false))
					{
						t1=3; k=-1;
						for (t=0; t<6; t++)
						{
							j=distance(x, y, addX(acmd[1], acmd[2], t), addY(acmd[1], acmd[2], t));
							if(j<t1&&(f=getMapData(acmd[1], acmd[2], t))!=-1&&CellAttr[f&0xff]<2&&MoveOk(acmd[1], acmd[2], t, false))
							{ t1=j; k=t; }
						}
						if(k>=0)
						{
							acmd[3]=10; acmd[4]=addX(acmd[1], acmd[2], k); acmd[5]=addY(acmd[1], acmd[2], k);
							acmd[6]=255;
						}
						return;
					}
					continue;
				}
				
				if((f&0x487c0)!=0x80) continue;
				
				if(j<21) continue;
				CreateMoveAreaMap(i, 0);

				for(j=0;j<MAX_UNIT;j++)
				{
					f=UnitFlag[j];
					t=f&0x1f;
					if((f&0x87c0)!=0x80) continue;
					if(t<18||t>19) continue;

					x=UnitX[j]&0x3f;
					y=UnitY[j]&0x3f;
					for(k=0;k<6;k++)
					{
						f=getMapData(x, y, k);
						if(f==-1) continue;
						
						f=CellAttr[f&0xff];
						if(!MoveOk(x, y, k, false)||f>=2) continue;
						
						un=i;
						acmd[0]=0;
						acmd[1]=addX(x, y, k); acmd[2]=addY(x, y, k); acmd[3]=255;
						if(t==19) return;

						break;
					}
				}
				if(acmd[0]==0) return;
			}

			acmd[0]=255; lv++;
		}

		//***************************************************************
		public void makeMiniMap(float scale) {
			mMiniMapX = 0;
			mMiniMapY = 0;
			mMiniMapOffsetX = 0;
			mMiniMapOffsetY = 0;
			mMiniMapCursorW = 0;
			mMiniMapCursorH = 0;
			mMapFlick = 0;

			mMiniScale = scale;

			int w = (int) ((0+MapW)*48*mMiniScale);
			int h = (int) (((1+MapH)*48+24)*mMiniScale);
			System.gc();
			img[IMAGE_OFF2] = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			mMiniMapG = new LibGraphics(img[IMAGE_OFF2]);
			mMiniMapG.getCanvas().scale(mMiniScale, mMiniScale);
			mMiniMapG.setColor(LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
			mMiniMapG.fillRect(0, 0, img[IMAGE_OFF2].getWidth(), img[IMAGE_OFF2].getHeight());

			mMiniMapCursorW = (int)(480.0F*mMiniScale);
			mMiniMapCursorH = (int)(288.0F*mMiniScale);

			int[] usrFactoryX = new int[16];
			int[] usrFactoryY = new int[16];
			int usrFactoryEntry = 0;
			int[] cpuFactoryX = new int[16];
			int[] cpuFactoryY = new int[16];
			int cpuFactoryEntry = 0;
			for (int mtmpy = -1; mtmpy <= MapH+1; ++mtmpy) {
				int ofs_y = mtmpy + 0;

				if (ofs_y < 0)
					continue;
				if (mtmpy > MapH || ofs_y > MapH)
					break;

				for (int mtmpx = -1; mtmpx < MapW; ++mtmpx) {
					int ofs_x = mtmpx + 0;

					if (ofs_x < 0)
						continue;
					if (mtmpx > MapW || ofs_x > MapW)
						break;

					int cell_num = MapData[ofs_y][ofs_x] & 0xff;
					int x = mtmpx * 48;
					int y;
					if ((mtmpx & 1) == 0)
						y = mtmpy * 48 + 24 - 24 * 0;
					else
						y = mtmpy * 48 + 24 * 0;
					if (CellAttr[cell_num] == 11) {
						usrFactoryX[usrFactoryEntry] = x;
						usrFactoryY[usrFactoryEntry] = y;
						usrFactoryEntry++;
						continue;
					} else if (CellAttr[cell_num] == 13) {
						cpuFactoryX[cpuFactoryEntry] = x;
						cpuFactoryY[cpuFactoryEntry] = y;
						cpuFactoryEntry++;
						continue;
					}

					int no = 7;
					int u = (cell_num % 16) * 48;
					int v = (cell_num / 16) * 48;
					if (u >= IMAGE_MAPCHIP_WIDTH)
						no++;
					if (v >= IMAGE_MAPCHIP_HEIGHT)
						no+=2;
					mMiniMapG.drawImage(img[no],
							x, y,
							u % IMAGE_MAPCHIP_WIDTH, v % IMAGE_MAPCHIP_HEIGHT,
							48, 48
					);

					if (mtmpy == 0 && (mtmpx % 2) == 1) {
						mMiniMapG.setColor(LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
						mMiniMapG.fillRect(x, y, 48, 24);
					}

					if (mtmpy == MapH && (mtmpx % 2) == 0) {
						mMiniMapG.setColor(LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
						mMiniMapG.fillRect(x, y+24, 48, 24);
					}
				}
			}

			int n;
			for (n = 0; n < usrFactoryEntry; ++n)
				mMiniMapG.drawImage(img[2], usrFactoryX[n], usrFactoryY[n], 72, 64, 72, 48);
			for (n = 0; n < cpuFactoryEntry; ++n)
				mMiniMapG.drawImage(img[2], cpuFactoryX[n], cpuFactoryY[n], 0, 64, 72, 48);
			mMiniMapG.fillRect(0, 0, MapW*48, 24);

			DrawUnitOnMapMiniMap(mMiniMapG);
		}

		/**
		 * Places the frame at the current view and keeps it inside the minimap bitmap.
		 */
		private void setDefaultMiniMap() {
			mMiniMapCursorOX = mMiniMapCursorX = (int)(MapSx * CELL_W * mMiniScale);
			mMiniMapCursorOY = mMiniMapCursorY = (int)(MapSy * CELL_H * mMiniScale) + (int)(24.0F * mMiniScale);
			if (mMiniMapCursorOX + mMiniMapCursorW > img[IMAGE_OFF2].getWidth())
				mMiniMapCursorOX = mMiniMapCursorX = (int)((MapW-SCRCELLW) * 48 * mMiniScale);
			if (mMiniMapCursorOY + mMiniMapCursorH > img[IMAGE_OFF2].getHeight())
				mMiniMapCursorOY = mMiniMapCursorY = (int)((MapH-SCRCELLH) * 48 * mMiniScale);
		}

		/**
		 * Centres a minimap smaller than the screen; a larger one is offset so the frame sits
		 * mid-screen, clamped to the screen edges.
		 */
		private void calcMiniMapPosition() {
			int bmpMapW = img[IMAGE_OFF2].getWidth();
			int bmpMapH = img[IMAGE_OFF2].getHeight();
			int subW = bmpMapW - 480;
			int subH = bmpMapH - 320;

			if (subW <= 0)
				mMiniMapX = (480-img[IMAGE_OFF2].getWidth()) >> 1;
			if (subH <= 0)
				mMiniMapY = (320-img[IMAGE_OFF2].getHeight()) >> 1;

			if (subW > 0) {
				mMiniMapX = mMiniMapOffsetX
						= -(mMiniMapCursorX) + (mMiniMapCursorW >> 1);

				if ((mMiniMapX + bmpMapW) < 480)
					mMiniMapX += 480 - (mMiniMapX + bmpMapW);
				else if ((mMiniMapX) > 0)
					mMiniMapX = 0;
			}
			if (subH > 0) {
				mMiniMapY = mMiniMapOffsetY
						= -(mMiniMapCursorY) + (mMiniMapCursorH >> 1);

				if ((mMiniMapY + bmpMapH) < 320)
					mMiniMapY += 320 - (mMiniMapY + bmpMapH);
				else if ((mMiniMapY) > 0)
					mMiniMapY = 0;
			}

			mMiniMapOffsetX = mMiniMapX;
			mMiniMapOffsetY = mMiniMapY;
		}

		/**
		 * Releases the minimap bitmap and its graphics.
		 */
		public void destroyMiniMap() {
			img[IMAGE_OFF2] = null;
			mMiniMapG = null;
	        System.gc();
		}

		private void DrawUnitMiniMap(int unit_num, int x, int y,
				LibGraphics g) {

			int unit_type = UnitFlag[unit_num] & 0x7f;
			if ((UnitFlag[unit_num] & 0x80) != 0)
				unit_type += 23;
			if ((UnitFlag[unit_num] & 0x40000) != 0) {
				g.drawImage(img[1], x, y,
						(unit_type % 8) * 48, (unit_type / 8) * 48,
						48, 48);
			}
			else
				g.drawImage(img[unit_type+18],x, y);
		}

		/**
		 * Draws units that are on the map into the minimap, greyed when they have acted.
		 */
		private void DrawUnitOnMapMiniMap(LibGraphics g) {
			for (int i = 0; i < MAX_UNIT; ++i) {
				if ((UnitFlag[i] & 0x10700) == 0) {
					if ((UnitFlag[i] & 0xff) == 0xff)
						continue;

					int vx = (UnitX[i] >>> 8) & 0xff;
					int vy = (UnitY[i] >>> 8) & 0xff;
					if (vx != 0xff && vy != 0xff) {
						DrawUnitMiniMap(i, CalcMapDotX(vx), CalcMapDotY(vx, vy), g);
					}
					else {
						DrawUnitMiniMap(i, CalcMapDotX(UnitX[i]&0xff), CalcMapDotY((UnitX[i]&0xff)-MapSx, UnitY[i]&0xff), g);
					}
				}
			}
		}

		private int mClearedChecking = 0;
		
		private void MiniMapStat(){
			
			// Minimap: fades the map out 30 per frame, then a tap outside the frame jumps the view
			// there, a drag moves the frame (committed on release), and key 23 or a tap on the
			// frame closes it; it fades back and returns to waiting. Step 1 draws and then falls
			// through into the input handling.
			int alpha = 255 - getCrossFade();
			
			switch (mCrossFadeProc) {
			
			case 0:
				// ミニマップ開始
				Option |= 2;
				
				BoxfSet( 0, 0, SCRW, SCRH, 100, LibGraphics.getColorOfARGB( alpha, 0, 0, 0 ) );
				SprSet( IMAGE_OFF2, mMiniMapX, mMiniMapY, alpha, 100 );
				BoxSet( mMiniMapX + mMiniMapCursorX, mMiniMapY + mMiniMapCursorY, mMiniMapCursorW, mMiniMapCursorH, 101, LibGraphics.getColorOfARGB( alpha, 255, 255, 255 ) );
				
				setCrossFade( mCrossFadeAlpha );	
				
				mCrossFadeAlpha -= 30;
				
				if( mCrossFadeAlpha <= 0 ){
					
					mCrossFadeAlpha = 0;
					mCrossFadeProc++;
					
					mMapFlick = 0;
					
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				}
				
				break;
			case 1:
				// ミニマップ处理中
				
				Option |= 2;
				
				BoxfSet( 0, 0, SCRW, SCRH, 100, LibGraphics.getColorOfARGB( alpha, 0, 0, 0 ) );				
				SprSet(IMAGE_OFF2, mMiniMapX, mMiniMapY, alpha, 101);
				BoxSet( mMiniMapX + mMiniMapCursorX, mMiniMapY + mMiniMapCursorY, mMiniMapCursorW, mMiniMapCursorH, 101, LibGraphics.getColorOfARGB( alpha, 255, 255, 255 ) );
				
			default:
				
				// ミニマップモード中
				// タッチ处理
				if( mKey.trgKey(23) ){
					
					mCrossFadeProc = 2;
				}
				else if(mTouch.releaseCheckSquare( 0, 0, SCRW, SCRH)
						&& false == mTouch.releaseCheckSquare( mMiniMapX + mMiniMapCursorX - 10, mMiniMapY + mMiniMapCursorY - 10, mMiniMapCursorW + 20, mMiniMapCursorH + 20)){

					int X = mTouch.getReleasePositionX() - mMiniMapX - (mMiniMapCursorW>>1);
					int Y = mTouch.getReleasePositionY() - mMiniMapY - (mMiniMapCursorH>>1);
					
					if( X < 0 ) X = 0;
					if( Y < 0 ) Y = 0;
					
					if( mMiniMapCursorW + X > img[IMAGE_OFF2].getWidth() ) X = img[IMAGE_OFF2].getWidth() - mMiniMapCursorW;
					if( mMiniMapCursorH + Y > img[IMAGE_OFF2].getHeight() ) Y = img[IMAGE_OFF2].getHeight() - mMiniMapCursorH;
					
					mMiniMapCursorX = X;
					mMiniMapCursorY = Y;
					mMiniMapCursorOX = mMiniMapCursorX;
					mMiniMapCursorOY = mMiniMapCursorY;
					
					// Frame position converts to cells by dividing by the scaled cell size; at
					// scale 0.5, x 96 gives 96/24 = cell 4.
					MapCurX = MapSx = mMiniMapCursorOX/(int)(48.0f*mMiniScale);
					MapCurY = MapSy = mMiniMapCursorOY/(int)(48.0f*mMiniScale);
					mMapPositionX = mMapOffsetX = 48*MapSx;
					mMapPositionY = mMapOffsetY = 48*MapSy;
					
					mTouch.clearReleasePosition();
				}
				else if(mTouch.flickCheckSquare( mMiniMapX + mMiniMapCursorX - 10, mMiniMapY + mMiniMapCursorY - 10, mMiniMapCursorW + 20, mMiniMapCursorH + 20)){
												
					int X = mTouch.getFlickPositionX() - mTouch.getTouchPositionX() + mMiniMapCursorOX;
					int Y = mTouch.getFlickPositionY() - mTouch.getTouchPositionY() + mMiniMapCursorOY;

					int f = (int)Math.sqrt( Math.pow( mTouch.getFlickPositionX() - mTouch.getTouchPositionX(), 2.0 ) + Math.pow( mTouch.getFlickPositionY() - mTouch.getTouchPositionY(), 2.0 ) );
					
					if( f >= 12 ){
						
						if( X < 0 ) X = 0;
						if( Y < 0 ) Y = 0;
						
						if( mMiniMapCursorW + X > img[IMAGE_OFF2].getWidth() ) X = img[IMAGE_OFF2].getWidth() - mMiniMapCursorW;
						if( mMiniMapCursorH + Y > img[IMAGE_OFF2].getHeight() ) Y = img[IMAGE_OFF2].getHeight() - mMiniMapCursorH;
						
						mMiniMapCursorX = X;
						mMiniMapCursorY = Y;
						
						mMapFlick++;
					}
				}
				else if(mTouch.releaseCheckSquare( mMiniMapX + mMiniMapCursorX - 10, mMiniMapY + mMiniMapCursorY - 10, mMiniMapCursorW + 20, mMiniMapCursorH + 20) && mMapFlick == 0){
					
					mTouch.clearReleasePosition();
					
					mCrossFadeProc = 2;
				}
				else if(mTouch.releaseCheckSquare( 0, 0, SCRW, SCRH )){
					
					mTouch.clearReleasePosition();
					
					if( mMapFlick != 0 ){
						
						mMiniMapCursorOX = mMiniMapCursorX;
						mMiniMapCursorOY = mMiniMapCursorY;
						
						MapCurX = MapSx = mMiniMapCursorOX/(int)(48.0f*mMiniScale);
						MapCurY = MapSy = mMiniMapCursorOY/(int)(48.0f*mMiniScale);
						mMapPositionX = mMapOffsetX = 48*MapSx;
						mMapPositionY = mMapOffsetY = 48*MapSy;
						
						mMapFlick = 0;
					}
				}
				else{
					
					// ミニマップが操作された
					if( mTrackballPowX > 0.0f ){

						int X = mMiniMapCursorX + (int)((48.0f+mTrackballPowX*30.0f)*mMiniScale);

						if( mMiniMapCursorW + X > img[IMAGE_OFF2].getWidth() ) X = img[IMAGE_OFF2].getWidth() - mMiniMapCursorW;

						mMiniMapCursorX = X;
						mMiniMapCursorOX = mMiniMapCursorX;

						MapCurX = MapSx = mMiniMapCursorOX/(int)(48.0f*mMiniScale);
						mMapPositionX = mMapOffsetX = 48*MapSx;
					}

					if( mTrackballPowX < 0.0f ){

						int X = mMiniMapCursorX - (int)((48.0f-mTrackballPowX*30.0f)*mMiniScale);

						if( X < 0 ) X = 0;

						mMiniMapCursorX = X;
						mMiniMapCursorOX = mMiniMapCursorX;

						MapCurX = MapSx = mMiniMapCursorOX/(int)(48.0f*mMiniScale);
						mMapPositionX = mMapOffsetX = 48*MapSx;
					}

					if( mTrackballPowY > 0.0f ){

						int Y = mMiniMapCursorY + (int)((48.0f+mTrackballPowY*30.0f)*mMiniScale);

						if( mMiniMapCursorH + Y > img[IMAGE_OFF2].getHeight() ) Y = img[IMAGE_OFF2].getHeight() - mMiniMapCursorH;

						mMiniMapCursorY = Y;
						mMiniMapCursorOY = mMiniMapCursorY;

						MapCurY = MapSy = mMiniMapCursorOY/(int)(48.0f*mMiniScale);
						mMapPositionY = mMapOffsetY = 48*MapSy;
					}

					if( mTrackballPowY < 0.0f ){

						int Y = mMiniMapCursorY - (int)((48.0f-mTrackballPowY*30.0f)*mMiniScale);

						if( Y < 0 ) Y = 0;

						mMiniMapCursorY = Y;
						mMiniMapCursorOY = mMiniMapCursorY;

						MapCurY = MapSy = mMiniMapCursorOY/(int)(48.0f*mMiniScale);
						mMapPositionY = mMapOffsetY = 48*MapSy;
					}
				}
				
				break;
			case 2:
				// フェードアウト(ミニマップ終了)
				
				Option |= 2;
				
				setCrossFade( mCrossFadeAlpha );
				
				mCrossFadeAlpha += 30;
				
				if( mCrossFadeAlpha >= 255 ){
					
					mCrossFadeAlpha = 255;
					mCrossFadeProc++;					
				}
				
				break;
			case 3:
				
				destroyMiniMap();
				
				// フェード終了
				GotoWait();
				
				mCrossFadeProc = 0;
				
				MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				
				Option |= 2;
				
				break;
			}
		}
		
		public void StageViewStat(){

			Option |= 2;
			
			SprSet( 13, 0, 0, 2 );
			
			String str = GetMessage(133) + (mMapList[Stage]+1) + " " + GetMessage( mMapList[Stage] + 23);
			
			int width = g.stringWidth( str );
			
			BoxfSet( 0, 280, 480, 50, 2, LibGraphics.getColorOfARGB( getCrossFade(), 255, 255, 255 ) );
			StrSet( str, ( 480 - width ) / 2, 280 + 13, 2, LibGraphics.getColorOfARGB( getCrossFade(), 0, 0, 0 ), 20 );
			
			if( mStageLevel[mMapList[Stage]] > 0 ){

				SprUVSet( 2, ( 480 - width ) / 2 + width + 6, 280 + 3, ( mStageLevel[mMapList[Stage]] - 1 ) * 30, 0, 30, 28, 7 );
			}
			
			if( (mClearedChecking & 1<<(Stage-1)) != 0 ){
				
				for( int i= 0 ; i < mMapListNum ; i++ ){
					
					int S = i+0;
					int E = (i+1)==mMapListNum ? i : i+1;
					
					if( mMapList[E] > 15 ) E = i;
					
					LineSet( MAP_SELECT_POSITION[mMapList[S]*2 + 0], MAP_SELECT_POSITION[mMapList[S]*2 + 1], MAP_SELECT_POSITION[mMapList[E]*2 + 0], MAP_SELECT_POSITION[mMapList[E]*2 + 1], 3, LibGraphics.getColorOfARGB( getCrossFade(), 255, 255, 255 ) );
										
					if( i == Stage ){
						
						int s = ( (mCnt%10) < 5 ) ? 0 : 1;
						
						SprUVSet( 14, MAP_SELECT_POSITION[mMapList[i]*2 + 0] - 15, MAP_SELECT_POSITION[mMapList[i]*2 + 1] - 15, s*30 + 0, 0, 30, 30, 3 );						
					}
					else{
						
						SprUVSet( 14, MAP_SELECT_POSITION[mMapList[i]*2 + 0] - 6, MAP_SELECT_POSITION[mMapList[i]*2 + 1] - 6, 2*30 + 0, 0, 12, 12, 3 );
					}
				}
			}
			else{
				
				for( int i= 0 ; i < mMapListNum-1 ; i++ ){

					int S = i+0;
					int E = (i+1)==mMapListNum-1 ? i : i+1;
					
					if( mMapList[E] > 15 ) E = i;
					
					LineSet( MAP_SELECT_POSITION[mMapList[S]*2 + 0], MAP_SELECT_POSITION[mMapList[S]*2 + 1], MAP_SELECT_POSITION[mMapList[E]*2 + 0], MAP_SELECT_POSITION[mMapList[E]*2 + 1], 2, LibGraphics.getColorOfARGB( getCrossFade(), 255, 255, 255 ) );
					SprUVSet( 14, MAP_SELECT_POSITION[mMapList[i]*2 + 0] - 6, MAP_SELECT_POSITION[mMapList[i]*2 + 1] - 6, 2*30 + 0, 0, 12, 12, 3 );
				}
				
				int s = ( (mCnt%10) < 5 ) ?	0 : 1;
				
				if( mMapList[Stage] <= 15 ){
					
					int S = Stage-1;
					int E = Stage-0;

					int SX = MAP_SELECT_POSITION[mMapList[S]*2 + 0];
					int SY = MAP_SELECT_POSITION[mMapList[S]*2 + 1];
					int EX = MAP_SELECT_POSITION[mMapList[E]*2 + 0];
					int EY = MAP_SELECT_POSITION[mMapList[E]*2 + 1];
										
					int x = EX - SX;
					int y = EY - SY;
					
					float len = (float)Math.sqrt( Math.pow( x, 2.0 ) + Math.pow( y, 2.0 ) );
													
					if( len != 0 ){

						int X = MAP_SELECT_POSITION[mMapList[S]*2 + 0] + (int)mNextStagePositionX;
						int Y = MAP_SELECT_POSITION[mMapList[S]*2 + 1] + (int)mNextStagePositionY;
						
						int nX=0,nY=0;
						
						if( x < 0 ){
							if( X <= EX ){
								X = EX;
								nX++;
							}
							else
								mNextStagePositionX += ((float)x/len)*48.0f;
						}
						else{
							if( X >= EX ){
								X = EX;
								nX++;
							}
							else
								mNextStagePositionX += ((float)x/len)*48.0f;
						}
						
						if( y < 0 ){
							if( Y <= EY ){
								Y = EY;
								nY++;
							}
							else
								mNextStagePositionY += ((float)y/len)*48.0f;
						}
						else{
							if( Y >= EY ){
								Y = EY;
								nY++;
							}
							else
								mNextStagePositionY += ((float)y/len)*48.0f;
						}

						if( nY > 0 || nX > 0 )
							SprUVSet( 14, MAP_SELECT_POSITION[mMapList[Stage]*2 + 0] - 15, MAP_SELECT_POSITION[mMapList[Stage]*2 + 1] - 15, s*30 + 0, 0, 30, 30, 3 );						

						LineSet( MAP_SELECT_POSITION[mMapList[S]*2 + 0], MAP_SELECT_POSITION[mMapList[S]*2 + 1], X, Y, 2, LibGraphics.getColorOfARGB( getCrossFade(), 255, 255, 255 ) );
					}
				}
				else{
					
					SprUVSet( 14, MAP_SELECT_POSITION[mMapList[Stage]*2 + 0] - 15, MAP_SELECT_POSITION[mMapList[Stage]*2 + 1] - 15, s*30 + 0, 0, 30, 30, 3 );
				}
			}
			
			switch( SubScStat ){
			case 0:
				if( screenFadeOut() ){					
					SubScStat++;
				}
				break;
				
			case 1:
				if( mTouch.touchCheckSquare( 0, 0, SCRW, SCRH ) ){
					mTouch.clearTouchPosition();
					SubScStat++;
					PlaySE( 1 );
				}
				break;
				
			case 2:	
				if( screenFadeIn() ){
					JumpScene( mScM = new MapScene(), "MapScene" );
					mScM.initialize( false );
					mScT = null;
					mNextStagePositionX = mNextStagePositionY = 0.0f;
					SubScStat = 0;
				}
				break;
			}
		}
	}
	/**
	 * Track last requested on the music channel, -1 for none; Resume restarts it.
	 */
	private int NowPlayBGM = -1;
	private static final int STACK_SIZE = 256;
	
	/**
	 * Fixed-size stack of 256 ints holding return states for CallStat and ReturnStat; slots start
	 * at -1.
	 */
	private class StackInt {
		public static final int MAX_POINTER = STACK_SIZE;
		private int mStackPointer = -1;
		private int[] mStack = new int[MAX_POINTER];	

		public StackInt() {
			mStack = new int[MAX_POINTER];
			for (int k = 0 ; k < STACK_SIZE ; k++) {
				mStack[k] = -1;
			}
		}
		
		public void push(int val) {
			mStack[++mStackPointer] = val;
		}
		
		/**
		 * Returns the top entry and drops it; with the pointer at 0 or below it returns slot 0.
		 */
		public int pop() {
			int p = mStackPointer;
			mStackPointer--;
			if (p <= 0) {
				p = 0;
			}
			return mStack[p];
		}
		
		/**
		 * Reports empty while the pointer is 0 or -1.
		 */
		public boolean empty() {
			return (mStackPointer <= 0);
		}
		
		public int[] getStack() {
			return mStack;
		}
		public int size() {
			return mStackPointer + 1;
		}
		public void setSize(int size) {
			mStackPointer = size - 1;
		}
	}

	/*
	 * 基幹Classワーク
	 */
	private LibTouch mTouch = null;
	/*
	 * 画面表示定型動作用ワーク
	 */
	private int[] SoftKeyStrBeforeNum = new int[2];

	// クリアフラグ
	private int ClearedStage;
	/**
	 * Stars earned per stage, 0 to 8, loaded by CreateMapList and saved by WinResultStat.
	 */
	private int[] mStageLevel = new int[32];

	// 工場システム処理用
	private int mSysMenuProc = 0;


	// シーン
	private TitleScene mScT = null;

	// マップ表示位置
	private int mMapPositionX = 0;

	// 描画先
	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	// イメージ
	private Bitmap[] img;
	/**
	 * Bold italic default typeface set on every graphics target before text is drawn.
	 */
	private Typeface Fnt = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
	// draw matrix
	private Matrix mDrawMatrix = new Matrix();
	// [D]描画用オフスクリーンバッファのグラフィック情報
	private LibGraphics[] mOffGraphic = null;
	
	// [D]ゲームのオプション指定
	private int Option = 3;			// オプション
  private int mMapPositionY = 0; // スクロール座標とかちゃんと合わせる _y

  /**
   * Shared by all battle randomness and reseeded from the clock before each use.
   */
  private Random mRand = new Random();

	// ハンドル関連.
	private LibSound mSound = null;

	/**
	 * Volume 0 to 10 handed to LibSound.
	 */
	private float mVolumeCtrl = 0.0F;
	
	// マップ用(座標計算用)
	private int mMapOffsetX = 0, mMapOffsetY = 0;
	
	// マップ用フリック＆ドラッグ
	private int mMapFlick = 0;

	//タイトル画面
	class TitleScene extends Scene implements Serializable {
		private static final long serialVersionUID = 2;
		/**
		 * Title states: 0 main menu, 1 stage select, 2 help, 3 options, 4 opening story scroll.
		 */
		private int ScStat = 0;
		private int SubScStat = 0;
		private int NowSelectMenu = 0;
		private int NowSelectMap = 0;
		private int SaveData = 0;
		private int mScrollPageY = 0;
		private static final int OPENING_SCROLL_Y = 320;
		private Bundle saveState() {
			Bundle map = new Bundle();
			return map;
		}

		public void restoreState(Bundle map) {
		}
		
		//コンストラクタ
		TitleScene() {
			// Reads 32 ints at byte 3744 of the data file into a local table, loads the save flag,
			// builds the map list, and restores sound settings; on a first run (SoundCtrl 0) the
			// volume is 5 and the knob offset 70.
			int[] tmp = new int[32];
			//そのときのステージの進み具合によって表示をかえる
			mMapList = new int[MAX_STAGE];
			
			InputStream in = null;
			DataInputStream din = null;
			try {
				in = MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources().openRawResource(R.raw.data);
				din = new DataInputStream(in);
				din.skipBytes(3744);
				for (int n = 0; n < 32; n++) {
					tmp[n] = din.readInt();
				}
			} catch (Throwable e) {
			} finally {
				try {
					if (din != null) din.close();
					if (in != null) in.close();
				} catch (Throwable e) {
				}
			}

			// With a saved game the continue entry starts selected.
			SaveData = Main.this.LoadScr("SaveData");
			if ( SaveData == 1 ) {
				NowSelectMenu = 1;
			}

			CreateMapList();
			
			SetFrameRate(20);
			
			if ((Option & 1) != 0) {
				SetSoftKeyStr(6, 8);
			} else {
				SetSoftKeyStr(7, 8);
			}
			
			if (Main.this.LoadScr("SoundCtrl") == 0) {
				mVolumeCtrl = 5;
				mVolumeCtrlOfs = 70;
				mSound.setVolume(mVolumeCtrl);
			} else {
				mVolumeCtrl = Main.this.LoadScrF("SoundVolume", 5);
				mVolumeCtrlOfs = Main.this.LoadScr("SoundVolumeOfs", 70);
				mSound.setVolume(mVolumeCtrl);
				Option = Main.this.LoadScr("Option", 3);
			}
			
			NowPlayBGM = -1;
		}
		
		/**
		 * Restores the saved volume and restarts the current track if sound is on.
		 */
		@Override
		public void Resume() {
			mSound.setVolume(mVolumeCtrl);
			if (NowPlayBGM != -1) {
				StopSound();
				if ((Option & 1) != 0) {
					PlaySound(NowPlayBGM, BGM_CHANNEL, true);
				}
			}
		}
		
		/**
		 * Each frame draws the current title state and advances its SubScStat steps: fade in,
		 * input, fade out, act.
		 */
		@Override
		public void Execute() {
			Option |= 2;
			if (ScStat == 0) {//ノーマル
				g.getBBoxWidth(GetMessage(NowSelectMenu + 20));
				SprSet(6, 0, 0, 1);
				final int[] menuPosTbl = {
					90, 94, 224, 
					90, 151, 192,
					90, 264, 192,
					90, 321, 224,
					81, 423, 263
				};
				int n = 0;
				for (n = 0; n < 5; n++) {
					SprSet(menuPosTbl[n * 3 + 0], menuPosTbl[n * 3 + 1], menuPosTbl[n * 3 + 2], 1);
				}
				//選択色のまわりの選択色ボーダー
				if (mSysMenuProc > 0) {
					if (NowSelectMenu < 4) {
						SprSet(68, menuPosTbl[NowSelectMenu * 3 + 1], menuPosTbl[NowSelectMenu * 3 + 2], 1);
					}
				}
				if (SaveData == 0) {	//はじめから
					SprUVSet(87,	menuPosTbl[1] + 5, menuPosTbl[2] + 15,
						0, 0,	60, 34,	1);
				} else {				//つづきから
					SprUVSet(87,	menuPosTbl[1] + 5, menuPosTbl[2] + 15,
						60, 0,	60, 34,	1);
				}
				SprUVSet(87,	menuPosTbl[4] + 5, menuPosTbl[5] + 15,
						0, 34,	60, 34,	1);
				SprUVSet(87,	menuPosTbl[7] + 5, menuPosTbl[8] + 15,
						60, 34,	60, 34,	1);
				SprUVSet(87,	menuPosTbl[10] + 5, menuPosTbl[11] + 15,
						0, 68,	60, 34,	1);

				g.setFont(20);

				
				switch (SubScStat){
				case 0:
					mFadeAlpha = 0xff;
					SubScStat++;
					CoverPlayMusic(0, 0, true);
					break;
				case 1:		//スクリーンフェードイン
					if (screenFadeOut() == true) {
						SubScStat++;
					}
					break;
				case 2:
					if (mSysMenuProc == 0) {
						//選択状態にする
						for (n = 0; n < 5; n++) {
							if ( mTouch.touchCheckSquare(menuPosTbl[n * 3 + 1],
															menuPosTbl[n * 3 + 2],
															70, 70) ) {
								mTouch.clearTouchPosition();
								NowSelectMenu = n;
								mSysMenuProc++;
								PlaySE(1);
								return;
							}
						}
					} else {
						mSysMenuProc++;
						if (mSysMenuProc == 3) {
							SubScStat++;
							mSysMenuProc = 0;
						}
					}
					break;
				case 3:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						// Menu slot to action, per SaveData: 0 opening story (a new game), 1 help,
						// 2 options, 3 continue the saved game, 4 stage select, -1 quit. Without a
						// save, slot 0 starts the story; with one, it continues.
						int[][] locateState = {
							{ 0, 4, 1, 2, -1 },
							{ 3, 4, 1, 2, -1 }
						};
						int locate = locateState[SaveData][NowSelectMenu];
						if (locate == 0) {
							//オープニングへ
							Stage = 0;
							ScStat = 4;
							mScrollPageY = OPENING_SCROLL_Y;
						} else if (locate == 1) {
							//ヘルプ
							ScStat = 2;
						} else if (locate == 2) {
							//オプション
							ScStat = 3;
							mTempOptionSetting = Option;
							mTempOptionVolumeCtrl = mVolumeCtrl;
							mTempOptionVolumeCtrlOfs = mVolumeCtrlOfs;
						} else if (locate == 3) {
							JumpScene(mScM = new MapScene(), "MapScene");
							mScM.initialize(true);
							mScT = null;
						} else if (locate == 4) {
							//ステージセレクトへ
							ScStat = 1;
							SetSoftKeyStr(0, 1);
							// Stage select opens on the last listed stage, the newest one
							// unlocked.
							NowSelectMap = mMapListNum - 1;
							CoverPlayMusic(2, 0, true);
						} else if (locate == -1) {
							mSound.stopBgm();
							mSound.stopSe();
							mSound.destruct();
							MilitaryMadnessMain.getCurrentActivity().finish();
						}
						SubScStat = 0;
					}
					break;
				}
			} else if (ScStat == 1) {
				SprSet(13, 0, 0, 2);

				String message = GetMessage(133) + (mMapList[NowSelectMap] + 1) + " " + GetMessage(mMapList[NowSelectMap] + 23);
				int str_w = g.stringWidth(message);
				int y = 280;
				
				BoxfSet(0, y, 480, 50, 2, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255));
				StrSet(message, (480 - str_w) / 2, y + 13, 2, LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0), 20);
				if (mStageLevel[mMapList[NowSelectMap]] > 0) {
					SprUVSet(2, (480 - str_w) / 2 + str_w + 6, y + 3,  (mStageLevel[mMapList[NowSelectMap]] - 1)* 30, 0,  30, 28, 7);
				}

				if (mSysMenuProc > 0) {
					if (mSysSelectStat == 0) {
						SprUVSet(88, 95, y + 3, 0, 88, 44, 32, 2);
					} else {
						SprUVSet(88, 95, y + 3, 0, 56, 44, 32, 2);
					}
				} else {
					SprUVSet(88, 95, y + 3, 0, 56, 44, 32, 2);
				}
				if (mSysMenuProc > 0) {
					if (mSysSelectStat == 1) {
						SprUVSet(88, 365, y + 3, 0, 152, 44, 32, 2);
					} else {
						SprUVSet(88, 365, y + 3, 0, 120, 44, 32, 2);
					}
				} else {
					SprUVSet(88, 365, y + 3, 0, 120, 44, 32, 2);
				}
				
				// Route lines join each listed stage to the next; no line leads to a bonus stage
				// (index above 15).
				for (int n = 0; n < mMapListNum; n++) {
					int sp = n + 0;
					int ep = n + 1;
					if (ep == mMapListNum) {
						ep = n;
					}
					if (mMapList[ep] > 15) {
						ep = n;
					}
					LineSet(
						MAP_SELECT_POSITION[mMapList[sp] * 2 + 0], MAP_SELECT_POSITION[mMapList[sp] * 2 + 1], 
						MAP_SELECT_POSITION[mMapList[ep] * 2 + 0], MAP_SELECT_POSITION[mMapList[ep] * 2 + 1], 
						3, 
						LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255));
					int pattern;
					if (n == NowSelectMap) {
						if (mCnt % 10 < 5) {
							pattern = 0;
						} else {
							pattern = 1;
						}
						SprUVSet(14, 
							MAP_SELECT_POSITION[mMapList[n] * 2 + 0] - 15, MAP_SELECT_POSITION[mMapList[n] * 2 + 1] - 15,
							pattern * 30 + 0, 0, 
							30, 30,
							3);
					} else {
						SprUVSet(14, 
							MAP_SELECT_POSITION[mMapList[n] * 2 + 0] - 6, MAP_SELECT_POSITION[mMapList[n] * 2 + 1] - 6,
							60, 0, 
							12, 12,
							3);
					}
				}
				//戻るボタン
				SprSet(82, 7, 220, 4);
				
				switch (SubScStat){
				case 0:		//スクリーンフェードイン
					if (screenFadeOut() == true) {
						SubScStat++;
					}
					break;
				case 1:
					if (mSysMenuProc == 0) {
						//選択状態にする(縦)
						for (int n = 0; n < mMapListNum; n++) {
							if ( mTouch.touchCheckSquare(
									MAP_SELECT_POSITION[mMapList[n] * 2 + 0] - 24, 
									MAP_SELECT_POSITION[mMapList[n] * 2 + 1] - 24,
									48, 48) ) {
								mTouch.clearTouchPosition();
								// A first tap selects a marker and a second tap on the same marker
								// starts that stage.
								if (NowSelectMap == n) {
									//決定
									NowSelectMap = n;
									SubScStat++;
									PlaySE(1);
									return;
								}
								NowSelectMap = n;
								return;
							}
						}
						//選択状態にする(横)
						if ( mTouch.touchCheckSquare(
										0, 280, 
										140, 50) ) {
							mTouch.clearTouchPosition();
							NowSelectMap--;
							mSysSelectStat = 0;
							mSysMenuProc = 1;
							if (NowSelectMap < 0) {
								NowSelectMap = mMapListNum - 1;
							}
							return;
						}
						if ( mTouch.touchCheckSquare(
								340, 280, 
								140, 50) ) {
							mTouch.clearTouchPosition();
							NowSelectMap++;
							mSysSelectStat = 1;
							mSysMenuProc = 1;
							if (NowSelectMap > mMapListNum - 1) {
								NowSelectMap = 0;
							}
							return;
						}
						if ( mTouch.touchCheckSquare(
								0, 270, 
								480, 50) ) {
							mTouch.clearTouchPosition();
							SubScStat++;
							PlaySE(1);
							return;
						}
						if ( mTouch.touchCheckSquare(
								3, 220, 
								60, 60) ) {
							mTouch.clearTouchPosition();
							SubScStat = 3;
							PlaySE(2);
						}
					} else {
						mSysMenuProc++;
						if (mSysMenuProc == 3) {
							mSysMenuProc = 0;
							mSysSelectStat = 0;
						}
					}
					break;
				case 2:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						Stage = mMapList[NowSelectMap];
						SubScStat = 0;
						// Stage 0 plays the opening story before the map.
						if (Stage > 0) {
							JumpScene(mScM = new MapScene(), "MapScene");
							mScM.initialize(false);
							mScT = null;
						} else {
							ScStat = 4;
							mScrollPageY = OPENING_SCROLL_Y;
						}
					}
					break;
				case 3:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						SubScStat = 0;
						ScStat = 0;
					}
					break;
				}
			} else if (ScStat == 2) {
			//ヘルプ画面
				if (helpStat() != 0) {
					SubScStat = 0;
					ScStat = 0;
				}
			} else if (ScStat == 3) {
			//オプション画面
				if (optionStat() != 0) {
					SubScStat = 0;
					ScStat = 0;
				}
			} else if (ScStat == 4) {
				//story
				SprSet(84, 0, 0, 2);
				for (int n = 0; n < 37; n++) {
					int x = (480 - g.stringWidth(GetMessage(n + 175))) >> 1;
					int y = mScrollPageY;
					StrSet(GetMessage(n + 175), x, y + n * 22, 2,
							LibGraphics.getColorOfRGB(0xff, 0xff, 0xff), LibGraphics.getColorOfRGB(0xff, 0xff, 0xff), 20);
				}
				// The story scrolls up 1 px per frame until -850; reaching it or a tap ends the
				// story.
				mScrollPageY = mScrollPageY > -850? mScrollPageY - 1: mScrollPageY;

				switch (SubScStat) {
				case 0:
					if (screenFadeOut() == true) {
						SubScStat++;
						NowPlayBGM = 5;
						PlaySound(NowPlayBGM, BGM_CHANNEL, true);
					}
					break;
				case 1:
					if (mTouch.touchCheckSquare(
							0, 0, 
							480, 320) || mScrollPageY <= -850) {
						mTouch.clearTouchPosition();
						SubScStat++;
					}
					break;
				case 2:		//スクリーンフェードアウト
					if (screenFadeIn() == true) {
						JumpScene(mScM = new MapScene(), "MapScene");
						mScM.initialize(false);
						mScT = null;
						SubScStat = 0;
					}
					break;
				}
			}
		}
	}
	
	//マップリスト設定
	private int[]	mMapList = null;	//マップリスト内の順番を格納
	private int mMapListNum = 0;	//マップリスト内の個数
}
