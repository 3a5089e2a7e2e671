package jp.obrivio.android.militarymadness;
import android.graphics.Bitmap;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;

public class Main implements IFrameWork {
	private class Scene implements Serializable {
		private static final long serialVersionUID = 1;

		public void Resume() {
		}
		public void Execute() {
		}
	}
	
	class MapScene extends Scene	implements Serializable {
		int lv;
		int un;

		int[] acmd;
		private int MapH;
		
		int[] cmd2;

		private int MapW;
		private int MapSx;
		private int MapSy;
		private int SearchCnt;

		private float mMiniScale;
		private LibGraphics mMiniMapG;
		private int[] UnitFlag;
		private int[] UnitExp;
		private int[] UnitX;
		private int[] UnitY;
		private int[][] MapData;
		private int[] MoveRate;
		private int[] UnitAttr;
		private int[] CellAttr;
		private int[] CapitalTable;
		private int[] AttackStrengthGround;
		private int[] AttackStrengthAir;
		private int[] FireRangeGround;
		private int[] FireRangeAir;
		private int[] XSearchPathList;
		private int[] YSearchPathList;
		private int[] SearchRateList;
	
		//***************************************************************
		int calc_danger_value(int ind, int ut1, int unf){
			// Returns the summed threat to unit unf's cell, capped at 255. ind 1 counts only units
			// with attribute bit 8, ind above 1 only those without it, and ind 0 counts both.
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

			for(i=0;i<56;i++){
				f=UnitFlag[i];
				if((f&0x187c0)!=0) continue;
				ut=f&0x1f;
				
				a=UnitAttr[ut];
				if((a&0x10)==0) continue;

				// f now holds bit 0x40 of ut1's attribute. It picks the unit mask bit (2 or 1) and
				// the Air or Ground strength and range tables.
				f=UnitAttr[ut1]&0x40;
				if(!((f!=0&&(a&2)!=0)||(f==0&&(a&1)!=0))) continue;

				int x=UnitX[unf]&0x3f, y=UnitY[unf]&0x3f;
				int d=distance( UnitX[i]&0x3f, UnitY[i]&0x3f, x, y );
				
				if((a&8)==0){
					// Without bit 8 a unit counts only if it is adjacent, or if after moving it
					// can stand on one of the six cells around the target.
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
				// Example: strength 40 with experience 2 gives 40*3=120, so 7 after >>4 or 3 after
				// >>5.
				f*=(UnitExp[unf]&7)+1;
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
			int s=-1;
			int d, f, i;
			
			d=DangerCheck( un, UnitX[un]&0x3f, UnitY[un]&0x3f );
			for(i=0;i<SearchCnt;i++){
				if(MoveOk(XSearchPathList[i], YSearchPathList[i], 6, false)){
					f=DangerCheck(un, XSearchPathList[i], YSearchPathList[i]);
					// d stays the danger of the current cell, so this keeps the last cell strictly
					// below it, not the lowest one.
					if(f<d){ s=i; }
				}
			}
	
			// acmd[6]=255 means no move: no safer cell was found, or the pick is the unit's own
			// cell.
			if(s==-1||((UnitX[un]&0x3f)==XSearchPathList[s]&&(UnitY[un]&0x3f)==YSearchPathList[s])){
				acmd[6]=255; return;
			}
			acmd[6]=0; acmd[7]=XSearchPathList[s]; acmd[8]=YSearchPathList[s]; acmd[9]=255;
		}

		//***************************************************************
		private void it_carry(){
			int i, j, f, fx, fy, a, p, p1;
			// Each unit matches at most one factory, so there are at most 56 entries plus the 255
			// terminator.
			int[] List = new int[64];

			// 工場にある車両のリスト作成
			p1=0;
			for(j=1;j<8;j++){
				fx=GetFactoryX(j);
				if(fx==255) break;
				fy=GetFactoryY(j);
				f=getMapData(fx, fy, 6);
				if(CellAttr[f&0xff]!=13) continue;
				
				for(i=0;i<56;i++){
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

					// Takes the first free neighbour with attribute below 2. acmd[4]/acmd[5]
					// receive its X/Y.
					if(a<2&&f==255){
						acmd[0]=6; acmd[1]=fx; acmd[2]=fy; acmd[3]=j; acmd[5]=addY(fx,fy,i); acmd[4]=addX(fx,fy,i); acmd[6]=255;
						return;
					}
				}
			}
			// Nothing to do: acmd[0]=255 and lv advances to the next step.
			acmd[0]=255; lv++;
		}

		//***************************************************************
		private void ItRep(){
			int f, i, j, s, a, p, p1;
			// There are at most 7 factories plus the 255 terminator.
			int[] FList = new int[8];
			int Area;

			// collect the factories that none of the checked units can reach
			p=0;
			for(j=1;j<8;j++){
				if(GetFactoryX(j)==255) break;
				f=getMapData(GetFactoryX(j), GetFactoryY(j), 6);
				if(CellAttr[f&0xff]!=13) continue;

				for(i=0;i<56;i++){
					f=UnitFlag[i];
					if((f&0x407c0)!=0) continue;
					
					a=UnitAttr[f&0x1f]&0x90;
					if(a!=0x80) continue;
					
					CreateMoveAreaMap(i, 0);
					a=getMapData(GetFactoryX(j), GetFactoryY(j), 6);
					if(((a>>16)&0xff)!=255) break;
				}
				// i reaches 56 only when no unit broke out of the loop by reaching the factory.
				if(i==56) FList[p++]=j;
			}
			FList[p]=255;
			if(p==0){ acmd[0]=255; lv++; return; }

			for(i=0;i<56;i++){
				f=UnitFlag[i];
				if((f&0x507c0)!=0x80) continue;

				Area=0;
				f&=0x1f;
				p1=UnitExp[i]&7;
				// Experience above 3 is skipped. Below 2 the search area widens for slow units (80
				// if MoveRate<4, 32 if <7).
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
			int x, y, i, j, k, t, t1, f;

			for(i=0;i<56;i++){
				f=UnitFlag[i];
				j=f&0x1f;
				
				if((f&0x48080)==0x8080)
				{
					t=UnitAttr[j];

					// A value of 7 targets the capital. Any other value j targets factory j+1.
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
						// Picks the free neighbour of acmd[1],acmd[2] that is closest to the
						// target, and only if it is within distance 2.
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

				for(j=0;j<56;j++)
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

						// For type 18 the j loop continues, so a later type 18 or 19 unit
						// overwrites acmd. Type 19 returns at once.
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

			// Example: MapW 20, MapH 12, scale 0.5 gives 480 x (13*48+24)*0.5 = 324 pixels.
			int w = (int) ((0+MapW)*48*mMiniScale);
			int h = (int) (((1+MapH)*48+24)*mMiniScale);
			// Collects garbage before the large bitmap allocation. destroyMiniMap does the same
			// after releasing it.
			System.gc();
			img[95] = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			mMiniMapG = new LibGraphics(img[95]);
			mMiniMapG.getCanvas().scale(mMiniScale, mMiniScale);
			mMiniMapG.setColor(LibGraphics.getColorOfARGB(getCrossFade(), 0, 0, 0));
			mMiniMapG.fillRect(0, 0, img[95].getWidth(), img[95].getHeight());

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
					// Even columns sit 24 pixels lower, which staggers the hex grid.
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

					// The tile sheets are 8x48=384 pixels square, and img[7..10] are the four
					// quadrants. Example: cell 137 gives u=432, v=384, so img[10] at source
					// (48,0).
					int no = 7;
					int u = (cell_num % 16) * 48;
					int v = (cell_num / 16) * 48;
					if (u >= 384)
						no++;
					if (v >= 384)
						no+=2;
					mMiniMapG.drawImage(img[no],
							x, y,
							u % 384, v % 384,
							48, 48
					);

					// Blacks out the half cells that stick past the top edge (odd columns) and the
					// bottom edge (even columns).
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
			// Factories are drawn after all terrain so their 72-pixel-wide sprites are not painted
			// over.
			for (n = 0; n < usrFactoryEntry; ++n)
				mMiniMapG.drawImage(img[2], usrFactoryX[n], usrFactoryY[n], 72, 64, 72, 48);
			for (n = 0; n < cpuFactoryEntry; ++n)
				mMiniMapG.drawImage(img[2], cpuFactoryX[n], cpuFactoryY[n], 0, 64, 72, 48);
			mMiniMapG.fillRect(0, 0, MapW*48, 24);

			DrawUnitOnMapMiniMap(mMiniMapG);
		}

		private void setDefaultMiniMap() {
			mMiniMapCursorOX = mMiniMapCursorX = (int)(MapSx * 48 * mMiniScale);
			mMiniMapCursorOY = mMiniMapCursorY = (int)(MapSy * 48 * mMiniScale) + (int)(24.0F * mMiniScale);
			if (mMiniMapCursorOX + mMiniMapCursorW > img[95].getWidth())
				mMiniMapCursorOX = mMiniMapCursorX = (int)((MapW-10) * 48 * mMiniScale);
			if (mMiniMapCursorOY + mMiniMapCursorH > img[95].getHeight())
				mMiniMapCursorOY = mMiniMapCursorY = (int)((MapH-6) * 48 * mMiniScale);
		}

		private void calcMiniMapPosition() {
			int bmpMapW = img[95].getWidth();
			int bmpMapH = img[95].getHeight();
			int subW = bmpMapW - 480;
			int subH = bmpMapH - 320;

			if (subW <= 0)
				mMiniMapX = (480-img[95].getWidth()) >> 1;
			if (subH <= 0)
				mMiniMapY = (320-img[95].getHeight()) >> 1;

			if (subW > 0) {
				mMiniMapX = mMiniMapOffsetX
						= -(mMiniMapCursorX) + (mMiniMapCursorW >> 1);

				if ((bmpMapW - mMiniMapX) > 0)
					mMiniMapX += 480 - (mMiniMapX + bmpMapW);
				else if ((mMiniMapX) > 0)
					mMiniMapX = 0;
			}
			if (subH > 0) {
				mMiniMapY = mMiniMapOffsetY
						= -(mMiniMapCursorY) + (mMiniMapCursorH >> 1);

				if ((bmpMapH - mMiniMapY) > 0)
					mMiniMapY += 320 - (mMiniMapY + bmpMapH);
				else if ((mMiniMapY) > 0)
					mMiniMapY = 0;
			}

			mMiniMapOffsetX = mMiniMapX;
			mMiniMapOffsetY = mMiniMapY;
		}

		public void destroyMiniMap() {
			img[95] = null;
			mMiniMapG = null;
	        System.gc();
		}

		private void DrawUnitMiniMap(int unit_num, int x, int y,
				LibGraphics g) {

			int unit_type = UnitFlag[unit_num] & 0x7f;
			// Bit 0x80 shifts to the second set of 23 images. Bit 0x40000 draws from sheet img[1],
			// which is 8 frames per row.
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

		private void DrawUnitOnMapMiniMap(LibGraphics g) {
			for (int mtmpi = 0; mtmpi < 56; ++mtmpi) {
				if ((UnitFlag[mtmpi] & 0x10700) == 0) {
					if ((UnitFlag[mtmpi] & 0xff) == 0xff)
						continue;

					int tmpx = (UnitX[mtmpi] >>> 8) & 0xff;
					int tmpy = (UnitY[mtmpi] >>> 8) & 0xff;
					// Byte 1 of UnitX/UnitY gives an alternate position. 0xff in either means the
					// low byte is used instead.
					if (tmpx != 0xff && tmpy != 0xff) {
						DrawUnitMiniMap(mtmpi, (int)(CalcMapDotX(tmpx)), (int)(CalcMapDotY(tmpx, tmpy)), g);
					}
					else {
						DrawUnitMiniMap(mtmpi, (int)(CalcMapDotX(UnitX[mtmpi]&0xff)), (int)(CalcMapDotY((UnitX[mtmpi]&0xff)-MapSx, UnitY[mtmpi]&0xff)), g);
					}
				}
			}
		}
	}

	private Bitmap[] img;
	private int[] 	k;
	private int[] 	f;
	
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
	private int mMapFlick = 0;
}
