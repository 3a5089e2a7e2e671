package jp.obrivio.android.militarymadness;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.obrivio.android.militarymadness.device.Device;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game for the job tests as a player does: through the launched activity, its game
 * thread and the touches and keys that the code reads. Game state is only read, to know when a
 * screen is ready and where the view has scrolled.
 */
public class Player {

	/** Generous bound for a screen to come up, in ms. */
	public static final int LONG = 120000;

	public final Device device;

	private Player(Device device) {
		this.device = device;
	}

	/** Launches the app with the licence agreed before, and waits for the title menu. */
	public static Player atTitle() {
		RuntimeEnvironment.getApplication().getSharedPreferences("LICENSE", Context.MODE_PRIVATE)
				.edit().putBoolean("License", true).commit();
		Player player = new Player(Device.launch());
		try {
			player.waitTitle();
		} catch (AssertionError e) {
			player.close();
			throw e;
		}
		return player;
	}

	/** Waits until the title menu takes input (TitleScene, ScStat 0, SubScStat 2). */
	public void waitTitle() {
		check("title", () -> scene() != null && scene().getClass().getSimpleName().equals("TitleScene")
				&& get(scene(), "ScStat") == 0 && get(scene(), "SubScStat") == 2);
	}

	/** New game from the title: the opening story, a tap, then stage 1 in the player's turn. */
	public void newGame() {
		device.touch(129, 259);
		check("opening", () -> get(scene(), "ScStat") == 4 && get(scene(), "SubScStat") == 1);
		device.touch(240, 160);
		waitPlayerTurn();
	}

	/** Waits until the map scene waits for the player's input (state 1, player phase). */
	public void waitPlayerTurn() {
		check("player's turn", () -> scene() != null && scene().getClass().getSimpleName().equals("MapScene")
				&& get(scene(), "ScStat") == 1 && (get(scene(), "Turn_Op") & 1) == 0
				&& get(scene(), "NextScStat") == -1 && get(main(), "mFadeAlpha") == 0);
	}

	/** Taps (touch and release) the centre of map cell (x, logical row y) at the view's scroll. */
	public void tapCell(int x, int y) {
		device.touch(cellX(x), cellY(x, y));
	}

	public int cellX(int x) {
		return (x - get(scene(), "MapSx")) * 48 + 24 - get(main(), "mMapPositionX") % 48;
	}

	public int cellY(int x, int y) {
		return (y + (x & 1) - get(scene(), "MapSy")) * 48 + ((x & 1) == 0 ? 48 : 24)
				- get(main(), "mMapPositionY") % 48;
	}

	/** Fails the test unless the condition holds within LONG ms. */
	public void check(String what, java.util.function.BooleanSupplier condition) {
		if (!device.waitFor(condition, LONG)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** The game's own preferences file, once the game has written it (null before). */
	public SharedPreferences gamePrefs() {
		Context context = device.activity().getApplicationContext();
		String[] files = context.getSharedPreferencesPath("x").getParentFile().list();
		for (String file : files == null ? new String[0] : files) {
			String name = file.replaceFirst("\\.xml$", "");
			if (!name.equals("LICENSE")) {
				return context.getSharedPreferences(name, Context.MODE_PRIVATE);
			}
		}
		return null;
	}

	/** Whether pixel (x, y) is near the colour (r, g, b). */
	public boolean colour(int x, int y, int r, int g, int b) {
		int p = device.pixel(x, y);
		return Math.abs(((p >> 16) & 255) - r) < 24 && Math.abs(((p >> 8) & 255) - g) < 24
				&& Math.abs((p & 255) - b) < 24;
	}

	/** Whether pixel (x, y) is clearly blue (a player's unit) or red (a CPU unit). */
	public boolean blue(int x, int y) {
		return bluish(device.pixel(x, y));
	}

	public boolean red(int x, int y) {
		return reddish(device.pixel(x, y));
	}

	/** The running Main. */
	public Object main() {
		return field(field(device.activity(), "mMain"), "mMain");
	}

	/** The scene that Main runs now. */
	public Object scene() {
		return field(main(), "Sc");
	}

	/** An int field of the object (or of its class's parents). */
	public static int get(Object object, String name) {
		Object value = field(object, name);
		return value == null ? Integer.MIN_VALUE : ((Number) value).intValue();
	}

	/** An int array field's element. */
	public static int get(Object object, String name, int index) {
		return ((int[]) field(object, name))[index];
	}

	public static Object field(Object object, String name) {
		if (object == null) {
			return null;
		}
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Closes the device (for @After). */
	public void close() {
		device.close();
	}

	// ---- Moving a unit, saving and continuing ----

	/**
	 * Moves the player's unit at (x1, y1) to (x2, y2) and confirms there: taps the unit, waits
	 * for its ranges, taps the target, waits for the walk, and taps the unit on the target.
	 */
	public void moveUnit(int x1, int y1, int x2, int y2) {
		tapCell(x1, y1);
		check("unit selected", () -> get(scene(), "ScStat") == 60 && get(scene(), "mMoveAtkCommandStat") == 1);
		tapCell(x2, y2);
		check("unit walked", () -> get(scene(), "mMoveAtkCommandStat") == 6);
		tapCell(x2, y2);
	}

	/** Saves and quits from the player's turn (MENU, then the save item), back at the title. */
	public void saveAndQuit() {
		device.key(82);
		check("system menu", () -> get(scene(), "ScStat") == 50);
		device.touch(240, 215);
		waitTitle();
	}

	/** Continues the saved game from the title, up to the player's turn. */
	public void continueGame() {
		device.touch(129, 259);
		waitPlayerTurn();
	}

	// ---- The system menu and the trackball ----

	/** Opens the system menu with the MENU key (82) and waits until it takes input (state 50). */
	public void systemMenu() {
		device.key(82);
		check("system menu", () -> get(scene(), "ScStat") == 50 && get(scene(), "NextScStat") == -1
				&& get(main(), "mSysMenuProc") == 0);
	}

	/** Sends one trackball move of (x, y) to the view, as the device does, and waits two frames. */
	public void trackball(float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now,
				android.view.MotionEvent.ACTION_MOVE, x, y, 0);
		((android.view.View) field(device.activity(), "mMain")).dispatchTrackballEvent(event);
		int target = device.frames() + 2;
		check("frames", () -> device.frames() >= target);
	}

	// ---- Selecting units, the return icon, and cells, units and marks on screen ----

	/** Taps the unit on cell (x, y) and waits until it is selected (state 60) with its status panel. */
	public void select(int x, int y) {
		tapCell(x, y);
		check("selection", () -> get(scene(), "ScStat") == 60 && get(scene(), "mMoveAtkCommandStat") == 1
				&& get(scene(), "mStatusProc") > 1);
	}

	/** Taps the return icon where it is drawn: higher while a status panel shows (90 frames). */
	public void tapReturn() {
		if (get(scene(), "mReturnViewY") < 260 && get(scene(), "mStatusProc") >= 80) {
			check("status panel closed", () -> get(scene(), "mReturnViewY") == 260);
		}
		device.touch(37, get(scene(), "mReturnViewY") + 26);
	}

	/** The screen once three more frames are posted (a frame shows what the pass before drew). */
	public int[] screenNow() {
		int frame = device.frames() + 3;
		check("three frames", () -> device.frames() >= frame);
		return device.screen();
	}

	/** The pixel of cell (x, y) at its top middle: inside a mark and above a unit's shape. */
	public int cell(int[] screen, int x, int y) {
		return screen[(cellY(x, y) - 20) * 480 + cellX(x)];
	}

	/** The pixel of the unit on cell (x, y): its body, left of its label. */
	public int body(int[] screen, int x, int y) {
		return screen[(cellY(x, y) + 10) * 480 + cellX(x) - 16];
	}

	/** Whether cell (x, y) carries a move mark (blue over its terrain) that it had not before. */
	public boolean moveMark(int[] before, int[] after, int x, int y) {
		int p = cell(before, x, y);
		int q = cell(after, x, y);
		int r = Math.abs(((q >> 16) & 255) - ((p >> 16) & 255));
		int g = Math.abs(((q >> 8) & 255) - ((p >> 8) & 255));
		return (q & 255) - (p & 255) > 10 && r + g + (q & 255) - (p & 255) > 30;
	}

	/** Whether cell (x, y) carries an attack mark: red over its terrain (or over a move mark). */
	public boolean attackMark(int[] screen, int x, int y) {
		int p = cell(screen, x, y);
		return ((p >> 16) & 255) > ((p >> 8) & 255) + 48 && ((p >> 16) & 255) > (p & 255) + 48;
	}

	/** Whether two pixels are near in colour (each channel within 24). */
	public static boolean near(int p, int q) {
		return Math.abs(((p >> 16) & 255) - ((q >> 16) & 255)) < 24
				&& Math.abs(((p >> 8) & 255) - ((q >> 8) & 255)) < 24 && Math.abs((p & 255) - (q & 255)) < 24;
	}

	/** Whether a pixel is grey (an acted unit's body): its channels within 30 of each other. */
	public static boolean isGrey(int p) {
		int r = (p >> 16) & 255;
		int g = (p >> 8) & 255;
		int b = p & 255;
		return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 30;
	}

	// ---- Launching, and finding a drawable on screen ----

	/** Launches the app with the licence as stored, without waiting for any screen. */
	public static Player launch() {
		return new Player(Device.launch());
	}

	/**
	 * The share (0 to 1) of the opaque pixels of the drawable's cell (u, v, w, h) that the last
	 * frame shows at (x, y), each colour channel within 16 (the screen is RGB 565).
	 */
	public double shows(int drawable, int u, int v, int w, int h, int x, int y) {
		int[] image = IMAGES.get(drawable);
		if (image == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(device.activity().getResources(), drawable, options);
			image = new int[bitmap.getWidth() * bitmap.getHeight() + 1];
			image[0] = bitmap.getWidth();
			bitmap.getPixels(image, 1, image[0], 0, 0, image[0], bitmap.getHeight());
			bitmap.recycle();
			IMAGES.put(drawable, image);
		}
		int[] screen = device.screen();
		int opaque = 0;
		int same = 0;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = image[1 + (v + j) * image[0] + u + i];
				if ((c >>> 24) != 255) {
					continue;
				}
				opaque++;
				int p = screen[(y + j) * 480 + x + i];
				if (Math.abs(((p >> 16) & 255) - ((c >> 16) & 255)) <= 16
						&& Math.abs(((p >> 8) & 255) - ((c >> 8) & 255)) <= 16
						&& Math.abs((p & 255) - (c & 255)) <= 16) {
					same++;
				}
			}
		}
		return opaque == 0 ? 0 : (double) same / opaque;
	}

	/** The drawables that shows has decoded, by resource id: the width, then the pixels. */
	private static final Map<Integer, int[]> IMAGES = new HashMap<Integer, int[]>();

	// ---- Long waits and counting pixels by colour ----

	/** Fails the test unless the condition holds within ms (a CPU phase, with its battles, is long). */
	public void check(String what, java.util.function.BooleanSupplier condition, int ms) {
		if (!device.waitFor(condition, ms)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** The number of pixels of the last posted frame in the box (x, y, w, h) that the test accepts. */
	public int count(int x, int y, int w, int h, java.util.function.IntPredicate test) {
		int[] screen = device.screen();
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				n += test.test(screen[j * 480 + i]) ? 1 : 0;
			}
		}
		return n;
	}

	/** Tests of a pixel (ARGB) for count: near the colour (r, g, b); as red and blue above. */
	public static java.util.function.IntPredicate near(int r, int g, int b) {
		return p -> Math.abs(((p >> 16) & 255) - r) < 24 && Math.abs(((p >> 8) & 255) - g) < 24
				&& Math.abs((p & 255) - b) < 24;
	}

	public static boolean reddish(int p) {
		return ((p >> 16) & 255) > (p & 255) + 60 && ((p >> 16) & 255) > ((p >> 8) & 255) + 60;
	}

	public static boolean bluish(int p) {
		return (p & 255) > ((p >> 16) & 255) + 60;
	}
}
