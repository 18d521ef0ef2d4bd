package unnamed;

/**
 * Keeps the language chosen on the language screen: it becomes the stored language, which the
 * next start loads.
 */
final class LanguageSaveThread extends Thread {
    private final LanguageScreen owner;

    LanguageSaveThread(LanguageScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // The language is read when the thread runs, not when it is created.
        AppStore.languageIndex = LanguageScreen.getCurrentLanguage();
        AppStore.saveSettings();
    }
}
