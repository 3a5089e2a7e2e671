// Stands in for the device's input under Robolectric: the start of the game, which replays an
// input script. Run by the Maven profile play: mvn -q -Pplay test -Dplay=stubs/play/title.txt
package jp.obrivio.android.militarymadness.device;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launches the app and runs the script named by the system property play, one command a line,
 * each printed as it runs (blank lines and lines starting with # are skipped):
 * wait MS, touch X Y, press X Y MS, drag X1 Y1 X2 Y2, key CODE, shot NAME (target/play/NAME.png),
 * pause, resume, restart, prefs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	@Test
	public void play() throws Exception {
		String script = System.getProperty("play");
		if (script == null) {
			throw new IllegalArgumentException("name the script: -Dplay=FILE");
		}
		Device device = Device.launch();
		boolean running = true;
		try {
			for (String line : Files.readAllLines(Paths.get(script))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				String[] w = line.split("\\s+");
				switch (w[0]) {
				case "wait":
					device.waitMs(Long.parseLong(w[1]));
					break;
				case "touch":
					device.touch(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "press":
					device.press(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Long.parseLong(w[3]));
					break;
				case "drag":
					device.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
							Integer.parseInt(w[3]), Integer.parseInt(w[4]));
					break;
				case "key":
					device.key(Integer.parseInt(w[1]));
					break;
				case "shot":
					File png = new File("target/play", w[1] + ".png");
					device.shot(png);
					System.out.println("  " + png);
					break;
				case "pause":
					System.out.println("  saved " + device.pause());
					break;
				case "resume":
					device.resume();
					break;
				case "restart":
					device.restart();
					break;
				case "prefs":
					String prefs = device.prefs();
					System.out.print(prefs.isEmpty() ? "  (none)\n" : prefs);
					break;
				default:
					throw new IllegalArgumentException("unknown command: " + line);
				}
				if (running && !device.running()) {
					System.out.println("  the activity has finished");
				}
				running = device.running();
			}
		} finally {
			device.close();
		}
	}
}
