/*
 * Checks that LibKey latches presses once per frame, that auto-repeat does not re-trigger, and
 * that a brief press is kept for one frame.
 */
package jp.obrivio.android.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibKeyTest {

	private LibKey k;

	@Before
	public void setUp() {
		// Dropping the singleton gives each test fresh, empty key state.
		LibKey.destructInstance();
		k = LibKey.getInstance();
	}

	@Test
	public void trgKeyFiresOncePerPressWhilePressKeyHolds() {
		k.setKeyStat(82);
		// Nothing is visible until getKeypadState latches it.
		assertFalse(k.pressKey(82));
		k.getKeypadState();
		assertTrue(k.pressKey(82));
		assertTrue(k.trgKey(82));
		assertFalse(k.trgKey(23));
		// auto-repeat of the held key
		k.setKeyStat(82);
		k.getKeypadState();
		assertTrue(k.pressKey(82));
		assertFalse(k.trgKey(82));
		k.clearKeyStat(82);
		k.getKeypadState();
		assertFalse(k.pressKey(82));
		assertFalse(k.trgKey(82));
		k.setKeyStat(82);
		k.getKeypadState();
		assertTrue(k.trgKey(82));
	}

	@Test
	public void keyDownAndUpBetweenTwoFramesGivesOneFrame() {
		k.setKeyStat(23);
		// The press flag survives the release, so one frame still sees the key.
		k.clearKeyStat(23);
		k.getKeypadState();
		assertTrue(k.trgKey(23));
		assertTrue(k.pressKey(23));
		k.getKeypadState();
		assertFalse(k.trgKey(23));
		assertFalse(k.pressKey(23));
	}
}
