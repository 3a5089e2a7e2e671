package jp.obrivio.android.militarymadness;
import java.io.Serializable;

import jp.obrivio.android.lib.LibGraphics;
import jp.obrivio.android.lib.LibTouch;

public class Main implements IFrameWork {

	class MapScene extends Scene implements Serializable {

		// ------------------------------------------------------------------
		// メンバ変数定義
		// ------------------------------------------------------------------

		private int EventCnt;

		private int FacCurX, FacCurY;
		private int NowFacPage;

		private int[] mGraphUnion;
		private int[] mGraphGuicy;

		private int Turn;
		private int CpuDesPoint;
		private int UsrDesPoint;

		private int mClearedChecking;

		private int mFactoryStat;
		private int mTotalFactoryNum;

		// シーンパラメータ初期化フラグ
		private int mWinResultProc;
		private int mWinResultCount;

		private int mReturnViewX, mReturnViewY;

		private int FacUnitList[];
		private int FacUnitNum;

		private int SubScStat;

		private int mDestroyUnit;

		int[] acmd;

		private void UsrFactorySelectWait() {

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

			// A page holds 18 units (3 rows of 6). This next-page test also gates the arrow touch
			// and the page turn below, so all three must change together.
			if ((NowFacPage + 1) < ((FacUnitNum / 19) + 1)) {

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

			// With 50 px cells the grid is 300 x 150. That gives x = (480 - 300) / 2 = 90 and y =
			// (300 - 150 - 80 - 4 - 6) / 2 + 24 = 54.
			uni_pnl_x = (480 - uni_pnl_w) / 2 + base_x;
			uni_pnl_y = (300 - uni_pnl_h - abi_pnl_h - 2 * 2 - 3 * 2) / 2
					+ base_y + 20 + 4;

			if (mSysMenuProc == 0) {

				if (mTouch.releaseCheckSquare(30, 136, 44, 48)
						&& NowFacPage != 0) {

					// An arrow touch only starts a counter. The page turns when mSysMenuProc
					// reaches 3, and until then the arrow is drawn in its pressed image.
					mTouch.clearReleasePosition();
					// 前のページへ
					mSysMenuProc++;

					mSysSelectStat = 0;

					return;

				} else if (mTouch.releaseCheckSquare(418, 136, 44, 48)
						&& ((NowFacPage + 1) < ((FacUnitNum / 19) + 1))) {

					mTouch.clearReleasePosition();
					// 次のページへ
					mSysMenuProc++;

					mSysSelectStat = 1;

					return;
				}

				// 各ユニットの選択処理
				for (int i = 0; i < 3; i++) {

					for (int ii = 0; ii < 6; ii++) {
						// FacUnitList must have entries through the end of the current page. A -1
						// marks an empty cell that cannot be touched.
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
						mReturnViewY - 4, 60, 60)) {

					// The hit area starts 4 px above and left of the return button and is 60 x 60.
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

						// Going back puts the cursor on the last cell of the previous page; going
						// forward puts it on the first cell.
						if (NowFacPage != 0) {
							NowFacPage--;
							FacCurY = 2;
							FacCurX = 5;
						}

					}
						break;

					case 1: {

						if ((NowFacPage + 1) < ((FacUnitNum / 19) + 1)) {

							NowFacPage++;
							FacCurY = 0;
							FacCurX = 0;
						}

					}
						break;

					}

					// Both are cleared so the arrows return to their normal image.
					mSysMenuProc = 0;
					mSysSelectStat = 0;

				}
			}

			DrawFactory();

		}

		private void CpuFactorySelectWait() {

			// Moves the cursor one step per call, sleeping 150 ms, until it rests on the unit in
			// acmd[3]. It then confirms that unit and waits 500 ms.
			if (acmd[3] != FacUnitList[FacCurY * 6 + FacCurX]) {

				int target = 0;

				for (; target < FacUnitNum; target++) {

					if (FacUnitList[target] == acmd[3]) {

						break;
					}
				}

				// Code 2 is used while the target's row differs from the cursor row, and 8 once
				// they match. If acmd[3] is not in the list, target ends at FacUnitNum.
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

			SprSet(92, 0, 0, 8);

			Option |= 0x02;

			// The event stays on screen for EventCnt + 1 frames before the music restarts and the
			// scene returns to waiting.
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

			int ofs = 95;

			// When EndCheck() returns -1, the four message lines come from 99 instead of 95.
			if (EndCheck() == -1) {
				ofs = 99;
			}

			Option |= 0x02;

			SprSet(91, 0, 0, 1);

			for (int n = 0; n < 4; n++) {

				// Centered on the 480 px screen, so a 200 px line starts at x = 140.
				int x = (480 - g.stringWidth(GetMessage(ofs + n))) >> 1;
				int y = 120 + n * 25;

				StrSet(GetMessage(ofs + n), x, y, 1, LibGraphics.getColorOfARGB(
						getCrossFade(), 0xff, 0xFF, 0xFF), 20);
			}

			// Step 0 fades out and step 1 waits for a touch anywhere on 480 x 320. Step 2 fades
			// in, then jumps to state 18 and rewinds SubScStat.
			switch (SubScStat) {

			case 0: {

				if (screenFadeOut()) {

					SubScStat++;
				}

			}

				break;

			case 1: {

				if (mTouch.releaseCheckSquare(0, 0, 480, 320)) {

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

			int i;

			int w, h;
			int x, y;

			// Stars for this clear: 1 for the win, +2 when every factory was taken (only if the
			// map has any factories), and +3 when mDestroyUnit is 0. That gives 1 to 6; with both
			// bonuses the total is 6.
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
					// The star strip image for n stars starts at u = (n - 1) * 30; nothing is
					// drawn for 0.
					SprUVSet(2, 70, 50, (mStageLevel[Stage] - 1) * 30, 0, 30, 28,
							7);
				}

				// mWinResultCount only advances while SubScStat is 1, so these phase timers start
				// once the fade-out has finished.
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

				// The new stars blink: they are drawn when the count mod 15 is 0 to 6, so 7 of
				// every 15 frames.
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

				int _star;
				// The shown total is capped at 8, the same cap applied when the level is saved in
				// step 3.
				if ((mStageLevel[Stage] + star) > 8) {
					_star = 8;
				} else {
					_star = mStageLevel[Stage] + star;
				}
				// 結果表示 (常時点灯)
				if (_star > 0) {
					SprUVSet(2, 70, 50, (_star - 1) * 30, 0, 30, 28, 7);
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

			// Turn must be at least 1 here, since it divides the graph width. Each turn gets w /
			// Turn pixels, so 7 turns give 42 px and the plot ends at x + 294 of 300.
			int tw = w / Turn;
			int uh = 0;

			int gh = 0;

			int um = 0;
			int gm = 0;

			int mm = 0;

			// Both graph arrays are read at indices 0 through Turn, so each needs at least Turn +
			// 1 entries.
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

			// Both series are scaled by the larger of the two maxima, so they share one vertical
			// scale. Integer division: a maximum of 40 gives 3 px per point (peak 120 of 150), and
			// any maximum above 150 gives 0, which flattens both lines.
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

				// The mask keeps the counter in 0..0x7FFFFFF, so it never turns negative.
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

					if (mStageLevel[Stage] > 8) {
						mStageLevel[Stage] = 8;
					}

					// The new level is saved at once, before the cleared-stage flags change.
					SaveScr("mStageLevel[" + Stage + "]", mStageLevel[Stage]);

					// Holds the flags as they were before this clear is recorded.
					mClearedChecking = ClearedStage;

					ClearedStage |= 0x0001 << Stage;

					// ステージ情報は即時保存
					SaveScr("ClearedStage", ClearedStage);
					SaveScr("SaveData", 0);

					int sl3 = 0;
					int sl8 = 0;

					// Bit 20 is set when at least 20 of stages 0-21 have 4 or more stars. Bit 21
					// is set when at least 21 of stages 0-22 have 8.
					for (i = 0; i < 22; i++) {

						if (mStageLevel[i] >= 4) {
							sl3++;
						}
					}

					for (i = 0; i < 23; i++) {

						if (mStageLevel[i] == 8) {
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

					// From here Stage names the next stage. Stage 16 goes to state 22. Stages 17
					// to 19 set their own bit and return to the map list. Stage 20 and above goes
					// to state 80. Lower stages return to the map list.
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

					// Rewound so the next scene's sub-steps start at 0.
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

			// For turn 0 the previous slot clamps to slot 0 itself. Both arrays need at least turn
			// + 1 entries.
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

			if (--EventCnt < 0) {

				SetSoftKeyStr(11, 0);

				Option |= 0x02;

				// Once the fade-in ends, a game of more than 50 turns goes to state 19, otherwise
				// to state 20.
				if (screenFadeIn()) {

					// 敗北選択肢変更
					if (Turn > 50)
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

				if (mTouch.releaseCheckSquare(0, 0, 480, 320)) {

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

				if (mTouch.releaseCheckSquare(0, 0, 480, 320)) {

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

	}

	private class Scene implements Serializable {
		// -----------------------------------------------------------------------
		// これはシーンクラスになります。
		// 各々のシーンはこのクラスの子になります。
		// -----------------------------------------------------------------------

		private static final long serialVersionUID = 1L;

		/**
		 * Both do nothing unless a subclass overrides them.
		 */
		public void Execute() {
		}

		public void Resume() {
		}
	}

	private LibGraphics g = MilitaryMadnessMain.getCurrentGraphics();

	private LibTouch mTouch = null;

	// クリアフラグ
	private int ClearedStage;
	private int Stage;
	/**
	 * Star totals per stage, kept between 0 and 8 by the win result.
	 */
	private int[] mStageLevel = new int[32];

	// 工場システム処理用
	private int mSysMenuProc = 0;
	private int mSysSelectStat = 0;

	private int Option = 3;
}
