package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InterestsListForm extends ScrollList {
    private int rowsTop;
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
        if (titleList == null) titleList = new Vector(Resources.interestLabels.length);
        valueList.removeAllElements();
        titleList.removeAllElements();
        items.removeAllElements();
        for (int i = 0; i < Resources.interestLabels.length; i++) {
            titleList.addElement(Resources.interestLabels[i]);
        }
        valueList.setSize(9);
        final Waypoint profile = (Waypoint) item;
        valueList.setElementAt(profile.aboutMe, 0);
        valueList.setElementAt(profile.job, 1);
        valueList.setElementAt(profile.films, 2);
        valueList.setElementAt(profile.music, 3);
        valueList.setElementAt(profile.school, 4);
        valueList.setElementAt(profile.passions, 5);
        valueList.setElementAt(profile.sports, 6);
        valueList.setElementAt(profile.hobbies, 7);
        valueList.setElementAt(profile.goingOut, 8);

        rebuildRows();
    }

    // wraps each "title + value" pair into display lines
    private void rebuildRows() {
        if (items == null) items = new Vector();
        if (valueList == null) valueList = new Vector();
        items.removeAllElements();
        itemRows = new Vector[valueList.size()];
        for (int i = 0; i < itemRows.length; i++) {
            itemRows[i] = AppUtil.wrapTextLines(((String) titleList.elementAt(i)) + ((String) valueList.elementAt(i)),
                    Layout.screenWidth - textX - 3, Fonts.captionFont, Integer.MAX_VALUE, 0, false);
        }
        if (titleList == null) titleList = new Vector(Resources.interestLabels.length);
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
        scrollTop = itemHeight;
        if (cursor >= 0) {
            g.setColor(0xEEEEEE);
            g.fillRect(textX - 2, itemHeight, Layout.screenWidth - (textX - 2), Layout.screenHeight + Layout.bottomBarHeight - itemHeight - 3);
        }
        if (items != null) {
            itemHeight += rowHeight;
            rowsTop = itemHeight;
            updateRange();
            for (int i = offset; i < end; i++) {
                final int j = rowsTop + (i - offset) * rowStep;
                UiPainter.drawTextBlock(g, (Vector) items.elementAt(i), textX + 1, j + 1, Fonts.captionFont, 0xEEEEEE);
                UiPainter.drawTextBlock(g, (Vector) items.elementAt(i), textX, j, Fonts.captionFont, 0x333333);
            }
            if (size > visibleCount) {
                paintScrollbar(g, scrollTop);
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
        loaded = false;
        fetching = true;
        final JsonObject json;
        final String response = HttpClient.postText("https://www.service.example/v05/settings/get_interests",
                "PHPSESSID=" + AppStore.sessionId + "&ui=" + item.id, true);
        try {
            json = new JsonObject(response);
            if (json.getInt("r") == 0) {
                final Waypoint profile = (Waypoint) item;
                profile.aboutMe = json.getString("cm");
                profile.job = json.getString("jb");
                profile.films = json.getString("fl");
                profile.music = json.getString("mt");
                profile.school = json.getString("sc");
                profile.passions = json.getString("pa");
                profile.sports = json.getString("sp");
                profile.hobbies = json.getString("ho");
                profile.goingOut = json.getString("fe");
                needsRefresh = true;
            }
        } catch (Exception e) {
        }
        fetching = false;
        loaded = !stopped;
    }
}
