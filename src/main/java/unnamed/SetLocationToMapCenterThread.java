package unnamed;

import java.util.Hashtable;

final class SetLocationToMapCenterThread extends Thread
{

    SetLocationToMapCenterThread(MainCanvas mainCanvas)
    {
    	owner = mainCanvas;
    }

    public final void run()
    {
    	Hashtable hashtable = new Hashtable();
        hashtable.put("Action", StringTables.mapSourceOptions[0]);
        if(!AppStore.busy && AppStore.notifyEnabled || AppStore.cacheEnabled)
        {
            if(owner.askYesNo(Resources.gpsWarningMessage, Resources.gpsWarningTitle))
            {
                hashtable.put("GpsWarning", StringTables.yesNoOptions[0]);
                if(AppStore.useTimeLimit)
                    owner.stopLocationTracker();
                AppStore.notifyEnabled = false;
                LocationService.pushPositionToWorld();
                owner.onLocation(MapRenderer.centerLat, MapRenderer.centerLon);
            } else
            {
                hashtable.put("GpsWarning", StringTables.yesNoOptions[1]);
            }
        } else
        {
            if(AppStore.useTimeLimit)
                owner.stopLocationTracker();
            AppStore.notifyEnabled = false;
            LocationService.pushPositionToWorld();
            owner.onLocation(MapRenderer.centerLat, MapRenderer.centerLon);
        }
        Analytics.track("SetMyLoc", hashtable);
    }

    private final MainCanvas owner;
}
