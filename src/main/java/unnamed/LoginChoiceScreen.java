/*
 * Lists the login options, draws a wrapped description of the highlighted option below the rows,
 * and routes the choice. The constructor reads the public static flags guestMode, exitMode and
 * defaultIndex to choose the first option's text, the key labels and the starting row. Row 0 turns
 * the app into a guest session through resetLoginState, and rows 1 and 2 open screens 301 and 302;
 * each of the three is logged as a "Login" event. onHide decides what back does, based on the same
 * flags.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LoginChoiceScreen extends ListScreen {

    /**
     * The constructor reads these flags once, but onLeftSoftKey and onHide read guestMode again
     * each time they are called.
     */
    public static boolean guestMode = false;
    public static boolean exitMode = false;
    public static int defaultIndex = 0;

    /**
     * Has one entry per row, and drawItems indexes it by selectedIndex.
     */
    private String[] descriptions;
    /**
     * Every drawItems call replaces it with a fresh wrap.
     */
    private Vector descriptionLines;

    public LoginChoiceScreen(MainCanvas controller) {
        super(controller);
        this.title = Resources.loginHeader;
        this.items = Resources.loginChoiceLabels;
        this.descriptions = Resources.loginChoiceTexts;
        this.selectedIndex = defaultIndex;
        if (guestMode) {
            // This writes into the shared Resources.loginChoiceTexts array, so the guest text stays in
            // place for later instances too.
            this.descriptions[0] = Resources.guestFirstChoice;
        }
        if (exitMode) {
            this.labels = Resources.selectExitKeys;
        } else if (guestMode) {
            this.labels = Resources.selectBackKeys;
        } else {
            this.labels = Resources.loginSelectBackKeys;
        }
        if (this.descriptionLines == null) {
            this.descriptionLines = new Vector();
        }
    }

    final void drawItems(Graphics g) {
        super.drawItems(g);

        // The text is indented by a tenth of the width; for example, this.x 0 and width 240 give x
        // 24.
        int x = this.x + width / 10;
        // The description area starts just below the last row and reaches the bottom of the screen
        // area, so it is h pixels tall.
        int y = firstRowY + Layout.rowHeight * this.items.length;
        int h = this.y + height - y;

        // Keeps the text inside the description area; the next setClip call restores the full
        // screen.
        g.setClip(this.x, y, width, h);

        // Rewraps the description of the selected row on every draw, with a margin of x on both
        // sides.
        this.descriptionLines = AppUtil.wrapText(this.descriptions[this.selectedIndex], Layout.screenWidth - (x << 1), Fonts.captionFont, false, false);
        // Centres the block vertically. With h 100 and 3 lines of lineHeight 14, the block is 3 *
        // 16 = 48 high, so the text starts at y + 50 - 24 = y + 26.
        UiPainter.drawTextLines(g, this.descriptionLines, x, y + (h >> 1) - (this.descriptionLines.size() * (Layout.lineHeight + 2) >> 1), Fonts.captionFont, 0x00333333);

        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public final void onLeftSoftKey() {
        Hashtable params = new Hashtable();
        // Any row past index 2 logs nothing and does nothing.
        switch (this.selectedIndex) {
            case 0:
                // In guest mode, row 0 is logged with the second loginChoices entry instead of the
                // first, but both cases go on to resetLoginState.
                if (guestMode) {
                    params.put("Choice",
                            StringTables.loginChoices[1]);
                } else {
                    params.put("Choice",
                            StringTables.loginChoices[0]);
                }
                Analytics.logEvent("Login", params);
                resetLoginState();
                break;
            case 1:
                params.put("Choice",
                        StringTables.loginChoices[2]);
                Analytics.logEvent("Login", params);
                controller.switchScreen((short) 301);
                break;
            case 2:
                params.put("Choice",
                        StringTables.loginChoices[3]);
                Analytics.logEvent("Login", params);
                controller.switchScreen((short) 302);
                break;
        }
    }

    public final void onHide() {
        // guestMode is tested first, so if it and exitMode are both set, the guest path is taken.
        if (guestMode) {
            resetLoginState();
        } else if (exitMode) {
            controller.nulaz.exit();
        } else {
            controller.switchScreen((short) 201);
        }
    }

    /**
     * Clears the credentials, stops a poll task if one is running, and rewrites AppStore.account
     * as the guest account while keeping its screen position and coordinates, then reloads the
     * screens and switches screen.
     */
    private void resetLoginState() {
        defaultIndex = 0;
        AppStore.guestSession = true;
        // stop(false) is called only when a task exists and isRunning reports true.
        if (controller.pollTask != null && controller.pollTask.isRunning()) {
            controller.pollTask.stop(false);
        }
        // These zeros stay in place when no account existed.
        int saveScreenX = 0;
        int saveScreenY = 0;
        double saveLatitude = 0.0;
        double saveLongitude = 0.0;
        boolean hadAccount = false;
        AppStore.userName = "";
        AppStore.password = "";
        AppStore.sessionId = null;
        // keep the previous position when the account is replaced by the guest account
        if (AppStore.account != null) {
            hadAccount = true;
            saveScreenX = AppStore.account.screenX;
            saveScreenY = AppStore.account.screenY;
            saveLatitude = AppStore.account.latitude;
            saveLongitude = AppStore.account.longitude;
        }
        // A Waypoint is created only when there is no account; otherwise the existing object is
        // reused and its fields are overwritten below.
        if (AppStore.account == null) {
            AppStore.account = new Waypoint("");
        }
        if (hadAccount) {
            AppStore.account.screenX = saveScreenX;
            AppStore.account.screenY = saveScreenY;
            AppStore.account.latitude = saveLatitude;
            AppStore.account.longitude = saveLongitude;
        }
        AppStore.account.name = "guestuser";
        AppStore.account.id = new Integer(0);
        AppStore.account.note = "";
        AppStore.account.dirty = true;
        AppStore.account.description = Resources.guestDescription;
        AppStore.account.country = Resources.guestNotes;
        AppStore.account.birthDate = new Date();
        // Keeps the empty picture array and picCount in step at zero.
        AppStore.account.pics = new int[0];
        AppStore.account.picCount = 0;
        // Runs after every account field is set, so reloaded screens see the guest values.
        controller.reloadScreens();
        // guestMode is cleared here, so a later LoginChoiceScreen starts in normal mode.
        if (guestMode) {
            guestMode = false;
            // Guest mode goes to screen 5; otherwise screen 1 opens.
            controller.switchScreen((short) 5);
        } else {
            controller.switchScreen((short) 1);
        }
    }
}
