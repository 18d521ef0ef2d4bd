/*
 * Animates a loading text for a ProviderCheckTask by cycling zero to three dots every half second
 * while the task reports that it is running.
 */
package unnamed;

final class LoadingDotsThread extends Thread
{

    LoadingDotsThread(ProviderCheckTask task)
    {
    	owner = task;
    }

    public final void run()
    {
        String dots[] = {
            "", ".", "..", "..."
        };
        // The index wraps 0, 1, 2, 3, 0; the check runs before each frame, so the loop ends one
        // sleep at most after the task stops.
        for(int i = 0; ProviderCheckTask.isRunning(owner); i = (i + 1) % dots.length)
        {
            owner.layout((new StringBuffer()).append(Resources.loadingText).append(dots[i]).toString(), false);
            owner.labels = Resources.cancelOnlyKeys;
            owner.controller.repaint();
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e) { }
        }

    }

    private final ProviderCheckTask owner;
}
