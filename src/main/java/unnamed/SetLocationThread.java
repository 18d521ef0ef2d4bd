/*
 * Moves the user's own position to the coordinates of the current item, asking first when
 * automatic positioning is active, and logs the action and the answer to analytics.
 */
package unnamed;

import java.util.Hashtable;

final class SetLocationThread
extends Thread {
    private final MainCanvas owner;

    SetLocationThread(MainCanvas mainCanvas) {
        this.owner = mainCanvas;
    }

    public final void run() {
        Hashtable table = new Hashtable();
        table.put("Action", StringTables.mapSourceOptions[1]);
        // Evaluated as (cell info available and cell positioning on) or GPS enabled; only in that
        // case is the warning shown.
        if (!AppStore.noCellInfo && AppStore.cellPositioning || AppStore.gpsEnabled) {
            // Declining records "no" and leaves the position unchanged.
            if (!this.owner.askYesNo(Resources.gpsWarningText, Resources.gpsWarningTitle)) {
                table.put("GpsWarning", StringTables.yesNoOptions[1]);
            } else {
                table.put("GpsWarning", StringTables.yesNoOptions[0]);
                // Same steps as the branch below: stop the tracker when the location API exists,
                // turn off cell positioning, check in for item types 3 and 4, then set the
                // position.
                if (AppStore.locationApiPresent) {
                    this.owner.stopLocationTracker();
                }
                AppStore.cellPositioning = false;
                if (AppStore.currentItem.type == 3 || AppStore.currentItem.type == 4) {
                    ServerApi.checkAtLocation((ItemData)AppStore.currentItem);
                }
                this.owner.onLocation(AppStore.currentItem.latitude, AppStore.currentItem.longitude);
            }
        } else {
            if (AppStore.locationApiPresent) {
                this.owner.stopLocationTracker();
            }
            AppStore.cellPositioning = false;
            if (AppStore.currentItem.type == 3 || AppStore.currentItem.type == 4) {
                ServerApi.checkAtLocation((ItemData)AppStore.currentItem);
            }
            this.owner.onLocation(AppStore.currentItem.latitude, AppStore.currentItem.longitude);
        }
        // Logged on every path, whether the user was warned, declined or accepted.
        Analytics.logEvent("SetMyLoc", table);
    }
}
