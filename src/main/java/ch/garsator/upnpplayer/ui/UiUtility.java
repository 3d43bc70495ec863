/*
 * Converts a current/total pair to a whole-number percentage truncated toward zero, e.g. 1 of 3
 * gives 33.
 */
package ch.garsator.upnpplayer.ui;

public class UiUtility {

	public static int getPercentage(float nCurrent, float nTotal) {
		final float factor = 100f / nTotal;
		return (int) (factor * nCurrent);
	}

}
