package jp.obrivio.android.militarymadness;

import android.graphics.Bitmap;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibKey;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork{

	private int Stage;
	private int mCnt;
	
	private int mMapList[];
	private int mMapListNum;

	private LibKey mKey = null;	
	private LibTouch mTouch = null;
	
	private TitleScene mScT = null;
	private MapScene mScM = null;

	private int mCrossFadeAlpha = 255;
	private int mCrossFadeProc = 0;

	public int mMiniMapX = 0;
	public int mMiniMapY = 0;
	public int mMiniMapCursorX = 0;
	public int mMiniMapCursorY = 0;
	public int mMiniMapCursorW = 0;
	public int mMiniMapCursorH = 0;
	public int mMiniMapCursorOX = 0;
	public int mMiniMapCursorOY = 0;
	
	// マップ用(座標計算用)
	private int mMapOffsetX = 0, mMapOffsetY = 0;
	private int mMapPositionX = 0, mMapPositionY = 0;
	
	// マップ用フリック＆ドラッグ
	private int mMapFlick = 0;
	
	// ステージレベル用
	private int mStageLevel[] = new int[32];
	
	private float mTrackballPowX = 0.0f, mTrackballPowY = 0.0f;

	private class Scene implements Serializable{
		
		private static final long serialVersionUID = 1L;

		public void Resume(){}
		public void Execute(){}
	};
	
	class MapScene extends Scene implements Serializable{

		private int mClearedChecking = 0;
		
		private void MiniMapStat(){
			
			int Col = 255 - getCrossFade();
			
			// Phases run in order: 0 fades the minimap in, 1 draws it and handles input, 2 fades
			// it out, 3 tears it down and returns to waiting. The alpha moves by 30 per frame, so
			// 255 reaches 0 after 9 frames (15 minus 30 is clamped to 0).
			switch (mCrossFadeProc) {
			
			case 0:
				// ミニマップ開始
				Option |= 2;
				
				BoxfSet( 0, 0, 480, 320, 100, LibGraphics.getColorOfARGB( Col, 0, 0, 0 ) );
				SprSet( 95, mMiniMapX, mMiniMapY, Col, 100 );
				BoxSet( mMiniMapX + mMiniMapCursorX, mMiniMapY + mMiniMapCursorY, mMiniMapCursorW, mMiniMapCursorH, 101, LibGraphics.getColorOfARGB( Col, 255, 255, 255 ) );
				
				// The current alpha is applied before the step, so the first frame still shows
				// 255.
				setCrossFade( mCrossFadeAlpha );	
				
				mCrossFadeAlpha -= 30;
				
				if( mCrossFadeAlpha <= 0 ){
					
					mCrossFadeAlpha = 0;
					mCrossFadeProc++;
					
					// A leftover drag count would otherwise block the tap-on-cursor that closes
					// the minimap.
					mMapFlick = 0;
					
					// Clears the release that opened the minimap so it is not read as a tap here.
					MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				}
				
				break;
			// No break, so this phase draws and then falls into the input handling below in the
			// same frame.
			case 1:
				// ミニマップ处理中
				
				Option |= 2;
				
				BoxfSet( 0, 0, 480, 320, 100, LibGraphics.getColorOfARGB( Col, 0, 0, 0 ) );				
				SprSet(95, mMiniMapX, mMiniMapY, Col, 101);
				BoxSet( mMiniMapX + mMiniMapCursorX, mMiniMapY + mMiniMapCursorY, mMiniMapCursorW, mMiniMapCursorH, 101, LibGraphics.getColorOfARGB( Col, 255, 255, 255 ) );
				
			default:
				
				// ミニマップモード中
				// タッチ处理
				if( mKey.trgKey(23) ){
					
					mCrossFadeProc = 2;
				}
				else if(mTouch.releaseCheckSquare( 0, 0, 480, 320)
						&& false == mTouch.releaseCheckSquare( mMiniMapX + mMiniMapCursorX - 10, mMiniMapY + mMiniMapCursorY - 10, mMiniMapCursorW + 20, mMiniMapCursorH + 20)){

					int X = mTouch.getReleasePositionX() - (mMiniMapCursorW>>1);
					int Y = mTouch.getReleasePositionY() - (mMiniMapCursorH>>1);
					
					if( X < 0 ) X = 0;
					if( Y < 0 ) Y = 0;
					
					if( mMiniMapCursorW + X > img[95].getWidth() ) X = img[95].getWidth() - mMiniMapCursorW;
					if( mMiniMapCursorH + Y > img[95].getHeight() ) Y = img[95].getHeight() - mMiniMapCursorH;
					
					mMiniMapCursorX = X;
					mMiniMapCursorY = Y;
					mMiniMapCursorOX = mMiniMapCursorX;
					mMiniMapCursorOY = mMiniMapCursorY;
					
					// Minimap pixels become a map cell of 48 px times mMiniScale, truncated to
					// int. With mMiniScale 0.25 the divisor is 12, so cursor X 36 gives cell 3 and
					// map offset 144. mMiniScale must stay at least 1/48 or the divisor is 0.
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
					
					// Moves under 12 px are ignored, so a tap on the cursor is not taken as a
					// drag.
					if( f >= 12 ){
						
						if( X < 0 ) X = 0;
						if( Y < 0 ) Y = 0;
						
						if( mMiniMapCursorW + X > img[95].getWidth() ) X = img[95].getWidth() - mMiniMapCursorW;
						if( mMiniMapCursorH + Y > img[95].getHeight() ) Y = img[95].getHeight() - mMiniMapCursorH;
						
						mMiniMapCursorX = X;
						mMiniMapCursorY = Y;
						
						mMapFlick++;
					}
				}
				else if(mTouch.releaseCheckSquare( mMiniMapX + mMiniMapCursorX - 10, mMiniMapY + mMiniMapCursorY - 10, mMiniMapCursorW + 20, mMiniMapCursorH + 20) && mMapFlick == 0){
					
					mTouch.clearReleasePosition();
					
					mCrossFadeProc = 2;
				}
				else if(mTouch.releaseCheckSquare( 0, 0, 480, 320 )){
					
					mTouch.clearReleasePosition();
					
					// Only after a drag is the moved cursor committed to the map cell and offsets.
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

						// One trackball step is one cell plus 30 px per unit of power, scaled.
						// With power 1.0 and mMiniScale 0.25 the cursor moves (48+30)*0.25 = 19
						// px.
						int X = mMiniMapCursorX + (int)((48.0f+mTrackballPowX*30.0f)*mMiniScale);

						if( mMiniMapCursorW + X > img[95].getWidth() ) X = img[95].getWidth() - mMiniMapCursorW;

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

						if( mMiniMapCursorH + Y > img[95].getHeight() ) Y = img[95].getHeight() - mMiniMapCursorH;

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
				
				// The minimap is destroyed only after the fade-out has reached 255.
				destroyMiniMap();
				
				// フェード終了
				GotoWait();
				
				mCrossFadeProc = 0;
				
				MilitaryMadnessMain.getCurrentTouch().clearReleasePosition();
				
				Option |= 2;
				
				break;
			}
		}

		private int MapCurX, MapCurY;
		private int MapSx, MapSy;
		private int SubScStat;
		
		private float mNextStagePositionX;
		private float mNextStagePositionY;
		
		private float mMiniScale;
		
		public void StageViewStat(){

			Option |= 2;
			
			SprSet( 13, 0, 0, 2 );
			
			// The stage number is shown 1-based. Its name text is message mMapList[Stage]+23.
			String str = GetMessage(133) + (mMapList[Stage]+1) + " " + GetMessage( mMapList[Stage] + 23);
			
			int width = g.stringWidth( str );
			
			BoxfSet( 0, 280, 480, 50, 2, LibGraphics.getColorOfARGB( getCrossFade(), 255, 255, 255 ) );
			StrSet( str, ( 480 - width ) / 2, 280 + 13, 2, LibGraphics.getColorOfARGB( getCrossFade(), 0, 0, 0 ), 20 );
			
			if( mStageLevel[mMapList[Stage]] > 0 ){

				// Level icons are 30 px frames in a strip, so level 3 uses u=60.
				SprUVSet( 2, ( 480 - width ) / 2 + width + 6, 280 + 3, ( mStageLevel[mMapList[Stage]] - 1 ) * 30, 0, 30, 28, 7 );
			}
			
			// If bit Stage-1 is set, the whole route is drawn with the current stage blinking.
			// Otherwise the route ends at the previous stage and a line grows toward the current
			// one.
			if( (mClearedChecking & 1<<(Stage-1)) != 0 ){
				
				for( int i= 0 ; i < mMapListNum ; i++ ){
					
					int S = i+0;
					// The last entry, and any entry above 15, links to itself, so no segment is
					// drawn from it.
					int E = (i+1)==mMapListNum ? i : i+1;
					
					if( mMapList[E] > 15 ) E = i;
					
					LineSet( MAP_SELECT_POSITION[mMapList[S]*2 + 0], MAP_SELECT_POSITION[mMapList[S]*2 + 1], MAP_SELECT_POSITION[mMapList[E]*2 + 0], MAP_SELECT_POSITION[mMapList[E]*2 + 1], 3, LibGraphics.getColorOfARGB( getCrossFade(), 255, 255, 255 ) );
										
					if( i == Stage ){
						
						// The marker switches frames every 5 counts of mCnt.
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
					
					float len = (float)Math.sqrt( Math.pow( x, 2.0 ) * Math.pow( y, 2.0 ) );
													
					if( len != 0 ){

						// The growing end advances each frame along the direction to the next
						// stage and is clamped at it. The big marker appears once either axis has
						// arrived.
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
			
			// 0 waits for the fade-out, 1 waits for a tap, and 2 fades in and then starts a new
			// MapScene. The growth offsets are reset so the next line starts from its origin.
			switch( SubScStat ){
			case 0:
				if( screenFadeOut() ){					
					SubScStat++;
				}
				break;
				
			case 1:
				if( mTouch.touchCheckSquare( 0, 0, 480, 320 ) ){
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
	
	private int Option = 3;
	
	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	
	private Bitmap img[];
}
