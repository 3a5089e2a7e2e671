/*
 * Screen lifecycle contract: setup, teardown, per-frame step, Bundle state save and restore, and
 * resume.
 */
package jp.obrivio.android.militarymadness;

import android.os.Bundle;

public interface IFrameWork {

	int initialize();
	int destruct();
	int mainLoop(MilitaryMadnessMain view);
	void restoreState(Bundle map);
	Bundle saveState();
	void resume();
}
