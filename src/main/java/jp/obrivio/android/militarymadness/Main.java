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

/**
 * The sprite queue below is filled by the *Set methods during a frame and flushed by Draw. Each
 * queued entry is a shared index into the parallel arrays, with k selecting how the other fields
 * are read.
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
    
    private static final int MAX_SPR = 500;
    private static final int MAX_PRI = 120; // 0-119
    private static final int DATA_MAX = 1;
    private static final int MAX_CHANNEL = 2; // BGM + SE
    private static final int BGM_CHANNEL = 0;
    private static final int SE_CHANNEL = 1;
    private static final String MAP_V100 = "NEC MAP V1.00   ";
    private static final String MAP_V101 = "NEC MAP V1.01   ";
    
    private static final int FNTH = 20;

	private class Scene implements Serializable {
		private static final long serialVersionUID = 1L;
		public void Execute() {
		}
		public void Resume() {
		}
	}
	
	private static final int MAX_TURN = 50;
	
	private static final int SCRW = 480;
	private static final int SCRH = 320;
	
	private static final int SCRCELLW = 10;
	private static final int SCRCELLH = 6;
	
	private static final int UNIT_W = 48;
	private static final int UNIT_H = 48;
	private static final int CELL_W = 48;
	private static final int CELL_H = 48;
	
	private static final int IMAGE_MAPCHIP_WIDTH = 24 * 16;
	private static final int IMAGE_MAPCHIP_HEIGHT = 24 * 16;
	
	
	
	private static final int MAX_UNIT = 56;
	public static final int MAX_STAGE = 22;
	
	public static final int MAX_STAGE_STAR = 8;
	
	public static final int NORMAL_STAGE = 16;
	public static final int FORBIDDEN_STAGE = 4;
	
	private static final int HELP_PAGE_MAX = 7;

	private static final int DOWN_LOAD_WIN_W = 150;
	private static final int DOWN_LOAD_WIN_H = 96;

	private int[] mMapList;
	private int mMapListNum;
	
	
	
	private static final int V_SCR_W = 480;
	private static final int V_SCR_H = 320;
	
	private static final int FAC_PNL_ROW = 3;
	private static final int FAC_PNL_COL = 6;
	
	
    private LibGraphics g;
	private Typeface Fnt;
	private int FrameRate;
	
	
	private Bitmap img[];
	/**
	 * Slots 0 to IMAGE_MAX-1 of img take the 93 entries of IMG_ID_TABLE, and 93 to 96 are the four
	 * IMAGE_OFF slots. That makes IMAGE_ALL 97 and matches the four mOffGraphic entries.
	 */
	private static final int IMAGE_OFFSCREEN = 4;
	
	
	
	private static final int IMAGE_OFF0 = 93;
	private static final int IMAGE_OFF1 = 94;
	private static final int IMAGE_OFF2 = 95;
	private static final int IMAGE_OFF3 = 96;
	
	private LibGraphics mOffGraphic[] = null;
	
	private static final int IMAGE_ALL = 97;
	
	private int k[];
	private int xpos[], ypos[],
				xpos2[], ypos2[],
				col[], col2[], col3[],col4[],col5[],
				pri[], f[], index[], next[], fs[];
	private String str[], str2[];
	private int SpNo;
	
	private static final int SYS_FLAG_ON_SOUND = (1 << 0);
	private static final int SYS_FLAG_ON_DRAW = (1 << 1);
	
	private int mCnt = 0;
	private LibKey mKey = null;
	private LibTouch mTouch = null;
	private LibSound mSound = null;
	
	private Matrix mDrawMatrix = new Matrix();

	// 基本パラメータ
	
	private Scene NextSc;
	private Scene Sc;
	
	private String SystemMsg[] = {"", "", "", "", "", "", "", "", "", "Now Loading", ""};
	
	private TitleScene mScT = null;
	private MapScene mScM = null;
	
	private int mSuspend = 0;
	
	private int mCrossFadeAlpha = 255;
	private int mCrossFadeProc = 0;
	
	private int mMainSwitch = 0;
	
	private int mLoadSwitch = 0;
	private int mLoadCounter = 0;
	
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
	
	private int mMapOffsetX = 0;
	private int mMapOffsetY = 0;
	private int mMapPositionX = 0;
	private int mMapPositionY = 0;
	private int mMapFlick = 0;
	
	private int mFadeAlpha = 0;
	
	private float mVolumeCtrl = 0;
	private int mVolumeCtrlOfs = 0;
	
	private int mProcStat = 0;
	
	private int mHelpPages = 0;
	
	/* 選択されたマップ番号 */
	
	private int Stage;
	private int ClearedStage;	
	
	private int mStageLevel[] = new int[32];
	
	private int mResume = 0;
	
	private Random mRand = new Random();
	
	private int Option = 3;
	
	private int mTempOptionSetting = 0;
	private float mTempOptionVolumeCtrl = 0;
	private int mTempOptionVolumeCtrlOfs = 0;
	
	private int mSysMenuProc = 0;
	private int mSysSelectStat = 0;
		
	private float mTrackballPowX = 0,mTrackballPowY = 0;
	
	private int NowPlayBGM = -1;
	
	private boolean is_loop[];
	private int now_play[];
	
	
	private String SoftKeyStr[];
	private int SoftKeyStrNum[] = new int[2];
	private int SoftKeyStrBeforeNum[] = new int[2];
	
	private static final int RETURN_BUTTON_W = 60;
	private static final int RETURN_BUTTON_H = 60;
	private static final int RETURN_BUTTON_X = 7;
	private static final int RETURN_BUTTON_Y = 260;
	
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
	 * Must equal IMG_ID_TABLE.length, which has 93 entries, because IMAGE_OFF0 starts right after
	 * it.
	 */
	private static final int IMAGE_MAX = 93;
	
	private static final int STAGE_RES_ID[] = {
		R.raw.map01, R.raw.map02, R.raw.map03, R.raw.map04, R.raw.map05, R.raw.map06, R.raw.map07, R.raw.map08, R.raw.map09, R.raw.map10, R.raw.map11, R.raw.map12, R.raw.map13, R.raw.map14, R.raw.map15, R.raw.map16,
		R.raw.map17, R.raw.map18, R.raw.map19, R.raw.map20, R.raw.map21, R.raw.map22,
	};
	
	private static final int MAP_SELECT_POSITION[] = {
		75, 197, 101, 151, 152, 132, 114, 85, 165, 69, 215, 88, 244, 54, 237, 15,
		301, 29, 365, 44, 313, 79, 337, 129, 280, 165, 235, 203, 353, 201, 435, 178,
		173, 253, 164, 196, 223, 141, 158, 25,
		30, 40, 70, 40,
	};
	
	private static final String MAP_ATTR_NAME[] = {
		"なし", "平地", "道路", "丘", "荒地", "谷", "山", "橋", "", "収容所１", "", "収容所２", "工場１", "中立工場", "工場２", 
	};
	
	private static final int SOUND_OFFSET[] = {
		R.raw.nec_b02, R.raw.nec_b03, R.raw.nec_b04, R.raw.nec_b06, R.raw.nec_b09, R.raw.nec_b12, R.raw.nec_b16, R.raw.nec_b17, R.raw.nec_b13, R.raw.nec_b15f, R.raw.se_01, R.raw.se_02, R.raw.se_03, R.raw.se_04, R.raw.se_05, R.raw.se_06,
	};
	
	
	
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
		f = new int[MAX_SPR];
		index = new int[MAX_PRI];
		next = new int[MAX_SPR]; fs = new int[MAX_SPR];
		str = new String[MAX_SPR]; str2 = new String[MAX_SPR];
		SpNo = -1;
		
		mOffGraphic = new LibGraphics[4];
		
		is_loop = new boolean[MAX_CHANNEL];
		now_play = new int[MAX_CHANNEL];
		
		// Index 0 stays empty. Indices 1 to 11 take message numbers 149 to 159.
		SoftKeyStr = new String[12];
		
		SoftKeyStr[0] = "";
		for(int i = 1; i < 12; i++){
			SoftKeyStr[i] = GetMessage(i +  148);
		}
		
		// Limits all drawing on g to the 480x320 logical screen.
		g.getCanvas().clipRect(0, 0, SCRW, SCRH);
	}
	
	
	/* マップ解放、ステージ評価調査エンジン */
	
	private void CreateMapList() {
		// The cleared flag is a bit mask where bit i stands for stage i. mMapList must hold at
		// least MAX_STAGE entries.
		int cleared_flag = LoadScr("ClearedStage");
		mMapListNum = 0;
		int i;
		for(i = 0; i < MAX_STAGE; i++){
			mMapList[i] = 0;
		}
		// Normal stages are listed in order up to and including the first uncleared one. For
		// example, a flag of 0b0111 gives the list 0, 1, 2, 3. With all 16 bits set, all 16 normal
		// stages are listed.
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
		// Stages 16 to 21 are listed only when their own bit is set. Their order does not depend
		// on the normal stages.
		for(i = NORMAL_STAGE; i < MAX_STAGE; i++){
			if((cleared_flag & (1 << i)) != 0){
				mMapList[mMapListNum++] = i;
			}
		}
		
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		// Reads 32 levels under the keys "mStageLevel[0]" to "mStageLevel[31]", and a missing key
		// reads as 0.
		for(int n = 0; n < 32; n++){
			mStageLevel[n] = prefs.getInt("mStageLevel[" + n + "]", 0);			
		}
		
		
	}

	private void SprSet(int No, int X1, int Y1, int Pri) {
		// SpNo starts at -1, and it is incremented before the write, so the first entry lands at
		// 0. At most MAX_SPR entries fit per frame.
		k[++SpNo] = 1;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		pri[SpNo] = Pri;
	}

	/**
	 * U and V go into xpos2 and ypos2, and W and H go into col and col2, in the argument order
	 * Draw passes to drawImage.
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
	 * The base call has already advanced SpNo, so this overwrites the type of that same entry with
	 * the alpha variant.
	 */
	private void SprSet(int No, int X1, int Y1, int alpha, int Pri) {
		SprSet(No, X1, Y1, Pri); k[SpNo] = 10;
		col3[SpNo] = alpha;
	}
	
	private void SprUVSet(int No, int X1, int Y1, int U, int V, int W, int H, int alpha, int Pri) {
		SprUVSet(No, X1, Y1, U, V, W, H, Pri); k[SpNo] = 9;
		col3[SpNo] = alpha;
	}
	// 20 ... per alpha
	private void SprScaleSet(int No, int X1, int Y1, int alpha, int ScaleX, int ScaleY, int Pri) {
		// Alpha goes into col5 because col3 and col4 hold the scale. Scale is a percentage, so 100
		// draws at 1.0 and 150 at 1.5.
		k[++SpNo] = 20;
		f[SpNo] = No;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		col5[SpNo] = alpha;
		col3[SpNo] = ScaleX;
		col4[SpNo] = ScaleY;
		pri[SpNo] = Pri;
	}
	/**
	 * CenterX and CenterY are the pivot of the scale, in image coordinates.
	 */
	private void SprScaleSet(int No, int X1, int Y1, int alpha, int ScaleX, int ScaleY, int CenterX, int CenterY, int Pri) {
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
		// Alpha is kept in col here, not col3, because col3 and col4 hold the pivot.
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
		k[++SpNo] = 2;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1;
		pri[SpNo] = Pri;
		xpos2[SpNo] = X2;
		ypos2[SpNo] = Y2;
		col[SpNo] = Col;
	}

	private void BoxSet(int X1, int Y1, int X2, int Y2, int Pri, int Col) {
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
	
	/**
	 * Y1 is stored plus 20, so the text is drawn 20 pixels below the given y. An outline colour of
	 * -1 means no outline, and opaque white (0xFFFFFFFF) is also -1 as an int.
	 */
	private void StrSet(String S, int X1, int Y1, int Pri, int Col, int Col2, int FontSize) {
		k[++SpNo] = 5;
		str[SpNo] = S;
		xpos[SpNo] = X1;
		ypos[SpNo] = Y1 + 20;
		pri[SpNo] = Pri;
		col[SpNo] = Col;
		col2[SpNo] = Col2;
		fs[SpNo] = FontSize;
	}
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
	
	String GetMessage(int no) {
		return str2[no];
	}

	private int LoadScr(String commit) {
		return LoadScr(commit, 0);
	}
	/**
	 * Every load and save uses the same private preferences file, and a missing key returns init.
	 */
	private int LoadScr(String commit, int init) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		int d = prefs.getInt(commit, init);
		return d;
	}

	private float LoadScrF(String commit, float init) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		float d = prefs.getFloat(commit, init);
		return d;
	}
	
	/**
	 * commit() writes synchronously, so the value is on storage when this returns.
	 */
	private void SaveScr(String commit, int d) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(commit, d);
		ed.commit();
	}

	private void SaveScrF(String commit, float d) {
		SharedPreferences prefs = MilitaryMadnessMain.getCurrentActivity().getSharedPreferences("nectaris.sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putFloat(commit, d);
		ed.commit();
	}
	
	/**
	 * Jingles share the BGM channel, so the current music is stopped first.
	 */
	private void PlayJingle(int no) {
		StopSound(BGM_CHANNEL);
		PlayMusic(no + 8, BGM_CHANNEL, false);
	}
	
	/**
	 * Effect 3 is played as a jingle on the BGM channel and stops the music. All other effects use
	 * the SE channel and play over it.
	 */
	private void PlaySE(int no) {
		if (no == 3) {
			StopSound(BGM_CHANNEL);
			PlayMusic(no + 10, BGM_CHANNEL, false); // ジングル扱いでBGM_CHANNELを使う
		} else {
			PlayMusic(no + 10, SE_CHANNEL, false);
		}
	}
	
	private void Draw() {
		g.setTypeface(Fnt);
		
		f[SpNo + 1] = -1;
		int j;
		for (j = 0; j < MAX_PRI; j++) {
			index[j] = -1;
		}
		int i;
		// Walking from the last entry down and pushing to the front leaves each priority list in
		// queue order. Within one priority, later-queued entries are therefore drawn on top. Every
		// pri must be in 0 to MAX_PRI-1.
		for (i = SpNo; i >= 0; i--) {
			j = pri[i];
			next[i] = index[j];
			index[j] = i;
		}

		MilitaryMadnessMain.getCurrentGraphics().setFont(20);
		// Priority 0 is drawn first, so higher priorities appear above lower ones.
		for (j = 0; j < MAX_PRI; j++) {
			final LibGraphics grp = g;
			for (i = index[j]; i != -1; i = next[i]) {
				if (k[i] == 1) { /* DrawImage */
					// Plain and clipped images (types 1 and 6) take the global cross-fade alpha.
					// Types 9, 10, 20, 21 and 22 set the paint alpha directly instead.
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
					MilitaryMadnessMain.getCurrentGraphics().setFont(fs[i]);
					// The four copies offset by one pixel form the outline, and the main colour is
					// drawn over them last.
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
					mDrawMatrix.reset();
					mDrawMatrix.preTranslate(xpos[i], ypos[i]);
					// The translate is applied after the scale. The image is scaled about its own
					// top-left, then placed at x and y.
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
					// The rotation is in degrees, about PX and PY in image coordinates, and is
					// applied before the translate.
					mDrawMatrix.preRotate(col2[i], col3[i], col4[i]);
					grp.getPaint().setAlpha(col[i]);
					grp.drawImage(img[f[i]], mDrawMatrix);
				}
			}
		}
		// Empties the queue, so every frame must queue all of its entries again before the next
		// Draw.
		SpNo = -1;
	}
	
}
