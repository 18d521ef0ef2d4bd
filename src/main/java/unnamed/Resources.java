package unnamed;

public class Resources extends StatusScreen {

    public static final String[] languageCodes = {"en", "de", "nl", "fr", "es", "it", "pt", "el", "ru", "ar", "zh", "id", "hi", "sl"};
    public static final int[] languageIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final String[] languageNames = {"English", "Deutsch", "Nederlands", "Français", "Español",
        "Italiano", "Português", "Ελληνική", "Русский", "اللغة العربية", "简体中文", "Indonesia", "हिन्दी"};
    private static String blank = "";
    public static String[] rangeLabels;
    public static String[] onOffLabels;
    public static String[] selectBackKeys;
    public static String[] selectExitKeys;
    public static String[] backOnlyKeys;
    public static String[] closeOnlyKeys;
    public static String[] exitOnlyKeys;
    public static String[] acceptDeclineBackKeys;
    public static String[] viewBackKeys;
    public static String[] inviteBackKeys;
    public static String[] declineBackKeys;
    public static String[] callMessageBackKeys;
    public static String[] editOptionsKeys;
    public static String[] editOptionsHelpKeys;
    public static String[] openOnlyKeys;
    public static String[] openCloseKeys;
    public static String[] openDeleteKeys;
    public static String[] tutorialLabels;
    public static String[] renameDeleteKeys;
    public static String[] searchBackKeys;
    public static String[] saveBackHelpKeys;
    public static String[] saveCloseKeys;
    public static String[] addBackKeys;
    public static String[] addRemoveBackKeys;
    public static String[] okBackKeys;
    public static String[] okCloseKeys;
    public static String[] okDeleteKeys;
    public static String[] okBlockKeys;
    public static String[] okExitKeys;
    public static String[] okEditKeys;
    public static String[] okSaveKeys;
    public static String[] sendBackHelpKeys;
    public static String[] loginBackKeys;
    public static String[] registerBackKeys;
    public static String[] yesNoKeys;
    public static String[] yesNextKeys;
    public static String[] genderLabels;
    public static String[] inboxLabels;
    public static String[] levelLabels;
    public static String[] levelIntervals;
    public static String[] availabilityLabels;
    public static String[] precisionLabels;
    public static String[] precisionIntervals;
    public static String[] alertSettingLabels;
    public static String[] filterLabels;
    public static String[] showLabels;
    public static String[] settingsGroupLabels;
    public static String[] fontLabels;
    public static String[] themeLabels;
    public static String[] shareLabels;
    public static String[] sortLabels;
    public static String[] mapTypeLabels;
    public static String[] alertModeLabels;
    public static String[] dataCounterLabels;
    public static String[] photoSourceLabels;
    public static String[] advancedSettingsLabels;
    public static String[] settingsMenuLabels;
    public static String[] helpTopicLabels;
    public static String[] visibilityLabels;
    public static String[] profileFieldLabels;
    public static String[] profileMenuLabels;
    public static String[] ignoreDeclineKeys;
    public static String[] guestMenuLabels;
    public static String[] mainMenuLabels;
    public static String[] fullMenuLabels;
    public static String[] sizeLabels;
    public static String[] tutorialOnlyLabels;
    public static String[] sharingLabels;
    public static String[] retrySkipKeys;
    public static String[] detailLabels;
    public static String[] shortInfoLabels;
    public static String[] longInfoLabels;
    public static String[] categoryLabels;
    public static String[] zoomLabels;

    public static void setLanguageByCode(String code) {
        for (int i = 0; i < languageIndexes.length; i++) {
            if (languageCodes[i].compareTo(code) == 0) {
                loadLanguage(AppStore.initialMode = languageIndexes[i]);
                return;
            }
        }
    }

    public static void loadLanguage(int lang) {
        Localizer.apply(lang);
        yesNoKeys = new String[]{yesLabel, noLabel};
        yesNextKeys = new String[]{yesLabel, nextLabel};
        okBackKeys = new String[]{okLabel, backLabel};
        okSaveKeys = new String[]{okLabel, saveLabel};
        okEditKeys = new String[]{okLabel, editLabel};
        okCloseKeys = new String[]{okLabel, closeLabel};
        selectBackKeys = new String[]{selectLabel, backLabel};
        acceptDeclineBackKeys = new String[]{acceptLabel, declineLabel, backLabel};
        closeOnlyKeys = new String[]{blank, closeLabel};
        viewBackKeys = new String[]{viewLabel, backLabel};
        selectExitKeys = new String[]{selectLabel, exitLabel};
        loginBackKeys = new String[]{loginLabel, backLabel};
        okExitKeys = new String[]{okLabel, exitLabel};
        saveBackHelpKeys = new String[]{saveLabel, backLabel, helpLabel};
        exitOnlyKeys = new String[]{blank, exitLabel};
        backOnlyKeys = new String[]{blank, backLabel};
        searchBackKeys = new String[]{searchLabel, backLabel};
        saveCloseKeys = new String[]{saveLabel, closeLabel};
        registerBackKeys = new String[]{registerLabel, backLabel};
        sendBackHelpKeys = new String[]{sendLabel, backLabel, helpLabel};
        addRemoveBackKeys = new String[]{addLabel, removeLabel, backLabel};
        addBackKeys = new String[]{addLabel, backLabel};
        openOnlyKeys = new String[]{openLabel, blank};
        openCloseKeys = new String[]{openLabel, closeLabel};
        declineBackKeys = new String[]{declineLabel, backLabel};
        inviteBackKeys = new String[]{inviteLabel, backLabel};
        okDeleteKeys = new String[]{okLabel, deleteLabel};
        okBlockKeys = new String[]{okLabel, blockLabel};
        openDeleteKeys = new String[]{openLabel, deleteLabel};
        callMessageBackKeys = new String[]{callLabel, messageLabel, backLabel};
        tutorialLabels = new String[]{openLabel, nextLabel};
        editOptionsKeys = new String[]{editLabel, optionsLabel};
        editOptionsHelpKeys = new String[]{editLabel, optionsLabel, helpLabel};
        renameDeleteKeys = new String[]{renameLabel, deleteLabel};
        onOffLabels = new String[]{onLabel, offLabel};
        profileMenuLabels = new String[]{profileLabel, editProfileLabel};
        sizeLabels = new String[]{smallSizeLabel, mediumSizeLabel, largeSizeLabel};
        tutorialOnlyLabels = new String[]{tutorialLabel};
        mainMenuLabels = new String[]{locationsLabel, buddiesLabel, chatsLabel, settingsLabel, quitLabel};
        fullMenuLabels = new String[]{locationsLabel, buddiesLabel, chatsLabel, settingsLabel, profileLabel, aboutLabel, quitLabel};
        guestMenuLabels = new String[]{locationsLabel, signInLabel, buddiesLabel, profileLabel, quitLabel};
        sharingLabels = new String[]{publicLabel, buddiesOnlyLabel, privateLabel};
        availabilityLabels = new String[]{availableLabel, busyLabel, defaultStatusText};
        sortLabels = new String[]{sortNameLabel, sortDistanceLabel, sortTimeLabel};
        genderLabels = new String[]{maleLabel, femaleLabel, unspecifiedGenderLabel};
        alertModeLabels = new String[]{alertSoundLabel, alertVibrateLabel, alertSilentLabel};
        levelLabels = new String[]{veryLowLabel, lowLabel, mediumLabel, highLabel, veryHighLabel};
        levelIntervals = new String[]{formatWithX("15"), formatWithX("10"), formatWithX("5"), formatWithXAlt("60"), formatWithXAlt("10")};
        precisionLabels = new String[]{lowestPrecisionLabel, lowPrecisionLabel, mediumPrecisionLabel, highPrecisionLabel, highestPrecisionLabel};
        precisionIntervals = new String[]{formatWithX("15"), formatWithXAlt("60"), formatWithXAlt("10"), formatWithXAlt("5"), formatWithXAlt("2")};
        ignoreDeclineKeys = new String[]{ignoreLabel, declineLabel};
        retrySkipKeys = new String[]{retryLabel, skipLabel};
        photoSourceLabels = new String[]{cameraLabel, galleryLabel};
        zoomLabels = new String[]{zoomInLabel, zoomOutLabel, zoomResetLabel};
        mapTypeLabels = new String[]{streetMapLabel, satelliteMapLabel, hybridMapLabel};
        filterLabels = new String[]{allFilterLabel, buddiesFilterLabel, publicFilterLabel, ownFilterLabel};
        showLabels = new String[]{showAllLabel, showNearbyLabel};
        settingsGroupLabels = new String[]{generalLabel, displayLabel, notificationsLabel, accountLabel};
        settingsMenuLabels = new String[]{profileSettingsLabel, privacyLabel, soundLabel, autoLoginLabel, new StringBuffer().append(languageLabel).append(" (language)").toString(), networkLabel, resetLabel, versionLabel};
        advancedSettingsLabels = new String[]{connectionLabel, notificationsLabel, mapSettingsLabel, updatesLabel, dataUsageLabel};
        helpTopicLabels = new String[]{introTopicLabel, buddiesTopicLabel, locationsTopicLabel, chatsTopicLabel, mapTopicLabel, privacyTopicLabel, settingsTopicLabel, contactTopicLabel};
        shareLabels = new String[]{emailShareLabel, smsShareLabel};
        dataCounterLabels = new String[]{new StringBuffer().append(sentDataLabel).append(" : ").toString(),
            new StringBuffer().append(receivedDataLabel).append(" : ").toString(),
            new StringBuffer().append(totalDataLabel).append(" :    ").toString(), "  KB"};
        rangeLabels = new String[]{tinyRangeLabel, smallRangeLabel, mediumRangeLabel, largeRangeLabel, hugeRangeLabel, unlimitedRangeLabel};
        alertSettingLabels = new String[]{new StringBuffer().append(notificationsLabel).append(":").toString(), onLabel, offLabel,
            new StringBuffer().append(soundAlertsLabel).append(":").toString(), onLabel, offLabel,
            new StringBuffer().append(vibrationLabel).append(":").toString(), highLabel, lowLabel};
        inboxLabels = new String[]{newsLabel, notificationsLabel, invitationsLabel, ignoreLabel, requestsLabel, tutorialLabel, buddiesLabel, welcomeLabel};
        detailLabels = new String[]{photoLabel, statusLabel, locationLabel, timeLabel};
        profileFieldLabels = new String[]{new StringBuffer().append(userNameFieldLabel).append(": ").toString(),
            new StringBuffer().append(firstNameFieldLabel).append(": ").toString(),
            new StringBuffer().append(lastNameFieldLabel).append(": ").toString(),
            new StringBuffer().append(genderFieldLabel).append(": ").toString(),
            new StringBuffer().append(birthdayFieldLabel).append(": ").toString(),
            new StringBuffer().append(emailFieldLabel).append(": ").toString(),
            new StringBuffer().append(phoneFieldLabel).append(": ").toString(),
            new StringBuffer().append(cityFieldLabel).append(": ").toString(),
            new StringBuffer().append(countryFieldLabel).append(": ").toString()};
        longInfoLabels = new String[]{new StringBuffer().append(nameFieldLabel).append(": ").toString(),
            new StringBuffer().append(ageFieldLabel).append(": ").toString(),
            new StringBuffer().append(sexFieldLabel).append(": ").toString(),
            new StringBuffer().append(interestsFieldLabel).append(": ").toString(),
            new StringBuffer().append(aboutFieldLabel).append(": ").toString(),
            new StringBuffer().append(statusFieldLabel).append(": ").toString(),
            new StringBuffer().append(lastSeenFieldLabel).append(": ").toString(),
            new StringBuffer().append(distanceFieldLabel).append(": ").toString(),
            new StringBuffer().append(positionFieldLabel).append(": ").toString()};
        shortInfoLabels = new String[]{new StringBuffer().append(ageFieldLabel).append(": ").toString(),
            new StringBuffer().append(sexFieldLabel).append(": ").toString(),
            new StringBuffer().append(interestsFieldLabel).append(": ").toString(),
            new StringBuffer().append(aboutFieldLabel).append(": ").toString(),
            new StringBuffer().append(statusFieldLabel).append(": ").toString(),
            new StringBuffer().append(lastSeenFieldLabel).append(": ").toString(),
            new StringBuffer().append(distanceFieldLabel).append(": ").toString(),
            new StringBuffer().append(positionFieldLabel).append(": ").toString()};
        categoryLabels = new String[]{homeCategoryLabel, homeCategoryLabel, workCategoryLabel, workCategoryLabel, shopCategoryLabel, shopCategoryLabel,
            barCategoryLabel, barCategoryLabel, restaurantCategoryLabel, restaurantCategoryLabel, sportCategoryLabel, sportCategoryLabel,
            cultureCategoryLabel, cultureCategoryLabel, travelCategoryLabel, otherCategoryLabel, otherCategoryLabel};
        visibilityLabels = new String[]{visibleToAllLabel, visibleToBuddiesLabel, visibleToNoneLabel, visibleCustomLabel};
        fontLabels = new String[]{smallFontLabel, mediumFontLabel, largeFontLabel};
        themeLabels = new String[]{lightThemeLabel, darkThemeLabel, classicThemeLabel};
        if (AppStore.loggedIn && AppStore.account != null) {
            AppStore.account.enabled = defaultDescriptionText;
            AppStore.account.lastError = defaultStatusText;
        }
        if (PollTask.initialized)
            MainCanvas.instance.reloadScreen();
        System.gc();
    }

    public static int detectLanguage() {
        String locale = System.getProperty("microedition.locale");
        if (locale.indexOf("-") > 0) {
            locale = locale.substring(0, locale.indexOf("-"));
        } else if (locale.indexOf("_") > 0) {
            locale = locale.substring(0, locale.indexOf("_"));
        }
        for (int i = 0; i < languageCodes.length; ++i) {
            if (locale.equals(languageCodes[i])) {
                for (int j = 0; j < languageIndexes.length; ++j) {
                    if (i == languageIndexes[j]) return i;
                }
                break;
            }
        }
        return 0;
    }

    public static String getUserNameHint(String userName) {
        return replacePlaceholder(userHint, "<userName>", userName);
    }

    public static String formatDeleteItem(String item) {
        return replacePlaceholder(itemDeleted, "<itemToBeDeleted>", item);
    }

    public static String formatLocation(String name) {
        return replacePlaceholder(locationNameTpl, "<locationName>", name);
    }

    private static String formatWithX(String value) {
        return replacePlaceholder(xTpl, "<X>", value);
    }

    private static String formatWithXAlt(String value) {
        return replacePlaceholder(xAltTpl, "<X>", value);
    }

    public static String formatLocationDefault(String name) {
        return replacePlaceholder(locationDefaultTpl, "<locationName>", name);
    }

    public static String getUserNameRequirement() {
        return replacePlaceholder(userNameRequirementTpl, "<userNameMinLength>", String.valueOf(3));
    }

    public static String getPasswordRequirement() {
        return replacePlaceholder(passwordRequirementTpl, "<passwordMinLength>", String.valueOf(5));
    }

    // Replaces every occurrence of the placeholder in the template with the value.
    private static String replacePlaceholder(String template, String placeholder, String value) {
        int searchFrom = 0;
        int idx;
        while ((idx = template.indexOf(placeholder, searchFrom)) != -1) {
            StringBuffer tmp = new StringBuffer();
            String prefix = template.substring(0, idx);
            tmp.append(new StringBuffer().append(prefix).append(value).toString());
            tmp.append(template.substring(idx + placeholder.length(), template.length()));
            template = tmp.toString();
            searchFrom = idx + placeholder.length();
        }
        return template;
    }
}
