package unnamed;

import java.util.Vector;

/**
 * Lists the people nearby who are not buddies yet; select sends a buddy request to the chosen
 * one, as the "add buddy" menu action does for the current item.
 */
public final class AddBuddyScreen extends ListScreen {

    private Vector people = new Vector();

    public AddBuddyScreen(MainCanvas controller) {
        super(controller, (byte) 0);
        title = Resources.inviteLabel;
        labels = Resources.inviteBackKeys;
        if (AppStore.publicUsers != null) {
            for (int i = 0; i < AppStore.publicUsers.size(); i++) {
                MapObject person = (MapObject) AppStore.publicUsers.elementAt(i);
                // Leaves out the user's own entry and anyone already held in itemsById. The ids
                // are compared by value because they are Integer objects.
                if (person.id.intValue() != AppStore.account.id.intValue() && !AppStore.itemsById.containsKey(person.id)) {
                    people.addElement(person);
                }
            }
        }
        items = new String[people.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = ((MapObject) people.elementAt(i)).name;
        }
    }

    public final void onLeftSoftKey() {
        // The guard keeps select from reading past the end when nobody qualifies and the list is
        // empty.
        if (selectedIndex < people.size()) {
            // Sets the current item to the chosen person before the request thread starts.
            AppStore.currentItem = (MapObject) people.elementAt(selectedIndex);
            new AddFriendThread(controller).start();
        }
    }

    public final void onHide() {
        controller.closeSubAndRefresh();
    }
}
