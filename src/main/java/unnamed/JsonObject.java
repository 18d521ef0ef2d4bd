package unnamed;

import java.util.Hashtable;

/**
 * A JsonObject is an unordered collection of name/value pairs, parsed from a
 * JSON text wrapped in curly braces with colons between the names and values
 * and commas between the pairs.
 * <p>
 * Whole numbers are kept as Integer (Long when they do not fit), other
 * numbers as Double, and <code>null</code> as a marker whose string is
 * "null". A <code>get</code> method throws an exception if the value cannot
 * be found or read as the type asked for.
 */
public final class JsonObject {

    /**
     * The table where the JsonObject's values are kept.
     */
    private Hashtable values;

    /**
     * Construct a JsonObject from a JsonTokener.
     * @param tokener A JsonTokener.
     * @exception JsonException If there is a syntax error.
     */
    public JsonObject(JsonTokener tokener) throws JsonException {
        this.values = new Hashtable();
        if (tokener.nextClean() != '{') {
            throw tokener.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            switch (tokener.nextClean()) {
                // nextClean returns 0 past the end, so a text cut off before its closing brace
                // ends here.
                case 0:
                    throw tokener.syntaxError("A JSONObject text must end with '}'");
                case '}':
                    return;
                default:
                    // Any other character starts a key, so it is pushed back for nextValue to read
                    // whole.
                    tokener.back();
            }
            // Keys may be quoted or unquoted; a number or literal used as a key is stored by its
            // string, e.g. 1 becomes "1".
            String key = tokener.nextValue().toString();
            if (tokener.nextClean() != ':') {
                throw tokener.syntaxError("Expected a ':' after a key");
            }
            // A repeated key keeps only its last value, since put replaces the earlier one.
            this.values.put(key, tokener.nextValue());
            switch (tokener.nextClean()) {
                case ',':
                // A semicolon also separates pairs, and a comma right before the closing brace is
                // accepted, so {"a":1,} parses.
                case ';':
                    if (tokener.nextClean() == '}') {
                        return;
                    }
                    tokener.back();
                    break;
                case '}':
                    return;
                default:
                    throw tokener.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    /**
     * Construct a JsonObject from a source JSON text.
     * @param source A string beginning with <code>{</code> and ending with
     * <code>}</code>.
     * @exception JsonException If there is a syntax error.
     */
    public JsonObject(String source) throws JsonException {
        this(new JsonTokener(source));
    }

    /**
     * Get the value associated with a key.
     * @param key A key string.
     * @return The value.
     * @exception JsonException If the key is not found.
     */
    public final Object get(String key) throws JsonException {
        Object o = this.values.get(key);
        // A Hashtable holds no null values, so null here means only that the key is absent; a JSON
        // null is stored as the marker and is found.
        if (o == null) {
            throw new JsonException("JSONObject[\"" + key + "\"] not found.");
        }
        return o;
    }

    /**
     * Get the double value of a number or a numeric string.
     * @param key A key string.
     * @return The value.
     * @exception JsonException If the key is not found or the value is not a
     *  number.
     */
    public final double getDouble(String key) throws JsonException {
        try {
            // Reads through the string form, so the string "2.5" and the number 2.5 both give 2.5.
            return Double.parseDouble(get(key).toString());
        } catch (NumberFormatException e) {
            throw new JsonException("JSONObject[\"" + key + "\"] is not a number.");
        }
    }

    /**
     * Get the long value of a number or a numeric string. Fractions are
     * dropped toward zero.
     * @param key A key string.
     * @return The value.
     * @exception JsonException If the key is not found or the value is not a
     *  number.
     */
    public final long getLong(String key) throws JsonException {
        try {
            return Long.parseLong(get(key).toString());
        } catch (NumberFormatException e) {
            // A value such as 3.9 fails Long parsing and falls back to the double, cut to 3; a
            // value that is not a number throws from getDouble.
            return (long) getDouble(key);
        }
    }

    /**
     * Get the int value of a number or a numeric string.
     * @param key A key string.
     * @return The value.
     * @exception JsonException If the key is not found or the value is not a
     *  number.
     */
    public final int getInt(String key) throws JsonException {
        // Values outside the int range wrap, e.g. 4294967297 gives 1.
        return (int) getLong(key);
    }

    /**
     * Get the string of the value associated with a key. A JSON
     * <code>null</code> gives "null".
     * @param key A key string.
     * @return A string.
     * @exception JsonException If the key is not found.
     */
    public final String getString(String key) throws JsonException {
        return get(key).toString();
    }

    /**
     * Get the JsonArray associated with a key.
     * @param key A key string.
     * @return A JsonArray.
     * @exception JsonException If the key is not found or the value is not a
     *  JsonArray.
     */
    public final JsonArray getJSONArray(String key) throws JsonException {
        Object o = get(key);
        if (o instanceof JsonArray) {
            return (JsonArray) o;
        }
        throw new JsonException("JSONObject[\"" + key + "\"] is not a JSONArray.");
    }

    /**
     * Get the JsonObject associated with a key.
     * @param key A key string.
     * @return A JsonObject.
     * @exception JsonException If the key is not found or the value is not a
     *  JsonObject.
     */
    public final JsonObject getJSONObject(String key) throws JsonException {
        Object o = get(key);
        if (o instanceof JsonObject) {
            return (JsonObject) o;
        }
        throw new JsonException("JSONObject[\"" + key + "\"] is not a JSONObject.");
    }

    /**
     * Determine if the JsonObject contains a key.
     * @param key A key string.
     * @return true if the key is present.
     */
    public final boolean has(String key) {
        // True even for a JSON null, since the marker is stored under the key.
        return this.values.containsKey(key);
    }
}
