/*
 * Shows the comments attached to one map item as a scrolling list, fetching them with an HTTP POST
 * and turning the JSON reply into display rows. onLoad builds the request and hands the reply to
 * parseComments, which caches it and rebuilds the rows, so initScreen can re-wrap the same reply
 * after a layout change without another request. Each comment becomes a user row, a time row and
 * wrapped text rows, with a blank row between comments; the first two row kinds carry a text
 * marker that paint strips off to pick a style. Setting the static refreshPending flag makes the
 * next paint discard the current state and start a reload. The remaining methods each open an
 * option popup with their own fixed set of option codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CommentsPanel extends ScrollList implements Runnable {

   /**
    * Raw text of the last accepted reply; replaced only by a reply that passes the null and error
    * check.
    */
   private String lastResponse = "";
   /**
    * Static, so one flag serves every instance; paint clears it as soon as it starts the reload.
    */
   public static boolean refreshPending = false;
   /**
    * Reset and recounted on each reply that contains a comment array.
    */
   public int commentCount = 0;

   public CommentsPanel(MainCanvas canvas, String title, MapObject item) {
      super(canvas, title, 0, item);
      this.selected = item.flagged;
      this.upImage = Images.messageIcon;
      this.loaded = false;
      this.cycle = true;
      this.wrap = false;
      this.pressFirst = 0;
   }

   public final void initScreen() {
      super.initScreen();
      this.parseComments(this.lastResponse);
   }

   /**
    * Picks the id parameter by item type (extended types use li, type 6 uses ei, all others ui)
    * and asks for comments from start 0, up to photoCommentCount of them. loaded becomes true only
    * if stopped was not set while the blocking request ran.
    */
   public final void onLoad() {
      String idParam = "";
      if (MapObject.isExtendedType(this.item.type)) {
         idParam = "&li=";
      } else if (this.item.type == 6) {
         idParam = "&ei=";
      } else {
         idParam = "&ui=";
      }

      this.loaded = false;
      this.fetching = true;
      this.parseComments(HttpClient.postText("https://www.app.example/v05/settings/get_comments", (new StringBuffer()).append("PHPSESSID=").append(AppStore.sessionId).append(idParam).append(this.item.id).append("&st=").append(0).append("&am=").append(GameConstants.photoCommentCount).toString(), true));
      this.fetching = false;
      this.loaded = !this.stopped;
   }

   /**
    * The reply is read as an array whose second element, when present, holds comment objects with
    * the keys t (timestamp), cm (text) and fr (author). Any parse exception is swallowed before
    * the repaint, so the rows from the previous reply stay on screen.
    */
   private void parseComments(String json) {
      if (json != null && !json.equals("{\"r\":-1}")) {
         this.lastResponse = json;

         try {
            JsonArray response = new JsonArray(json);
            response.getInt(0);
            if (response.length() > 1) {
               // rows are collected bottom-up and added to the list in reverse
               Vector lines = new Vector();
               JsonArray comments = response.getJSONArray(1);
               int total = comments.length();
               this.commentCount = 0;

               // Rows are pushed in reverse and the whole vector is reversed at the end. For
               // comments 0 and 1 the final order is user0, time0, text0 lines, blank, user1,
               // time1, text1 lines, so comments keep array order and the blank row goes only
               // between comments.
               for(int index = total - 1; index >= 0; --index) {
                  JsonObject comment = comments.getJSONObject(index);
                  String[] dateParts = AppUtil.formatDateTimeParts(comment.getLong("t"), AppUtil.secondsUnit, '.', ':');
                  // Text is wrapped to the row width minus 20 and the right margin; each wrapped
                  // element becomes one list row.
                  Vector wrapped = AppUtil.wrapText(comment.getString("cm"), this.listRowWidth - 20 - Layout.rightMargin, Fonts.captionFont, false, false);

                  for(int line = wrapped.size() - 1; line >= 0; --line) {
                     lines.addElement(wrapped.elementAt(line));
                  }

                  Vector row;
                  (row = new Vector(1)).addElement((new StringBuffer()).append("<time />").append(dateParts[0]).append(" ").append(dateParts[1]).toString());
                  lines.addElement(row);
                  (row = new Vector(1)).addElement((new StringBuffer()).append("<user />").append(comment.getString("fr")).toString());
                  lines.addElement(row);
                  if (index > 0) {
                     row = new Vector(1);
                     row.addElement(" ");
                     lines.addElement(row);
                  }

                  ++this.commentCount;
               }

               // The old rows are cleared only after every comment has been parsed.
               this.items.removeAllElements();
               this.items.ensureCapacity(lines.size());

               for(int line = lines.size() - 1; line >= 0; --line) {
                  this.items.addElement(lines.elementAt(line));
               }
            } else {
               this.size = 0;
               this.commentCount = 0;
            }

            this.controller.repaint();
         } catch (Exception e) {
         }

      }
   }

   public final void paint(Graphics graphics) {
      if (refreshPending) {
         this.loaded = false;
         refreshPending = false;
         this.startWorker();
      }

      if (this.loaded) {
         if (this.items.isEmpty()) {
            graphics.setColor(0x333333);
            graphics.drawString(Resources.noComments, Layout.centerX, Layout.emptyY, Graphics.HCENTER | Graphics.BOTTOM);
         } else {
            this.updateRange();

            for(int rowIndex = this.offset; rowIndex < this.end; ++rowIndex) {
               // Rows are spaced rowStep apart, starting one rowHeight plus 5 pixels below the
               // title and header areas.
               int y = Layout.menuTop + this.listY + Layout.titleHeight + Layout.headerHeight + this.rowHeight + (rowIndex - this.offset) * this.rowStep + 5;
               Vector row = (Vector)this.items.elementAt(rowIndex);
               String text = null;
               if (row.firstElement() instanceof String) {
                  text = (String)row.firstElement();
               }

               if (text != null) {
                  String content;
                  if (text.indexOf("<user />") > -1) {
                     // Strips the 8-character marker, so "<user />name" is drawn as "name:".
                     content = text.substring(8, text.length());
                     UiPainter.drawText(graphics, (new StringBuffer()).append(content).append(":").toString(), this.listX + 5, y, Fonts.listFont, 0x333333, Graphics.LEFT);
                  } else if (text.indexOf("<time />") > -1) {
                     content = text.substring(8, text.length());
                     int textWidth = Fonts.captionFont.stringWidth(content);
                     graphics.setColor(0x999999);
                     // Draws a grey rule from 10 pixels in up to just left of the time text, which
                     // is right-aligned 5 pixels from the row's right edge, before the margin.
                     graphics.drawLine(this.listX + 10, y, this.listX + this.listRowWidth - 10 - textWidth - Layout.rightMargin, y);
                     UiPainter.drawText(graphics, content, this.listX + this.listRowWidth - 5 - textWidth - Layout.rightMargin, y, Fonts.captionFont, 0x999999, Graphics.LEFT);
                  } else {
                     UiPainter.drawTextBlock(graphics, row, this.listX + 15, y, Fonts.captionFont, 0x333333);
                  }
               } else {
                  UiPainter.drawTextBlock(graphics, row, this.listX + 15, y, Fonts.captionFont, 0x333333);
               }
            }

            // When every row fits on screen, offset is reset to 0 and no scrollbar is drawn.
            if (this.size > this.visibleCount) {
               this.paintScrollbar(graphics, this.scrollTop);
            } else {
               this.offset = 0;
            }
         }
      } else {
         UiPainter.drawJitterBars(graphics, this.controller, Layout.emptyY);
      }
   }

   public final void openDetails() {
      short[] options = new short[]{25, 23};
      OptionList menu = new OptionList(this.controller, 0, options, null, Resources.menuTitle);
      this.controller.setPopup(menu);
   }

   public final void openOptions() {
      short[] options = new short[]{25, 23, 12, 32};
      // Casts item to Waypoint, so it throws ClassCastException for other item types. The second
      // option is enabled only while the waypoint is online.
      boolean[] enabled = new boolean[]{true, ((Waypoint)this.item).online, true, true};
      OptionList menu = new OptionList(this.controller, 0, options, enabled, Resources.menuTitle);
      this.controller.setPopup(menu);
   }

   public final void openEditor() {
      short[] options = new short[]{25, 23, 12, 13};
      // Same cast as openOptions; the fourth option is enabled only when the item has a non-empty
      // note.
      boolean[] enabled = new boolean[]{true, ((Waypoint)this.item).online, true, this.item.note != null && this.item.note.length() > 0};
      OptionList menu = new OptionList(this.controller, 0, options, enabled, Resources.menuTitle);
      this.controller.setPopup(menu);
   }

   public final void openShare() {
      short[] options = new short[]{25, 23, 20, 21};
      OptionList menu = new OptionList(this.controller, 0, options, null, Resources.menuTitle);
      this.controller.setPopup(menu);
   }

   public final void openSearch() {
      short[] options = new short[]{25, 23, 20};
      OptionList menu = new OptionList(this.controller, 0, options, null, Resources.menuTitle);
      this.controller.setPopup(menu);
   }

   public final void openInfo() {
      short[] options = new short[]{25, 23, 24};
      OptionList menu = new OptionList(this.controller, 0, options, null, Resources.menuTitle);
      this.controller.setPopup(menu);
   }
}
