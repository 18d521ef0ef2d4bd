/*
 * Checks the text helpers against the emulator's real font metrics, so the device is built once
 * before any test runs, and every width is derived from the same font the code measures with. Each
 * wrapped result is flattened to one string, so an empty line shows up as two adjacent bars.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Wrapping of list and chat texts (AppUtil) and the time shown for a chat message.
 */
public class TextFormatTest {

    @BeforeClass
    public static void device() throws Exception {
        // Fonts have no metrics without a device, so this must run before any test measures text.
        TestDevice.init();
    }

    /** Each line of the result as its parts joined, lines separated by '|'. */
    private static String lines(Vector wrapped) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < wrapped.size(); i++) {
            Vector line = (Vector) wrapped.elementAt(i);
            if (i > 0) {
                buffer.append('|');
            }
            for (int j = 0; j < line.size(); j++) {
                buffer.append(line.elementAt(j));
            }
        }
        return buffer.toString();
    }

    @Test
    public void wrapBreaksAtSpacesAndLineBreaks() {
        Font font = Fonts.captionFont;
        // There is room for "alpha beta" and one dash but not for " gamma", so the break falls at
        // the second space.
        int width = font.stringWidth("alpha beta") + font.charWidth('-');
        assertEquals("alpha beta|gamma",
                lines(AppUtil.wrapText("alpha beta gamma", width, font, false, false)));
        // A <br> tag gives an empty line between the words, while a plain newline only breaks the
        // line.
        assertEquals("one||two", lines(AppUtil.wrapText("one<br>two", width, font, false, false)));
        assertEquals("one|two", lines(AppUtil.wrapText("one\ntwo", width, font, false, false)));
        // A null text gives no lines at all, so the joined result is empty.
        assertEquals("", lines(AppUtil.wrapText(null, width, font, false, false)));
    }

    @Test
    public void longWordIsSplitWithADashAndLastLineEndsWithDots() {
        Font font = Fonts.captionFont;
        // Four a's plus a dash fit on a line, so ten a's are cut into 4 + 4 + 2, and each full
        // piece ends with a dash.
        int width = font.stringWidth("aaaa") + font.charWidth('-');
        assertEquals("aaaa-|aaaa-|aa",
                lines(AppUtil.wrapTextLines("aaaaaaaaaa", width, font, 5, 0, false)));
        // There is room for "abc" and the three dots; with a one-line limit the first word is cut
        // there and the rest of the text is dropped.
        width = font.stringWidth("abc") + font.stringWidth("...");
        assertEquals("abc...", lines(AppUtil.wrapTextLines("abcdefgh ij", width, font, 1, 0, false)));
    }

    @Test
    public void wrapKeepsAWebAddressAsALink() {
        Vector wrapped = AppUtil.wrapText("see http://x.example/a ok", 1000, Fonts.captionFont, true, true);
        Vector line = (Vector) wrapped.elementAt(0);
        assertEquals("see ", line.elementAt(0));
        assertEquals("http://x.example/a", ((Link) line.elementAt(1)).url);
        assertEquals(" ok", line.elementAt(2));
    }

    @Test
    public void messageTimeIsReadInSeconds() {
        TimeZone zone = TimeZone.getDefault();
        // The formatting uses the default time zone, so UTC is set for the check and the old zone
        // is restored in finally so that later tests see their own.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 2009-12-24 18:05:00 UTC, as the server's "ts" in seconds
            TimestampedText message = new TimestampedText("ann", "hi", 1261677900L);
            // The value is read as seconds; read as milliseconds, it would fall in January 1970.
            assertEquals("24.12.09 18:05", message.formatTimestamp());
            assertEquals("24.12.09", AppUtil.formatDate(1261677900L, AppUtil.secondsUnit, '.'));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
