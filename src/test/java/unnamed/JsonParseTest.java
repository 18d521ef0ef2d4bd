/*
 * Checks that JsonObject and JsonArray parse text into values whose typed getters convert or
 * refuse them. It covers numbers, escaped strings, null, nested containers and stray whitespace,
 * and it checks that malformed text or a wrong-typed get ends in JsonException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonParseTest {

    @Test
    public void objectKeepsNumberTypesStringsNullAndNestedValues() throws JsonException {
        JsonObject o = new JsonObject(" {\"bi\":12, \"ts\":1700000000123, \"a\":\"52.375\", \"o\":4.5,"
                + " \"n\":\"Caf\\u00e9 \\\"x\\\"\", \"st\":null, \"pics\":[3,[4]], \"msisdn\":{\"pc\":1234}} ");
        // A small whole number comes back from get as an Integer, while 1700000000123 needs
        // getLong.
        assertEquals(Integer.valueOf(12), o.get("bi"));
        assertEquals(1700000000123L, o.getLong("ts"));
        assertEquals(52.375, o.getDouble("a"), 0);
        assertEquals(4.5, o.getDouble("o"), 0);
        // getInt drops the fraction of a number (4.5 gives 4) and also reads a numeric string
        // ("52.375" gives 52).
        assertEquals(4, o.getInt("o"));
        assertEquals(52, o.getInt("a"));
        assertEquals("Caf\u00e9 \"x\"", o.getString("n"));
        // A JSON null read with getString gives the four-letter text "null", not a Java null.
        assertEquals("null", o.getString("st"));
        assertEquals(3, o.getJSONArray("pics").getInt(0));
        assertEquals(4, o.getJSONArray("pics").getJSONArray(1).getInt(0));
        assertEquals("1234", o.getJSONObject("msisdn").getString("pc"));
        assertTrue(o.has("st"));
        assertFalse(o.has("p"));
    }

    @Test
    public void arrayOfObjectsKeepsEveryElement() throws JsonException {
        // The trailing comma before ] adds no element, so there are four, and the quoted "a,b]"
        // does not end an element early.
        JsonArray a = new JsonArray("[1,{\"cid\":7,\"ms\":\"hi\"}, {\"cid\":8,\"ms\":\"a,b]\"} ,0,]");
        assertEquals(4, a.length());
        assertEquals(1, a.getInt(0));
        assertEquals(Integer.valueOf(7), a.getJSONObject(1).get("cid"));
        assertEquals("a,b]", a.getJSONObject(2).getString("ms"));
        assertEquals(0, a.getInt(3));
        assertEquals(0, new JsonArray(" [ ] ").length());
    }

    @Test
    public void malformedTextsAndWrongTypesThrow() throws JsonException {
        String[] bad = {"", "{\"r\":0", "{\"r\" 0}", "{\"r\":0 \"a\":1}", "[1 2]", "[1,", "{\"s\":\"open}", "<html>"};
        for (String text : bad) {
            // Each text is both parsed and asked for "r", so the exception may come from either
            // step; "" and "<html>" have no object to read at all.
            assertThrows(text, JsonException.class, () -> new JsonObject(text).get("r"));
        }
        JsonObject o = new JsonObject("{\"r\":true,\"l\":[1]}");
        assertThrows(JsonException.class, () -> o.getInt("r"));
        // A missing key throws instead of returning null.
        assertThrows(JsonException.class, () -> o.getString("missing"));
        assertThrows(JsonException.class, () -> o.getJSONObject("l"));
    }
}
