package jp.obrivio.android.militarymadness;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 2: with the licence agreed, the start shows the logo (Logo), the loading screen with its
 * growing bar (Main.DataRead), then the title menu (TitleScene).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void logoLoadingThenTitle() {
		RuntimeEnvironment.getApplication().getSharedPreferences("LICENSE", Context.MODE_PRIVATE)
				.edit().putBoolean("License", true).commit();
		p = Player.launch();

		// The logo, R.drawable.ci centred, on white.
		p.check("logo", () -> p.device.screen() != null && p.colour(10, 10, 255, 255, 255)
				&& p.colour(470, 310, 255, 255, 255) && p.shows(R.drawable.ci, 0, 0, 240, 120, 120, 100) > 0.95);

		// Now Loading: white text on black and a bar from x 40 whose orange part grows.
		p.check("loading", () -> p.colour(10, 10, 0, 0, 0) && text(p.device.screen()) && bar(p.device.screen()) > 0);
		int first = bar(p.device.screen());
		p.check("the bar growing", () -> bar(p.device.screen()) > first);

		// The title menu's buttons, each with its label from font_1, and the exit button.
		p.waitTitle();
		p.check("the buttons new game, stage select, help, options and exit",
				() -> p.shows(R.drawable.font_1, 0, 0, 60, 34, 99, 239) > 0.9
				&& p.shows(R.drawable.font_1, 0, 34, 60, 34, 156, 207) > 0.9
				&& p.shows(R.drawable.font_1, 60, 34, 60, 34, 269, 207) > 0.9
				&& p.shows(R.drawable.font_1, 0, 68, 60, 34, 326, 239) > 0.9
				&& p.shows(R.drawable.exit, 0, 0, 52, 52, 423, 263) > 0.9);
	}

	/** Whether the middle of the screen holds white text. */
	private static boolean text(int[] screen) {
		for (int j = 120; j < 160; j++) {
			for (int i = 150; i < 330; i++) {
				if ((screen[j * 480 + i] & 0xffffff) == 0xffffff) {
					return true;
				}
			}
		}
		return false;
	}

	/** The length of the loading bar's orange part (0xd2, 0x69, 0x1e) on row 285 from x 42. */
	private static int bar(int[] screen) {
		int n = 0;
		while (n < 398 && near(screen[285 * 480 + 42 + n], 0xd2, 0x69, 0x1e)) {
			n++;
		}
		return n;
	}

	private static boolean near(int p, int r, int g, int b) {
		return Math.abs(((p >> 16) & 255) - r) < 16 && Math.abs(((p >> 8) & 255) - g) < 16
				&& Math.abs((p & 255) - b) < 16;
	}
}
