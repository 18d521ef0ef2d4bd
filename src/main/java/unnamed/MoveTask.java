package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Loads the tiles saved in the tile RecordStore into the map's tile cache after the map has moved
 * back to the saved position at the zoom of the saved tiles.
 */
final class MoveTask extends Thread {
    private final LocationService owner;

    MoveTask(LocationService owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // Opened without creating it: with no saved tile store this throws, and the catch goes
            // straight on to resuming tile loading.
            RecordStore store = RecordStore.openRecordStore("Nulaz_TILES", false);
            // No filter, no comparator and no tracking, so the records come in no set order.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                Tile tile = LocationService.loadTile(records.nextRecordId(), store);
                // a record whose image did not decode is left out, so the grid never gets a tile
                // without an image
                if (tile.image != null) {
                    LocationService.imageCache.put(tile.coordKey(), tile);
                }
            }
            records.destroy();
            store.closeRecordStore();
            // Reached only when every record was read and the store closed; an exception on the
            // way leaves this unset.
            LocationService.setSavedClean(true);
        } catch (Exception e) { }
        // tile loading, held off while the saved tiles were read, resumes
        LocationService.resumeTileLoading(false);
        LocationService.getParent(owner).repaint();
    }
}
