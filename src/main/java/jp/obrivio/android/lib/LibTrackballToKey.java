package jp.obrivio.android.lib;

/**
 * Trackball to key conversion. The app reads the trackball itself
 * (MilitaryMadnessMain.onTrackballEvent), so no instance is made and no state is kept; only the
 * release of the instance is called.
 */
public class LibTrackballToKey {

	/**
	 * インスタンスの破棄(保持するものはない)
	 */
	public static void destructInstance() {
	}
}
