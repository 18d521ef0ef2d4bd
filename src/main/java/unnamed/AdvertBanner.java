/*
 * Fetches adverts from a polling service on a background thread and draws them as a banner above
 * the bottom bar of the host canvas. Each pass of run works the same way: prepareParams gathers
 * account, position and device data, sendRequest posts it, and handleResponse parses the reply
 * into a state code, a link and either wrapped text or a downloaded image. The loop then renders
 * text adverts into an image, shows the banner for up to five seconds, and waits for the advert to
 * expire before polling again. Two monitors coordinate the thread with the UI: the object itself
 * and the buffer image. show, dismiss and resetPosition notify these monitors and move the shared
 * bannerY, and paint, paintArrow and handleClick read that same field.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdvertBanner implements Runnable {
	private Canvas canvas = null;

	public static int counter = 0;

	/**
	 * Flat table of width and height pairs: each even index holds a width and the next odd index
	 * its matching height.
	 */
	private static final int[] sizes = GameConstants.advertSizes;

	private final String adUrl;

	/**
	 * Code from the last poll: 0 is a text advert, 1 and 2 are image adverts, and -1 means failure
	 * or an unknown code. For 2, the link is also read as an in-app navigation target.
	 */
	private byte state;
	private String title;
	private String link;

	/**
	 * Filled by parseTarget; -1 marks a part that was missing or failed to parse.
	 */
	private int targetScreen;
	private int targetTab;
	private int targetBadge;

	private String userAgent;
	private String gender;
	private String birthInfo;
	/**
	 * Holds latitude then longitude. Once assigned it is kept across polls, so later requests
	 * reuse the last position even when the account is no longer online.
	 */
	private double[] geoCoords;
	private boolean hasGeo;

	/**
	 * Absolute time in milliseconds at which the current advert is replaced. handleResponse sets
	 * it 45 s ahead on success and 5 s ahead on failure, and run keeps looping while it is
	 * positive.
	 */
	private long expireTime;

	private MainCanvas host;
	/**
	 * Offscreen image that text adverts are rendered into, sized to the banner plus two font
	 * lines. It also serves as the monitor run waits on while the banner is displayed.
	 */
	private final Image buffer;
	private Image bannerImage;
	private Image fallbackImage;
	private Vector lines;

	/**
	 * Label-box and banner geometry, recomputed on every paint call from the current layout.
	 */
	private int textX;
	private int rightX;
	private int textWidth;
	private int textHeight;
	private int boxX;
	private int imageHeight;
	/**
	 * Top edge of the banner. A value of screenHeight + bottomBarHeight or more means hidden, and
	 * only values below screenHeight count as on screen for clicks and the arrow.
	 */
	private int bannerY;
	private boolean visible;
	/**
	 * Set by dismiss so that the next pass of run polls again without waiting for the advert to
	 * expire.
	 */
	private boolean skipWait = false;
	private int bannerWidth;
	private int bannerHeight;
	private StringBuffer query;

	public AdvertBanner(final MainCanvas host) {
		this.userAgent = null;
		this.host = host;
		this.adUrl = "http://www.app.example/v05/poll/advertisement";
		int screenWidth = Layout.screenWidth;
		int heightLimit = Layout.bottomBarHeight;
		// pick the largest (width, height) pair from the end of the table that fits
		int i = sizes.length - 2;
		// Scans backward and stops at the first pair whose width is strictly less than the screen
		// width and whose height is at most the bottom bar height. For example, with pairs
		// (120,20), (216,36), (300,50), a 240-wide screen with a 40-pixel bar picks (216,36).
		while(i >= 0) {
			if(sizes[i] < screenWidth && sizes[i + 1] <= heightLimit) {
				break;
			}
			i -= 2;
		}
		// If no pair fits, i ends at -2 and is clamped to 0, so the first pair is used even though
		// it does not fit.
		i = i < 0 ? 0 : i;
		this.bannerWidth = sizes[i];
		this.bannerHeight = sizes[i + 1];
		this.buffer = Image.createImage(this.bannerWidth, this.bannerHeight + Fonts.plainFont.getHeight() * 2);
		this.fallbackImage = Image.createImage(this.bannerWidth, this.bannerHeight + Fonts.plainFont.getHeight() * 2);
		Graphics g = this.fallbackImage.getGraphics();
		g.drawImage(Images.mapButton, this.bannerWidth >> 1, (this.bannerHeight + Fonts.plainFont.getHeight() * 2) >> 1, Graphics.HCENTER | Graphics.VCENTER);
		this.imageHeight = this.fallbackImage.getHeight();
		this.bannerImage = this.fallbackImage;
		this.link = "www.app.example";
		// Starts at the hidden position.
		this.bannerY = Layout.screenHeight + Layout.bottomBarHeight;
		this.query = new StringBuffer();
	}

	public final void run() {
		this.prepareParams();
		this.sendRequest();
		// Before the first show call, the thread blocks on its own monitor with the banner hidden,
		// and stays there until show notifies it.
		if(this.canvas == null) {
			this.bannerY = Layout.screenHeight + Layout.bottomBarHeight;
			try {
				synchronized(this) {
					this.wait();
				}
			} catch(InterruptedException ignore){
			}
		}
		long delay;
		do {
			// Resting position: bannerY is later set so that the banner's bottom edge sits at
			// finalY.
			int finalY = Layout.screenHeight - Layout.margin - Layout.margin / 5;
			switch(this.state) {
			// A failed poll that still has lines from an earlier text advert falls through into
			// case 0 and redraws that text. Without earlier lines, the fallback image is shown
			// instead.
			case -1:
				if(this.lines == null) {
					this.bannerImage = this.fallbackImage;
					this.link = "www.app.example";
					this.imageHeight = this.bannerImage.getHeight();
					break;
				}
			case 0:
				Graphics g = this.buffer.getGraphics();
				UiPainter.fillVerticalGradient(g, 0, 0, g.getClipWidth(), g.getClipHeight(), 0, 0x999999);
				UiPainter.drawRichLines(g, this.lines, 5, Fonts.plainFont.getHeight(), this.bannerWidth, Fonts.plainFont, 0xeeeeee);
				// Only the top imageHeight rows of the buffer are copied, so the banner is exactly
				// as tall as the wrapped text needs.
				int[] pixels = new int[this.bannerWidth * this.imageHeight];
				this.buffer.getRGB(pixels, 0, this.bannerWidth, 0, 0, this.bannerWidth, this.imageHeight);
				for(int p = pixels.length - 1; p >= 0; --p) {
					// Because createRGBImage is called below with alpha processing on, these pure
					// white pixels become fully transparent in the banner.
					if(pixels[p] == -1) {
						pixels[p] &= 0xffffff; // - clears alpha channel
					}
				}
				this.bannerImage = Image.createRGBImage(pixels, this.bannerWidth, this.imageHeight, true);
				break;
			// Image adverts already set bannerImage and imageHeight inside handleResponse.
			case 1:
			case 2:
				break;
			default:
				this.bannerImage = this.fallbackImage;
				this.link = "www.app.example";
				this.imageHeight = this.bannerImage.getHeight();
			}
			// While a canvas is attached, the banner stays up until five seconds pass or until
			// show, dismiss or resetPosition notifies the buffer monitor.
			if(this.canvas != null) {
				this.bannerY = finalY - this.imageHeight;
				this.visible = true;
				synchronized(this.buffer) {
					try {
						this.buffer.wait(5000L);
					} catch(InterruptedException ignore){
					}
				}
			}
			// If nothing hid the banner during the display wait, it is still placed above the
			// hidden position, so the hide is logged as automatic.
			if(this.bannerY < Layout.screenHeight + Layout.bottomBarHeight) {
				Analytics.logEvent("AdvHiddenAuto", null);
			}
			this.resetPosition();
			this.visible = false;
			this.host.repaint();
			this.prepareParams();
			this.sendRequest();
			// Waits until the advert expires, but never less than 30 s. For example, a 45 s expiry
			// set just before this line gives about 45 s, while a failed poll's 5 s expiry is
			// raised to 30 s. show can notify this monitor to end the wait early.
			delay = Math.max(this.expireTime - System.currentTimeMillis(), 30000L);
			if(!this.skipWait) {
				synchronized(this) {
					try {
						this.wait(delay);
					} catch(InterruptedException ignore){
					} catch(Exception ignore){
					}
				}
			}
			this.skipWait = false;
		} while(this.expireTime > 0L);
	}

	/**
	 * Hides the banner, wakes run from its display wait and detaches the canvas. As a result, run
	 * polls again at once and does not show the next advert until show is called.
	 */
	public final void dismiss() {
		this.skipWait = true;
		this.visible = false;
		this.bannerY = Layout.screenHeight + Layout.bottomBarHeight;
		synchronized(this.buffer) {
			this.buffer.notify();
		}
		this.canvas = null;
		System.gc();
	}

	/**
	 * Ends any display wait first, then attaches the canvas and places the banner at its resting
	 * position. Notifying both monitors releases run from its initial wait or its expiry wait, and
	 * from a display wait.
	 */
	public final void show(final Canvas canvas) {
		synchronized(this.buffer) {
			this.buffer.notify();
		}
		this.canvas = null;
		System.gc();
		this.canvas = canvas;
		this.visible = true;
		this.bannerY = Layout.screenHeight - Layout.margin - Layout.margin / 5 - this.imageHeight;
		synchronized(this) {
			this.notify();
		}
		synchronized(this.buffer) {
			this.buffer.notify();
		}
	}

	private void prepareParams() {
		if(AppStore.account != null) {
			// Coordinates are taken only while the account's onlineStatus is 1.
			if(AppStore.account.onlineStatus == 1) {
				this.geoCoords = new double[2];
				this.geoCoords[0] = AppStore.account.latitude;
				this.geoCoords[1] = AppStore.account.longitude;
				this.hasGeo = true;
			}
			switch(AppStore.account.gender) {
			case 1:
				this.gender = "m";
				break;
			case 2:
				this.gender = "f";
				break;
			default:
				this.gender = "null";
			}
			this.birthInfo = AppUtil.formatDateString(AppStore.account.birthDate, '_');
			// reorder the three '_'-separated parts into reverse order without separators
			try {
				int first = this.birthInfo.indexOf('_');
				String dd = this.birthInfo.substring(0, first);
				int second = this.birthInfo.indexOf('_', first + 1);
				String mm = this.birthInfo.substring(first + 1, second);
				String yy = this.birthInfo.substring(second + 1);
				this.birthInfo = yy + mm + dd;
			} catch(Exception ignore){
			}
		} else {
			this.birthInfo = "null";
			this.gender = "null";
		}
		if(this.geoCoords == null) {
			this.hasGeo = false;
		}
		// The user agent is built once and cached. Profile and configuration values that do not
		// already name MIDP or CLDC get a prefix. The %20 and %2F sequences already in the string
		// pass through encodeUrl unchanged, because it leaves '%' alone.
		if(this.userAgent == null) {
			String platform = System.getProperty("microedition.platform");
			String profiles;
			if((profiles = System.getProperty("microedition.profiles")).indexOf("MIDP") < 0) {
				profiles = "%20FMIDP%2F" + profiles;
			}
			String config;
			if((config = System.getProperty("microedition.configuration")).indexOf("CLDC") < 0) {
				config = "%20CLDC%2F-" + config;
			}
			this.userAgent = encodeUrl(platform + "%20Profile" + profiles + "%20Configuration" + config);
		}
	}

	private void sendRequest() {
		this.query.setLength(0);
		// Both branches send the same parameters. Without a position, the coordinates are sent as
		// the literal text null.
		if(this.hasGeo) {
			this.query.append("ua=");
			this.query.append(this.userAgent);
			this.query.append("&a=");
			this.query.append(this.geoCoords[0]);
			this.query.append("&o=");
			this.query.append(this.geoCoords[1]);
			this.query.append("&ge=");
			this.query.append(this.gender);
			this.query.append("&bd=");
			this.query.append(this.birthInfo);
			this.query.append("&lan=");
			this.query.append(Resources.languageCodes[AppStore.languageIndex]);
			this.query.append("&wid=");
			this.query.append(this.bannerWidth);
			this.query.append("&hei=");
			this.query.append(this.bannerHeight);
		} else {
			this.query.append("ua=");
			this.query.append(this.userAgent);
			this.query.append("&a=null&o=null");
			this.query.append("&ge=");
			this.query.append(this.gender);
			this.query.append("&bd=");
			this.query.append(this.birthInfo);
			this.query.append("&lan=");
			this.query.append(Resources.languageCodes[AppStore.languageIndex]);
			this.query.append("&wid=");
			this.query.append(this.bannerWidth);
			this.query.append("&hei=");
			this.query.append(this.bannerHeight);
		}
		// Besides returning the state, handleResponse updates expireTime, link and the banner
		// content as side effects.
		this.state = this.handleResponse(HttpClient.postText(this.adUrl, this.query.toString(), true));
	}

	private byte handleResponse(final String responseText) {
		int resultCode = -1;
		try {
			JsonObject model = new JsonObject(responseText);
			try {
				// The result code is read from "result", falling back to the key "r".
				resultCode = model.getInt("result");
			} catch(Exception e) {
				resultCode = model.getInt("r");
			}
			switch(resultCode) {
			case 0:
				this.expireTime = System.currentTimeMillis() + 45000L;
				this.link = model.getString("l");
				this.title = model.getString("t");
				// The title is wrapped to the banner width minus 30 pixels. The height is one font
				// line more than the wrapped lines, so two lines of a 14-pixel font give 42.
				this.lines = AppUtil.wrapTextLines(this.title, this.bannerWidth - 30, Fonts.plainFont, 2, 0, false);
				this.imageHeight = this.lines.size() * Fonts.plainFont.getHeight() + Fonts.plainFont.getHeight();
				break;
			case 1:
				this.link = model.getString("l");
				this.expireTime = System.currentTimeMillis() + 45000L;
				// If the download fails, loadImage leaves the fallback image in place, and its
				// height becomes imageHeight.
				this.loadImage(model.getString("im_url"));
				this.imageHeight = this.bannerImage.getHeight();
				break;
			case 2:
				this.link = model.getString("l");
				this.loadImage(model.getString("im_url"));
				this.expireTime = System.currentTimeMillis() + 45000L;
				this.imageHeight = this.bannerImage.getHeight();
				break;
			default:
				// Unknown codes and any parse failure report -1 and schedule a retry after 5 s.
				this.expireTime = System.currentTimeMillis() + 5000L;
				return -1;
			}
		} catch(Exception e) {
			this.expireTime = System.currentTimeMillis() + 5000L;
			return -1;
		}
		return (byte) resultCode;
	}

	private void loadImage(final String imageUrl) {
		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection)Connector.open(imageUrl);
			conn.setRequestMethod("GET");
			int status;
			// Follows one 302 redirect through the Location header. Any status other than 200
			// after that, including a second redirect, falls back to the placeholder image.
			if((status = conn.getResponseCode()) == HttpConnection.HTTP_MOVED_TEMP) {
				String location = conn.getHeaderField("Location");
				conn.close();
				conn = (HttpConnection)Connector.open(location);
				conn.setRequestMethod("GET");
				status = conn.getResponseCode();
			}
			if(status == HttpConnection.HTTP_OK) {
				in = conn.openInputStream();
				this.bannerImage = Image.createImage(in);
			} else {
				this.bannerImage = this.fallbackImage;
			}
		} catch(IOException e) {
			this.bannerImage = this.fallbackImage;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException ignore){
				}
			}
			if(conn != null) {
				try {
					conn.close();
				} catch(IOException ignore){
				}
			}
		}
	}

	// Parses "screen", "screen->tab" or "screen->tab->badge"; returns true only when a tab was parsed.
	private boolean parseTarget(final String target) {
		int sep;
		// A result greater than 0 requires a non-empty screen part before the arrow.
		if((sep = target.indexOf("->")) > 0) {
			try {
				this.targetScreen = Integer.parseInt(target.substring(0, sep));
				String args = target.substring(sep + 2);
				int sep2;
				if((sep2 = args.indexOf("->")) > 0) {
					this.targetTab = Integer.parseInt(args.substring(0, sep2));
					this.targetBadge = Integer.parseInt(args.substring(sep2 + 2));
				} else {
					this.targetTab = Integer.parseInt(args);
					this.targetBadge = -1;
				}
			} catch(NumberFormatException e) {
				this.targetBadge = -1;
				this.targetTab = -1;
				this.targetScreen = -1;
				return false;
			}
			// For example, "4->1->3" sets screen 4, tab 1 and badge 3, while "4->1" sets screen 4,
			// tab 1 and badge -1.
			return true;
		} else {
			this.targetBadge = -1;
			this.targetTab = -1;

			try {
				this.targetScreen = Integer.parseInt(target);
			} catch(NumberFormatException e) {
				this.targetBadge = -1;
				this.targetTab = -1;

				this.targetScreen = -1;
				return false;
			} catch(Exception ignore){
			}
		}
		// A bare screen number still returns false, but targetScreen keeps the parsed value, and
		// handleClick relies on that.
		return false;
	}

	/**
	 * Draws a label box with the label right-aligned to the banner's right edge just above it,
	 * then a grey frame, a black border and a black fill behind the image. Returns whether the
	 * banner was drawn.
	 */
	public final boolean paint(final Graphics gfx) {
		if(this.visible) {
			this.textX = Layout.centerX + (this.bannerWidth >> 1) - Fonts.plainFont.stringWidth(Resources.adLabel);
			this.rightX = Layout.centerX + (this.bannerWidth >> 1);
			this.textWidth = Fonts.plainFont.stringWidth(Resources.adLabel);
			this.textHeight = Fonts.plainFont.getHeight();
			this.boxX = Layout.centerX - (this.bannerWidth >> 1);

			gfx.setColor(0x000000);
			gfx.drawRect(this.textX - 8, this.bannerY - this.textHeight - 4, this.textWidth + 9, this.textHeight + 8);
			gfx.setColor(0xeeeeee);
			gfx.fillRect(this.textX - 7, this.bannerY - this.textHeight - 3, this.textWidth + 8, this.textHeight + 6);
			gfx.setColor(0x999999);
			gfx.drawRect(this.textX - 6, this.bannerY - this.textHeight - 2, this.textWidth + 5, this.textHeight + 4);
			gfx.setFont(Fonts.plainFont);
			gfx.setColor(0x999999);
			// Drawing a grey copy one pixel down and right under the black copy gives the label a
			// drop shadow.
			gfx.drawString(Resources.adLabel, this.rightX - 2, this.bannerY - 1, Graphics.BOTTOM | Graphics.RIGHT);
			gfx.setColor(0x000000);
			gfx.drawString(Resources.adLabel, this.rightX - 3, this.bannerY - 2, Graphics.BOTTOM | Graphics.RIGHT);

			gfx.setColor(0x999999);
			gfx.fillRect(this.boxX - 3, this.bannerY - 3, this.bannerWidth + 6, this.imageHeight + 6);
			gfx.setColor(0x000000);
			gfx.drawRect(this.boxX - 2, this.bannerY - 2, this.bannerWidth + 3, this.imageHeight + 3);
			gfx.setColor(0x000000);
			gfx.fillRect(this.boxX, this.bannerY, this.bannerWidth, this.imageHeight);

			gfx.drawImage(this.bannerImage, Layout.centerX, this.bannerY, Graphics.TOP | Graphics.HCENTER);
		}
		return this.visible;
	}

	/**
	 * Draws the marker image right under the banner while the banner is on screen.
	 */
	public final boolean paintArrow(final Graphics gfx) {
		boolean shouldDrawArrow;
		if(shouldDrawArrow = this.bannerY < Layout.screenHeight) {
			gfx.drawImage(Images.selectedTab, Layout.centerX, this.bannerY + this.imageHeight, Graphics.TOP | Graphics.HCENTER);
		}
		return shouldDrawArrow;
	}

	public final boolean handleClick() {
		// Every call hides the banner through resetPosition, which also cuts run's display wait
		// short, but only an on-screen banner acts on the click.
		boolean clicked = this.bannerY < Layout.screenHeight;
		this.resetPosition();
		if(clicked) {
			switch(this.state) {
			case 2:
				// For state 2 the link names a screen. When it also names a tab on a TabScreen,
				// that tab is selected if it is in range, and its badge count is set if the badge
				// is positive.
				boolean parsed = this.parseTarget(this.link);
				if(parsed && this.targetScreen > 0) {
					this.host.switchScreen((short)this.targetScreen);
					if(this.host.mainScreen instanceof TabScreen) {
						TabScreen tabScreen = (TabScreen)this.host.mainScreen;
						if(tabScreen.tabs != null && this.targetTab >= 0 && this.targetTab < tabScreen.tabs.length) {
							tabScreen.selectedTab = this.targetTab;
							if(this.targetBadge > 0) {
								tabScreen.tabs[this.targetTab].badgeCount = this.targetBadge;
							}
						}
					}
					break;
				}
				// A bare screen number reaches this line, because parseTarget returns false for
				// it.
				if(this.targetScreen > 0) {
					this.host.switchScreen((short)this.targetScreen);
				}
				break;
			default:
				// All other states open the link as a URL.
				AppUtil.openUrl(this.host, this.link);
			}
		}
		return clicked;
	}

	/**
	 * Returns true only if the banner sat above the hidden position. In that case it is moved to
	 * the hidden position, and the buffer is notified so run leaves its display wait.
	 */
	public final boolean resetPosition() {
		if(this.bannerY < Layout.screenHeight + Layout.bottomBarHeight) {
			this.bannerY = Layout.screenHeight + Layout.bottomBarHeight;
			synchronized(this.buffer) {
				this.buffer.notify();
			}
			return true;
		}
		return false;
	}

	/**
	 * Percent-encodes only space, '-', '/', ':', '<' and '>', and copies every other character,
	 * including '%', unchanged.
	 */
	private static String encodeUrl(final String raw) {
		StringBuffer out = new StringBuffer();
		for(int i = 0; i < raw.length(); ++i) {
			char c;
			switch(c = raw.charAt(i)) {
			case ' ':
				out.append("%20");
				break;
			case '-':
				out.append("%2D");
				break;
			case '/':
				out.append("%2F");
				break;
			case ':':
				out.append("%3A");
				break;
			case '<':
				out.append("%3C");
				break;
			case '>':
				out.append("%3E");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
