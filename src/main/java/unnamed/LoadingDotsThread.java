package unnamed;

final class LoadingDotsThread extends Thread
{

    LoadingDotsThread(ProviderCheckTask providercheckscreen)
    {
    	owner = providercheckscreen;
    }

    public final void run()
    {
        String as[] = {
            "", ".", "..", "..."
        };
        for(int i = 0; ProviderCheckTask.isRunning(owner); i = (i + 1) % as.length)
        {
            owner.layout((new StringBuffer()).append(Resources.loadingText).append(as[i]).toString(), false);
            owner.labels = Resources.cancelOnlyKeys;
            owner.controller.repaint();
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException _ex) { }
        }

    }

    private final ProviderCheckTask owner;
}
