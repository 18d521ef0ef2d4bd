package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen view of a user's album or photo.
 *<br>
 * Used to show the list of photos either as a photo album
 * or as one large picture.
 */
public final class PhotoSession extends ScrollList implements Runnable {
    // internal data
    public Image pageImage= null;
    public int imageWidth= 0;
    public int imageHeight= 0;
    public int progress= 0;
    public int selectedIndex= 0;
    public boolean messagesHidden;
    public boolean hasHeaderCell;
    // id of the photo shown large, and the state of a thumbnail download (0 none, 1 running, 2 asked again)
    public int photoId;
    public int state;
    public Vector messages;
    public int imageY= 0;
    private int imageX;
    public int clipTop;
    private int visibleRows, rowOffset;
    public int minImageY= 0;
    private boolean fitsView= true;
    private byte[] itemData;
    /**
     * Opens in grid mode with no cell selected (cursor -1). size counts the header cell, so a
     * photo's index in items is always cursor minus one when hasHeaderCell is set.
     */
    public PhotoSession(MainCanvas canvas, String title, MapObject item) {
        super(canvas, title, 6, item);
        itemData = item.avatarData;
        upImage = Images.smileyImages[28];
        loading = false;
        // start by not showing the information...
        messagesHidden= false;
        if (items == null) {
            items= new Vector(1);
        }

        if (messages == null) {
            messages= new Vector(1);
        }

        cursor = -1;
        // the item's type tells whether a loading cell is needed
        hasHeaderCell
                = ((item.type == 0)
                || MapObject.isExtendedType(item.type));
        // With a header cell an empty album still has size 1, so that cell can be selected and
        // activated.
        size = (hasHeaderCell) ? 1 : 0;
        clipTop = Layout.topY + Layout.headerHeight + 1;
        // The picture starts pageRows rows below the clip top. moveUp never scrolls above this
        // start position.
        imageY = clipTop + (Layout.pageRows * rowStep);
        minImageY = imageY;

        // rowOffset is the smallest count of at least 1 whose rows exceed Layout.rowLimit. For
        // example, rowStep 10 and rowLimit 25 give 3. Messages are drawn this many rows below the
        // top of the picture.
        rowOffset = 0;
        do {
            rowOffset++;
        } while (rowOffset * rowStep <= Layout.rowLimit);

        // The loop stops at the first count whose rows reach the free height, and the decrement
        // drops that partly hidden row. For example, rowStep 10 and a free height of 95 stop at
        // 10, leaving 9 full rows.
        visibleRows = 0;
        do {
            visibleRows++;
        } while (visibleRows * rowStep < Layout.viewHeight - Layout.headerHeight);

        // the last row must fit entirely
        visibleRows--;
    }

    private int cellWidth, cellHeight;

    public final void initScreen() {
        super.initScreen();

        // set the sizes of the album grid
        cellWidth = ((Layout.viewWidth - (3 << 1)) / Layout.columns);
        scrollTop = (Layout.headerHeight + listY
                + Layout.titleHeight + Layout.bottomBarHeight);
        cellHeight = ((Layout.viewHeight - (3 << 1)
                - scrollTop + listY) / Layout.rows);

        imageX = Layout.centerX;
        // Layout is recomputed and the comments are re-wrapped only in picture mode, because they
        // depend on the screen size.
        if (pageImage != null) {
            clipTop = Layout.topY + Layout.headerHeight + 1;
            imageY = clipTop + (Layout.pageRows * rowStep);
            minImageY = imageY;
            rowOffset = 0;
            do {
                rowOffset++;
            } while (rowOffset * rowStep <= Layout.rowLimit);

            visibleRows = 0;
            do {
                visibleRows++;
            } while (visibleRows * rowStep < Layout.viewHeight -
                    Layout.headerHeight);

            // the last row must fit entirely
            visibleRows--;
            loadMessages();
        }
    }

    public boolean reloadPending = false;
    public final void paint(Graphics g) {
        int chosenX= 0, chosenY= 0, chosenIndex= -1;
        // redraw the picture
        if ((pageImage != null) && reloadPending) {
            startLoading();
            reloadPending = false;
        }

        // not all thumbnails are loaded yet
        if ((size < visibleCount) && (size < item.picCount)) {
            if (!controller.busy) {
                controller.setFrameDelay(100);
            }
        } else {
            controller.busy = false;
        }

        if (pageImage == null) {
            // These are the centres of the first cell, since images are drawn with HCENTER |
            // VCENTER.
            int rightX= listX + 3 + (cellWidth >> 1);
            int currentY= scrollTop + 3 + (cellHeight >> 1);
            // flatIndex counts cells row by row and includes the header cell. It is compared with
            // cursor and size, which use the same numbering.
            int flatIndex= 0;

            // drawing the pictures
            for (int rIndex= 0, y= currentY; rIndex < Layout.rows; rIndex++, y += cellHeight) {
                for (int x= rightX, cIndex= 0; cIndex < Layout.columns; cIndex++, x += cellWidth, flatIndex++) {
                    if (hasHeaderCell && rIndex == 0 && cIndex == 0) {
                        // just draw the photo album import icon
                        if (cursor != 0) {
                            g.drawImage(Images.uploadPicIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            // The selected cell is only recorded here. It is drawn after the loop
                            // so its enlarged frame lies over the neighbouring cells.
                            chosenX = x;
                            chosenY = y;
                            chosenIndex = 0;
                        }
                    } else {
                        if (flatIndex < size) {
                            if (flatIndex == cursor) {
                                // the selected one
                                chosenIndex = (flatIndex - ((hasHeaderCell) ? 1 : 0));
                                chosenX = x;
                                chosenY = y;
                            } else {
                                // not selected: draw the thumbnail
                                g.drawImage((Image) items
                                        .elementAt(flatIndex - ((hasHeaderCell) ? 1 : 0)), x, y, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            // here the empty icon is drawn
                            g.drawImage(Images.defaultAvatar, x, y, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    // selectedIndex is a photo index without the header cell. The black bar marks
                    // that photo whether or not the cursor is on it.
                    if (selectedIndex == (flatIndex - ((hasHeaderCell) ? 1 : 0))) {
                        g.setColor(0);
                        g.fillRect(x - (MapObject.iconWidth >> 1), y - (MapObject.iconHeight >> 1), progress, 10);
                    }
                }
            }

            if (chosenIndex != -1) {
                g.setColor(0x999999);

                // A selected photo gets a frame 5 pixels wider on each side. The upload icon in
                // the header cell gets 4 pixels.
                if (!hasHeaderCell || cursor != 0) {
                    g.fillRect(chosenX - (MapObject.iconWidth >> 1) - 5, chosenY
                        - (MapObject.iconHeight >> 1) - 5, MapObject.iconWidth
                        + 10, MapObject.iconHeight + 10);
                    g.drawImage((Image) items.elementAt(chosenIndex),
                        chosenX, chosenY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.fillRect(chosenX - (MapObject.iconWidth >> 1) - 4, chosenY
                        - (MapObject.iconHeight >> 1) - 4,
                        MapObject.iconWidth + 8, MapObject.iconHeight + 8);
                    g.drawImage(Images.uploadPicIcon, chosenX, chosenY,
                        Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } else {
            // set the region the picture is drawn in
            g.setClip(Layout.viewLeft, clipTop, Layout.viewWidth, visibleRows * rowStep);
            // When the scroll bar is shown, the picture moves left by half of Layout.timeGap to
            // make room for the bar.
            imageX = Layout.centerX - ((fitsView) ? 0 : (Layout.timeGap >> 1));

            g.drawImage(pageImage, imageX, imageY, Graphics.TOP | Graphics.HCENTER);

            // draw the messages
            if (!messagesHidden) {
                Vector messageLine;
                String text;
                for (int ri= 0; ri < messages.size(); ri++) {
                    // Message row ri is drawn rowOffset + ri rows below the top of the picture, so
                    // scrolling imageY moves the picture and its comments together.
                    int currentY= imageY + ((rowOffset + ri) * rowStep) + (rowStep >> 1);
                    messageLine = (Vector) messages.elementAt(ri);
                    text = null;
                    // check whether the first
                    // item is a string - it may be a separator
                    if (messageLine.firstElement() instanceof String) {
                        text = (String) messageLine.firstElement();
                    }

                    // The marker is checked with indexOf, but substring(8) strips exactly eight
                    // characters. This relies on loadMessages putting "<user />" or "<time />",
                    // both eight characters, at the very start.
                    if (text != null) {
                        if (text.indexOf("<user />") > -1) {
                            text = text.substring(8, text.length());
                            UiPainter.drawText(g, text
                                    + ":", listX + 5, currentY, Fonts.listFont, 0x333333, Graphics.LEFT);
                        } else if (text.indexOf("<time />") > -1) {
                            text = text.substring(8, text.length());
                            int timeTextWidth = Fonts.captionFont.stringWidth(text);

                            g.setColor(0x999999);

                            // The rule ends 5 pixels before the time text begins, and both leave
                            // Layout.timeGap free on the right.
                            g.drawLine(listX + 10, currentY, listX
                                    + listRowWidth - 10 - timeTextWidth - Layout.timeGap, currentY);

                            UiPainter.drawText(g, text, listX
                                    + listRowWidth - 5 - timeTextWidth - Layout.timeGap, currentY, Fonts.captionFont, 0x999999, Graphics.LEFT);
                        } else {
                            UiPainter.drawTextBlock(g, messageLine,
                                    listX + 15, currentY, Fonts.captionFont, 0x333333);
                        }
                    } else {
                        UiPainter.drawTextBlock(g, messageLine,
                                listX + 15, currentY, Fonts.captionFont, 0x333333);
                    }
                }
            }

            // restore
            g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);

            // show the arrows at the top
            if (item.picCount > 1) {
                int drawX= Layout.viewLeft + Layout.arrowSize + 2;
                // Each arrow is drawn twice: in black one pixel up and left, then in white, which
                // gives it a shadow.
                UiPainter.drawArrowHead(g, drawX - 1 + 2, Layout.topY
                        + (Layout.headerHeight >> 1) - 1, Layout.arrowSize, Layout.arrowSize,
                        Graphics.LEFT, 0);

                UiPainter.drawArrowHead(g, drawX, Layout.topY
                        + (Layout.headerHeight >> 1), Layout.arrowSize, Layout.arrowSize,
                        Graphics.LEFT, 0xffffff);
                drawX = Layout.screenWidth - drawX;
                UiPainter.drawArrowHead(g, drawX - 1, Layout.topY
                        + (Layout.headerHeight >> 1) - 1, Layout.arrowSize, Layout.arrowSize,
                        Graphics.RIGHT, 0);

                UiPainter.drawArrowHead(g, drawX, Layout.topY
                        + (Layout.headerHeight >> 1), Layout.arrowSize, Layout.arrowSize,
                        Graphics.RIGHT, 0xffffff);
            }

            // the scroll bar is needed only if the content does not fit
            if (!fitsView) {
                // The position is 0 at the start, when imageY equals clipTop + pageRows *
                // rowStep. It grows by one for each row scrolled down. The total counts every
                // message row plus the offset rows.
                UiPainter.drawVerticalBar(g, Layout.scrollbarX, Layout.topY
                        + Layout.headerHeight, listBottom - (Layout.topY
                        + Layout.headerHeight - listY), visibleRows,
                        ((clipTop - imageY) / rowStep) + Layout.pageRows, messages.size()
                        + rowOffset + Layout.pageRows);
            }
        }

        // loading indicator
        if (loading || messagesHidden || !loaded) {
            UiPainter.drawJitterBars(g, controller, Layout.statusY);
        }
    }

    public boolean loading;
    public final void onLoad() {
        loaded= false;
        // fetching stays true during the download. Afterwards loaded is set unless stopped.
        fetching = true;

        if (item.picCount > 0) {
            ServerApi.downloadLastImages(this);
        } else {
            items.removeAllElements();
            size = (hasHeaderCell) ? 1 : 0;
        }

        fetching = false;
        loaded = !stopped;
    }

    final void activate() {
        // When nothing is selected, the first press only selects cell 0.
        if (cursor < 0) {
            if (size > 0) {
                cursor = 0;
            }
        } else {
            if (hasHeaderCell && cursor == 0) {
                // first cell, the file import
                OptionList.handleAction(controller, (short) 46);
            } else {
                if (pageImage == null) {
                    startLoading();
                } else {
                    // turn off the picture view mode
                    pageImage = null;
                }
            }
        }
    }

    // starts loading the picture in a separate thread
    private void startLoading() {
        // Only one loader thread may run at a time. A request made while loading is set is
        // dropped, not queued.
        if (!loading) {
            loading = true;
            new PhotoLoaderThread(this).start();
        }
    }

    public final void onOptions() {
        handleCommand(2);
    }

    public final void onMenu() {
        handleCommand(1);
    }

    public final void onSelect() {
        handleCommand(0);
    }

    public final void onLeftSoft() {
        // In picture mode both soft keys open the same list, which holds only action 25.
        if (pageImage == null) {
            super.onKey();
            return;
        }
        short[] actions = {25};
        OptionList options = new OptionList(controller, 0, actions, null, Resources.actionsTitle);
        controller.setPopup(options);
    }

    public final void onRightSoft() {
        if (pageImage == null) {
            super.onKey();
            return;
        }
        short[] actions = {25};
        OptionList options = new OptionList(controller, 0, actions, null, Resources.actionsTitle);
        controller.setPopup(options);
    }

    private void handleCommand(int command) {
        // When no load is running, all three keys open the action list. The inherited handlers run
        // only while loading.
        if (!loading) {
            // show the list of actions
            short[] actions;
            if (pageImage == null) {
                // With no selection or on cell 0, the photo-specific actions 48 and 47 are left
                // out.
                if (cursor <= 0) {
                    actions = new short[]{46, 39};
                } else {
                    actions = new short[]{48, 47, 46, 39};
                }
            } else {
                actions = new short[]{25, 48, 47};
            }
            OptionList options = new OptionList(controller, 0, actions, null, Resources.actionsTitle);
            controller.setPopup(options);
            return;
        }
        // while loading: the standard handling
        if (command == 0) {
            super.onRightSoftKey();
            return;
        }
        if (command == 1) {
            super.onLeftSoftKey();
            return;
        }
        super.onKey();
    }

    final boolean moveUp() {
        if (!loading) {
            if (pageImage == null) {
                if (cursor == -1) {
                    // Moving up from no selection goes to the last cell. Moving above the top row
                    // clears the selection.
                    cursor = size - 1;
                } else {
                    cursor -= Layout.columns;
                    if (cursor < 0) {
                        cursor = -1;
                    }
                }
            } else {
                // In picture mode up and down scroll by one row, between minImageY and the start
                // position. Nothing scrolls when everything fits.
                if (imageY < clipTop + (Layout.pageRows * rowStep) && !fitsView) {
                    imageY += rowStep;
                }
            }
        }
        return true;
    }

    final boolean moveDown() {
        if (!loading) {
            if (pageImage == null) {
                if (size > 0) {
                    if (cursor == -1) {
                        cursor = 0;
                    } else {
                        cursor += Layout.columns;
                    }

                    // past the end: back to the start
                    if (cursor >= size) {
                        cursor %= Layout.columns;
                    }
                }
            } else {
                if (imageY > minImageY && !fitsView) {
                    imageY -= rowStep;
                }
            }
        }
        return true;
    }
    final void selectPrevious() {
        if (!loading) {
            if (cursor == 0) {
                cursor = size - 1;
            } else {
                cursor--;
            }
            // In picture mode the header cell has no picture, so it is skipped by stepping once
            // more.
            if (pageImage != null && item.picCount > 1) {
                if (!hasHeaderCell || cursor != 0) {
                    startLoading();
                } else {
                    selectPrevious();
                }
            }
        }
    }

    final void selectNext() {
        if (!loading) {
            if (cursor < size - 1) {
                cursor++;
            } else {
                cursor = 0;
            }
            if (pageImage != null && item.picCount > 1) {
                if (!hasHeaderCell || cursor != 0) {
                    startLoading();
                } else {
                    selectNext();
                }
            }
        }
    }

    public final void removeSelected() {
        try {
            if (cursor < 0) return;
            // delete it for real, since the picture has to be dropped too
            item.picCount--;
            if (item.picCount == 0) {
                items.removeAllElements();
                size = (hasHeaderCell) ? 1 : 0;
            } else {
                int[] ids= new int[item.picCount];
                // copy the ids without the deleted one
                if (item.picCount > 0) {
                    // The index into item.pics is cursor minus the header cell. For example, with
                    // a header, an old count of 5 and cursor 3 (photo 2), ids 0-1 are kept, and
                    // the two ids after the removed one move into slots 2-3.
                    System.arraycopy(item.pics, 0, ids, 0, cursor
                            - ((hasHeaderCell) ? 1 : 0));
                    System.arraycopy(item.pics, cursor + ((hasHeaderCell) ? 0
                            : 1), ids, cursor - ((hasHeaderCell) ? 1 : 0), item.picCount
                            - cursor
                            + ((hasHeaderCell) ? 1 : 0));
                    item.pics = ids;
                }

                pageImage = null;
                ServerApi.downloadLastImages(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // helper functions
    public final void addPhoto(int photoId) {
        // put the picture's id at the start
        int[] ids= new int[item.picCount + 1];
        // The new id goes first, so it matches the placeholder thumbnail inserted at slot 0 below.
        ids[0] = photoId;
        System.arraycopy(item.pics, 0, ids, 1, item.picCount);
        item.pics = ids;
        item.picCount++;

        int cellCount= Layout.rows * Layout.columns;
        // The grid holds rows * columns cells, and the header cell takes one of them. When the
        // grid is full, the last thumbnail is dropped to make room.
        if (items.size() >= cellCount - ((hasHeaderCell) ? 1 : 0)) {
            // completely full: remove the last one
            items.removeElementAt(items.size() - 1);
        }

        items.insertElementAt(Images.defaultAvatar, 0);

        // extend the list
        size = items.size() + ((hasHeaderCell) ? 1 : 0);
        // done: start the loading and the redraw
        ServerApi.downloadPreview(this);
        repaint();
    }

    /**
     * Adds a loaded picture to the list.
     *<br>
     * All helper code must use this
     * method, to take the "loading widget" into account.
     *
     * @param image
     *            the picture to add
     * @param first
     *            at the start of the list? or at the end
     */
    public final void addImage(Image image, boolean first) {
        if (first) {
            // With first set, slot 0 is overwritten, not inserted. This replaces the placeholder
            // from addPhoto, so items must not be empty here.
            items.setElementAt(image, 0);
        } else {
            items.addElement(image);
        }

        size = items.size() + ((hasHeaderCell) ? 1 : 0);
    }

    /**
     * Clears the list of all pictures.
     */
    public final void clearImages() {
        items.removeAllElements();
        size = (hasHeaderCell) ? 1 : 0;
    }

    /**
     * Parses the data and turns it into a handy form.
     *<br>
     * Splits it into messages, and breaks the messages
     * themselves into lines, working out
     * the right margins given that on the left
     * there is the time sent.
     */
    public final void loadMessages() {
        // An empty reply or {"r":-1} shows a single row with Resources.emptyText.
        if (rawJson == null || rawJson.length() == 0 || rawJson.equals("{\"r\":-1}")) {
            messageCount = 0;
            Vector temp= new Vector(1);
            temp.addElement(Resources.emptyText);
            if (messages == null) {
                messages = new Vector(1);
            } else {
                messages.removeAllElements();
                messages.ensureCapacity(1);
            }
            messages.addElement(temp);
        } else {
            try {
                JsonArray reply= new JsonArray(rawJson);
                // Element 0 must be an int. Otherwise the catch below leaves messages unchanged.
                // Element 1, when present, is the array of comments with fields "t", "cm" and
                // "fr".
                reply.getInt(0);
                if (reply.length() > 1) {
                    // there are comments: parse them
                    Vector result= new Vector();
                    String[] time;
                    JsonArray allComments= reply.getJSONArray(1);
                    int commentCount= allComments.length();
                    JsonObject comment;
                    // Wrapped lines leave 20 pixels and Layout.timeGap free, the same space the
                    // time rule keeps on the right.
                    int availableWidth= listRowWidth - 20 - Layout.timeGap;
                    Vector rows, tempVector;
                    messageCount = 0;
                    for (int position= commentCount - 1; position >= 0; position--) {
                        comment = allComments.getJSONObject(position);
                        // formats the time
                        time = AppUtil.formatDateTimeParts(comment.getLong("t"),
                                AppUtil.secondsUnit, '.', ':');
                        // gets the array of lines of the message text
                        rows = AppUtil.wrapText(comment.getString("cm"), availableWidth,
                                Fonts.captionFont, false, false
                                );
                        // Each comment is pushed backwards (its lines reversed, then the time,
                        // then the user) and followed by a blank row when it is not the first.
                        // Reversing the whole list then gives user, time, lines, blank for each
                        // comment in array order, with no blank row after the last.
                        for (int row= rows.size() - 1; row >= 0; row--) {
                            result.addElement(rows.elementAt(row));
                        }

                        tempVector = new Vector(1);
                        tempVector.addElement("<time />" + time[0] + " "
                                + time[1]);
                        result.addElement(tempVector);

                        tempVector = new Vector(1);
                        tempVector.addElement("<user />" + comment.getString("fr"));
                        result.addElement(tempVector);

                        if (position > 0) {
                            tempVector = new Vector(1);
                            tempVector.addElement(" ");
                            result.addElement(tempVector);
                        }

                        messageCount++;
                    }

                    // all in reverse order, but that is needed
                    messages.removeAllElements();
                    messages.ensureCapacity(result.size());
                    for (int index= result.size() - 1; index >= 0; index--) {
                        messages.addElement(result.elementAt(index));
                    }
                } else {
                    // no comments
                    messageCount = 0;
                    Vector temp= new Vector(1);
                    temp.addElement(Resources.emptyText);
                    messages.removeAllElements();
                    messages.ensureCapacity(1);
                    messages.addElement(temp);
                }

                // show
                controller.repaint();
            } catch (Exception e) {
            }
        }

        // determines whether the content can fit in the window
        fitsView= true;
        // At minImageY the last message row is the last visible row. For example, with rowOffset
        // 3, 10 rows, visibleRows 9 and rowStep 10, the offset is 3 rows, and the extra row below
        // makes it clipTop - 40. This also runs after a failed parse, using the old messages.
        minImageY = clipTop
                - (((rowOffset - 1 + messages.size()) - visibleRows) * rowStep);

        if (rowOffset + messages.size() > visibleRows) {
            fitsView = false;
            minImageY -= rowStep;
        }
    }

    private String rawJson= "";
    private int messageCount= 0;
    private boolean stateFlag= false;
    private boolean extraFlag= false;
    /**
     * This only stores the text. loadMessages parses it, and initScreen calls loadMessages when a
     * picture is shown.
     */
    static String setRawJson(PhotoSession session, String json) {
        session.rawJson = json;
        return json;
    }
}
