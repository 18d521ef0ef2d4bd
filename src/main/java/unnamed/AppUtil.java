/*
 * Static helpers for a small-device app: laying out rich text in width-limited lines, formatting
 * distances, dates and times, computing great-circle distance and bearing, and sending SMS or
 * opening URLs. The text layout turns a string into a Vector of line Vectors whose elements are
 * Strings, Images (from Images.namedImages or Images.getSmiley) and Link objects. It replaces
 * smiley codes through the sorted smileys array and the parallel smileyImageIndices table, which
 * must stay in step. Distance and bearing rely on the class's own atan, while naturalLog and exp
 * work directly on the bit pattern of a double. The timestamp formatters share one rule: a unit
 * equal to secondsUnit means seconds, which are scaled to milliseconds, and any other unit means
 * milliseconds.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AppUtil {

    // sorted, so that entries sharing a first character form a range for binary search
    private static String[] smileys = {
        "$-D",
        "$D",
        "%D",
        "(&)",
        "(*)",
        "(?)",
        "(@)",
        "(CD)",
        "(G)",
        "(I)",
        "(K)",
        "(M)",
        "(P)",
        "(X)",
        "(Y)",
        "(alien)",
        "(beer)",
        "(berries)",
        "(blushlove)",
        "(bulb)",
        "(cow)",
        "(cowboy)",
        "(d)",
        "(dove)",
        "(e)",
        "(f)",
        "(h)",
        "(monkey)",
        "(moon)",
        "(mp)",
        "(music)",
        "(n)",
        "(o)",
        "(ocross)",
        "(pig)",
        "(rainbow)",
        "(skull)",
        "(ssh)",
        "(sun)",
        "(u)",
        "(y)",
        "({)",
        "(})",
        "(~)",
        ":$",
        ":'-<",
        ":'<",
        ":(",
        ":)",
        ":*",
        ":-(",
        ":-)",
        ":-*",
        ":-/",
        ":-<",
        ":-@",
        ":-D",
        ":-E",
        ":-O",
        ":-P",
        ":-]",
        ":-o",
        ":-s",
        ":-x",
        ":-|",
        ":/",
        ":/B",
        ":<",
        ":>",
        ":@",
        ":D",
        ":O",
        ":P",
        ":S",
        ":\\",
        ":]",
        ":o",
        ":x",
        ":|",
        ";)",
        ";-)",
        "<(",
        ">:-o",
        ">:o",
        "B)",
        "B-)",
        "BD",
        "x(",
        "|-)",
    };

    /** Smiley image index for each entry of smileys */
    private static final int[] smileyImageIndices = {
        13, 13, 54, 49, 36, 45, 32, 41, 24, 33, 23, 39, 28,
        26, 27, 64, 29, 25, 56, 62, 67, 66, 30, 70,
        38, 42, 21, 69, 35, 31, 37, 20, 50, 55, 68,
        46, 65, 60, 34, 22, 19, 43, 44, 47, 52,
        17, 17, 1, 0, 10, 1, 0, 10, 16, 15,
        8, 3, 58, 9, 4, 40, 2, 6, 18, 5, 16, 14,
        15, 53, 8, 3, 9, 4, 61, 51, 71, 2, 18,
        5, 7, 7, 63, 11, 11, 12, 12, 48,
        57, 59
    };

    /**
     * Indexed by the sign bit of exp's argument (0 for positive, 1 for negative), so one lookup
     * gives the value with the matching sign; ln 2 is kept as a high part and a small low part
     * that exp subtracts separately.
     */
    private static final double[] halves = {0.5, -0.5};
    private static final double[] ln2High = {0.6931471803691238, -0.6931471803691238};
    private static final double[] ln2Low = {1.9082149292705877e-10, -1.9082149292705877e-10};

    /**
     * Passed as the unit by currentDateTime; because it differs from secondsUnit, the time is read
     * as milliseconds.
     */
    private static short unitMillis = 0;
    // timestamps passed with this unit are in seconds
    public static short secondsUnit = 1;

    /**
     * Link detection in the result follows the parseLinks argument.
     */
    public static final Vector wrapText(String text,
            int maxWidth, Font font, boolean detectLinks,
            boolean parseLinks) {
        // With Integer.MAX_VALUE lines no line is ever cut with an ellipsis.
        return wrapTextLines(text, maxWidth, font, Integer.MAX_VALUE, 0,
                parseLinks);
    }

    /**
     * Any non-null value of the PIM version property counts as support; the value itself is not
     * checked.
     */
    public static final boolean hasPimSupport() {
        return System.getProperty("microedition.pim.version") != null;
    }

    /**
     * Splits text into lines of strings, images, smileys and links that fit into maxWidth.
     * At most maxLines lines are produced; a cut last line ends with "...".
     */
    public static final Vector wrapTextLines(String text,
            int maxWidth, Font font, int maxLines,
            int reserved, boolean detectLinks) {
        // Each element of lines is one line Vector holding Strings, Images or Link objects in
        // drawing order; a line holding only "" is a blank line.
        Vector lines = new Vector();
        // Width kept free at the right edge: the ellipsis on the last allowed line, and a dash on
        // other lines so that a split word has room for its hyphen.
        int ellipsisWidth = font.stringWidth("...");
        int dashWidth = font.charWidth('-');
        int linkWidth = font.stringWidth(" Link ");
        Vector line = new Vector();
        lines.addElement(line);
        // Null or empty text still yields one line containing "", so callers always get at least
        // one line.
        if ((text == null) || (text.length() == 0)) {
            line.addElement("");
            return lines;
        }
        // start marks the first character of plain text not yet put into a line; lineWidth counts
        // only what was already added to the current line, so pending text is measured separately
        // with substringWidth.
        int start = 0;
        int lineWidth = 0;
        // lines.size() is 1 here, so the ellipsis is reserved from the start only when maxLines is
        // 1 or less.
        int reserveWidth = lines.size() >= maxLines ? ellipsisWidth : dashWidth;
        boolean lastLine = maxLines <= 1;
        // breakPos holds the index of the last space that fitted, -1 when there is none, or -2
        // after an image, link or smiley, which makes an overflowing word move whole to the next
        // line instead of being cut.
        int breakPos = -1;
        int length = text.length();
        int pos;
        for (pos = 0; pos < length; pos++) {
            char ch = text.charAt(pos);
            // range of smileys entries that may start at this character
            int rangeStart;
            int rangeEnd;
            switch (ch) {
            // A newline closes the current line; a line with no content gets "", so consecutive
            // newlines keep their blank lines.
            case '\n':
                if (pos > start) {
                    String part = text.substring(start, pos);
                    line.addElement(part);
                } else if (line.isEmpty()) {
                    line.addElement("");
                }
                // On the last allowed line a newline ends the layout without an ellipsis.
                if (lastLine) {
                    return lines;
                }
                lines.addElement(line = new Vector());
                // lastLine and reserveWidth depend on lines.size(), so they must be recomputed
                // each time a line is added.
                lastLine = lines.size() >= maxLines;
                reserveWidth = lastLine ? ellipsisWidth : dashWidth;
                start = pos + 1;
                breakPos = -1;
                lineWidth = 0;
                rangeStart = -1;
                rangeEnd = 0;
                break;
            // Each case maps a possible first character to its block in smileys, e.g. ':' covers
            // entries 44 to 78, from ":$" to ":|"; these bounds must change whenever an entry is
            // added to the array.
            case '$':
                rangeStart = 0;
                rangeEnd = 1;
                break;
            case '%':
                rangeStart = 2;
                rangeEnd = 2;
                break;
            case '(':
                rangeStart = 3;
                rangeEnd = 43;
                break;
            case ':':
                rangeStart = 44;
                rangeEnd = 78;
                break;
            case ';':
                rangeStart = 79;
                rangeEnd = 80;
                break;
            // "<br>" acts as a paragraph break: text before it ends the line, then a line holding
            // "" follows, so "a<br>b" becomes the three lines "a", "" and "b".
            case '<':
                // pos < length - 3 guarantees that the three characters after '<' exist.
                if ((pos < length - 3)
                        && (text.charAt(pos + 1) == 'b')
                        && (text.charAt(pos + 2) == 'r')
                        && (text.charAt(pos + 3) == '>')) {
                    if (pos > start) {
                        String part = text.substring(start, pos);
                        line.addElement(part);
                    }
                    if (lastLine) {
                        return lines;
                    }
                    // An empty current line, as right after a newline, is reused for the blank
                    // line instead of adding another one.
                    if (!line.isEmpty()) {
                        lines.addElement(line = new Vector());
                        // Reaching maxLines here returns without the blank line and without an
                        // ellipsis.
                        if (lines.size() >= maxLines) {
                            return lines;
                        }
                    }
                    line.addElement("");
                    lines.addElement(line = new Vector());
                    lastLine = lines.size() >= maxLines;
                    reserveWidth = lastLine ? ellipsisWidth : dashWidth;
                    // Skips "br>" so that the loop's own increment lands on the first character
                    // after the tag.
                    pos += 3;
                    start = pos + 1;
                    breakPos = -1;
                    lineWidth = 0;
                    rangeStart = -1;
                    rangeEnd = 0;
                    break;
                }
                // Image tag "<img=name>": the name starts at pos + 5 and the search for its end
                // starts at pos + 6, so a name has at least one character.
                if ((pos < length - 6)
                        && (text.charAt(pos + 1) == 'i')
                        && (text.charAt(pos + 2) == 'm')
                        && (text.charAt(pos + 3) == 'g')
                        && (text.charAt(pos + 4) == '=')) {
                    int tagEnd = pos + 6;
                    // The name ends at '>' or at a ',' that introduces an overlay name; running
                    // off the end of the text leaves the '<' to the smiley lookup below.
                    while ((tagEnd < length) && (text.charAt(tagEnd) != '>')
                            && (text.charAt(tagEnd) != ',')) {
                        tagEnd++;
                    }
                    int nameEnd = tagEnd;
                    if (tagEnd < length) {
                        // optional second image drawn over the first: <img=name,overlay>
                        if (text.charAt(tagEnd) == ',') {
                            while ((tagEnd < length) && (text.charAt(tagEnd) != '>')) {
                                tagEnd++;
                            }
                        }
                        if (tagEnd < length) {
                            String imageName = text.substring(pos + 5, nameEnd);
                            // An unknown base image name also falls through, so the tag stays as
                            // ordinary text.
                            Image baseImage = (Image) Images.namedImages.get(imageName);
                            if (baseImage != null) {
                                Image image;
                                // tagEnd > nameEnd only when a ',' followed the name; an unknown
                                // overlay name leaves the base image as it is.
                                if (tagEnd > nameEnd) {
                                    String overlayName = text.substring(nameEnd + 1, tagEnd);
                                    Image overlay = (Image) Images.namedImages.get(overlayName);
                                    if (overlay != null) {
                                        image = Image.createImage(baseImage.getWidth(), baseImage.getHeight());
                                        // Both images are drawn from the top-left corner; the
                                        // overlay uses the base image's size.
                                        image.getGraphics().drawImage(baseImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                                        image.getGraphics().drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        image = baseImage;
                                    }
                                } else {
                                    image = baseImage;
                                }
                                if (pos > start) {
                                    String part = text.substring(start, pos);
                                    line.addElement(part);
                                    lineWidth += font.stringWidth(part);
                                }
                                // On the last line the image must fit together with the ellipsis,
                                // or "..." replaces it and layout stops; on other lines an image
                                // that does not fit starts a new line and is placed there even if
                                // it is wider than maxWidth.
                                if (lastLine) {
                                    if (lineWidth + image.getWidth() + reserveWidth > maxWidth) {
                                        line.addElement("...");
                                        return lines;
                                    }
                                } else if (lineWidth + image.getWidth() > maxWidth) {
                                    lines.addElement(line = new Vector());
                                    lastLine = lines.size() >= maxLines;
                                    reserveWidth = lastLine ? ellipsisWidth : dashWidth;
                                    lineWidth = 0;
                                }
                                line.addElement(image);
                                lineWidth += image.getWidth();
                                // -2 stops a later overflow from cutting the text that follows the
                                // image.
                                breakPos = -2;
                                rangeStart = -1;
                                rangeEnd = 0;
                                // pos jumps to the closing '>' so that the loop continues after
                                // the tag.
                                pos = tagEnd;
                                start = tagEnd + 1;
                                break;
                            }
                        }
                    }
                }
                // A '<' that is neither "<br>" nor a usable image tag can still begin "<(", the
                // only smiley starting with '<'.
                rangeStart = 81;
                rangeEnd = 81;
                break;
            case '>':
                rangeStart = 82;
                rangeEnd = 83;
                break;
            case 'B':
                rangeStart = 84;
                rangeEnd = 86;
                break;
            case 'x':
                rangeStart = 87;
                rangeEnd = 87;
                break;
            case '|':
                rangeStart = 88;
                rangeEnd = 88;
                break;
            case 'h':
                if (detectLinks) {
                    if (pos + 7 < length) {
                        if (text
                                .substring(pos, pos + 7)
                                .equalsIgnoreCase("http://")) {
                            // The URL runs to the first space, newline, carriage return, ')' or
                            // '<', or to the end of the text.
                            int linkEnd = pos + 7;
                            char next;
                            while ((linkEnd < length)
                                    && ((next = text.charAt(linkEnd)) != ' ')
                                    && (next != '\n') && (next != '\r')
                                    && (next != ')') && (next != '<')) {
                                linkEnd++;
                            }
                            String url =
                                    text.substring(pos, linkEnd);
                            if (pos > start) {
                                String part =
                                        text.substring(start, pos);
                                line.addElement(part);
                                lineWidth += font.stringWidth(part);
                            }
                            // A link always takes the width of " Link " whatever the length of its
                            // URL, and follows the same fit rules as an image.
                            if (lastLine) {
                                if (lineWidth + linkWidth + reserveWidth > maxWidth) {
                                    line.addElement("...");
                                    return lines;
                                }
                            } else if (lineWidth + linkWidth > maxWidth) {
                                lines.addElement(line = new Vector());
                                lastLine = lines.size() >= maxLines;
                                reserveWidth = lastLine ? ellipsisWidth : dashWidth;
                                lineWidth = 0;
                            }
                            line.addElement(new Link(
                                    url));
                            lineWidth += linkWidth;
                            breakPos = -2;
                            // pos = linkEnd - 1 so that the loop's increment lands on the
                            // character that ended the URL, which is then handled normally.
                            pos = linkEnd - 1;
                            start = pos + 1;
                        }
                        rangeStart = -1;
                        rangeEnd = 0;
                        break;
                    }
                    continue;
                }
                // without link detection 'h' is handled like any other character
            default:
                // Measures the pending text up to and including ch plus the reserved width; e.g.
                // with 10-pixel characters, a 10-pixel dash, maxWidth 50 and the word "abcdefgh",
                // pos 3 gives 40 + 10 = 50, which fits, and pos 4 gives 60, which overflows.
                if (lineWidth + font.substringWidth(text, start, pos
                        - start + 1) + reserveWidth > maxWidth) {
                    // On the last allowed line, the text that fits gets "..." appended and layout
                    // stops.
                    if (lines.size() >= maxLines) {
                        line.addElement(text.substring(start, pos) + "...");
                        return lines;
                    }
                    // Overflow on a space: the line ends before it and the space itself is
                    // dropped.
                    if (ch == ' ') {
                        line.addElement(text.substring(start, pos));
                        start = pos + 1;
                    } else if ((pos != length - 1) && (text.charAt(pos + 1) != ' ')) {
                        if ((pos != 0) && (text.charAt(pos - 1) != ' ')) {
                            switch (breakPos) {
                            // After an image, link or smiley nothing is cut: the pending text
                            // keeps its start and moves whole to the new line.
                            case -2:
                                break;
                            case -1:
                                // no space on this line: split the word with a dash
                                line.addElement(text.substring(start, pos) + "-");
                                // In the "abcdefgh" example this emits "abcd-", and the new line
                                // starts at 'e', where the rest is measured again.
                                start = pos;
                                break;
                            default:
                                // Break at the last space: the line ends before it, and rewinding
                                // pos makes the characters after it be measured again on the new
                                // line.
                                line.addElement(text.substring(start, breakPos));
                                start = pos = breakPos + 1;
                                break;
                            }
                        } else {
                            // ch begins a word, since a space precedes it, so the whole word moves
                            // to the next line.
                            line.addElement(text.substring(start, pos));
                            start = pos;
                        }
                    } else {
                        // ch is the last character or is followed by a space: it stays on this
                        // line although it overflows, and the following space is skipped.
                        pos++;
                        line.addElement(text.substring(start, pos));
                        start = pos + 1;
                    }
                    lines.addElement(line = new Vector());
                    lastLine = lines.size() >= maxLines;
                    reserveWidth = lastLine ? ellipsisWidth : dashWidth;
                    lineWidth = 0;
                    breakPos = -1;
                } else if (ch == ' ') {
                    breakPos = pos;
                }
                rangeStart = -1;
                rangeEnd = 0;
                break;
            }
            // A smiley is recognised only at the start of the text or right after a space.
            if ((rangeStart >= 0) && ((pos == 0) || (text.charAt(pos - 1) == ' '))) {
                int match = -1;
                int end;
                // extend the candidate while it is still a prefix of some smiley
                for (end = pos + 2; end <= length; end++) {
                    String candidate = text.substring(pos, end);
                    int low = rangeStart;
                    int high = rangeEnd;
                    while (low < high) {
                        // low + high >> 1 parses as (low + high) >> 1, the midpoint.
                        int mid = low + high >> 1;
                        if (smileys[mid].compareTo(candidate) < 0) {
                            low = mid + 1;
                            continue;
                        }
                        high = mid;
                    }
                    // high starts at rangeEnd, so low never leaves the range and smileys[low] is
                    // always a valid entry.
                    if (!smileys[low].startsWith(candidate)) {
                        break;
                    }
                    if (smileys[low].equals(candidate)) {
                        match = low;
                    }
                }
                // The match must also end at a space or at the end of the text, so ":)x" stays
                // plain text.
                if ((match >= 0)
                        && ((end - 1 == length) || (text.charAt(end - 1) == ' '))) {
                    if (pos > start) {
                        String part = text.substring(start, pos);
                        line.addElement(part);
                        lineWidth += font.stringWidth(part);
                    }
                    Image smiley = Images.getSmiley(smileyImageIndices[match]);
                    // A smiley takes Layout.iconSize in width and follows the same fit rules as an
                    // image.
                    if (lastLine) {
                        if (lineWidth + Layout.iconSize + reserveWidth > maxWidth) {
                            line.addElement("...");
                            return lines;
                        }
                    } else if (lineWidth + Layout.iconSize > maxWidth) {
                        lines.addElement(line = new Vector());
                        lastLine = lines.size() >= maxLines;
                        reserveWidth = lastLine ? ellipsisWidth : dashWidth;
                        lineWidth = 0;
                    }
                    // end now points just past the smiley; pos = end - 1 lets the loop's increment
                    // continue there.
                    end--;
                    line.addElement(smiley);
                    lineWidth += Layout.iconSize;
                    start = end;
                    breakPos = -2;
                    pos = end - 1;
                }
            }
        }
        // Remaining text goes onto the last line once the loop has reached the end; an empty final
        // line, such as after a trailing newline, is dropped, so "a\n" gives a single line.
        if (start < length) {
            line.addElement(text.substring(start, pos));
        } else if (line.isEmpty()) {
            lines.removeElementAt(lines.size() - 1);
        }
        return lines;
    }

    /**
     * Returns the text unchanged when it fits, otherwise the longest prefix that fits together
     * with three dots; with 5-pixel characters and dots and maxWidth 40, "abcdefghij" becomes
     * "abcde...".
     */
    public static final String truncateText(String text,
            int maxWidth, Font font, int ignored) {
        int textWidth = font.stringWidth(text);
        if (textWidth <= maxWidth) {
            return text;
        }
        int width = font.charWidth('.') * 3;
        int count = 0;
        for (; count < text.length(); count++) {
            int next = width + font.charWidth(text.charAt(count));
            if (next > maxWidth) {
                break;
            }
            width = next;
        }
        StringBuffer buffer = new StringBuffer(count + 3);
        buffer.append(text.substring(0, count));
        for (int dot = 0; dot < 3; dot++) {
            buffer.append('.');
        }
        return buffer.toString();
    }

    /**
     * Uses the spherical law of cosines: temp is the cosine of the central angle, the angle is
     * recovered as pi/2 minus its arcsine, and multiplying by the radius gives kilometres; temp =
     * 0, a quarter circle apart, gives about 6378.7 × 1.5708 ≈ 10019.6 km.
     */
    public static final double greatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 6378.7; // km
        double latitude1 = lat1 / 57.2958; // radians
        double longitude1 = lon1 / 57.2958; // radians
        double latitude2 = lat2 / 57.2958; // radians
        double longitude2 = lon2 / 57.2958; // radians
        double alpha, temp, beta;
        temp = (Math.sin(latitude1) * Math.sin(latitude2))
                + (Math.cos(latitude1) * Math.cos(latitude2) * Math.cos(longitude2 - longitude1));
        // A cosine outside [-1, 1] gives NaN instead of an angle.
        if (temp > 1 || temp < -1) {
            alpha = Double.NaN;
        } else {
            // arcsin via atan, the angle is its complement
            double value = temp;
            boolean negative = false;
            if (value < 0.0) {
                value = -value;
                negative = true;
            }
            double arcsin;
            if (value > 1.0) {
                arcsin = Double.NaN;
            } else {
                double root = Math.sqrt(1.0 - value * value);
                // Near 1 the ratio value / root grows without bound, so the complementary form
                // pi/2 - atan(root / value) is used there; both forms give the arcsine of value.
                if (value > 0.7) {
                    arcsin = Math.PI / 2 - atan(root / value);
                } else {
                    arcsin = atan(value / root);
                }
                if (negative) {
                    arcsin = -arcsin;
                }
            }
            alpha = Math.PI / 2 - arcsin;
        }
        beta = earthRadius * alpha;
        return beta;
    }

    /**
     * Gives the initial bearing from the first point to the second in degrees, in (-180, 180],
     * with 0 towards north and 90 towards east.
     */
    public static final double initialBearing(double lat1, double lon1, double lat2, double lon2) {
        double y, x, ret;
        y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));

        // y + x == y holds when x is zero or negligible beside y, where y / x would blow up, so
        // the bearing is due east or west; identical points give y = x = 0 and so 90.
        if (y + x == y) {
            ret = y >= 0 ? Math.PI / 2 : -Math.PI / 2;
        } else {
            ret = atan(y / x);
            // atan only covers (-pi/2, pi/2); for x < 0 the angle is moved by pi into the right
            // half-plane. Heading due north (equal longitudes, lat2 > lat1) gives y = 0, x > 0 and
            // so 0.
            if (x < 0) {
                ret = ret <= 0 ? ret + Math.PI : ret - Math.PI;
            }
        }
        ret = Math.toDegrees(ret);
        return ret;
    }

    public static final String formatDistance(double distanceKm) {
        // -1 marks an unknown distance and gives "?".
        if (distanceKm != -1.0D) {
            if (distanceKm < 1) {
                if (distanceKm <= 0.1) {
                    return "<100 m";
                }

                // Between 0.1 and 1 km the metre value has three integer digits, so its first
                // three characters are the whole metres, e.g. 0.456 gives "456 m".
                return (distanceKm * 1000 + "").substring(0, 3) + " m";
            }
            // From 9 km on only the integer part is kept, e.g. 12.3 gives "12 km".
            if (distanceKm >= 9D) {
                return (distanceKm + "").substring(0, (distanceKm + "").indexOf(".")) + " km";
            }

            // Between 1 and 9 km at most two decimals are kept by cutting, not rounding, e.g.
            // 3.14159 gives "3.14 km".
            String text = distanceKm + "";
            return text.substring(0, Math.min(text.length(), text.indexOf(".") + 3)) + " km";
        }

        return "?";

    }

    /**
     * The two digits before the dot and everything after it are minutes, earlier digits are
     * degrees: "4807.038" gives 48 + 7.038 / 60 = 48.1173, then the string form is cut, not
     * rounded, to at most five decimals.
     */
    public static final double parseCoordinate(String value) {
        // "0.0" has only one digit before the dot, so it is returned directly instead of reaching
        // the split.
        if (value.equalsIgnoreCase("0.0")) {
            return 0.0;
        }
        try {
            double degrees = Double.parseDouble(value.substring(0, value.indexOf(".") - 2));
            double minutes = Double.parseDouble(value.substring(value.indexOf(".") - 2, value.length())) / 60.0D;
            double result = degrees + minutes;
            String text = result + "";
            return Double.parseDouble(text.substring(0, Math.min(text.length(), text.indexOf(".") + 6)));
        } catch (StringIndexOutOfBoundsException e) {
            // Input without at least two digits before a dot makes the substring fail; the caller
            // gets the error, not a made-up coordinate.
            throw e;
        }
    }

    // rational approximation of atan for small arguments
    private static final double atanCore(double value) {
        // The result is value times a ratio of polynomials in value squared; both share the same
        // constant term, so the ratio tends to 1 and atanCore(v) is close to v for small v.
        double square = value * value;
        double numerator = (((square * 16.15364129822302 + 268.42548195503974) * square + 1153.029351540485) * square
                + 1780.406316433197) * square + 896.7859740366387;
        double denominator = ((((square + 58.95697050844462) * square + 536.2653740312153)
                * square + 1666.7838148816338) * square + 2079.33497444541) * square + 896.7859740366387;
        return numerator / denominator * value;
    }

    /**
     * Folds a non-negative value into the small range atanCore handles, using atan(v) = pi/2 -
     * atan(1/v) above the upper threshold and atan(v) = pi/4 + atan((v - 1)/(v + 1)) between the
     * two thresholds.
     */
    private static final double atanReduced(double value) {
        if (value < 0.41421356237309503) {
            return atanCore(value);
        }
        if (value > 2.414213562373095) {
            return 1.5707963267948966 - atanCore(1.0 / value);
        }
        return 0.7853981633974483 + atanCore((value - 1.0) / (value + 1.0));
    }

    /**
     * atan is odd, so negative input reuses the positive path; zero goes through the second branch
     * and still returns zero.
     */
    public static final double atan(double value) {
        if (value > 0.0) {
            return atanReduced(value);
        }
        return -atanReduced(-value);
    }

    /**
     * Splits the double into high and low 32-bit words, writes value as 2^exponent × normalized
     * with normalized near 1, and returns exponent × ln 2 plus the logarithm of normalized, with
     * ln 2 used as a high and a low part.
     */
    public static final double naturalLog(double value) {
        double x = value;
        long bits = Double.doubleToLongBits(value);
        int high = (int) (bits >> 32);
        int low = (int) bits;
        int exponent = 0;
        // A high word below 2^20 means an empty exponent field or a set sign bit: zero gives
        // negative infinity, negative input gives NaN through 0/0, and a subnormal is scaled into
        // the normal range.
        if (high < 1048576) {
            if ((high & 0x7fffffff | low) == 0) {
                return Double.NEGATIVE_INFINITY;
            }
            if (high < 0) {
                return (x - x) / 0.0;
            }
            // subnormal: scale up by 2^54
            exponent -= 54;
            x *= 1.8014398509481984E16;
            high = (int) (Double.doubleToLongBits(x) >> 32);
        }
        // An exponent field of all ones means infinity or NaN, and x + x returns either unchanged.
        if (high >= 2146435072) {
            return x + x;
        }
        // Removes the exponent bias of 1023.
        exponent += (high >> 20) - 1023;
        int mantissa = high & 0xfffff;
        // adjust is either 0 or 2^20; when set, normalized gets an exponent field one lower, so it
        // lies in [0.5, 1) instead of [1, 2), and exponent is raised by one so that 2^exponent ×
        // normalized still equals x, keeping f = normalized - 1 small on both sides.
        int adjust = mantissa + 614244 & 0x100000;
        long xBits = Double.doubleToLongBits(x);
        double normalized = Double.longBitsToDouble(((mantissa | adjust ^ 0x3ff00000) & 0xffffffffL) << 32
                | xBits & 0xffffffffL);
        exponent += adjust >> 20;
        double f = normalized - 1.0;
        // When the top mantissa bits are within two steps of those of 1.0, f is tiny and the short
        // series f - f²/2 + f³/3 is used; log(1) returns 0, and log(2) has exponent 1 and f 0, so
        // it returns 1 × ln 2 from its two parts.
        if ((0xfffff & mantissa + 2) < 3) {
            if (f == 0.0) {
                if (exponent == 0) {
                    return 0.0;
                }
                double k = exponent;
                return k * 0.6931471803691238 + k * 1.9082149292705877e-10;
            }
            double r = f * f * (0.5 - f * 0.3333333333333333);
            if (exponent == 0) {
                return f - r;
            }
            double k = exponent;
            return k * 0.6931471803691238 - (r - k * 1.9082149292705877e-10 - f);
        }
        // Otherwise log(1 + f) comes from s = f / (2 + f), with the polynomial in z = s² evaluated
        // as two interleaved halves t1 and t2 in w = z².
        double s = f / (f + 2.0);
        double k = exponent;
        double z = s * s;
        int lowBound = mantissa - 398458;
        double w = z * z;
        int highBound = 440401 - mantissa;
        double t1 = w * (0.3999999999940942 + w * (0.22222198432149784 + w * 0.15313837699209373));
        double t2 = z * (0.6666666666666735
                + w * (0.2857142874366239 + w * (0.1818357216161805 + w * 0.14798198605116586)));
        // range > 0 picks a form that subtracts f²/2 separately; the choice depends only on the
        // top mantissa bits.
        int range = lowBound | highBound;
        double r = t2 + t1;
        if (range > 0) {
            double halfSquare = f * 0.5 * f;
            if (exponent == 0) {
                return f - (halfSquare - s * (halfSquare + r));
            }
            return k * 0.6931471803691238 - (halfSquare - (s * (halfSquare + r) + k * 1.9082149292705877e-10) - f);
        }
        if (exponent == 0) {
            return f - s * (f - r);
        }
        return k * 0.6931471803691238 - (s * (f - r) - k * 1.9082149292705877e-10 - f);
    }

    /**
     * Computes e^value as 2^k × e^r with value = k ln 2 + r and r small; hi and lo hold r as a
     * high and a low part, and the result's exponent bits are raised by k at the end.
     */
    public static final double exp(double value) {
        double x = value;
        double hi = 0.0D;
        double lo = 0.0D;
        int k = 0;
        long bits = Double.doubleToLongBits(x);
        int high = (int) (bits >> 32);
        int low = (int) bits;
        int sign = high >> 31 & 1;
        int absHigh = high & 0x7fffffff;
        // Large magnitudes: NaN returns itself through x + x, positive infinity returns itself,
        // negative infinity gives 0, and finite arguments past the overflow or underflow limits
        // give infinity or 0.
        if (absHigh >= 1082535490) {
            if (absHigh >= 2146435072) {
                if ((absHigh & 0xfffff | low) != 0) {
                    return x + x;
                }
                if (sign == 0) {
                    return x;
                }
                return 0.0;
            }
            if (x > 709.782712893384D) {
                return Double.POSITIVE_INFINITY;
            }
            if (x < -745.1332191019411D) {
                return 0.0;
            }
        }
        if (absHigh > 1071001154) {
            // For moderate arguments k is just 1 or -1, since 1 - 2 × sign gives 1 for sign 0 and
            // -1 for sign 1, so only one ln 2 is subtracted.
            if (absHigh < 1072734898) {
                hi = x - ln2High[sign];
                lo = ln2Low[sign];
                k = 1 - sign - sign;
            } else {
                // Otherwise k is value / ln 2 rounded to nearest by adding ±0.5 before the int
                // cast, which truncates toward zero; e.g. 10 gives 14.43 + 0.5, so 14, and -10
                // gives -14.
                double kd = k = (int) (x * 1.4426950408889634D + halves[sign]);
                hi = x - kd * ln2High[0];
                lo = kd * ln2Low[0];
            }
            x = hi - lo;
        } else if (absHigh < 1043333120) {
            // For a tiny argument e^x equals 1 + x to double precision; the comparison only guards
            // this early return.
            if (x + 1.0E+300D > 1.0D) {
                return x + 1.0D;
            }
        } else {
            k = 0;
        }
        // c is a polynomial term of a rational formula for e^r; with k = 0 no scaling follows, so
        // the formula is applied to x directly.
        double t = x * x;
        double c = x - t * (0.16666666666666602 + t * (-0.0027777777777015593
                + t * (6.613756321437934e-05 + t * (-1.6533902205465252e-06 + t * 4.1381367970572385e-08))));
        if (k == 0) {
            return 1.0D - (x * c / (c - 2.0D) - x);
        }
        double y = 1.0D - (lo - x * c / (2.0D - c) - hi);
        long yBits = Double.doubleToLongBits(y);
        int yHigh = (int) (yBits >> 32);
        // scale by 2^k through the exponent bits
        if (k >= -1021) {
            return Double.longBitsToDouble(((yHigh + (k << 20)) & 0xffffffffL) << 32
                    | yBits & 0xffffffffL);
        }
        return Double.longBitsToDouble(((yHigh + (k + 1000 << 20)) & 0xffffffffL) << 32
                | yBits & 0xffffffffL) * 9.332636185032189E-302D;
    }

    /**
     * Returns 0 when the message was sent, 1 when a SecurityException was thrown and 2 on any
     * other exception; after a failure an opened connection is closed and errors from that close
     * are ignored.
     */
    public static final int sendSms(String phoneNumber,
            String text) {
        MessageConnection connection = null;
        try {
            String address = "sms://" + phoneNumber;
            connection = (MessageConnection) Connector.open(address);
            TextMessage message =
                    (TextMessage) connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            return 0;
        } catch (SecurityException e) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e1) {
            }
            return 1;
        } catch (Exception e) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e1) {
            }
            return 2;
        }
    }

    public static final void openUrl(MainCanvas app,
            String url) {
        try {
            if ((url.length() < 4)
                    || (!url.substring(0, 4).equals("http"))) {
                url = "http://" + url;
            }
            if (app.nulaz.platformRequest(url)) {
                app.showAlertKind(
                        Resources.browserTitle,
                        Resources.browserMessage,
                        (short) 102, true);
            }
        } catch (Exception e) {
        }
    }

    /** Returns the index of the first "}," that lies outside a quoted string, or -1. */
    public static final int findJsonObjectEnd(String text,
            int start) {
        // quotes counts the unescaped double quotes between start and the candidate; an even count
        // means the "}," lies outside any string, and each new candidate rescans from start with
        // quotes reset.
        int quotes = 0;
        int from = start;
        boolean found = false;
        int end = -1;
        while (!found && (end = text.indexOf("},", from)) != -1) {
            String part = text.substring(start, end);
            for (int m = 0; m < part.length(); m++) {
                if (part.charAt(m) == '"') {
                    int back = m;
                    int backslashes = 0;
                    // A quote preceded by an odd number of backslashes is escaped and not counted:
                    // \" is skipped, while \\" counts.
                    while ((--back >= 0) && (part.charAt(back) == '\\')) {
                        backslashes++;
                    }
                    if ((backslashes & 1) == 0) {
                        quotes++;
                    }
                }
            }
            // In {"a":"},"}, the first "}," at index 6 follows three quotes and is skipped; the
            // one at index 9 follows four and is returned.
            if ((quotes & 1) == 0) {
                found = true;
                continue;
            }
            quotes = 0;
            from = end + 2;
        }
        // -1 when no fitting "}," remains.
        return end;
    }

    /**
     * Formats the timestamp as dd.mm.yy in the default time zone, e.g. day 5 of month 3 gives
     * "05.03." followed by the two-digit year.
     */
    public static final String formatDate(long time,
            short unit, char separator) {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getDefault());
        if (unit == secondsUnit) {
            time *= 1000L;
        }
        calendar.setTime(new Date(time));
        return formatDayMonthYear(calendar, '.');
    }

    /**
     * Pads day and month to two digits; it relies on a four-digit year, since substring(2, 4)
     * takes its third and fourth digits.
     */
    private static String formatDayMonthYear(Calendar calendar,
            char separator) {
        StringBuffer buffer = new StringBuffer();
        // The month is zero-based; the year is cut to its last two digits, so 2024 gives "24".
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
        buffer.append(separator);
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.MONTH) + 1);
        buffer.append(separator);
        buffer.append(String.valueOf(
                calendar.get(Calendar.YEAR)).substring(2, 4));
        return buffer.toString();
    }

    /**
     * 24-hour hh and mm, both zero-padded, e.g. 9:07 with ':' gives "09:07".
     */
    public static final String formatTime(Calendar calendar,
            char separator) {
        StringBuffer buffer = new StringBuffer();
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        buffer.append(separator);
        if (calendar.get(Calendar.MINUTE) < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.MINUTE));
        return buffer.toString();
    }

    /**
     * Formats only the hour and minute of a timestamp in the default time zone, with ':' between
     * them.
     */
    public static final String formatNowTime(
            long time, short unit, char separator) {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getDefault());
        if (unit == secondsUnit) {
            time *= 1000L;
        }
        calendar.setTime(new Date(time));
        return formatTime(calendar, ':');
    }

    /**
     * Formats the current moment as "dd-mm-yy hh:mm"; the buffer capacity of 14 matches that
     * length.
     */
    public static final String currentDateTime() {
        String[] parts =
                formatDateTimeParts(System.currentTimeMillis(),
                unitMillis,
                '-',
                ':');
        return new StringBuffer(14).append(
                parts[0]).append(" ").append(
                parts[1]).toString();
    }

    /**
     * Produces "dd.mm.yy hh:mm" in the default time zone.
     */
    public static final String formatDateTime(
            long time, short unit, char dateSeparator,
            char timeSeparator) {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getDefault());
        if (unit == secondsUnit) {
            time *= 1000L;
        }
        Date date = new Date(time);
        calendar.setTime(date);
        return new StringBuffer(14).append(formatDayMonthYear(
                calendar, '.')).append(" ").append(
                formatTime(calendar, ':')).toString();
    }

    /**
     * Returns the date and the time separately, with dateSeparator between date parts and ':' in
     * the time; currentDateTime joins the two with a space.
     */
    public static final String[] formatDateTimeParts(
            long time, short unit, char dateSeparator,
            char timeSeparator) {
        Calendar calendar = Calendar.getInstance(TimeZone
                .getDefault());
        if (unit == secondsUnit) {
            time *= 1000L;
        }
        Date date = new Date(time);
        calendar.setTime(date);
        String[] parts = new String[2];
        parts[0] = formatDayMonthYear(calendar,
                dateSeparator);
        parts[1] = formatTime(calendar, ':');
        return parts;
    }

    /** Parses "dd.mm.yyyy" with an optional " hh:mm". */
    public static final Date parseDate(String text) {
        // Positions are fixed: day at 0–1, month at 3–4, year at 6–9, and only with exactly 16
        // characters hour at 11–12 and minute from 14; separators are never checked, so
        // "05.03.2024 14:30" gives day 5, month 3, year 2024 at 14:30.
        if (text.length() < 10) {
            return null;
        }
        try {
            int day = Integer.parseInt(text.substring(0, 2));
            int month = Integer.parseInt(text.substring(3, 5));
            int year = Integer.parseInt(text
                    .substring(6, 10));
            int hour = 0;
            int minute = 0;
            if (text.length() == 16) {
                hour = Integer.parseInt(text
                        .substring(11, 13));
                minute = Integer.parseInt(text
                        .substring(14));
            }
            // A zero day, month or year counts as no date, and any parse error also returns null.
            if ((day == 0) || (month == 0) || (year == 0)) {
                return null;
            }
            // Seconds and milliseconds are not set, so they keep the values of the moment of the
            // call.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            return calendar.getTime();
        } catch (Exception e) {
            return null;
        }
    }

    public static final String formatDateString(Date date,
            char separator) {
        // Writes dd, mm and a four-digit year joined by separator; "980" becomes "0980", a longer
        // year becomes "0000", and a null date gives all zeros.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String month =
                    String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            StringBuffer buffer = new StringBuffer(10);
            if (day.length() < 2) {
                buffer.append('0');
            }
            buffer.append(day);
            buffer.append(separator);
            if (month.length() < 2) {
                buffer.append('0');
            }
            buffer.append(month);
            buffer.append(separator);
            if (year.length() <= 4) {
                // The loop appends 4 - year.length() zeros.
                for (int i = 3 - year.length(); i >= 0; i--) {
                    buffer.append('0');
                }
                buffer.append(year);
            } else {
                buffer.append("0000");
            }
            return buffer.toString();
        }
        return new StringBuffer(10).append("00").append(
                separator).append("00").append(separator).append(
                "0000").toString();
    }

    public static final int dayOfMonth(Date date) {
        // Returns 0 for a null date, like monthOfYear and yearOf.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_MONTH);
        }
        return 0;
    }

    public static final int monthOfYear(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, so 1 is added to give months 1 to 12.
            return calendar.get(Calendar.MONTH) + 1;
        }
        return 0;
    }

    public static final int yearOf(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.YEAR);
        }
        return 0;
    }

    public static final Date createDate(int day,
            int month, int year) {
        // month is 1-based, as in the other helpers here.
        return createDateAt(day, month, year, 0, 0);
    }

    private static Date createDateAt(int day,
            int month, int year, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Calendar.MONTH is zero-based, hence month - 1; the hour and minute are set to 0, so
            // the date falls at midnight.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            return calendar.getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /** Formats a birth date as "age (day/month)". */
    public static final String formatAge(Date date) {
        StringBuffer buffer = new StringBuffer();
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // now is read for today first and only afterwards set to the birth date, so the order
            // of these reads matters.
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH) + 1;
            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            now.setTime(date);
            int birthDay = now.get(Calendar.DAY_OF_MONTH);
            int birthMonth = now.get(Calendar.MONTH) + 1;
            int age = nowYear - now.get(Calendar.YEAR);
            // One year is subtracted while this year's birthday is still ahead: today day 10 of
            // month 3 with a birth date on day 15 of month 3, 34 years earlier, gives 33 and "33
            // (15/3)"; a birth date in the future is clamped to 0.
            if (nowMonth <= birthMonth && (nowMonth != birthMonth || nowDay < birthDay)) {
                age--;
            }
            if (age < 0) {
                age = 0;
            }

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            buffer.append(age);
            buffer.append(" (");
            buffer.append(day);
            buffer.append("/");
            buffer.append(month);
            buffer.append(")");
        } else {
            buffer.append("?");
        }
        return buffer.toString();
    }

}
