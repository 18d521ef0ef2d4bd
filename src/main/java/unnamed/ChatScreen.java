/*
 * Shows one chat conversation as a scrolling list of rows, where each message becomes a sender
 * row, a time row and its body wrapped to the screen width. rebuildLines builds the rows from
 * messages the current session already holds. run, started on a worker thread by refresh, posts to
 * the chat endpoint, replaces the session's messages and builds the rows the same way. paint draws
 * the rows from scrollOffset onward, and the move methods shift that offset. Reloads are tied to
 * the shared unread chat id list through removePending.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends ListScreen {
	private String[] userNames;
	private String[] timeStamps;
	/**
	 * Sender of the last header drawn; paint resets it at the top visible row, so the first sender
	 * on screen is always drawn.
	 */
	private String lastUser = "";

	// Each entry is a Vector; "<user />" and "<time />" prefixes mark header rows
	private Vector lines = new Vector();
	private boolean autoScroll = true;
	private boolean loading = false;
	private int mode;
	private static int idx;
	/**
	 * Set from the load response: true when the status value is 1.
	 */
	private static boolean hasMore;

	private ChatSession chat;

	public ChatScreen(MainCanvas controller) {
		super(controller, (byte) 0);
		UiPainter.resetJitter();
		title = Resources.chatTitle;
		labels = Resources.chatSoftKeys;
		textX = Layout.textIndent;
		scrollOffset = 0;
		idx = 0;
		workerEnabled = true;
		// Cast fails unless the shared current item is a ChatSession; run reads messages through
		// this reference.
		this.chat = (ChatSession) AppStore.currentItem;
	}

	public final void initScreen() {
		super.initScreen();
		textX = Layout.textIndent;
		rebuildLines();
	}

	public final void onRightSoftKey() {
		ChatSender.mode = 2;
		controller.switchScreen((short) 303);
	}

	public final void onLeftSoftKey() {
		short[] optionIds = new short[]{35, 36, 37};
		boolean[] enabled = new boolean[optionIds.length];

		for (int i = 0; i < enabled.length; ++i) {
			if (i != 3 && (i != 4 || hasMore)) {
				enabled[i] = true;
			} else {
				enabled[i] = false;
			}
		}

		// The popup lists option ids 35, 36 and 37 with the flags computed above.
		OptionList options = new OptionList(this.controller, 0, optionIds, enabled,
				Resources.optionsTitle);
		this.controller.setPopup(options);
	}

	public final void onHide() {
		super.onHide();
		// removePending and rebuildLines read AppStore.currentItem, so neither can run usefully
		// after this.
		AppStore.currentItem = null;
		this.controller.closeSubAndRefresh();
	}

	public final void run() {
		// Drops a second concurrent run; while loading is true, paint draws the loader bars
		// instead of rows.
		if (!this.loading) {
			this.loading = true;
			this.controller.busy = true;
			this.mode = 0;

			load:
			{
				try {
					this.controller.setStatus(Resources.loadingMessage, false, false);
					// Clears this chat's unread flag so the poll does not trigger the same reload
					// again.
					removePending();

					// The response is an array: index 0 holds a status value, index 1 holds the
					// message objects with sender, body and timestamp keys.
					JsonArray response = new JsonArray(
							HttpClient.postText("https://api.chat.example/v05/chats/get_chat",
									"PHPSESSID=" + AppStore.sessionId + "&ci="
											+ this.chat.id + "&st="
											+ 0, true));
					int status;
					// Status -1 leaves for screen 204 and breaks out of the labelled block,
					// skipping the row rebuild; loading is still reset below.
					if ((status = response.getInt(0)) == -1) {
						this.controller.clearStatus(Resources.loadingMessage, false);
						this.controller.busy = false;
						this.controller.switchScreen((short) 204);
						break load;
					}

					hasMore = status == 1;
					JsonArray items = response.getJSONArray(1);
					TimestampedText message = null;
					// Messages are cleared before parsing, so if parsing throws midway the session
					// keeps only the messages read so far. The exception is swallowed and rows are
					// built from whatever is left.
					this.chat.messages.removeAllElements();

					int itemCount = items.length();
					for (int i = 0; i < itemCount; ++i) {
						JsonObject item = items.getJSONObject(i);
						message = new TimestampedText(item.getString("fr"), item
								.getString("bo"), item.getLong("ts"));
						this.chat.addMessage(message);
					}

					// Holds the last parsed message, or null when the response had no items.
					this.chat.setLastMessage(message);
				} catch (Exception e) {
				}

				this.lines = new Vector();
				int count = this.chat.getMessageCount();
				this.userNames = new String[count];
				this.timeStamps = new String[count];

				for (int i = 0; i < count; ++i) {
					this.userNames[i] = this.chat.getNameAt(i);
					this.timeStamps[i] = this.chat.getTimeAt(i);
					Vector userLine = new Vector(1);
					userLine.addElement("<user />"
							+ this.chat.getNameAt(i));
					this.lines.addElement(userLine);
					Vector timeLine = new Vector(1);
					timeLine.addElement("<time />"
							+ this.chat.getTimeAt(i));
					this.lines.addElement(timeLine);
					// Wrap width is width + x - textX - scrollbarWidth - 5; for example 240 + 0 -
					// 10 - 6 - 5 gives 219 pixels.
					Vector wrapped = AppUtil.wrapText(this.chat.getTextAt(i),
							this.width + this.x - this.textX - Layout.scrollbarWidth - 5,
							Fonts.captionFont, false, false);
					int wrappedCount = wrapped.size();

					for (int j = 0; j < wrappedCount; ++j) {
						this.lines.addElement(wrapped.elementAt(j));
					}
				}

				if (this.autoScroll) {
					this.autoScroll = false;
					// Jumps to the last page: with 30 rows and 12 visible, the offset becomes 18.
					// It is clamped to 0 when everything fits.
					this.scrollOffset = this.lines.size() - this.visibleRows;
					if (this.scrollOffset < 0) {
						this.scrollOffset = 0;
					}
				}

				this.controller.clearStatus(Resources.loadingMessage, true);
				this.controller.busy = false;
			}

			this.loading = false;
			this.controller.repaint();
		}
	}

	// a message that arrives while the chat is open loads on the poll's refresh
	public final void onShow() {
		refresh();
	}

	public final void refresh() {
		// Keeps the reader's position when they had scrolled away from the bottom; otherwise the
		// reload scrolls to the newest rows.
		if (0 != this.mode || removePending()) {
			if (this.scrollOffset != this.lines.size() - this.visibleRows
					&& 0 == this.mode) {
				this.autoScroll = false;
			} else {
				this.autoScroll = true;
			}

			// A fresh thread per reload; the loading flag makes overlapping runs return at once.
			this.worker = new Thread(this);
			this.worker.start();
		}
	}

	public final void rebuildLines() {
		// Reads the shared current item rather than the chat field, so the two must refer to the
		// same session.
		ChatSession session = (ChatSession) AppStore.currentItem;
		this.lines = new Vector();
		int count = session.getMessageCount();
		this.userNames = new String[count];
		this.timeStamps = new String[count];

		for (int i = 0; i < count; ++i) {
			this.userNames[i] = session.getNameAt(i);
			this.timeStamps[i] = session.getTimeAt(i);
			Vector userLine = new Vector(1);
			userLine.addElement("<user />" + session.getNameAt(i));
			this.lines.addElement(userLine);
			Vector timeLine = new Vector(1);
			timeLine.addElement("<time />" + session.getTimeAt(i));
			this.lines.addElement(timeLine);
			Vector wrapped = AppUtil.wrapText(session.getTextAt(i),
					this.width + this.x - this.textX - Layout.scrollbarWidth - 5,
					Fonts.captionFont, false, false);
			int wrappedCount = wrapped.size();

			for (int j = 0; j < wrappedCount; ++j) {
				this.lines.addElement(wrapped.elementAt(j));
			}
		}

		// Unlike run, this always scrolls to the bottom.
		this.scrollOffset = this.lines.size() - this.visibleRows;
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (!this.loading && this.lines != null) {
			int rows = this.visibleRows;
			if (this.lines.size() < this.visibleRows) {
				rows = this.lines.size();
			}

			int end = this.scrollOffset + rows;
			graphics.setClip(this.x, this.y, this.width, this.height);

			for (int row = this.scrollOffset; row < end; ++row) {
				// Rows are drawn at their vertical centre; with rowHeight 20, the third visible
				// row sits at firstRowY + 50.
				int rowY = (int) (this.firstRowY + Layout.rowHeight
						* (row - this.scrollOffset + 0.5));
				if (row == this.scrollOffset) {
					this.lastUser = "";
				}

				Vector line = (Vector) this.lines.elementAt(row);
				String text = null;
				// Header rows hold a String; other rows go straight to drawTextBlock.
				if (line.elementAt(0) instanceof String) {
					text = (String) line.elementAt(0);
				}

				if (text != null) {
					if (text.indexOf("<user />") > -1) {
						// Both markers are 8 characters long, so substring(8) strips either one.
						String user = text.substring(8, text.length());
						// Repeated senders are shown only once
						if (this.lastUser.equals("")
								|| !this.lastUser.equals(text.substring(8, text
								.length()))) {
							this.lastUser = user;
							UiPainter.drawText(graphics, user + ":", this.x + 5,
									rowY, Fonts.listFont, 0x333333, this.textAnchor);
						}
					} else if (text.indexOf("<time />") > -1) {
						String time = text.substring(8, text.length());
						int timeWidth = Fonts.captionFont.stringWidth(time);
						graphics.setColor(0x999999);
						// A rule runs from x + 10 to just left of the time text, which is
						// right-aligned before the scrollbar.
						graphics.drawLine(this.x + 10, rowY, this.width - 10
								- timeWidth - Layout.scrollbarWidth, rowY);
						UiPainter.drawText(graphics, time, this.width - 7 - timeWidth
								- Layout.scrollbarWidth, rowY, Fonts.captionFont,
								0x999999, this.textAnchor);
					} else {
						UiPainter.drawTextBlock(graphics, line, this.textX,
								rowY, Fonts.captionFont, 0x333333);
					}
				} else {
					UiPainter.drawTextBlock(graphics, line, this.textX, rowY,
							Fonts.captionFont, 0x333333);
				}
			}

			graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
			// Reports the row count to the base list.
			this.itemCount = this.lines.size();
			if (this.lines.size() > this.visibleRows) {
				int barTop = this.y + Layout.scrollBarOffset;
				// The scrollbar and notice appear only when the rows overflow the visible area.
				UiPainter.drawVerticalBar(graphics, Layout.scrollbarX - 1, barTop,
						this.height - (barTop - this.y), this.visibleRows,
						this.scrollOffset, this.lines.size());
				UiPainter.drawNotice(graphics);
			}
		} else {
			UiPainter.drawJitterBars(graphics, this.controller,
					Layout.loaderY);
		}

	}

	final boolean moveUp() {
		if (this.lines != null) {
			if (this.scrollOffset > 0) {
				--this.scrollOffset;
				this.controller.refreshScreens();
			}

			return true;
		} else {
			return false;
		}
	}

	final boolean moveDown() {
		if (this.lines != null) {
			// The offset never passes size - visibleRows, which is the last full page.
			if (this.scrollOffset < this.lines.size() - this.visibleRows) {
				++this.scrollOffset;
				this.controller.refreshScreens();
			}

			return true;
		} else {
			return false;
		}
	}

	final void moveLeft() {
		if (this.lines != null) {
			// Pages up five rows and clamps at the top; unlike moveUp, it asks for no refresh.
			this.scrollOffset -= 5;
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
		}

	}

	final void moveRight() {
		int size = this.lines.size();
		// Pages down five rows, clamped to the last full page, only when the rows overflow the
		// screen.
		if (this.lines != null && size > this.visibleRows) {
			this.scrollOffset += 5;
			if (this.scrollOffset > size - this.visibleRows) {
				this.scrollOffset = size - this.visibleRows;
			}
		}

	}

	/**
	 * Returns true only when the current item's id was in the unread list, and removes it from
	 * that list.
	 */
	private static boolean removePending() {
		if (AppStore.unreadChatIds != null
				&& AppStore.unreadChatIds
						.contains(AppStore.currentItem.id)) {
			AppStore.unreadChatIds
					.removeElement(AppStore.currentItem.id);
			return true;
		} else {
			return false;
		}
	}
}
