/*
 * Checks that each offered language's table under /org/torvevio/nulaz/lang has exactly the English
 * keys, with as many "|"-separated items per value. It also checks that Resources.loadLanguage
 * fills the same-named public fields of Resources from that table. Finally, the first two items of
 * every soft-key field must fit their frame in the hint font of the 320x240 layout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.microemu.device.impl.DeviceImpl;

public class LanguageTablesTest {

    @Test
    public void everyOfferedLanguageHasEveryEnglishTextWithAsManyItems() throws IOException {
        Map<String, String> english = read("en");
        // Starts at 1, so the entry at index 0 is not compared here; each table is compared
        // against the "en" table.
        for (int lang = 1; lang < Resources.languageNames.length; lang++) {
            String code = Resources.languageCodes[lang];
            Map<String, String> table = read(code);
            for (Map.Entry<String, String> e : english.entrySet()) {
                assertNotNull(code + " lacks " + e.getKey(), table.get(e.getKey()));
                assertEquals(code + " " + e.getKey(), items(e.getValue()), items(table.get(e.getKey())));
            }
            // Every English key is present and the keys are unique, so equal sizes leave no room
            // for a key that English lacks.
            assertEquals(code + " has keys that en lacks", english.size(), table.size());
        }
    }

    @Test
    public void loadingEachOfferedLanguageSetsEveryTextFieldFromItsOwnTable() throws Exception {
        Map<String, String> english = read("en");
        for (int lang = 0; lang < Resources.languageNames.length; lang++) {
            String code = Resources.languageCodes[lang];
            Resources.loadLanguage(lang);
            // The header must equal the value in this code's own file, which shows the fields were
            // loaded from that table and not from another.
            assertEquals(code, read(code).get("languageHeader"), Resources.languageHeader);
            for (String name : english.keySet()) {
                // Every table key must name a public static field of Resources, or getField throws
                // and the test fails.
                Object value = Resources.class.getField(name).get(null);
                assertNotNull(code + " " + name, value);
                if (value instanceof String[]) {
                    assertEquals(code + " " + name, items(english.get(name)), ((String[]) value).length);
                }
            }
        }
    }

    /** The fields the screens set as their soft keys; a list's first two items are the two keys. */
    private static final String[] SOFT_KEYS = {"cancelOnlyKeys", "openBackKeys", "settingsSelectBackKeys", "chatSoftKeys",
        "selectExitKeys", "popupSelectBackKeys", "mapSoftKeys", "statusTabKeys", "inviteBackKeys", "infoBackKeys", "okBackKeys",
        "okLabels", "openCloseKeys", "optionsLabel", "okCancelKeys", "privacyLabels", "acceptRejectKeys",
        "rateBackKeys", "progressLabels", "loginSelectBackKeys", "selectNextKeys", "resetBackKeys", "selectionLabels",
        "smsCommands", "toggleLabel", "tutorialLabels", "selectBackKeys", "volumeLabels", "wizardSmsCommands",
        "yesNoKeys", "yesNoLabels"};

    @Test
    public void everySoftKeyLabelIsWholeInItsFrameInTheWindowsFont() throws Exception {
        TestDevice.init(DeviceImpl.RESIZABLE_LOCATION);
        // Layout mode 1 set before LayoutConstants.init gives the 320x240 profile.
        LayoutProfile.layoutMode = 1;
        LayoutConstants.init();
        StringBuilder wide = new StringBuilder();
        for (int lang = 0; lang < Resources.languageNames.length; lang++) {
            Resources.loadLanguage(lang);
            for (String name : SOFT_KEYS) {
                Object value = Resources.class.getField(name).get(null);
                // A label field may be a single String, which is checked as a one-item list.
                String[] keys = value instanceof String ? new String[] {(String) value} : (String[]) value;
                for (int i = 0; i < Math.min(2, keys.length); i++) {
                    // drawn centred edgeMargin in from the screen's side
                    int width = Fonts.hintFont.stringWidth(keys[i]);
                    // A label is centred edgeMargin in from the side, so it has 2 * edgeMargin of
                    // width; with edgeMargin 40, a label 81 pixels wide is reported.
                    if (width > 2 * Layout.edgeMargin) {
                        // Offenders are collected rather than asserted one by one, so a single run
                        // lists every label that is too wide, in every language.
                        wide.append(Resources.languageCodes[lang] + " " + name + " " + keys[i] + " " + width + "; ");
                    }
                }
            }
        }
        assertEquals("", wide.toString());
    }

    private static int items(String text) {
        // A limit of -1 keeps trailing empty items, so "a|b|" counts 3 rather than 2, and text
        // without "|" counts 1.
        return text.split("\\|", -1).length;
    }

    private static Map<String, String> read(String code) throws IOException {
        InputStream in = LanguageTablesTest.class.getResourceAsStream("/org/torvevio/nulaz/lang/" + code + ".txt");
        assertNotNull("no table for " + code, in);
        Map<String, String> table = new TreeMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line splits at its first '=', so values may contain '='; lines with no '=' or
                // starting with one are skipped, and a repeated key keeps its last value.
                int eq = line.indexOf('=');
                if (eq > 0) {
                    table.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        }
        return table;
    }
}
