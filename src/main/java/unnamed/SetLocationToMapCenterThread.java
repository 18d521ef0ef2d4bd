/*
 * Sets the user's own location to the current map center on a worker thread. If cell positioning
 * is active with cell data available, or GPS is on, the user is warned first and can cancel;
 * otherwise the change is made directly. Either way the tracker is stopped where the location API
 * exists and cell positioning is turned off. An analytics event records the action and any answer
 * to the warning.
 */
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
    	Hashtable params = new Hashtable();
        params.put("Action", StringTables.mapSourceOptions[0]);
        // && binds tighter than ||, so GPS being on is enough to trigger the warning.
        if(!AppStore.noCellInfo && AppStore.cellPositioning || AppStore.gpsEnabled)
        {
            if(owner.askYesNo(Resources.gpsWarningMessage, Resources.gpsWarningTitle))
            {
                params.put("GpsWarning", StringTables.yesNoOptions[0]);
                if(AppStore.locationApiPresent)
                    owner.stopLocationTracker();
                AppStore.cellPositioning = false;
                LocationService.pushPositionToWorld();
                owner.onLocation(MapRenderer.centerLat, MapRenderer.centerLon);
            } else
            {
                params.put("GpsWarning", StringTables.yesNoOptions[1]);
            }
        } else
        {
            if(AppStore.locationApiPresent)
                owner.stopLocationTracker();
            AppStore.cellPositioning = false;
            LocationService.pushPositionToWorld();
            owner.onLocation(MapRenderer.centerLat, MapRenderer.centerLon);
        }
        Analytics.track("SetMyLoc", params);
    }

    private final MainCanvas owner;
}
