package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InterestsListForm extends ScrollList {
    private int listTop2;
    public static boolean needsRefresh = false;
    private Vector titleList;
    private Vector[] itemRows;
    private Vector valueList;

    public InterestsListForm(final MainCanvas app, final String title, final MapObject model) {
        super(app, title, 2, model);
        selected = model.flagged;
        upImage = Images.userOnlineIcon;
        if (valueList == null) valueList = new Vector();
        populateFromSettings();
        if (MapObject.isBasicType(model.type) || MapObject.isExtendedType(model.type)) {
            lastPressed = true;
        }
        firstPressed = true;
        cycle = true;
        wrap = false;
        pressFirst = 0;
    }

    public final void initScreen() {
        super.initScreen();
        rebuildRows();
    }

    final void stopWorker() {
        super.stopWorker();
        if (valueList != null) {
            valueList.removeAllElements();
            valueList = null;
        }
    }

    private void populateFromSettings() {
        if (titleList == null) titleList = new Vector(Resources.infoLabels.length);
        valueList.removeAllElements();
        titleList.removeAllElements();
        items.removeAllElements();
        for (int i = 0; i < Resources.infoLabels.length; i++) {
            titleList.addElement(Resources.infoLabels[i]);
        }
        final InterestsListForm form = this;
        form.valueList.setSize(9);
        final Waypoint settings = (Waypoint) form.item;
        form.valueList.setElementAt(settings.aboutMe, 0);
        form.valueList.setElementAt(settings.job, 1);
        form.valueList.setElementAt(settings.films, 2);
        form.valueList.setElementAt(settings.music, 3);
        form.valueList.setElementAt(settings.school, 4);
        form.valueList.setElementAt(settings.passions, 5);
        form.valueList.setElementAt(settings.sports, 6);
        form.valueList.setElementAt(settings.hobbies, 7);
        form.valueList.setElementAt(settings.goingOut, 8);

        form.rebuildRows();
    }

    // wraps each "title + value" pair into display lines
    private void rebuildRows() {
        if (items == null) items = new Vector();
        if (valueList == null) valueList = new Vector();
        items.removeAllElements();
        itemRows = new Vector[valueList.size()];
        for (int i = 0; i < itemRows.length; i++) {
            itemRows[i] = AppUtil.wrapTextLines(((String) titleList.elementAt(i)) + ((String) valueList.elementAt(i)),
                    Layout.screenWidth - listMiddle - 3, Fonts.captionFont, Integer.MAX_VALUE, 0, false);
        }
        if (titleList == null) titleList = new Vector(Resources.infoLabels.length);
        for (int i = 0; i < itemRows.length; i++) {
            for (int j = 0; j < itemRows[i].size(); j++) {
                items.addElement(itemRows[i].elementAt(j));
            }
        }
        size = items.size();
    }

    public final void onRightSoftKey() {
        if (cursor >= 0) {
            if (item.type == 0) {
                app.switchScreen((short) 312);
            }
            app.refreshScreens();
        } else if (cursor == -2) {
            if (item.type == 0) {
                app.showAlert(Resources.errorMessage, Resources.errorTitle);
                return;
            }
            app.switchScreen((short) 221);
            cursor = 0;
            offset = 0;
        } else if (cursor == -1) {
            if (selected) {
                OptionList.handleAction(app, (short) 56);
            } else {
                OptionList.handleAction(app, (short) 23);
            }
        }
    }

    public final void paint(final Graphics g) {
        if (needsRefresh) {
            populateFromSettings();
            needsRefresh = false;
        }
        int itemHeight = paintItem(g, -1);
        itemHeight += 2;
        scrollHeight = itemHeight;
        if (cursor >= 0) {
            g.setColor(0xEEEEEE);
            g.fillRect(listMiddle - 2, itemHeight, Layout.screenWidth - (listMiddle - 2), Layout.screenHeight + Layout.bottomBarHeight - itemHeight - 3);
        }
        if (items != null) {
            itemHeight += rowHeight;
            listTop2 = itemHeight;
            final InterestsListForm form = this;
            form.updateRange();
            for (int i = form.offset; i < form.end; i++) {
                final int j = form.listTop2 + (i - form.offset) * form.rowWidth;
                UiPainter.drawTextBlock(g, (Vector) form.items.elementAt(i), form.listMiddle + 1, j + 1, Fonts.captionFont, 0xEEEEEE);
                UiPainter.drawTextBlock(g, (Vector) form.items.elementAt(i), form.listMiddle, j, Fonts.captionFont, 0x333333);
            }
            if (form.size > form.visibleCount) {
                form.paintScrollbar(g, scrollHeight);
            } else {
                offset = 0;
            }
        }
    }

    public final void openInfo() {
        final short[] displayModes = {28, 23, 24};
        final OptionList dialog = new OptionList(app, 0, displayModes, null, Resources.optionsTitle);
        app.setPopup(dialog);
    }

    public final void onLoad() {
        paused = false;
        hidden = true;
        final JsonObject json;
        final String response = HttpClient.postText("https://www.service.example/v05/settings/get_interests",
                "PHPSESSID=" + AppStore.pendingSearch + "&ui=" + ((MapObject) item).id, true);
        try {
            json = new JsonObject(response);
            if (json.getInt("r") == 0) {
                final Waypoint settings = (Waypoint) item;
                settings.aboutMe = json.getString("cm");
                settings.job = json.getString("jb");
                settings.films = json.getString("fl");
                settings.music = json.getString("mt");
                settings.school = json.getString("sc");
                settings.passions = json.getString("pa");
                settings.sports = json.getString("sp");
                settings.hobbies = json.getString("ho");
                settings.goingOut = json.getString("fe");
                needsRefresh = true;
            }
        } catch (Exception e) {
        }
        hidden = false;
        paused = !running;
    }
}
