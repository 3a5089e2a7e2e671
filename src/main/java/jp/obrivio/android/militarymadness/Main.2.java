package jp.obrivio.android.militarymadness;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibSound;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {
	
	private LibKey		mKey		= null;
	private LibTouch	mTouch		= null;
	
	private	LibSound	mSound		= null;
	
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
	private Scene	NextSc		= null;
	private Scene	Sc			= null;
	private TitleScene mScT		= null;
	private MapScene mScM		= null;
	
	private int mSuspend = 0;
	private int mCrossFadeAlpha = 255;
	
	private int mMainSwitch	= 0;
	private int mLoadSwitch	= 0;
	private int mLoadCounter= 0;
	private int mFadeAlpha = 0;
	private int mCnt;
	private float mVolumeCtrl = 0.0f;
	private int mVolumeCtrlOfs = 0;
	private int mProcStat = 0;
	private int mHelpPages = 0;
	
	private int mResume		= 0;
	private int mTempOptionSetting = 0;
	private float mTempOptionVolumeCtrl=0.0f;
	private int mTempOptionVolumeCtrlOfs=0;
	private int mSysMenuProc = 0;
	private int mSysSelectStat = 0;
	
	private float mTrackballPowX = 0.0f;
	private float mTrackballPowY = 0.0f;
	
	private int NowPlayBGM = -1;
	private boolean [] is_loop;
	private int [] now_play;
	
	private int [] SoftKeyStrNum = new int [2];
	private int [] SoftKeyStrBeforeNum = new int [2];
	private String [] SoftKeyStr;
	
	private int Option = 3;
	
	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	private Bitmap [] img;
	private int [] f;
	private String [] str2;
	private int SpNo;
	
	private class Scene implements Serializable {

		private static final long serialVersionUID = 1L;

		public void Execute() {

		}

		public void Resume() {

		}

	}
	
	private void PlaySound(int no,int ch,boolean loop) {
		
		// Channel 0 is music and channel 1 is effects; other channel numbers play nothing. Music
		// is stopped first only when a different track is requested.
		if( ch==0 ) {
			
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
		if( ch==1 ) {
			mSound.playSe(SOUND_OFFSET[no]);
			now_play[ch]= no;
			is_loop[ch] = loop;
		}

	}

	private void StopSound(int ch) {

		if( ch == 0 )mSound.stopBgm();
		if( ch == 1 )mSound.stopSe();
		is_loop[ch]=false;

	}

	private void StopSound() {

		for(int ch=0;ch<2;ch++) {
			StopSound(ch);
		}


	}
	
	private int DataRead() {
		int stat = 0;
		
		switch( mLoadSwitch ) {
			case 0:
				LoadImage(mLoadCounter++,1);
				// One image is loaded per call so the loading screen redraws between images.
				// Images 0..92 take 93 calls; the message step then brings the count to 94, which
				// fills the bar.
				if( mLoadCounter == 93 ) {
					mLoadSwitch++;
				}
				break;
			case 1:
				byte [] buff=MilitaryMadnessMain.getResourceData(R.raw.message);
				int num;
				// The header holds a big-endian 16-bit entry count at bytes 6-7. The entry table
				// starts at byte 18, with a 4-byte stride, and the first two bytes of each entry
				// are a big-endian offset to a zero-terminated Shift_JIS string.
				num = ((int)(buff[6]<<8|buff[7]&0xff));
				for(int i=0;i<num;i++) {
					int ofs=((int)(buff[0+i*4+18]<<8|buff[0+i*4+19]&0xff));
					int f;
					// length up to the terminating zero byte
					for( f = 0;buff[ofs+f]!=0;f++);
					// If decoding fails, the entry is left as it was, and loading goes on.
					try {
						str2[i]= new String(buff,ofs,f,"SJIS");
					}
					catch( Throwable e) {
						
					}
				}
				mLoadCounter++;
				mLoadSwitch++;
				// Only this step returns nonzero, so mainLoop stays in its load state until the
				// text is parsed.
				stat = 1;
				break;
			default:
				break;
		}
		int win_x 		= 165;
		int win_y 		= 112;
		if( mSuspend==0 ) {
			BoxfSet(0,0,480,320,0,g.getColorOfRGB(0,0,0));
			g.setFont(20);
			g.setColor(g.getColorOfARGB(getCrossFade(),255,255,255));
			StrSet(SystemMsg[9],win_x+((150-g.stringWidth(SystemMsg[9])  )/2),win_y+38,1,g.getColorOfARGB(getCrossFade(),255,255,255),0,20);
			int loadMaxW= 400;
			// Fixed-point progress: the count is scaled by 256, sized against 94 steps, then
			// scaled back. For example, a count of 47 gives (47<<8)*400/94>>8 = 200, half of the
			// 400-pixel bar.
			int loadBarW=((mLoadCounter<<8)*loadMaxW/94>>8);
			BoxfSet((480-loadMaxW)>>1, 280,loadMaxW,10,2,g.getColorOfARGB(150,150,150,150));
			BoxfSet((480-loadMaxW)>>1, 280,loadBarW,10,2,g.getColorOfRGB(0xd2,0x69,0x1e));
			int alpha=255;
			BoxSet( (480-loadMaxW)>>1, 280,loadMaxW,10,2,g.getColorOfRGB(alpha,alpha,alpha));	
			Draw();
		}
		
		return stat;
	}
	private void LoadImage(int img_no,int num) {
		
		System.gc();
		
		for(int i=img_no;i<(img_no+num);i++) {

			img[i]= BitmapFactory.decodeResource(MilitaryMadnessMain.getCurrentActivity().getApplicationContext().getResources(),IMG_ID_TABLE[i]);

		}
	}

	public void resume() {
		mResume = 1;
		
		
	}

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
	private void PlayMusic(int no,int ch,boolean loop) {
		if( (Option&1)!=0 ) {
			PlaySound(no, ch, loop);
		}
	}
	private void CoverPlayMusic(int no,int ch,boolean loop) {
		
		if( NowPlayBGM!= no ) {
			PlayMusic(no,ch,loop);
		}
		// The track number is recorded even when sound is off, so re-enabling sound in the options
		// can resume it.
		NowPlayBGM=no;
	}
	
	private int FrameRate;
	
	private void SetFrameRate(int rate) {
		FrameRate=rate;
	}
	
	public int destruct() {
		return 0;
	}

	public int initialize() {
		MilitaryMadnessMain.getCurrentGraphics().setFont(20);
		
		SoftKeyStr=new String [12];
		SoftKeyStr [0] = "";
		// Soft-key label 0 is empty, and labels 1..11 come from messages 149..159.
		for(int i=1;i<12;i++) {
			SoftKeyStr [i] = GetMessage(148+i);
		}
		
		// The title scene is queued only when no scene is running.
		if( Sc == null ) {
			JumpScene( mScT = new TitleScene(), "TitleScene" );
		}
		return 0;
	}
	
	public int mainLoop(MilitaryMadnessMain view) {
		
		mTouch = LibTouch.getInstance();
		mKey   = LibKey.getInstance();
		mSound = LibSound.getInstance();
		
		MilitaryMadnessMain.getCurrentGraphics().setFont(20);

		mTrackballPowX = view.getTrackPowX();
		mTrackballPowY = view.getTrackPowY();

		// The states run in order: 0 loads one step per frame, 1 waits one frame, 2 runs
		// initialize once, and 3 runs the scenes every frame.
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
				
				// A queued scene takes over before this frame's Execute. A pending resume is
				// delivered once, just before the scene runs.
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
				// Bit 2 of Option asks for a single black overlay frame. It is cleared here, so
				// helpStat sets it again on every frame it runs.
				if( (Option&2)!=0 ) {
					g.setColor(g.getColorOfARGB(getCrossFade(),0,0,0));
					g.getPaint().setAlpha(255);
					g.fillRect(0,0,480,320);
					Option &= ~2;
					BoxfSet(0,0,480,320,0,g.getColorOfARGB(getCrossFade(),0,0,0));
					Draw();
				}
				else {
					SpNo = -1;
				}
				
				view.setFPS(FrameRate);
				mCnt++;
				// The mask keeps the frame counter non-negative after it wraps.
				mCnt&=0x7fffffff;
				// This is drawn after the scene, so a fade alpha of 255 covers the screen
				// completely.
				if( mFadeAlpha > 0 ) {
					g.setColor(g.getColorOfARGB(getCrossFade(),0,0,0));
					g.getPaint().setAlpha(mFadeAlpha);
					
					g.fillRect(0,0,480,320);
				}
				break;
	
			default:
				break;
		}

		return 0;
	}

	public void restoreState(Bundle map) {
		
	}

	public Bundle saveState() {
		Bundle map = new Bundle();
		// Only scenes that have been created add a bundle.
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

	public boolean screenFadeIn() {
		// The fade moves in steps of 30 and reaches 255 after 9 frames. On completion, the pending
		// touch release is cleared so that a tap made during the fade is not taken as input.
		mFadeAlpha += 30;
		if( mFadeAlpha > 255 ) {
			mFadeAlpha = 255;
			MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
			return true;
		}
		return false;
	}

	public boolean screenFadeOut() {
		// From 255, the alpha passes below 0 on the 9th frame and is clamped there.
		mFadeAlpha -= 30;
		if( mFadeAlpha < 0 ) {
			mFadeAlpha = 0;
			MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
			return true;
		}
		return false;
	}

	private int optionStat() {
		SprSet(84, 0, 0, 2);
		SprSet(82, 7, 260, 2);
		SprUVSet(88, 49, 65, 0, 0, 88, 28, 2);
		SprSet(90, 230, 44, 2);
		SprSet(90, 341, 44, 2);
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
						// The current track is restarted only when sound goes from off to on, so a
						// track already playing is not restarted.
						if( NowPlayBGM != -1 && (check&1) == 0 ) {
							PlaySound(NowPlayBGM, 0, true);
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
						int position = mTouch.getFlickPositionX();
						// Flick positions at or below -256 are ignored. Otherwise the knob takes
						// the touch x minus 249, clamped to 0..140.
						if( position > -256 ) {
							mVolumeCtrlOfs = position-249;
							if( mVolumeCtrlOfs < 0 ) {
								mVolumeCtrlOfs = 0;
							}
							if( mVolumeCtrlOfs > 140 ) {
								mVolumeCtrlOfs = 140;
							}
							// This factor is 1/14, so the 0..140 slider offset maps to volume
							// 0..10. For example, 70 gives 5.0, and each arrow press of 14 moves
							// the volume by exactly 1.0.
							float volume = 0.071428575f;
							mVolumeCtrl = mVolumeCtrlOfs*volume;
							mSound.setBgmVolume(mVolumeCtrl);
							mSound.setSeVolume(mVolumeCtrl);
						}
						break;
					}
					if( mTouch.touchCheckSquare(194, 136, 44, 48) ) {
						mVolumeCtrlOfs -= 14;
						if( mVolumeCtrlOfs < 0 ) {
							mVolumeCtrlOfs = 0;
						}
						float volume = 0.071428575f;
						mVolumeCtrl = mVolumeCtrlOfs*volume;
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
						float volume = 0.071428575f;
						mVolumeCtrl = mVolumeCtrlOfs*volume;
						mSound.setBgmVolume(mVolumeCtrl);
						mSound.setSeVolume(mVolumeCtrl);
						mSysMenuProc++;
						mSysSelectStat = 1;
						break;
					}
					if( mTouch.touchCheckSquare(191, 251, 98, 28) ) {
						mTouch.clearTouchPosition();
						int check = mTempOptionSetting;
						mSysMenuProc++;
						mSysSelectStat = 2;
						if( (check&1) != 0 ) {
							PlaySE(1);
						}
						break;
					}
					if( mTouch.touchCheckSquare(7, 260, 60, 60) ) {
						mTouch.clearTouchPosition();
						int check = mTempOptionSetting;
						mProcStat = 100;
						if( (check&1) != 0 ) {
							PlaySE(2);
						}
					}
					break;
				}
				// mSysMenuProc is 1 after a press and climbs once per frame, so the pressed sprite
				// shows for about two frames. Input is ignored until the count reaches 3. Only the
				// OK button (select 2) then moves on to commit.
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
					// Commit: the temporary setting becomes Option, and the sound state, volume,
					// offset and Option are saved.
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
					// Cancel: the volume returns to the held values, and sound is reapplied from
					// the unchanged Option. Stored settings are left as they were.
					mVolumeCtrl = mTempOptionVolumeCtrl;
					mVolumeCtrlOfs = mTempOptionVolumeCtrlOfs;
					mSound.setBgmVolume(mVolumeCtrl);
					mSound.setSeVolume(mVolumeCtrl);
					if( (Option&1) == 0 ) {
						StopSound();
					}
					if( (Option&1) != 0 ) {
						PlayMusic(NowPlayBGM, 0, true);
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

	public int helpStat() {
		int x = 50;
		int y = 15;
		Option |= 2;
		SprSet(84, 0, 0, 2);
		SprSet(82, 7, 260, 2);
		// Page p draws messages from 219+p*15 at 22-pixel spacing; for example, page 1 starts at
		// message 234. The pages run from 0 to 6.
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
					if( mTouch.touchCheckSquare(7, 260, 60, 60) ) {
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
				// Leaving resets the page and button state so that the next visit opens at page 0.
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
		private static final int BATTLEVIEW_CPUGROUND = 1;
		private static final int BATTLEVIEW_MARKROT_DEG = 30;
		private static final int BATTLEVIEW_MAXBULLET = 256;
		private static final int BATTLEVIEW_USRGROUND = 0;
		private static final int BATTLEVIEW_WINDOW_MAXHOLDY = 227;
		private static final int BATTLEVIEW_WINDOW_MINHOLDY = 10;
		private static final int ENDING_PAGE_Y = 120;
		private static final float MAP_SCALE = 0.5f;
		private static final int TURNEND_BUTTON_H = 52;
		private static final int TURNEND_BUTTON_W = 52;
		private static final int TURNEND_BUTTON_X = 420;
		private static final int TURNEND_BUTTON_Y = 260;
		private static final int UNIT_MOVE_SPEED = 16;
		private static final long serialVersionUID = 3L;
		private int AtkAtkPow;
		private int AtkCir;
		private int AtkCombatPow;
		private int AtkDefPow;
		private int AtkExp;
		private int AtkGrdType;
		private int AtkLifeResult;
		private int AtkSupPow;
		private int AtkSupPow2;
		private int AtkTerPow;
		private int AtkUnit;
		private int AttackCmdStat;
		private int BattleMode;
		private int BtlStat;
		private int ChangeTurnCnt;
		private int CmdMenuCur;
		private int CpuDesPoint;
		private int CpuUnitTotal;
		private int DefAtkPow;
		private int DefCombatPow;
		private int DefDefPow;
		private int DefExp;
		private int DefGrdType;
		private int DefLifeResult;
		private int DefSupPow;
		private int DefSupPow2;
		private int DefTerPow;
		private int DefUnit;
		private int EventCnt;
		private int FacCurX;
		private int FacCurY;
		private int FacUnitNum;
		int FireType;
		private int GetOffCmdStat;
		private int MapCurX;
		private int MapCurX_AutoCtrl;
		private int MapCurY;
		private int MapCurY_AutoCtrl;
		private int MapH;
		private int MapShiftCnt;
		private int MapSx;
		private int MapSxVec;
		private int MapSy;
		private int MapSyVec;
		private int MapW;
	}

}
