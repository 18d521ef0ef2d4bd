/*
 * Holds the interface texts of the current language as static fields and builds the soft-key and
 * menu label arrays from them. loadLanguage calls Localizer.apply to fill the single strings, then
 * rebuilds the combined arrays so they pick up the new texts. It also updates the account's
 * default texts and, once polling is initialized, refreshes the screens. setLanguageByCode and
 * detectLanguage map short language codes to language numbers, and the format methods fill named
 * placeholders in templates through replacePlaceholder.
 */
package unnamed;

public class Resources {

    /**
     * Only codes whose position appears in languageIndexes can be chosen: setLanguageByCode bounds
     * its loop by languageIndexes, and detectLanguage checks the position against it.
     */
    public static final String[] languageCodes = {"en", "de", "nl", "fr", "es", "it", "pt", "el", "ru", "ar", "zh", "id", "hi", "sl"};
    /**
     * Lists the selectable language numbers; each entry equals its own position, so a position in
     * languageCodes and the number passed to loadLanguage coincide.
     */
    public static final int[] languageIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Display names in the same order as languageIndexes.
     */
    public static final String[] languageNames = {"English", "Deutsch", "Nederlands", "Français", "Español",
        "Italiano", "Português", "Ελληνική", "Русский", "اللغة العربية", "简体中文", "Indonesia", "हिन्दी"};
    /**
     * Fills the slot of a soft key that has no label, as in closeOnlyKeys and openOnlyKeys.
     */
    private static String blank = "";
    /**
     * loadLanguage assigns every array from here down to zoomLabels and replaces them with new
     * arrays on each call, so code holding a reference to an earlier array still sees the earlier
     * language.
     */
    public static String[] rangeLabels;
    public static String[] onOffLabels;
    public static String[] saveHereBackKeys;
    public static String[] saveHereExitKeys;
    public static String[] backOnlyKeys;
    public static String[] closeOnlyKeys;
    public static String[] exitOnlyKeys;
    public static String[] acceptDeclineBackKeys;
    public static String[] viewBackKeys;
    public static String[] inviteBackKeys;
    public static String[] declineBackKeys;
    public static String[] callUploadBackKeys;
    public static String[] editOptionsKeys;
    public static String[] editOptionsSmileysKeys;
    public static String[] openOnlyKeys;
    public static String[] openCloseKeys;
    public static String[] openDeleteKeys;
    public static String[] tutorialLabels;
    public static String[] renameDeleteKeys;
    public static String[] searchBackKeys;
    public static String[] saveBackSmileysKeys;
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
    public static String[] sendBackSmileysKeys;
    public static String[] loginBackKeys;
    public static String[] registerBackKeys;
    /**
     * BuddyResponse and PublicLocation use these labels and handle the first entry, yes, in
     * onLeftSoftKey.
     */
    public static String[] yesNoKeys;
    public static String[] yesNextKeys;
    public static String[] genderLabels;
    public static String[] inboxLabels;
    public static String[] levelLabels;
    /**
     * Parallel to levelLabels: five interval texts, one per level.
     */
    public static String[] levelIntervals;
    public static String[] availabilityLabels;
    public static String[] precisionLabels;
    /**
     * Parallel to precisionLabels: five interval texts, one per precision.
     */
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
    public static String[] searchScreenKeys;
    public static String[] shortInfoLabels;
    public static String[] longInfoLabels;
    public static String[] generalItemLabels;
    public static String[] zoomLabels;

    // Texts of the current language, set by Localizer.apply.
    public static String[] genderChoices, cancelOnlyKeys, openBackKeys, gpsTabLabels, loginChoiceLabels, settingsSelectBackKeys;
    public static String[] categoryNames, chatSoftKeys, nameDescriptionLabels, settingsTabLabels, mapDisplayLabels, selectExitKeys;
    public static String[] popupSelectBackKeys, mapSoftKeys, saveInChoices, advancedItemLabels, openingScreenChoices, statusTabKeys, zoomLevelNames;
    public static String[] interestLabels, infoBackKeys, sampleDescriptions, listLabels, homeTabLabels, registerFormKeys;
    public static String[] loginChoiceTexts, categoryChoices, addressFieldLabels, privacyChoices, okLabels, onOffChoices, locationTabLabels;
    public static String[] okCancelKeys, zoomSettingsItems, privacyLabels, acceptRejectKeys, rateBackKeys;
    public static String[] privacyTabLabels, profileDescriptions, saveSkipKeys, progressLabels, loginSelectBackKeys;
    public static String[] selectNextKeys, gpsIntervalLabels, profileFormLabels, registerFieldLabels, resetBackKeys, selectionLabels;
    public static String[] sortOrderChoices, loginFormKeys, smsCommands, statusDescriptions, screenNames, gpsAccuracyLabels;
    public static String[] sentReceivedTotalLabels, meItemLabels, chatTabLabels, selectBackKeys, volumeLabels, wizardSmsCommands;
    public static String[] yesNoLabels;
    public static String aboutFieldLabel, aboutLabel, faqTitle, acceptLabel, accountLabel, actionsTitle, addedText;
    public static String editProfileOptionLabel, addFriendText, addingText, addLabel, addLocationTitle, addressTitle, adLabel;
    public static String ageFieldLabel, alertSilentLabel, alertSoundLabel, alertVibrateLabel, allFilterLabel;
    public static String newMessageLabel, alreadyAddedText, alreadyFriendError, altitudeLabel, anyHiddenLabel;
    public static String anyVisibleLabel, appInfoTitle, autoLoginLabel, availableLabel, backLabel, zoomSettingLabel;
    public static String birthdayFieldLabel, blockedError, blockLabel, browserMessage, browserTitle;
    public static String buddiesFilterLabel, buddiesLabel, buddiesOnlyLabel, buddiesTopicLabel, buddyDeletedText;
    public static String buddyMessage, buddyRequestTitle, buddyTitle, bufferWarningText, bufferWarningTitle;
    public static String busyLabel, callErrorMessage, callLabel, cameraDeniedText, forwardLabel, cameraTitle;
    public static String cannotOpenLink, cityLabel, captureLabel, categoriesLabel, categoryLabel, categoryTitle;
    public static String editInterestsLabel, chatLeftText, chatsLabel, chatsTopicLabel, chatTitle, chatTitlePrefix;
    public static String cityFieldLabel, classicThemeLabel, closeLabel, collapseLabel, commentLabel, commentTitle;
    public static String confirmText, confirmTitle, connectionDeniedText, connectionErrorText, connectionLabel;
    public static String connectMessage, connectTitle, mapHelpTextPart1, mapHelpTextPart2, profileHelpText;
    public static String contactTopicLabel, continuousLabel, counterTitle, countryFieldLabel, cultureCategoryLabel;
    public static String editAddressLabel, darkThemeLabel, dataUsageLabel, declineLabel, defaultDescriptionText;
    public static String defaultFilterText, defaultStatusText, deleteAllLabel, deleteAllMsgLabel, deleteBuddyTitle;
    public static String deleteFailed, deleteLabel, deleteMsgLabel, deleteText, deleteTitle, deletingText;
    public static String descriptionPrefix, descriptionTitle, disclaimerTitle, disconnectingMessage, displayLabel;
    public static String distanceFieldLabel, doneStatus, publicItemsLabel, duplicateName, editLabel;
    public static String editProfileLabel, emailFieldLabel, emailShareLabel, emptyEventsText, emptyFavoritesText, eventsLabel;
    public static String emptyFieldsText, emptyFriendsText, emptyMessageText, emptyMessageTitle, emptyText;
    public static String emptyValue, errorAll, errorBlocked, errorCaptcha, errorCountry, errorEmail, errorHeader;
    public static String errorLogin, errorLoginFailed, errorMessage, errorNameTaken, errorNoNetwork, errorPassword;
    public static String registerFailedPrefix, errorSecurity, errorServer, errorTaken, registerFailedText, errorTimeout, errorTitle;
    public static String errorUnknown, exitLabel, exitText, exitTitle, expandLabel, facebookConfirmTitle;
    public static String facebookConnectLabel, facebookDisconnectedText, facebookDisconnectLabel, failureMessage;
    public static String buddiesHelpText, favLabel, minimizeHelpText, minimizeHelpTitle, feedInfoPrefix, feedsLabel, femaleLabel;
    public static String filterTitle, firstNameFieldLabel, firstPageLabel, fixedLabel, fixedLabelAlt, fixFoundMessage;
    public static String lastPageNextLabel, firstPagePreviousLabel, nextPageRowLabel, formTitle, editDescriptionLabel, friendsLabel, galleryLabel;
    public static String genderFieldLabel, privacyChoiceLabel, generalLabel, genericError, connectionProblemText, latitudeLabel;
    public static String gpsDescription, gpsWarningMessage, gpsWarningText, gpsWarningTitle, groupTitleLabel;
    public static String guestDescription, guestFirstChoice, guestNotes, previousPageRowLabel, smileysLabel, helpText, helpTitle;
    public static String hiddenGroupLabel, logoutLabel, highestPrecisionLabel, highLabel, highPrecisionLabel, hintText;
    public static String hintTitle, autoLocationLabel, accuracyHelpText, accuracyHelpTitle, hugeRangeLabel, hybridMapLabel;
    public static String hyvesConnectLabel, hyvesDisconnectedText, hyvesDisconnectLabel, ignoreLabel, infoTitle;
    public static String interestsFieldLabel, interestsTitle, intervalLabel, introTopicLabel, invalidCharsText;
    public static String invitationsLabel, inviteLabel, twitterConfirmText, twitterConfirmTitle, itemAlertText, itemAlertTitle;
    public static String deleteItemTpl, streetLabel, languageHeader, languageLabel, largeFontLabel, largeRangeLabel;
    public static String largeSizeLabel, lastNameFieldLabel, lastPageLabel, lastSeenFieldLabel, lastSeenLabel;
    public static String leaveChatQuestion, leaveChatText, leaveChatTitle, settingsHelpText, lightThemeLabel, limitError;
    public static String messagesHelpText, linkText, goToTitle, goToBuddyTitle, selectTitle, loadingFriends, loadingIndicator;
    public static String loadingLocations, loadingMessage, loadingProvidersText, loadingStatus, loadingText;
    public static String loadingUsers, locationAlertText, addFavouriteTpl, locationFormTitle, locationLabel;
    public static String editCategoryLabel, makePublicTpl, locationNotPublicText, goToLabel;
    public static String locationPublicText, locationSaveTitle, locationSetMessage, locationSettingTitle;
    public static String locationsLabel, locationsTopicLabel, locationText, locationTitle, loggingOut;
    public static String loggingOutLabel, loginHeader, loginLabel, loginRequiredTitle, loginTitle, autoLoginItemLabel;
    public static String loggingOutMessage, logoutTitle, lowestPrecisionLabel, lowLabel, lowPrecisionLabel, makePublicTitle;
    public static String maleLabel, manyObjectsLabel, mapHelpLabel, mapSettingsLabel, mapTopicLabel, permissionHelpText;
    public static String permissionHelpTitle, mediumFontLabel, mediumLabel, mediumPrecisionLabel, mediumRangeLabel;
    public static String mediumSizeLabel, membersLabel, menuTitle, cancelledText, messageFieldLabel, uploadLabel;
    public static String messageRetry, importUnavailableText, modeTitle, nameFieldLabel, nameRequired, enterAddressLabel;
    public static String networkError, networkErrorLabel, networkLabel, newsLabel, nextLabel, nextPageLabel;
    public static String newLocationLabel, passwordMismatchText;
    public static String noCameraMessage, noComments, noConnectionMessage, noFixMessage, noLabel, noPermission;
    public static String notePrefix, countryLabel, noticeText, noticeTitle, notificationsLabel, cellIdInfoText;
    public static String cellIdInfoTitle, cellIdLabel, offLabel, unblockLabel, offlineMessage, okLabel, formErrorTitle;
    public static String onLabel, goToBuddyLabel, openLabel, optionsLabel, optionsTitle, otherCategoryLabel, othersLabel;
    public static String ownFilterLabel, parseErrorMessage, passwordLabel, passwordRequirementTpl, pendingError;
    public static String pendingMessage, permissionError, permissionMessage, permissionTitle, phoneFieldLabel;
    public static String photoLabel, readLabel, positionFieldLabel, previousPageLabel, genderChoiceLabel;
    public static String statusPrivacyTitle, locationsHelpText, privacyTopicLabel, privateLabel, setAvatarLabel;
    public static String profileAlreadySet, profileForAll, setMyLocationLabel, profileLimited, profileRestricted;
    public static String profileSettingsLabel, profileTitle, connectRetryText, providerError, providersErrorText;
    public static String publicFilterLabel, publicLabel, quitLabel, ratingSent, cropLabel, receivedDataLabel;
    public static String resizeLabel, registerCheckboxLabel, registerLabel, registerTitle, rememberLabel;
    public static String removeLabel, renameLabel, requestsLabel, resetLabel, languageSettingLabel, retryLabel;
    public static String retryMessage, rootMenuTitle, moreQuestionsText, moreQuestionsTitle, satelliteMapLabel, savedItemsLabel;
    public static String savedLabel, savedMessage, saveLabel, saveLocLabel, savingMessage, savingSettings;
    public static String savingStatus, savingText, searchHint, searchingLabel, searchLabel, searchTitle;
    public static String securityError, securityErrorText, saveLocationHereLabel, selectRequired, sendBlockedMessage;
    public static String sendingCommentText, sendingRating, sendingText, sendLabel, sentDataLabel, sentText;
    public static String takeProfilePhotoLabel, selectSizeLabel, setupWizardText, setupWizardLabel, settingsNotSaved, settingsSaved;
    public static String openingScreenTitle, settingsTopicLabel, sexFieldLabel, vibrationSettingLabel, showAllLabel, loginRegisterLabel;
    public static String showListLabel, showMapLabel, showNearbyLabel, showOnMapLabel, signInLabel, skipLabel;
    public static String smallFontLabel, smallRangeLabel, smallSizeLabel, smsReadyText, smsRegisterText;
    public static String smsRegisterTitle, smsShareLabel, twitterTitle, smsUnavailableText, snapshotText, snapshotTitle;
    public static String sortDistanceLabel, sortNameLabel, privacyPrefix, sortTimeLabel, soundAlertsLabel;
    public static String soundLabel, speedLabel, openingScreenLabel, statusAlreadySet, statusConnecting, statusDone;
    public static String statusFieldLabel, previousResultsLabel, statusLoaded, statusLoggingIn, statusLogin, statusOnline;
    public static String statusPoll, statusPrefix, statusTitle, statusUndercover, statusUserOnline, streetMapLabel;
    public static String successMessage, successText, successTitle, countryCodeSuffix, termsTitle, longitudeLabel;
    public static String switchCameraLabel, makePublicLabel, takePhotoLabel, timeLabel, timesLabel, tinyRangeLabel, privacyHelpText;
    public static String privacyHelpTitle, titleError, cancelledTitle, titleNoConnection, titleNoItems, titleOffline, photoUploadTitle;
    public static String connectionNotAllowedText, phonebookTitle, toggleLabel, totalDataLabel, travelCategoryLabel, tutorialLabel;
    public static String twitterConnectLabel, twitterDisconnectedText, twitterDisconnectLabel, typeLabel, feedLabel;
    public static String unknownError, meLabel, unknownValue, unlimitedRangeLabel, sendMessageLabel;
    public static String unspecifiedGenderLabel, updatesLabel, updatingText, uploadDoneMessage, uploadDoneText;
    public static String uploadDuplicateText, uploadedMessage, uploadFailedText, uploadingLabel, uploadingMessage;
    public static String uploadingText, replyLabel, uploadTitle, networkErrorHelpText, networkErrorHelpTitle, buddyRequestTpl, userNameFieldLabel;
    public static String userNameLabel, userNameRequirementTpl, versionLabel, veryHighLabel, veryLowLabel;
    public static String vibrationLabel, vibrationTitle, mapFilterLabel, viewLabel, zoomMenuLabel, saveInLabel;
    public static String visibleCustomLabel, visibleGroupLabel, visibleToAllLabel, visibleToBuddiesLabel;
    public static String visibleToNoneLabel, volumeHelpText, volumeLabel, welcomeLabel, gpsFrequencyLabel, secondsTpl;
    public static String minutesTpl, yesLabel, searchMenuLabel, sizeLabel, zoomLimitText, zoomTitle, zoomOutLabel;
    public static String uploadOptionLabel, zoomResetLabel, zoomText;
    public static String zoomNearbyLabel;

    /**
     * Looks the code up among the first languageIndexes.length codes, stores the matching number
     * in AppStore.languageIndex and loads that language; an unknown code changes nothing.
     */
    public static void setLanguageByCode(String code) {
        for (int i = 0; i < languageIndexes.length; i++) {
            if (languageCodes[i].compareTo(code) == 0) {
                // For code "de" at position 1, this stores 1 in AppStore.languageIndex and loads
                // language 1.
                loadLanguage(AppStore.languageIndex = languageIndexes[i]);
                return;
            }
        }
    }

    /**
     * Switches every text to language lang: the single strings come from Localizer.apply, and the
     * arrays below combine them into soft-key pairs, menus and field headings.
     */
    public static void loadLanguage(int lang) {
        Localizer.apply(lang);
        // Order matters: Localizer.apply must run first, because each array copies the string
        // references current at that moment, and building the arrays earlier would capture the
        // previous language's texts.
        yesNoKeys = new String[]{yesLabel, noLabel};
        yesNextKeys = new String[]{yesLabel, nextLabel};
        okBackKeys = new String[]{okLabel, backLabel};
        okSaveKeys = new String[]{okLabel, saveLabel};
        okEditKeys = new String[]{okLabel, editLabel};
        okCloseKeys = new String[]{okLabel, closeLabel};
        saveHereBackKeys = new String[]{saveLocationHereLabel, backLabel};
        acceptDeclineBackKeys = new String[]{acceptLabel, declineLabel, backLabel};
        // A blank first entry leaves the first soft key without a label, here and in exitOnlyKeys
        // and backOnlyKeys; openOnlyKeys blanks the second entry instead.
        closeOnlyKeys = new String[]{blank, closeLabel};
        viewBackKeys = new String[]{viewLabel, backLabel};
        saveHereExitKeys = new String[]{saveLocationHereLabel, exitLabel};
        loginBackKeys = new String[]{loginLabel, backLabel};
        okExitKeys = new String[]{okLabel, exitLabel};
        saveBackSmileysKeys = new String[]{saveLabel, backLabel, smileysLabel};
        exitOnlyKeys = new String[]{blank, exitLabel};
        backOnlyKeys = new String[]{blank, backLabel};
        searchBackKeys = new String[]{searchLabel, backLabel};
        saveCloseKeys = new String[]{saveLabel, closeLabel};
        registerBackKeys = new String[]{registerLabel, backLabel};
        // Exactly three entries; ChatSender pairs them with its three command types by position.
        sendBackSmileysKeys = new String[]{sendLabel, backLabel, smileysLabel};
        addRemoveBackKeys = new String[]{addLabel, removeLabel, backLabel};
        addBackKeys = new String[]{addLabel, backLabel};
        openOnlyKeys = new String[]{openLabel, blank};
        openCloseKeys = new String[]{openLabel, closeLabel};
        declineBackKeys = new String[]{declineLabel, backLabel};
        inviteBackKeys = new String[]{inviteLabel, backLabel};
        okDeleteKeys = new String[]{okLabel, deleteLabel};
        okBlockKeys = new String[]{okLabel, blockLabel};
        openDeleteKeys = new String[]{openLabel, deleteLabel};
        callUploadBackKeys = new String[]{callLabel, uploadLabel, backLabel};
        tutorialLabels = new String[]{openLabel, nextLabel};
        editOptionsKeys = new String[]{editLabel, optionsLabel};
        editOptionsSmileysKeys = new String[]{editLabel, optionsLabel, smileysLabel};
        renameDeleteKeys = new String[]{renameLabel, deleteLabel};
        // onOffLabels holds on, then off, the same order alertSettingLabels uses for its first two
        // choice pairs.
        onOffLabels = new String[]{onLabel, offLabel};
        profileMenuLabels = new String[]{setMyLocationLabel, editProfileLabel};
        sizeLabels = new String[]{smallSizeLabel, mediumSizeLabel, largeSizeLabel};
        tutorialOnlyLabels = new String[]{tutorialLabel};
        // The main, full and guest menus share labels but differ in length (5, 7 and 5) and in
        // order, so the same position can name different items.
        mainMenuLabels = new String[]{locationsLabel, buddiesLabel, chatsLabel, setupWizardLabel, quitLabel};
        fullMenuLabels = new String[]{locationsLabel, buddiesLabel, chatsLabel, setupWizardLabel, setMyLocationLabel, aboutLabel, quitLabel};
        guestMenuLabels = new String[]{locationsLabel, signInLabel, buddiesLabel, setMyLocationLabel, quitLabel};
        sharingLabels = new String[]{publicLabel, buddiesOnlyLabel, privateLabel};
        // The third choice reuses defaultStatusText, the same text that is copied into the
        // account's default status further down.
        availabilityLabels = new String[]{availableLabel, busyLabel, defaultStatusText};
        sortLabels = new String[]{sortNameLabel, sortDistanceLabel, sortTimeLabel};
        genderLabels = new String[]{maleLabel, femaleLabel, unspecifiedGenderLabel};
        alertModeLabels = new String[]{alertSoundLabel, alertVibrateLabel, alertSilentLabel};
        levelLabels = new String[]{veryLowLabel, lowLabel, mediumLabel, highLabel, veryHighLabel};
        // Each text is minutesTpl or secondsTpl with <X> filled; for example, "15" goes into
        // minutesTpl for the first level. The five entries line up with levelLabels.
        levelIntervals = new String[]{formatMinutes("15"), formatMinutes("10"), formatMinutes("5"), formatSeconds("60"), formatSeconds("10")};
        precisionLabels = new String[]{lowestPrecisionLabel, lowPrecisionLabel, mediumPrecisionLabel, highPrecisionLabel, highestPrecisionLabel};
        // Lines up entry by entry with the five precisionLabels, from the longest interval to the
        // shortest.
        precisionIntervals = new String[]{formatMinutes("15"), formatSeconds("60"), formatSeconds("10"), formatSeconds("5"), formatSeconds("2")};
        ignoreDeclineKeys = new String[]{ignoreLabel, declineLabel};
        retrySkipKeys = new String[]{retryLabel, skipLabel};
        photoSourceLabels = new String[]{forwardLabel, galleryLabel};
        zoomLabels = new String[]{searchMenuLabel, zoomOutLabel, zoomResetLabel};
        mapTypeLabels = new String[]{streetMapLabel, satelliteMapLabel, hybridMapLabel};
        filterLabels = new String[]{allFilterLabel, buddiesFilterLabel, publicFilterLabel, ownFilterLabel};
        showLabels = new String[]{showAllLabel, showNearbyLabel};
        settingsGroupLabels = new String[]{generalLabel, displayLabel, notificationsLabel, accountLabel};
        // The language entry appends the fixed text " (language)" to the localized label in every
        // language.
        settingsMenuLabels = new String[]{profileSettingsLabel, genderChoiceLabel, soundLabel, autoLoginLabel, new StringBuffer().append(languageLabel).append(" (language)").toString(), networkLabel, resetLabel, versionLabel};
        advancedSettingsLabels = new String[]{connectionLabel, notificationsLabel, mapSettingsLabel, updatesLabel, dataUsageLabel};
        helpTopicLabels = new String[]{introTopicLabel, buddiesTopicLabel, locationsTopicLabel, chatsTopicLabel, mapTopicLabel, privacyTopicLabel, settingsTopicLabel, contactTopicLabel};
        shareLabels = new String[]{emailShareLabel, smsShareLabel};
        // Four entries: three headings, each followed by a separator, then the unit suffix "  KB"
        // as the last element.
        dataCounterLabels = new String[]{new StringBuffer().append(sentDataLabel).append(" : ").toString(),
            new StringBuffer().append(receivedDataLabel).append(" : ").toString(),
            new StringBuffer().append(totalDataLabel).append(" :    ").toString(), "  KB"};
        // Six ranges, ordered from tinyRangeLabel up to unlimitedRangeLabel.
        rangeLabels = new String[]{tinyRangeLabel, smallRangeLabel, mediumRangeLabel, largeRangeLabel, hugeRangeLabel, unlimitedRangeLabel};
        // Nine entries in three groups, each made of a heading ending in ':' and then its two
        // choices.
        alertSettingLabels = new String[]{new StringBuffer().append(notificationsLabel).append(":").toString(), onLabel, offLabel,
            new StringBuffer().append(soundAlertsLabel).append(":").toString(), onLabel, offLabel,
            new StringBuffer().append(vibrationLabel).append(":").toString(), highLabel, lowLabel};
        inboxLabels = new String[]{newsLabel, notificationsLabel, invitationsLabel, ignoreLabel, requestsLabel, tutorialLabel, buddiesLabel, welcomeLabel};
        searchScreenKeys = new String[]{searchLabel, previousResultsLabel, backLabel};
        // Nine headings, each the field label followed by ": ".
        profileFieldLabels = new String[]{new StringBuffer().append(userNameFieldLabel).append(": ").toString(),
            new StringBuffer().append(firstNameFieldLabel).append(": ").toString(),
            new StringBuffer().append(lastNameFieldLabel).append(": ").toString(),
            new StringBuffer().append(genderFieldLabel).append(": ").toString(),
            new StringBuffer().append(birthdayFieldLabel).append(": ").toString(),
            new StringBuffer().append(emailFieldLabel).append(": ").toString(),
            new StringBuffer().append(phoneFieldLabel).append(": ").toString(),
            new StringBuffer().append(cityFieldLabel).append(": ").toString(),
            new StringBuffer().append(countryFieldLabel).append(": ").toString()};
        // Holds nine headings starting with the name. shortInfoLabels in the next statement
        // repeats them without the name, eight in all, so matching headings sit one index lower
        // there.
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
        // Seventeen entries in which several labels repeat, so entries are told apart by position,
        // not by text.
        generalItemLabels = new String[]{autoLocationLabel, gpsFrequencyLabel, vibrationSettingLabel, zoomSettingLabel, languageSettingLabel, openingScreenLabel,
            zoomSettingLabel, zoomSettingLabel, languageSettingLabel, languageSettingLabel, openingScreenLabel, openingScreenLabel,
            cultureCategoryLabel, cultureCategoryLabel, travelCategoryLabel, otherCategoryLabel, otherCategoryLabel};
        visibilityLabels = new String[]{visibleToAllLabel, visibleToBuddiesLabel, visibleToNoneLabel, visibleCustomLabel};
        fontLabels = new String[]{smallFontLabel, mediumFontLabel, largeFontLabel};
        themeLabels = new String[]{lightThemeLabel, darkThemeLabel, classicThemeLabel};
        // The account's default description and status are replaced with the new language's texts
        // only when alertAccepted is set and an account exists.
        if (AppStore.alertAccepted && AppStore.account != null) {
            AppStore.account.defaultDescription = defaultDescriptionText;
            AppStore.account.defaultStatus = defaultStatusText;
        }
        // Screens are refreshed only after PollTask.initialized is set; before that, loading a
        // language only updates these fields.
        if (PollTask.initialized)
            MainCanvas.instance.refreshScreens();
        // Asks the VM to reclaim the replaced strings and arrays; the call is only a request.
        System.gc();
    }

    /**
     * Derives the language from the platform property microedition.locale, returning 0 when the
     * property is missing or matches no selectable code.
     */
    public static int detectLanguage() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            return 0;
        }
        // Keeps only the part before the first '-' or '_', so "de-DE" and "de_DE" both become
        // "de"; a separator at position 0 is not cut.
        if (locale.indexOf("-") > 0) {
            locale = locale.substring(0, locale.indexOf("-"));
        } else if (locale.indexOf("_") > 0) {
            locale = locale.substring(0, locale.indexOf("_"));
        }
        for (int i = 0; i < languageCodes.length; ++i) {
            if (locale.equals(languageCodes[i])) {
                // The code's position must also appear in languageIndexes; a match at position 13,
                // which languageIndexes lacks, falls back to 0.
                for (int j = 0; j < languageIndexes.length; ++j) {
                    if (i == languageIndexes[j]) return i;
                }
                // The codes are distinct, so the search stops at the first match.
                break;
            }
        }
        return 0;
    }

    /**
     * Fills <userName> in buddyRequestTpl; BuddyResponse shows the result as its dialog text.
     */
    public static String formatBuddyRequest(String userName) {
        return replacePlaceholder(buddyRequestTpl, "<userName>", userName);
    }

    public static String formatDeleteItem(String item) {
        return replacePlaceholder(deleteItemTpl, "<itemToBeDeleted>", item);
    }

    /**
     * PublicLocation calls this with the current item's name.
     */
    public static String formatMakePublic(String name) {
        return replacePlaceholder(makePublicTpl, "<locationName>", name);
    }

    /**
     * This and formatSeconds are private and are used only for the interval texts built in
     * loadLanguage.
     */
    private static String formatMinutes(String value) {
        return replacePlaceholder(minutesTpl, "<X>", value);
    }

    private static String formatSeconds(String value) {
        return replacePlaceholder(secondsTpl, "<X>", value);
    }

    public static String formatAddFavourite(String name) {
        return replacePlaceholder(addFavouriteTpl, "<locationName>", name);
    }

    /**
     * Inserts the fixed minimum of 3 into userNameRequirementTpl; getPasswordRequirement does the
     * same with 5.
     */
    public static String getUserNameRequirement() {
        return replacePlaceholder(userNameRequirementTpl, "<userNameMinLength>", String.valueOf(3));
    }

    public static String getPasswordRequirement() {
        return replacePlaceholder(passwordRequirementTpl, "<passwordMinLength>", String.valueOf(5));
    }

    // Replaces every occurrence of the placeholder in the template with the value.
    private static String replacePlaceholder(String template, String placeholder, String value) {
        // Each search resumes just after the inserted value, so a value that itself contains the
        // placeholder is not replaced again. Example: "<X> or <X>" with "15": the match at 0 gives
        // "15 or <X>" and searchFrom 2, the match at 6 gives "15 or 15" and searchFrom 8, and the
        // next search finds nothing. The template must not be null, because indexOf is called on
        // it.
        int searchFrom = 0;
        int idx;
        while ((idx = template.indexOf(placeholder, searchFrom)) != -1) {
            StringBuffer replaced = new StringBuffer();
            String prefix = template.substring(0, idx);
            replaced.append(prefix).append(value);
            replaced.append(template.substring(idx + placeholder.length(), template.length()));
            template = replaced.toString();
            searchFrom = idx + value.length();
        }
        return template;
    }
}
