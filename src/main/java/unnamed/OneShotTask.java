/*
 * Applies the selected map level once, then cancels itself so the timer never repeats it.
 */
package unnamed;

import java.util.TimerTask;

public final class OneShotTask extends TimerTask {
	public final void run() {
		MapRenderer.selectLevel(MapRenderer.selectedIndex);
		cancel();
	}
}
