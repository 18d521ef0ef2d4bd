package unnamed;

import java.util.Vector;

/**
 * A JSONArray is an ordered sequence of values, parsed from a JSON text
 * wrapped in square brackets with commas separating the values.
 * <p>
 * A <code>get</code> method returns a value if one can be found, and throws an
 * exception if one cannot be found.
 * <p>
 * The parser is forgiving in the texts it accepts:
 * <ul>
 * <li>An extra <code>,</code> &nbsp;<small>(comma)</small> may appear just
 * before the closing bracket.</li>
 * <li>The <code>null</code> value will be inserted when there is <code>,</code>
 * &nbsp;<small>(comma)</small> elision.</li>
 * </ul>
 */
public final class JsonArray {

    /**
     * The vector where the JSONArray's values are kept.
     */
    private Vector values;

    /**
     * Construct an empty JSONArray.
     */
    public JsonArray() {
        this.values = new Vector();
    }

    /**
     * Construct a JSONArray from a JSONTokener.
     * @param tokener A JSONTokener
     * @exception JsonException If there is a syntax error.
     */
    public JsonArray(JsonTokener tokener)
            throws JsonException {
        this();
        // Any text not starting with '[' (after whitespace) is rejected.
        if (tokener.nextClean() != '[') {
            throw tokener.syntaxError("A JSONArray text must start with '['");
        }
        // "[]" gives an empty array.
        if (tokener.nextClean() == ']') {
            return;
        }
        tokener.back();
        for (;;) {
            // A comma where a value should be stores null. For example, "[,1]" has length 2 with a
            // null at index 0.
            if (tokener.nextClean() == ',') {
                tokener.back();
                values.addElement(null);
            } else {
                tokener.back();
                values.addElement(tokener.nextValue());
            }
            switch (tokener.nextClean()) {
                case ',':
                // A ';' is accepted as a separator just like ','.
                case ';':
                    // A separator directly followed by ']' ends the array, so "[1,]" has length 1.
                    if (tokener.nextClean() == ']') {
                        return;
                    }
                    tokener.back();
                    break;
                case ']':
                    return;
                default:
                    throw tokener.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    /**
     * Construct a JSONArray from a source JSON text.
     * @param source A string that begins with
     * <code>[</code>&nbsp;<small>(left bracket)</small>
     *  and ends with <code>]</code>&nbsp;<small>(right bracket)</small>.
     * @exception JsonException If there is a syntax error.
     */
    public JsonArray(String source) throws JsonException {
        this(new JsonTokener(source));
    }

    private Object getObject(int index)
            throws JsonException {
        // Out-of-range indexes and stored nulls both throw, so nulls from elision can be counted
        // by length() but not read.
        Object o = index >= 0 && index < this.values.size()
                ? this.values.elementAt(index)
                : null;
        if (o == null) {
            throw new JsonException("JSONArray[" + index + "] not found.");
        }
        return o;
    }

    /**
     * Get the double value of a string associated with an index.
     * @param index The index must be between 0 and length() - 1.
     * @return The value.
     * @exception JsonException If the key is not found or if the value
     *  cannot be converted to a number.
     */
    private double getDouble(int index)
            throws JsonException {
        Object o = getObject(index);
        try {
            // Only Strings are parsed here. Any other type fails the cast and is reported as not a
            // number.
            return Double.valueOf((String)o).doubleValue();
        } catch (Exception e) {
            throw new JsonException("JSONArray[" + index +
                                    "] is not a number.");
        }
    }

    /**
     * Get the int value associated with an index. If the value is
     * a string, an attempt will be made to evaluate it as a number.
     * @param index The index must be between 0 and length() - 1.
     * @return The value.
     * @exception JsonException If the key is not found or if the value cannot
     *  be converted to a number.
     */
    public final int getInt(int index) throws JsonException {
        Object o = getObject(index);
        if (o instanceof Integer) {
            return ((Integer)o).intValue();
        }
        if (o instanceof Short) {
            return ((Short)o).shortValue();
        }
        if (o instanceof Byte) {
            return ((Byte)o).byteValue();
        }
        if (o instanceof Long) {
            // Long, Float and Double values are narrowed with a plain cast. Fractions are dropped
            // toward zero and large longs wrap.
            return (int)((Long)o).longValue();
        }
        if (o instanceof Float) {
            return (int)((Float)o).floatValue();
        }
        if (o instanceof Double) {
            return (int)((Double)o).doubleValue();
        }
        if (o instanceof String) {
            // Numeric strings are parsed as double and then truncated, so "3.9" gives 3 and "-3.9"
            // gives -3.
            return (int)getDouble(index);
        }
        throw new JsonException("JSONArray[" + index +
                                "] is not a number.");
    }

    /**
     * Get the JSONArray associated with an index.
     * @param index The index must be between 0 and length() - 1.
     * @return A JSONArray value.
     * @exception JsonException If there is no value for the index. or if the
     *  value is not a JSONArray
     */
    public final JsonArray getJSONArray(int index) throws JsonException {
        Object o = getObject(index);
        if (o instanceof JsonArray) {
            return (JsonArray)o;
        }
        throw new JsonException("JSONArray[" + index +
                                "] is not a JSONArray.");
    }

    /**
     * Get the JSONObject associated with an index.
     * @param index subscript
     * @return A JSONObject value.
     * @exception JsonException If there is no value for the index or if the
     * value is not a JSONObject
     */
    public final JsonObject getJSONObject(int index) throws JsonException {
        Object o = getObject(index);
        if (o instanceof JsonObject) {
            return (JsonObject)o;
        }
        throw new JsonException("JSONArray[" + index +
                                "] is not a JSONObject.");
    }

    /**
     * Get the string associated with an index.
     * @param index The index must be between 0 and length() - 1.
     * @return A string value.
     * @exception JsonException If there is no value for the index.
     */
    public final String getString(int index) throws JsonException {
        // Any non-null value is accepted and converted with toString, including numbers and nested
        // objects.
        return getObject(index).toString();
    }

    /**
     * Get the number of elements in the JSONArray, included nulls.
     * @return The length (or size).
     */
    public final int length() {
        return this.values.size();
    }

    /**
     * Append an object value. This increases the array's length by one.
     * @param value An object value.
     * @return this.
     */
    public final JsonArray put(Object value) {
        // Null may be appended, but the getters then throw for that index.
        this.values.addElement(value);
        return this;
    }

}
