package unnamed;

import java.util.Vector;

/**
 * Main screen 8: the people and the places whose name holds the text asked for on SearchScreen
 * (AppStore.searchQuery), from the lists the application has loaded. With
 * AppStore.showPreviousResults set it shows the previous results again.
 */
public final class SearchResultsScreen extends TabScreen {

    // people and places found by the last search
    private static Vector[] results;

    public SearchResultsScreen(MainCanvas controller) {
        super(controller);
        tabs = new ItemList[2];
        tabs[0] = new ItemList(this, Resources.buddiesLabel, Images.onlineIcon, true, true);
        tabs[0].setLoadingItem();
        tabs[1] = new ItemList(this, Resources.locationsLabel, Images.locationPins[0], true, true);
        tabs[1].setLoadingItem();
        if (results == null || !AppStore.showPreviousResults) {
            results = new Vector[2];
            results[0] = new Vector();
            results[1] = new Vector();
            String text = AppStore.searchQuery.toLowerCase();
            addMatches(results[0], AppStore.visibleItems, text);
            addMatches(results[0], AppStore.publicUsers, text);
            addMatches(results[1], AppStore.favouriteList, text);
            addMatches(results[1], AppStore.visibleLocations, text);
        }
        onShow();
    }

    private static void addMatches(Vector found, Vector items, String text) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MapObject item = (MapObject) items.elementAt(i);
                if (item.name != null && item.name.toLowerCase().indexOf(text) >= 0 && !found.contains(item)) {
                    found.addElement(item);
                }
            }
        }
    }

    public final void onShow() {
        if (!visible || needsRefresh) {
            needsRefresh = false;
            visible = true;
            tabs[selectedTab].items = AppStore.copyVector(results[selectedTab], tabs[selectedTab].items);
            tabs[selectedTab].buildItems();
            visible = false;
        }
        updateCommand();
    }
}
