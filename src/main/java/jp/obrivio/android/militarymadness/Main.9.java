package jp.obrivio.android.militarymadness;
import android.graphics.Bitmap;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {

	// ステージ
	private int Stage;

	// オフスクリーン
	private LibGraphics[] mOffGraphic = null;

	// タッチ
	private LibTouch mTouch = null;


	// シーン
	private TitleScene mScT = null;
	private MapScene mScM = null;				// マップ画面

	// マップ表示位置
	private int mMapPositionX = 0;
	private int mMapPositionY = 0;

	// オプション
	private int Option = 3;

	// 描画先
	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();
	// イメージ
	private Bitmap[] img;
	
	private class Scene implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public void Execute(){}
		public void Resume(){}
	}

	class MapScene extends Scene implements Serializable
	{
		private int SubScStat;

		// マップサイズ
		private int MapSx;
		private int MapSy;
		// マップデータ
		private int[][] MapData;
		// マップ地形属性
		private int[] CellAttr;
		// ユニットデータ
		private int[] UnitX, UnitY, UnitFlag, UnitExp;
		//戦闘画面
		private int BattleMode;
		private int BtlStat;
		private int AtkUnit, DefUnit;		// ユニット番号
		private int AtkCombatPow, DefCombatPow;
		private int AtkGrdType, DefGrdType;
		private int AtkExp, DefExp;
		private int mBtlViewCnt;
		private int mBtlWindowAlpha;
		private int mBtlUsrAtkColor;
		private int mBtlUsrDefColor;
		private int mBtlCpuAtkColor;
		private int mBtlCpuDefColor;
		private int mBtlUsrMarkRot, mBtlCpuMarkRot;
		private float mBtlMarkX, mBtlMarkY;						// マップユニット移動座標
		private float mBtlMarkMoveX, mBtlMarkMoveY;
		private int mBtlUsrStatusWindowX, mBtlUsrStatusWindowY;
		private int mBtlCpuStatusWindowX, mBtlCpuStatusWindowY;
		private float mBtlCpuStatusStartLineX, mBtlCpuStatusStartLineY;
		private float mBtlCpuStatusEndLineX, mBtlCpuStatusEndLineY;
		private float mBtlUsrStatusStartLineX, mBtlUsrStatusStartLineY;
		private float mBtlUsrStatusEndLineX, mBtlUsrStatusEndLineY;
		private float mBtlUsrStatusHorizonLineX, mBtlUsrStatusHorizonLineY;
		private float mBtlCpuStatusHorizonLineX, mBtlCpuStatusHorizonLineY;
		private float mBtlUsrStatusLineMoveX, mBtlUsrStatusLineMoveY;
		private float mBtlCpuStatusLineMoveX, mBtlCpuStatusLineMoveY;
		private int mEndingPageY;

		private void GameOverStat()
		{
			Option |= 0x02;
			// 背景塗り潰し
			SprSet(91, 0, 0, 1);									// ブラックアウト

			// ゲームオーバー
			String gos = GetMessage(140);
			// Centered on the 480-pixel-wide screen.
			StrSet(gos, (480 - g.stringWidth(gos)) / 2, 150, 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 0, 0), LibGraphics.getColorOfARGB(getCrossFade(), 128, 0, 0), 20);

			switch (SubScStat) {
			case 0:
				if (screenFadeOut()) {
					SubScStat++;
				}
				break;
			case 1:
				// A release anywhere on the 480x320 screen moves on. Clearing it stops the same
				// release from being seen again.
				if (mTouch.releaseCheckSquare(0, 0, 480, 320)) {
					mTouch.clearReleasePosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					// タイトル
					JumpScene(mScT = new TitleScene(), "TitleScene");
					// SubScStat is reset so the next pass starts from the fade-out.
					mScM = null;

					SubScStat = 0;
				}
				break;
			}
		}

		private void EndingMsgStat()
		{
			Option |= 0x02;
			// 背景
			SprSet(91, 0, mEndingPageY - 120, 1);					// ブラックアウト
			if (mEndingPageY <= 0) {
				SprUVSet(2, 204, 136, 144, 64, 72, 48, 1);
			}

			// エンディングメッセージ
			for (int i = 0; i < 7; i++) {
				String buf = GetMessage(113);
				// Every line is placed using the width of message 113, so all seven lines share
				// one left edge.
				StrSet(GetMessage(113 + i), (480 - g.stringWidth(buf)) >> 1, 80 + (i * 20), 1, LibGraphics.getColorOfARGB(getCrossFade(), 255, 255, 255), 20);
			}

			switch (SubScStat) {
			case 0:
				if (screenFadeOut()) {
					SubScStat++;
				}
				break;
			case 1:
				if (mTouch.releaseCheckSquare(0, 0, 480, 320)) {
					mTouch.clearReleasePosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					SetSoftKeyStr(9, 0);
					// This screen does not go to the title; it stays in the map scene and switches
					// to state 23.
					JumpStat(23);

					SubScStat = 0;
				}
				break;
			}
		}

		private void EndingStat()
		{
			Option |= 0x02;
			// 背景
			SprSet(91, 0, mEndingPageY - 120, 1);					// ブラックアウト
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
				// While waiting, the page scrolls up one pixel per frame until it reaches 0.
				// Starting from 120, that takes 120 frames; after that the extra sprite is drawn.
				mEndingPageY = (mEndingPageY > 0) ? mEndingPageY - 1 : mEndingPageY;
				// The endings move on when the screen is touched, while the other screens wait for
				// a release.
				if (mTouch.touchCheckSquare(0, 0, 480, 320)) {
					mTouch.clearTouchPosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					// タイトル
					Stage = 0;
					// mEndingPageY is restored to 120 so the next ending starts its scroll from
					// the beginning.
					mEndingPageY = 120;
					JumpScene(mScT = new TitleScene(), "TitleScene");
					mScM = null;

					SubScStat = 0;
				}
				break;
			}
		}

		private void FinalEndingStat()
		{
			Option |= 0x02;
			// 背景
			SprSet(91, 0, mEndingPageY - 120, 1);					// ブラックアウト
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
				if (mTouch.touchCheckSquare(0, 0, 480, 320)) {
					mTouch.clearTouchPosition();
					SubScStat++;
				}
				break;
			case 2:
				if (screenFadeIn()) {
					// タイトル
					Stage = 0;
					mEndingPageY = 120;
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
			Option |= 0x02;
			// Each handler returns the next state. A value with no case does nothing and leaves
			// BtlStat unchanged.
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

		private int BattleMapStat00Proc(int nowStat)
		{
			mBtlWindowAlpha = 0xFF;
			mBtlViewCnt = 0;
			mBtlUsrMarkRot = 30;
			mBtlCpuMarkRot = 30;
			// 戦闘準備
			CalcBattleParam(AtkUnit, DefUnit, BattleMode != 0 ? true : false);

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
			img[95] = Bitmap.createBitmap(220, 86, Bitmap.Config.RGB_565);
			img[96] = Bitmap.createBitmap(220, 86, Bitmap.Config.RGB_565);
			mOffGraphic[2] = new LibGraphics(img[95]);
			mOffGraphic[3] = new LibGraphics(img[96]);
			// This is the scroll remainder inside a 48-pixel cell. For example, a map position of
			// 100 gives an offset of 4.
			int offX = mMapPositionX % 48;
			int offY = mMapPositionY % 48;

			// ユーザ・CPUを選択
			int usr = ((UnitFlag[AtkUnit] & 0x80) != 0x00) ? DefUnit : AtkUnit;					// ユーザ
			int cpu = ((UnitFlag[AtkUnit] & 0x80) != 0x00) ? AtkUnit : DefUnit;					// CPU
			// ユーザ情報描画
			int vux = UnitX[usr] & 0xFF;
			int vuy = UnitY[usr] & 0xFF;
			int ux = CalcMapDotX(vux - MapSx) - offX;
			int uy = CalcMapDotY(vux - MapSx, vuy - MapSy) - offY;
			int fux = 10;
			// The status window goes to the top (y=10) when the unit sits at or below y=150,
			// otherwise to the bottom; 227 plus the 86-pixel window height is 313, which still
			// fits the 320-pixel screen.
			int fuy = (uy >= 150) ? 10 : 227;						// ステータス窓位置
			mBtlUsrStatusWindowX = fux;
			mBtlUsrStatusWindowY = fuy;
			mBtlUsrStatusStartLineX = mBtlUsrStatusHorizonLineX = mBtlUsrStatusEndLineX = ux + 24;
			mBtlUsrStatusStartLineY = mBtlUsrStatusHorizonLineY = mBtlUsrStatusEndLineY = uy + 24;
			// The user's line heads for the window's bottom-right corner (x+220, y+86), while the
			// CPU line below heads for its bottom-left corner.
			int uax = (int)(fux - mBtlUsrStatusStartLineX + 220);
			int uay = (int)(fuy + 86 - mBtlUsrStatusStartLineY);
			// Forcing a zero delta to 1 keeps the step length nonzero, because a zero on either
			// axis would make the product under the root zero.
			if (uax == 0) {
				uax = 1;
			}
			if (uay == 0) {
				uay = 1;
			}
			float umov = (float)Math.sqrt(Math.pow((double)uax, (double)2) * Math.pow((double)uay, (double)2));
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
			int fcy = (cy >= 150) ? 10 : 227;						// ステータス窓位置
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
			float cmov = (float)Math.sqrt(Math.pow((double)cax, (double)2) * Math.pow((double)cay, (double)2));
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
			float mmov = (float)Math.sqrt(Math.pow((double)max, (double)2) * Math.pow((double)may, (double)2));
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


			nowStat = 1;

			return nowStat;
		}

		private int BattleMapStat01Proc(int nowStat)
		{
			int offX = mMapPositionX % 48;
			int offY = mMapPositionY % 48;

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
			// Clamping only in the direction of travel snaps an overshoot onto the target. The
			// exact equality test below depends on this, and every axis has a nonzero step because
			// zero deltas were forced to 1.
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
		
	}
}
