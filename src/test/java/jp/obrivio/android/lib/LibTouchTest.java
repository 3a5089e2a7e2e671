/*
 * Replays touch sequences the way the UI thread reports them and checks what setSyncTouchState
 * latches. It covers the half-open rectangle hit test, drag offsets and one-frame releases. It
 * also covers a tap that goes down and up between frames, which is seen as a touch in one frame
 * and as its release in the next.
 */
package jp.obrivio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibTouchTest {

	private LibTouch t;

	@Before
	public void setUp() {
		LibTouch.destructInstance();
		t = LibTouch.getInstance();
	}

	/** ACTION_DOWN as MilitaryMadnessMain.onTouchEvent reports it */
	private void down(int x, int y) {
		t.setAnsyncTouchPosition(x, y);
		// A new press clears any release left over from before.
		t.clearAnsyncReleasePosition();
	}

	/** ACTION_UP as MilitaryMadnessMain.onTouchEvent reports it */
	private void up(int x, int y) {
		t.clearAnsyncTouchPosition();
		t.clearAnsyncFlickPosition();
		t.setAnsyncReleasePosition(x, y);
	}

	@Test
	public void pressDragAndReleaseAreLatchedPerFrameAndHitTestedByRectangle() {
		down(100, 50);
		assertFalse(t.touchCheckSquare(0, 0, 480, 320));
		t.setSyncTouchState();
		assertTrue(t.touchCheckSquare(100, 50, 10, 10));
		// The test is x <= px < x+w: 91..100 includes 100, while 90..99 and 101..110 miss it.
		assertTrue(t.touchCheckSquare(91, 41, 10, 10));
		assertFalse(t.touchCheckSquare(90, 50, 10, 10));
		assertFalse(t.touchCheckSquare(100, 40, 10, 10));
		assertFalse(t.touchCheckSquare(101, 50, 10, 10));
		assertEquals(-256, t.getFlickPositionX());
		assertEquals(-256, t.getReleasePositionY());
		assertFalse(t.releaseCheckSquare(0, 0, 480, 320));

		t.setAnsyncFlickPosition(130, 70);
		t.setSyncTouchState();
		assertTrue(t.flickCheckSquare(130, 70, 1, 1));
		// Touch stays latched at the press, so flick minus touch is the drag: 130-100 and 70-50.
		assertEquals(30, t.getFlickPositionX() - t.getTouchPositionX());
		assertEquals(20, t.getFlickPositionY() - t.getTouchPositionY());

		up(130, 70);
		t.setSyncTouchState();
		assertEquals(-256, t.getTouchPositionX());
		assertFalse(t.flickCheckSquare(0, 0, 480, 320));
		assertTrue(t.releaseCheckSquare(120, 60, 11, 11));
		// 120+11 = 131 includes x 130; 120+10 = 130 excludes it.
		assertFalse(t.releaseCheckSquare(120, 60, 10, 10));
		// The release was consumed at the last latch, so it shows for one frame only.
		t.setSyncTouchState();
		assertEquals(-256, t.getReleasePositionX());
		assertFalse(t.releaseCheckSquare(0, 0, 480, 320));
	}

	@Test
	public void tapBetweenTwoFramesIsATouchThenARelease() {
		down(20, 30);
		up(20, 30);
		t.setSyncTouchState();
		assertTrue(t.touchCheckSquare(20, 30, 1, 1));
		// The release is held back this frame so the touch is seen first.
		assertFalse(t.releaseCheckSquare(0, 0, 480, 320));
		t.setSyncTouchState();
		assertFalse(t.touchCheckSquare(0, 0, 480, 320));
		assertTrue(t.releaseCheckSquare(20, 30, 1, 1));
		t.setSyncTouchState();
		assertFalse(t.touchCheckSquare(0, 0, 480, 320));
		assertFalse(t.releaseCheckSquare(0, 0, 480, 320));
	}
}
