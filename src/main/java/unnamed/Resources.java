package unnamed;

public class Resources {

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

    // Texts of the current language, set by Localizer.apply.
    public static String[] actionLabels, anonymousLabels, blockLabels, buddyLabels, callLabels, cancelLabels;
    public static String[] categoryNames, chatSoftKeys, chatTitles, chooserLabels, dateLabels, deleteLabels;
    public static String[] editLabels, emailLabels, errorLabels, friendLabels, groupTitles, guestLabels, iconLabels;
    public static String[] infoLabels, inviteLabels, languageLabels, listLabels, locationLabels, logoutLabels;
    public static String[] mapLabels, menuLabels, menuTitles, messageLabels, okLabels, pairTitles, photoChoiceLabels;
    public static String[] photoLabels, pollLabels, privacyLabels, privacyOffLabels, privacyOnLabels;
    public static String[] privacyTabLabels, profileDescriptions, profileLabels, progressLabels, removeLabels;
    public static String[] reportLabels, retryLabels, roomLabels, screenClasses, searchLabels, selectionLabels;
    public static String[] sessionLabels, settingsLabels, smsCommands, statusDescriptions, statusLabels, tabLabels;
    public static String[] titleLabels, userFieldLabels, versionLabels, viewLabels, volumeLabels, wizardSmsCommands;
    public static String[] yesNoLabels;
    public static String aboutFieldLabel, aboutLabel, aboutTitle, acceptLabel, accountLabel, actionsTitle, addedText;
    public static String addFriendLabel, addFriendText, addingText, addLabel, addLocationTitle, addressTitle, adLabel;
    public static String ageFieldLabel, alertSilentLabel, alertSoundLabel, alertVibrateLabel, allFilterLabel;
    public static String allLabel, alreadyAddedText, alreadyFriendError, altitudeLabel, anyHiddenLabel;
    public static String anyVisibleLabel, appInfoTitle, autoLoginLabel, availableLabel, backLabel, barCategoryLabel;
    public static String birthdayFieldLabel, blockedError, blockLabel, browserMessage, browserTitle;
    public static String buddiesFilterLabel, buddiesLabel, buddiesOnlyLabel, buddiesTopicLabel, buddyDeletedText;
    public static String buddyMessage, buddyRequestTitle, buddyTitle, bufferWarningText, bufferWarningTitle;
    public static String busyLabel, callErrorMessage, callLabel, cameraDeniedText, cameraLabel, cameraTitle;
    public static String cannotOpenLink, captionPrefix, captureLabel, categoriesLabel, categoryLabel, categoryTitle;
    public static String chatLabel, chatLeftText, chatsLabel, chatsTopicLabel, chatTitle, chatTitlePrefix;
    public static String cityFieldLabel, classicThemeLabel, closeLabel, collapseLabel, commentLabel, commentTitle;
    public static String confirmText, confirmTitle, connectionDeniedText, connectionErrorText, connectionLabel;
    public static String connectMessage, connectTitle, contactEmailPart1, contactEmailPart2, contactTitle;
    public static String contactTopicLabel, continuousLabel, counterTitle, countryFieldLabel, cultureCategoryLabel;
    public static String currentLocationLabel, darkThemeLabel, dataUsageLabel, declineLabel, defaultDescriptionText;
    public static String defaultFilterText, defaultStatusText, deleteAllLabel, deleteAllMsgLabel, deleteBuddyTitle;
    public static String deleteFailed, deleteLabel, deleteMsgLabel, deleteText, deleteTitle, deletingText;
    public static String descriptionPrefix, descriptionTitle, disclaimerTitle, disconnectingMessage, displayLabel;
    public static String distanceFieldLabel, doneStatus, downloadedItemsLabel, duplicateName, editLabel;
    public static String editProfileLabel, emailFieldLabel, emailShareLabel, emptyEventsText, emptyFavoritesText, eventsLabel;
    public static String emptyFieldsText, emptyFriendsText, emptyMessageText, emptyMessageTitle, emptyText;
    public static String emptyValue, errorAll, errorBlocked, errorCaptcha, errorCountry, errorEmail, errorHeader;
    public static String errorLogin, errorLoginFailed, errorMessage, errorNameTaken, errorNoNetwork, errorPassword;
    public static String errorPrefix, errorSecurity, errorServer, errorTaken, errorText, errorTimeout, errorTitle;
    public static String errorUnknown, exitLabel, exitText, exitTitle, expandLabel, facebookConfirmTitle;
    public static String facebookConnectLabel, facebookDisconnectedText, facebookDisconnectLabel, failureMessage;
    public static String faqTitle, favLabel, featuresText, featuresTitle, feedInfoPrefix, feedsLabel, femaleLabel;
    public static String filterTitle, firstNameFieldLabel, firstPageLabel, fixedLabel, fixedLabelAlt, fixFoundMessage;
    public static String footerAdd, footerPrivate, footerPublic, formTitle, friendLabel, friendsLabel, galleryLabel;
    public static String genderFieldLabel, genderLabel, generalLabel, genericError, genericText, givenNameLabel;
    public static String gpsDescription, gpsWarningMessage, gpsWarningText, gpsWarningTitle, groupTitleLabel;
    public static String guestDescription, guestFirstChoice, guestNotes, headerShared, helpLabel, helpText, helpTitle;
    public static String hiddenGroupLabel, hideLabel, highestPrecisionLabel, highLabel, highPrecisionLabel, hintText;
    public static String hintTitle, homeCategoryLabel, howText, howTitle, hugeRangeLabel, hybridMapLabel;
    public static String hyvesConnectLabel, hyvesDisconnectedText, hyvesDisconnectLabel, ignoreLabel, infoTitle;
    public static String interestsFieldLabel, interestsTitle, intervalLabel, introTopicLabel, invalidCharsText;
    public static String invitationsLabel, inviteLabel, inviteText, inviteTitle, itemAlertText, itemAlertTitle;
    public static String itemDeleted, labelPrefix, languageHeader, languageLabel, largeFontLabel, largeRangeLabel;
    public static String largeSizeLabel, lastNameFieldLabel, lastPageLabel, lastSeenFieldLabel, lastSeenLabel;
    public static String leaveChatQuestion, leaveChatText, leaveChatTitle, licenseTitle, lightThemeLabel, limitError;
    public static String linksTitle, linkText, listTitleA, listTitleB, listTitleC, loadingFriends, loadingIndicator;
    public static String loadingLocations, loadingMessage, loadingProvidersText, loadingStatus, loadingText;
    public static String loadingUsers, locationAlertText, locationDefaultTpl, locationFormTitle, locationLabel;
    public static String locationListLabel, locationNameTpl, locationNotPublicText, locationPinLabel;
    public static String locationPublicText, locationSaveTitle, locationSetMessage, locationSettingTitle;
    public static String locationsLabel, locationsTopicLabel, locationText, locationTitle, loggingOut;
    public static String loggingOutLabel, loginHeader, loginLabel, loginRequiredTitle, loginTitle, logOffLabel;
    public static String logoutLabel, logoutTitle, lowestPrecisionLabel, lowLabel, lowPrecisionLabel, makePublicTitle;
    public static String maleLabel, manyObjectsLabel, mapLabel, mapSettingsLabel, mapTopicLabel, meaningText;
    public static String meaningTitle, mediumFontLabel, mediumLabel, mediumPrecisionLabel, mediumRangeLabel;
    public static String mediumSizeLabel, membersLabel, menuTitle, messageExit, messageFieldLabel, messageLabel;
    public static String messageRetry, messageWizard, modeTitle, nameFieldLabel, nameRequired, nearbyLabel;
    public static String networkError, networkErrorLabel, networkLabel, newsLabel, nextLabel, nextPageLabel;
    public static String newLocationLabel, passwordMismatchText;
    public static String noCameraMessage, noComments, noConnectionMessage, noFixMessage, noLabel, noPermission;
    public static String notePrefix, notesLabel, noticeText, noticeTitle, notificationsLabel, notifyInfoText;
    public static String notifyInfoTitle, notifySettingTitle, offLabel, offlineLabel, offlineMessage, okLabel, okText;
    public static String onLabel, onlineLabel, openLabel, optionsLabel, optionsTitle, otherCategoryLabel, othersLabel;
    public static String ownFilterLabel, parseErrorMessage, passwordLabel, passwordRequirementTpl, pendingError;
    public static String pendingMessage, permissionError, permissionMessage, permissionTitle, phoneFieldLabel;
    public static String photoLabel, pictureLabel, positionFieldLabel, previousPageLabel, privacyLabel;
    public static String privacyScreenType, privacyTitle, privacyTopicLabel, privateLabel, privatePhotoLabel;
    public static String profileAlreadySet, profileForAll, profileLabel, profileLimited, profileRestricted;
    public static String profileSettingsLabel, profileTitle, progressTitle, providerError, providersErrorText;
    public static String publicFilterLabel, publicLabel, quitLabel, ratingSent, readLabel, receivedDataLabel;
    public static String refreshLabel, registerCheckboxLabel, registerLabel, registerTitle, rememberLabel;
    public static String removeLabel, renameLabel, requestsLabel, resetLabel, restaurantCategoryLabel, retryLabel;
    public static String retryMessage, rootMenuTitle, safetyText, safetyTitle, satelliteMapLabel, savedItemsLabel;
    public static String savedLabel, savedMessage, saveLabel, saveLocLabel, savingMessage, savingSettings;
    public static String savingStatus, savingText, searchHint, searchingLabel, searchLabel, searchTitle;
    public static String securityError, securityErrorText, selectLabel, selectRequired, sendBlockedMessage;
    public static String sendingCommentText, sendingRating, sendingText, sendLabel, sentDataLabel, sentText;
    public static String setLocationLabel, setLocLabel, settingsHint, settingsLabel, settingsNotSaved, settingsSaved;
    public static String settingsTitle, settingsTopicLabel, sexFieldLabel, shopCategoryLabel, showAllLabel, showLabel;
    public static String showListLabel, showMapLabel, showNearbyLabel, showOnMapLabel, signInLabel, skipLabel;
    public static String smallFontLabel, smallRangeLabel, smallSizeLabel, smsReadyText, smsRegisterText;
    public static String smsRegisterTitle, smsShareLabel, smsTitle, smsUnavailableText, snapshotText, snapshotTitle;
    public static String sortDistanceLabel, sortNameLabel, sortOrderLabel, sortTimeLabel, soundAlertsLabel;
    public static String soundLabel, speedLabel, sportCategoryLabel, statusAlreadySet, statusConnecting, statusDone;
    public static String statusFieldLabel, statusLabel, statusLoaded, statusLoggingIn, statusLogin, statusOnline;
    public static String statusPoll, statusPrefix, statusTitle, statusUndercover, statusUserOnline, streetMapLabel;
    public static String successMessage, successText, successTitle, suffixText, supportTitle, surnameLabel;
    public static String switchCameraLabel, tabLabel, tagLabel, timeLabel, timesLabel, tinyRangeLabel, tipsText;
    public static String tipsTitle, titleError, titleExit, titleNoConnection, titleNoItems, titleOffline, titleText;
    public static String titleWarning, titleWizard, toggleLabel, totalDataLabel, travelCategoryLabel, tutorialLabel;
    public static String twitterConnectLabel, twitterDisconnectedText, twitterDisconnectLabel, typeLabel, unitLabel;
    public static String unknownError, unknownLabel, unknownValue, unlimitedRangeLabel, unreadLabel;
    public static String unspecifiedGenderLabel, updatesLabel, updatingText, uploadDoneMessage, uploadDoneText;
    public static String uploadDuplicateText, uploadedMessage, uploadFailedText, uploadingLabel, uploadingMessage;
    public static String uploadingText, uploadLabel, uploadTitle, usageText, usageTitle, userHint, userNameFieldLabel;
    public static String userNameLabel, userNameRequirementTpl, versionLabel, veryHighLabel, veryLowLabel;
    public static String vibrationLabel, vibrationTitle, viewableLabel, viewLabel, viewMapLabel, visibilityLabel;
    public static String visibleCustomLabel, visibleGroupLabel, visibleToAllLabel, visibleToBuddiesLabel;
    public static String visibleToNoneLabel, volumeHelpText, volumeLabel, welcomeLabel, workCategoryLabel, xAltTpl;
    public static String xTpl, yesLabel, zoomInLabel, zoomLabel, zoomLimitText, zoomOkText, zoomOutLabel;
    public static String zoomOverlayLabel, zoomResetLabel, zoomText;
    public static String zoomNearbyLabel;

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
        detailLabels = new String[]{searchLabel, statusLabel, backLabel};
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
        categoryLabels = new String[]{homeCategoryLabel, workCategoryLabel, shopCategoryLabel, barCategoryLabel, restaurantCategoryLabel, sportCategoryLabel,
            barCategoryLabel, barCategoryLabel, restaurantCategoryLabel, restaurantCategoryLabel, sportCategoryLabel, sportCategoryLabel,
            cultureCategoryLabel, cultureCategoryLabel, travelCategoryLabel, otherCategoryLabel, otherCategoryLabel};
        visibilityLabels = new String[]{visibleToAllLabel, visibleToBuddiesLabel, visibleToNoneLabel, visibleCustomLabel};
        fontLabels = new String[]{smallFontLabel, mediumFontLabel, largeFontLabel};
        themeLabels = new String[]{lightThemeLabel, darkThemeLabel, classicThemeLabel};
        if (AppStore.loggedIn && AppStore.account != null) {
            AppStore.account.defaultDescription = defaultDescriptionText;
            AppStore.account.defaultStatus = defaultStatusText;
        }
        if (PollTask.initialized)
            MainCanvas.instance.refreshScreens();
        System.gc();
    }

    public static int detectLanguage() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return 0;
        }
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
            searchFrom = idx + value.length();
        }
        return template;
    }
}
