package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Picks the recipients of a new or forwarded message among the buddies: select ticks a name, the
 * left soft key hands the ticked ids and names to the message form (ChatSender).
 */
public final class FilterTabHost extends ListScreen {

    private boolean[] checked;

    public FilterTabHost(MainCanvas controller) {
        super(controller, (byte) 0);
        title = Resources.membersLabel;
        labels = Resources.okBackKeys;
        // checked runs parallel to items, one flag per name.
        items = AppStore.getOtherMemberNames();
        checked = new boolean[items.length];
    }

    public final void onLeftSoftKey() {
        Vector names = new Vector();
        for (int i = 0; i < items.length; i++) {
            if (checked[i]) {
                names.addElement(items[i]);
            }
        }
        // With nothing ticked an alert shows and the screen stays open.
        if (names.isEmpty()) {
            controller.showAlert(Resources.selectRequired, Resources.errorTitle);
            return;
        }
        // Both the ids and the names are taken from the ticked names.
        AppStore.setRecipientIds(names);
        AppStore.setRecipientNames(names);
        controller.closeSubAndRefresh();
        controller.switchScreen((short) 303);
    }

    /**
     * The right soft key toggles the tick on the selected row. Nothing happens on an empty list.
     */
    final void onRightSoftKey() {
        if (selectedIndex < items.length) {
            checked[selectedIndex] = !checked[selectedIndex];
        }
    }

    public final void onHide() {
        controller.closeSubAndRefresh();
    }

    public final void drawItem(Graphics g, int count, int index) {
        super.drawItem(g, count, index);
        // The box sits left of the scrollbar and is drawn centre-anchored on that point.
        int checkX = x + width - Layout.scrollbarWidth - Images.checkbox.getWidth();
        // For example, row 7 with scrollOffset 5 and rowHeight 20 is drawn at firstRowY + 40.
        int checkY = firstRowY + Layout.rowHeight * (index - scrollOffset);
        g.drawImage(Images.checkbox, checkX, checkY, Graphics.HCENTER | Graphics.VCENTER);
        if (checked[index]) {
            // The checked image is drawn over the empty box, not in its place.
            g.drawImage(Images.checkboxChecked, checkX, checkY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
