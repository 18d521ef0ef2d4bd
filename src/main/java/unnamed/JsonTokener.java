package unnamed;

/**
 * A JsonTokener takes a source string and extracts characters and tokens
 * from it. JsonObject and JsonArray use it to parse JSON texts.
 */
public class JsonTokener {

    /**
     * The value that a JSON <code>null</code> is read as.
     */
    private static final NullMarker NULL = new NullMarker();

    private final String source;

    /**
     * The index of the next character.
     */
    private int index;

    /**
     * Construct a JsonTokener from a string.
     * @param source A source string.
     */
    public JsonTokener(String source) {
        this.source = source;
    }

    /**
     * Back up one character, so that the last character read is read again.
     */
    public void back() {
        // At the start of the text this does nothing; each call backs up one character only.
        if (this.index > 0) {
            this.index--;
        }
    }

    /**
     * Get the next character in the source string.
     * @return The next character, or 0 past the end of the source string.
     */
    private char next() {
        char c = this.index < this.source.length() ? this.source.charAt(this.index) : 0;
        // The index still moves past the end, so back() after a 0 makes the next read give 0
        // again.
        this.index++;
        return c;
    }

    /**
     * Get the next character that is not whitespace.
     * @return A character, or 0 if there are no more characters.
     */
    public char nextClean() {
        for (;;) {
            char c = next();
            // Every character up to and including the space counts as whitespace, so control
            // characters are skipped too.
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * Return the characters up to the next close quote character, with
     * backslash escapes decoded.
     * @param quote The quoting character, either <code>"</code> or <code>'</code>.
     * @return A String.
     * @exception JsonException If the string is not closed.
     */
    private String nextString(char quote) throws JsonException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            char c = next();
            // A raw line break ends the string with an error; inside a string it must be written
            // as an escape.
            if (c == 0 || c == '\n' || c == '\r') {
                throw syntaxError("Unterminated string");
            }
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                c = next();
                switch (c) {
                    case 'b':
                        c = '\b';
                        break;
                    case 't':
                        c = '\t';
                        break;
                    case 'n':
                        c = '\n';
                        break;
                    case 'f':
                        c = '\f';
                        break;
                    case 'r':
                        c = '\r';
                        break;
                    case 'u':
                        if (this.index + 4 > this.source.length()) {
                            throw syntaxError("Illegal escape.");
                        }
                        try {
                            c = (char) Integer.parseInt(this.source.substring(this.index, this.index + 4), 16);
                        } catch (NumberFormatException e) {
                            throw syntaxError("Illegal escape.");
                        }
                        this.index += 4;
                        break;
                    // Any other escaped character is kept as itself, e.g. \q gives q.
                    default:
                        // '"', '\'', '\\' and '/' stand for themselves.
                        break;
                }
            }
            sb.append(c);
        }
    }

    /**
     * Get the next value: a JsonObject, a JsonArray, a String, an Integer
     * (a Long when it does not fit), a Double, a Boolean, or the null marker
     * for <code>null</code>.
     * @return An object.
     * @exception JsonException If the text is not a value.
     */
    public Object nextValue() throws JsonException {
        char c = nextClean();
        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                // The brace is pushed back because the JsonObject and JsonArray constructors read
                // it themselves.
                back();
                return new JsonObject(this);
            case '[':
                back();
                return new JsonArray(this);
            default:
                break;
        }
        // Unquoted text runs to the next punctuation: a literal or a number.
        StringBuffer sb = new StringBuffer();
        // Stops at any control character, including the 0 end marker, or at punctuation; spaces
        // inside are kept and only trimmed from the ends.
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        // The stopping character is pushed back so the caller reads the separator.
        back();
        String text = sb.toString().trim();
        if (text.length() == 0) {
            throw syntaxError("Missing value");
        }
        if (text.equals("true")) {
            return Boolean.TRUE;
        }
        if (text.equals("false")) {
            return Boolean.FALSE;
        }
        if (text.equals("null")) {
            return NULL;
        }
        // Integer is tried before Long, so 5 is an Integer and 3000000000 a Long; Double takes
        // fractions and exponents.
        try {
            return new Integer(Integer.parseInt(text));
        } catch (NumberFormatException e) {
        }
        try {
            return new Long(Long.parseLong(text));
        } catch (NumberFormatException e) {
        }
        try {
            return new Double(Double.parseDouble(text));
        } catch (NumberFormatException e) {
        }
        // Any other unquoted text, e.g. abc, comes back as a plain string.
        return text;
    }

    /**
     * Make a JsonException to signal a syntax error.
     * @param message The error message.
     * @return A JsonException object, suitable for throwing.
     */
    public JsonException syntaxError(String message) {
        return new JsonException(message + " at character " + this.index);
    }
}
