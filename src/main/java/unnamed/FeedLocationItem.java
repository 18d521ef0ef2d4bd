/*
 * Shows one feed of a location item: a header that the base list paints for the feed, or a generic
 * one when the feed is unknown locally, followed by the feed's description wrapped into lines.
 * onLoad fetches the description and a selected flag from the server. paint rewraps the text once
 * after a load, then draws the header, a light background when the cursor is in the body, and
 * either a loading animation or the visible lines with a scrollbar. The right soft key acts only
 * on the header rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the information of a single feed of a location.
 */
public final class FeedLocationItem extends ScrollList {
   
    /**
     * Y of the first body line, set on each drawLines call.
     */
    private int baseY;
    
    /**
     * Set by onLoad when a reply arrives; paint rewraps the text once and clears it.
     */
    private boolean feedLoaded = false;
    
    /**
     * Description text; empty until loaded, so the first wrap shows only the prefix.
     */
    private String feedInfo = "";
    
    /**
     * Index into the item's feedIds for the feed shown.
     */
    public int itemIndex = -1;
    
    /**
     * Whether the store knows the feed id; decides which header paintItem draws.
     */
    private boolean feedKnown = false;

    public FeedLocationItem(MainCanvas controller, String title, MapObject item, int itemIndex) {
        super(controller, title, 8, item);
        this.itemIndex = itemIndex;

        // feedIds is indexed here before the length check below, so itemIndex must be a valid
        // index.
        feedKnown = AppStore.findFeedById(((ItemData)item).feedIds[itemIndex]) != null;
        
        if (((ItemData)item).feedIds.length > 0) {
            // A per-feed colour image comes first, then the RSS pin for the item's category; items
            // without feeds use the location pin.
            if (Images.colorImages.containsKey(((ItemData)item).feedIds[itemIndex])) {
                upImage = (Image) Images.colorImages.get(((ItemData)item).feedIds[itemIndex]);
            } else {
                upImage = Images.rssPins[((ItemData) item).category];
            } 
        } else {
            upImage = Images.locationPins[((ItemData) item).category];
        }
            
        if (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type)) {
            lastPressed = true;
        }
        
        firstPressed = true;
        cycle = true;
        wrap = false;
        pressFirst = 0;
    }
    
    public final void initScreen() {
        super.initScreen();

        // wrap the feed description into lines
        items = AppUtil.wrapText(
                new StringBuffer().append(Resources.feedInfoPrefix).append(feedInfo).toString(), 
                Layout.rightEdge - (textX + 5), Fonts.captionFont, false, false);
        size = items.size();
    }

    public final void onLoad() {
        // loaded stays false during the request so paint shows the loading bars.
        loaded = false;
        fetching = true;

        String response = HttpClient.postText("https://www.service.example/v05/locations/get_feed_info", 
                "li=" + item.id + "&fi=" + ((ItemData)item).feedIds[itemIndex], true);
        try {
            JsonObject json = new JsonObject(response);
            // Only code 0 updates the text and the selection; any other code or a parse failure
            // keeps the previous values.
            if (json.getInt("r") == 0) {
                feedInfo = json.getString("i");
                selected = (json.getInt("ur") != 0);
                feedLoaded = true;
            }
        } catch (Exception ex) {
        }
        
        fetching = false;
        // If the screen was stopped during the request it is not marked loaded.
        loaded = !stopped;
    }

    public final void onRightSoftKey() {
        // Negative cursor values are the header rows; body rows (0 and up) take no action here but
        // still refresh.
        switch (cursor) {
            case -1:
                if (selected) {
                    OptionList.handleAction(app, (short)56);
                } else {
                    OptionList.handleAction(app, (short)23);
                }
                break;
                
            case -2:
                // Type 0 items only get a notice; others open screen 221 with the cursor and
                // scroll reset.
                if (item.type == 0) {
                    app.showAlert(Resources.noticeText, Resources.noticeTitle);
                } else {
                    app.switchScreen((short) 221);
                    cursor = 0;
                    offset = 0;
                }
                break;
        }
        app.refreshScreens();
    }

    public final void paint(Graphics g) {
        if (feedLoaded) {
            // This width is 2 px wider than in initScreen; with rightEdge 240 and textX 20 it is
            // 217 here against 215 there.
            items = AppUtil.wrapText(
                    new StringBuffer().append(Resources.feedInfoPrefix).append(feedInfo).toString(),
                    Layout.rightEdge - textX - 3, Fonts.captionFont, false, false);
            size = items.size();
            feedLoaded = false;
        }
        
        int startY;
        if (feedKnown) {
            startY = paintItem(g, itemIndex);
        } else {
            startY = paintItem(g, -1);
        }

        // The body starts 2 px below the header, and scrollTop places the scrollbar there.
        startY += 2;

        scrollTop = startY;
        
        // A cursor of 0 or more means the body has focus, shown by a light fill that ends 3 px
        // above the bottom of the content area.
        if (cursor >= 0) {
            g.setColor(15658734);
            g.fillRect(textX - 2, startY, Layout.rightEdge - (textX - 2), Layout.contentTop + Layout.contentHeight - startY - 3);
        }

        int linesY = startY + rowHeight;

        if (items == null || !loaded) {
            // loading indicator
            UiPainter.drawJitterBars(g, app, Layout.centerY);
        } else {
            drawLines(g, linesY);
        }
    }
    
    private void drawLines(Graphics g, int y) {
        int currentIndex;

        // Recomputes end from offset and size before drawing.
        updateRange();
        
        baseY = y;
        currentIndex = offset;
        while (currentIndex < end) {
            UiPainter.drawTextBlock(g, (Vector)items.elementAt(currentIndex),
                    textX + 1, baseY + ((currentIndex - offset) * rowStep) + 1,
                    Fonts.captionFont, 15658734);

            UiPainter.drawTextBlock(g, (Vector)items.elementAt(currentIndex),
                    textX, baseY + ((currentIndex - offset) * rowStep),
                    Fonts.captionFont, 3355443);
            currentIndex++;
        }

        // draw scrollbar
        if (size > visibleCount) {
            paintScrollbar(g, scrollTop);
        }
    }
}
