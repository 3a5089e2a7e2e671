package jp.obrivio.android.militarymadness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1, the licence screen (License): its text scrolls by a drag or the D-pad, Agree is stored
 * and the next start skips the screen, Disagree closes the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void dragAndKeysScrollTheText() {
		p = launchAtLicence();
		int[] top = p.device.screen();
		// A drag of the text 150 px up moves the lines 150 px up.
		p.device.drag(200, 250, 200, 100);
		p.check("the text dragged up", () -> offset(top, p.device.screen()) == 150);
		int[] dragged = p.device.screen();
		// D-pad down (20) scrolls 20 px a frame while held, up (19) back.
		p.device.key(20);
		p.check("the text scrolled down the page", () -> {
			int d = offset(dragged, p.device.screen());
			return d > 0 && d % 20 == 0;
		});
		int[] down = p.device.screen();
		p.device.key(19);
		p.check("the text scrolled back", () -> {
			int d = offset(p.device.screen(), down);
			return d > 0 && d % 20 == 0;
		});
	}

	@Test
	public void agreeIsStoredAndTheNextStartSkipsTheScreen() {
		p = launchAtLicence();
		p.device.touch(150, 300);
		p.check("the agreement stored", () -> licence().getBoolean("License", false));
		p.device.restart();
		p.check("the logo", () -> p.device.screen() != null
				&& p.shows(R.drawable.ci, 0, 0, 240, 120, 120, 100) > 0.95);
		assertNull("the licence screen was set up", Player.field(Player.field(view(), "mLicense"), "mText"));
	}

	@Test
	public void disagreeClosesTheApp() {
		p = launchAtLicence();
		p.device.touch(345, 300);
		p.check("the activity finishing", () -> !p.device.running());
		assertFalse("agreement stored", licence().getBoolean("License", false));
	}

	/** Launches without an agreement and waits until the licence screen takes input. */
	private Player launchAtLicence() {
		Player player = Player.launch();
		player.check("the licence screen", () -> Player.get(view(player), "mSystemSwitch") == 0
				&& Player.get(Player.field(view(player), "mLicense"), "mLicenseSwitch") == 1
				&& player.device.frames() > 3);
		return player;
	}

	private Object view() {
		return view(p);
	}

	private static Object view(Player player) {
		return Player.field(player.device.activity(), "mMain");
	}

	private android.content.SharedPreferences licence() {
		return p.device.activity().getApplicationContext().getSharedPreferences("LICENSE", Context.MODE_PRIVATE);
	}

	/**
	 * How far up the text of b has moved from a: the least d of 0 to 189 such that b's rows 50
	 * to 89 inside the frame hold text and equal a's rows 50+d to 89+d; -1 if none.
	 */
	private static int offset(int[] a, int[] b) {
		for (int d = 0; d < 190 && ink(b); d++) {
			if (rows(a, b, d)) {
				return d;
			}
		}
		return -1;
	}

	private static boolean rows(int[] a, int[] b, int d) {
		for (int y = 50; y < 90; y++) {
			for (int x = 30; x < 420; x++) {
				if (a[(y + d) * 480 + x] != b[y * 480 + x]) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean ink(int[] b) {
		for (int y = 50; y < 90; y++) {
			for (int x = 30; x < 420; x++) {
				if (b[y * 480 + x] != b[150 * 480 + 25]) {
					return true;
				}
			}
		}
		return false;
	}
}
