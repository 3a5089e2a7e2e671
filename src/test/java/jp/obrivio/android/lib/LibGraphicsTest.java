/*
 * Checks LibGraphics against real pixels of a 100x100 RGB_565 bitmap, cleared to opaque black
 * before each test so any drawn pixel stands out. The tests show that copying part of an image
 * lands at the given spot, and that the paint's alpha (from setColor or getPaint) governs image
 * drawing. They also check that drawRect's 1 px outline covers x..x+w and y..y+h, and that text
 * starts at x and sits on the baseline.
 */
package jp.obrivio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric rasterise for real, so getPixel returns the drawn
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibGraphicsTest {

	private Bitmap dst;
	private LibGraphics g;

	@Before
	public void setUp() {
		// the app draws into an RGB_565 bitmap
		dst = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
		g = new LibGraphics(dst);
		g.setColor(LibGraphics.getColorOfName(0));
		g.fillRect(0, 0, 100, 100);
	}

	@Test
	public void partOfAnImageLandsAtXYWithThePaintAlpha() {
		// left half blue, right half red
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLUE);
		LibGraphics s = new LibGraphics(src);
		// Colour number 4 is opaque red; filling x 20..39 leaves the left half blue.
		s.setColor(LibGraphics.getColorOfName(4));
		s.fillRect(20, 0, 20, 20);

		// Source (20,0)-(30,10) lies in the red half; destination right and bottom edges are
		// exclusive, so pixels 60 and 70 stay black.
		g.drawImage(src, 50, 60, 20, 0, 10, 10);
		assertEquals(Color.RED, dst.getPixel(50, 60));
		assertEquals(Color.RED, dst.getPixel(59, 69));
		assertEquals(Color.BLACK, dst.getPixel(49, 60));
		assertEquals(Color.BLACK, dst.getPixel(60, 65));
		assertEquals(Color.BLACK, dst.getPixel(55, 70));

		// transparent colour: nothing drawn until getPaint().setAlpha(255)
		g.setColor(LibGraphics.getColorOfARGB(0, 255, 255, 255));
		// setColor also set the shared paint's alpha to 0, so the bitmap draws invisibly.
		g.drawImage(src, 0, 0);
		assertEquals(Color.BLACK, dst.getPixel(5, 5));
		g.getPaint().setAlpha(255);
		g.drawImage(src, 0, 0);
		assertEquals(Color.BLUE, dst.getPixel(5, 5));
		assertEquals(Color.RED, dst.getPixel(25, 5));
	}

	@Test
	public void rectOutlineCoversXToXPlusW() {
		g.setColor(LibGraphics.getColorOfName(7));
		// Stroke runs from 10.5 to 40.5 and 20.5 to 60.5, so pixel columns 10 and 40 and rows 20
		// and 60 are painted.
		g.drawRect(10, 20, 30, 40);
		assertEquals(Color.WHITE, dst.getPixel(10, 20));
		assertEquals(Color.WHITE, dst.getPixel(40, 60));
		assertEquals(Color.WHITE, dst.getPixel(25, 60));
		assertEquals(Color.BLACK, dst.getPixel(11, 21));
		assertEquals(Color.BLACK, dst.getPixel(41, 61));
	}

	@Test
	public void textStartsAtXAndSitsOnTheBaseline() {
		g.setColor(LibGraphics.getColorOfName(7));
		g.setFont(20);
		g.drawString("HH", 30, 50);
		int minX = 100, maxX = -1, minY = 100, maxY = -1;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				if (dst.getPixel(x, y) != Color.BLACK) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		assertTrue("left " + minX, minX >= 30 && minX <= 33);
		// Baseline at 50: glyph bottoms land on or just above it.
		assertTrue("bottom " + maxY, maxY >= 48 && maxY <= 50);
		assertTrue("top " + minY, minY >= 30 && minY < 40);
		int w = maxX - minX + 1;
		assertTrue("width " + w + " " + g.getBBoxWidth("HH"), Math.abs(w - g.getBBoxWidth("HH")) <= 1);
		// Advance width includes side bearings, so it is never narrower than the ink box.
		assertTrue(g.stringWidth("HH") >= g.getBBoxWidth("HH"));
	}
}
