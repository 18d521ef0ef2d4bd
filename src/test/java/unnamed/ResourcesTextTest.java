/*
 * Checks the language tables in Resources. Loading English must fill every static String and
 * String[] field. A phone with no locale gets language 0. setLanguageByCode must ignore codes it
 * does not list.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class ResourcesTextTest {

    @Test
    public void loadingEnglishFillsEveryTextFieldAndArray() throws Exception {
        Resources.loadLanguage(0);
        int checked = 0;
        // Only static fields of type String or String[] are counted; checked > 600 guards against
        // the loop finding almost none.
        for (Field field : Resources.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (field.getType() == String.class) {
                assertNotNull(field.getName(), value);
                checked++;
            } else if (field.getType() == String[].class) {
                assertNotNull(field.getName(), value);
                String[] items = (String[]) value;
                for (int i = 0; i < items.length; i++) {
                    // Each element gets its own indexed message, so a failure names the exact
                    // empty entry.
                    assertNotNull(field.getName() + "[" + i + "]", items[i]);
                }
                checked++;
            }
        }
        assertTrue(checked > 600);
        assertArrayEquals(new String[] {"Yes", "No"}, Resources.yesNoKeys);
        assertArrayEquals(Resources.yesNoKeys, Resources.yesNoLabels);
        assertEquals("Delete Anna?", Resources.formatDeleteItem("Anna"));
        assertTrue(Resources.mapHelpTextPart1.indexOf('\n') > 0);
    }

    @Test
    public void deviceWithoutALocaleGetsTheFirstLanguage() {
        // clearProperty returns the previous value, which finally puts back only if there was one.
        String locale = System.clearProperty("microedition.locale");
        try {
            assertEquals(0, Resources.detectLanguage());
        } finally {
            if (locale != null) {
                System.setProperty("microedition.locale", locale);
            }
        }
    }

    @Test
    public void setLanguageByCodeLoadsListedCodesOnly() {
        // Index 5 and a null yesLabel act as markers: an unlisted code such as "xx" must leave
        // both unchanged.
        AppStore.languageIndex = 5;
        Resources.yesLabel = null;
        Resources.setLanguageByCode("xx");
        assertEquals(5, AppStore.languageIndex);
        assertNull(Resources.yesLabel);
        Resources.setLanguageByCode("de");
        // "de" selects index 1 and reloads the texts, which also rewrites yesNoKeys.
        assertEquals(1, AppStore.languageIndex);
        assertEquals("Ja", Resources.yesLabel);
        assertEquals("Ja", Resources.yesNoKeys[0]);
    }
}
