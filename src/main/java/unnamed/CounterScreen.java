/*
 * Shows a centered rating box for AppStore.currentItem, starting from its stored rating. moveLeft
 * and moveRight change stars one step at a time within 1 to 5. The left soft key starts a
 * RateThread on this screen, then closes the alert.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CounterScreen extends BuddyListForm {

    public int stars = 0;

    public CounterScreen(MainCanvas controller) {
        super(controller);

        this.labels = Resources.rateBackKeys;
        this.title = Resources.counterTitle;

        height = Images.ratingYellowIcon.getHeight() * 3 + Layout.padding;
        // Shift binds looser than +, so this centers the box on the midpoint of listY and
        // listBottom; e.g. listY 20, listBottom 200 and height 70 give y 75.
        y = (Layout.listBottom + Layout.listY >> 1) - (height >> 1);
        stars = AppStore.currentItem.rating;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(0x333333);
        UiPainter.drawRatingStars(g, Layout.ratingX, y + (int) (Images.ratingYellowIcon.getHeight() * 1.5) + Layout.padding, stars, AppStore.currentItem.ratingCount, false, true);
    }

    public final void onLeftSoftKey() {
        new RateThread(this).start();
        controller.closeAlert();
    }

    public final void onHide() {
        controller.closeAlert();
    }

    final void moveLeft() {
        if (stars > 1) {
            stars--;
        }
    }

    final void moveRight() {
        if (stars < 5) {
            stars++;
        }
    }
}
