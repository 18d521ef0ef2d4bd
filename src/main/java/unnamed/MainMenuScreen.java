/*
 * Builds a three-tab settings menu of icon items and turns the selected item into a screen change
 * or an action. The constructor creates each tab's items once, in an order that depends on device
 * capability and account state. onShow then only rewrites titles and names in place, so it depends
 * on that order. updateCommand picks the soft-key labels from the current selection before every
 * paint, and both soft keys run the same dispatch in onRightSoftKey, which uses the same item
 * positions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Main application menu
public final class MainMenuScreen extends TabScreen {
	/**
	 * Number of items at the head of the second tab before the three social network items; onShow
	 * and the dispatch work out the positions of those items from it, so it must equal the six
	 * items added before them.
	 */
	private int fixedItemCount;

	public MainMenuScreen(MainCanvas canvas) {
		super(canvas);
		fixedItemCount = 0;
		this.labels = Resources.openBackKeys;
		this.tabs = new ItemList[3];
		tabs[0] = new ItemList(this, Resources.settingsTabLabels[0], null, false, false);
		tabs[0].buildItems();
		tabs[1] = new ItemList(this, Resources.settingsTabLabels[1], null, false, false);
		tabs[1].buildItems();
		tabs[2] = new ItemList(this, Resources.settingsTabLabels[2], null, false, false);
		tabs[2].buildItems();
		// main menu items
		tabs[0].items = new Vector();
		// Without the location API, the last constructor flag follows noCellInfo for the first
		// item and is true for the second; with the API, both flags are false. updateCommand and
		// the dispatch test the same conditions for these two items.
		if(!AppStore.locationApiPresent) {
			tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[0], Images.localisationIcon, Images.emptyOverlay, AppStore.noCellInfo));
			tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[1], Images.gpsGoodIcon, Images.emptyOverlay, true));
		}
		else {
			tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[0], Images.localisationIcon, Images.emptyOverlay, false));
			tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[1], Images.gpsGoodIcon, Images.emptyOverlay, false));
		}
		tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[2], Images.vibrateIcon, Images.emptyOverlay, false));
		tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[3], Images.zoomIcon, Images.emptyOverlay, false));
		tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[4], Images.languageIcon, Images.emptyOverlay, false));
		tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[5], Images.openingScreenIcon, Images.emptyOverlay, false));
		tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[6], Images.passwordIcon, Images.emptyOverlay, false));
		tabs[0].items.addElement(new IconItem(Resources.generalItemLabels[7], Images.logOffIcon, Images.emptyOverlay, false));
		// itemCount is cached from the vector here; onShow finds this tab's last two items from
		// it, at positions 6 and 7 of 8.
		tabs[0].itemCount = tabs[0].items.size();
		// user items
		tabs[1].items = new Vector();
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[0], Images.settingsIcon, Images.emptyOverlay, false));
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[1], Images.locationPins[0], Images.editOverlay, false));
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[2], Images.smileyImages[28], Images.emptyOverlay, false));
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[3], Images.userOnlineIcon, Images.editOverlay, false));
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[4], Images.userOnlineIcon, Images.editOverlay, false));
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[5], Images.userOnlineIcon, Images.editOverlay, false));
		fixedItemCount = 6;
		// Each social network item shows its disconnect label only for a linked account outside a
		// guest session, and onShow applies the same rule again.
		if(!AppStore.guestSession && AppStore.account.facebookLinked) {
			tabs[1].items.addElement(new IconItem(Resources.facebookDisconnectLabel, Images.facebookIcon, Images.emptyOverlay, false));
		}
		else {
			tabs[1].items.addElement(new IconItem(Resources.facebookConnectLabel, Images.facebookIcon, Images.emptyOverlay, false));
		}
		if(!AppStore.guestSession && AppStore.account.twitterLinked) {
			tabs[1].items.addElement(new IconItem(Resources.twitterDisconnectLabel, Images.twitterIcon, Images.emptyOverlay, false));
		}
		else {
			tabs[1].items.addElement(new IconItem(Resources.twitterConnectLabel, Images.twitterIcon, Images.emptyOverlay, false));
		}
		if(!AppStore.guestSession && AppStore.account.hyvesLinked) {
			tabs[1].items.addElement(new IconItem(Resources.hyvesDisconnectLabel, Images.hyvesIcon, Images.emptyOverlay, false));
		}
		else {
			tabs[1].items.addElement(new IconItem(Resources.hyvesConnectLabel, Images.hyvesIcon, Images.emptyOverlay, false));
		}
		// These two are added after the social items, so their positions, 9 and 10, run three
		// ahead of their label indexes, 6 and 7.
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[6], Images.phonebookIcon, Images.emptyOverlay, false));
		tabs[1].items.addElement(new IconItem(Resources.meItemLabels[7], Images.registrationSmsIcon, Images.emptyOverlay, false));
		tabs[1].itemCount = tabs[1].items.size();
		tabs[2].items = new Vector();
		tabs[2].items.addElement(new IconItem(Resources.advancedItemLabels[0], Images.dataCounterIcon, Images.emptyOverlay, false));
		tabs[2].items.addElement(new IconItem(Resources.advancedItemLabels[1], Images.viewablePublicMapItemsIcon, Images.emptyOverlay, false));
		tabs[2].items.addElement(new IconItem(Resources.advancedItemLabels[2], Images.dataVolumeIcon, Images.emptyOverlay, false));
		tabs[2].items.addElement(new IconItem(Resources.advancedItemLabels[3], Images.amountPublicItemsIcon, Images.emptyOverlay, false));
		tabs[2].items.addElement(new IconItem(Resources.advancedItemLabels[4], Images.refreshIcon, Images.statusOverlay, false));
		tabs[2].itemCount = tabs[2].items.size();
		onShow();
	}

	/**
	 * Refreshes titles and item names in place from the current Resources values and account
	 * state, without rebuilding the item vectors.
	 */
	public final void onShow() {
		tabs[0].title = Resources.settingsTabLabels[0];
		// Only the first itemCount minus 2 items take their names from generalItemLabels; the last
		// two get state-dependent labels below.
		for(int item = 0; item < tabs[0].itemCount - 2; item++) {
			((IconItem)tabs[0].items.elementAt(item)).name = Resources.generalItemLabels[item];
		}
		// The auto-login item carries the blocked overlay when the password is not remembered, and
		// the empty overlay otherwise.
		if(AppStore.rememberPassword) {
			((IconItem)tabs[0].items.elementAt(tabs[0].itemCount - 2)).name = Resources.autoLoginItemLabel;
			((IconItem)tabs[0].items.elementAt(tabs[0].itemCount - 2)).overlayIcon = Images.emptyOverlay;
		}
		else {
			((IconItem)tabs[0].items.elementAt(tabs[0].itemCount - 2)).name = Resources.loginLabel;
			((IconItem)tabs[0].items.elementAt(tabs[0].itemCount - 2)).overlayIcon = Images.blockedSelectedOverlay;
		}
		if(AppStore.guestSession) {
			((IconItem)tabs[0].items.elementAt(tabs[0].itemCount - 1)).name = Resources.loginRegisterLabel;
		}
		else {
			((IconItem)tabs[0].items.elementAt(tabs[0].itemCount - 1)).name = Resources.logoutLabel;
		}
		// user items
		tabs[1].title = Resources.settingsTabLabels[1];
		for(int item = 0; item < fixedItemCount; item++) {
			((IconItem)tabs[1].items.elementAt(item)).name = Resources.meItemLabels[item];
		}
		// Starts after the three social items: with 11 items, positions 9 and 10 take
		// meItemLabels[6] and [7].
		for(int item = fixedItemCount + 3; item < tabs[1].itemCount; item++) {
			((IconItem)tabs[1].items.elementAt(item)).name = Resources.meItemLabels[item - 3];
		}
		// check if logged in with social networks
		if(!AppStore.guestSession && AppStore.account.facebookLinked) {
			((IconItem)tabs[1].items.elementAt(fixedItemCount)).name = Resources.facebookDisconnectLabel;
		}
		else {
			((IconItem)tabs[1].items.elementAt(fixedItemCount)).name = Resources.facebookConnectLabel;
		}
		if(!AppStore.guestSession && AppStore.account.twitterLinked) {
			((IconItem)tabs[1].items.elementAt(fixedItemCount + 1)).name = Resources.twitterDisconnectLabel;
		}
		else {
			((IconItem)tabs[1].items.elementAt(fixedItemCount + 1)).name = Resources.twitterConnectLabel;
		}
		if(!AppStore.guestSession && AppStore.account.hyvesLinked) {
			((IconItem)tabs[1].items.elementAt(fixedItemCount + 2)).name = Resources.hyvesDisconnectLabel;
		}
		else {
			((IconItem)tabs[1].items.elementAt(fixedItemCount + 2)).name = Resources.hyvesConnectLabel;
		}
		tabs[2].title = Resources.settingsTabLabels[2];
		for(int item = 0; item < tabs[2].itemCount; item++) {
			((IconItem)tabs[2].items.elementAt(item)).name = Resources.advancedItemLabels[item];
		}
		updateCommand();
	}

	/**
	 * Dispatches on the selected tab and item, mostly by switching to a numbered screen id.
	 */
	final void onRightSoftKey() {
		switch(selectedTab) {
			case 0:
				switch(tabs[selectedTab].selectedIndex) {
					case 0:
						// The first item opens its screen when the location API exists or cell
						// info is available; otherwise the key does nothing, which is the same
						// case in which updateCommand shows yes/no labels.
						if(AppStore.locationApiPresent) {
							controller.switchScreen((short)113);
						}
						else if(!AppStore.noCellInfo) {
							controller.switchScreen((short)113);
						}
						break;
					case 1:
						if(!AppStore.locationApiPresent) {
							break;  
						}
						controller.switchScreen((short)118);  
						break;
					case 2:
						controller.switchScreen((short)119);  
						break;
					case 3:
						controller.switchScreen((short)114);  
						break;
					case 4:
						controller.switchScreen((short)116);  
						break;
					case 5:
						controller.switchScreen((short)117);  
						break;
					case 6:
						// XOR with true flips the flag; the user is saved only outside a guest
						// session, and startWorker runs in both cases.
						AppStore.rememberPassword ^= true;
						if(!AppStore.guestSession) {
							AppStore.saveUser();
						}
						startWorker();
						break;
					case 7:
						// Guests go to screen 103 with guestMode set, and logged-in users go to
						// 104 with exitMode set.
						if(AppStore.guestSession) {
							LoginChoiceScreen.guestMode = true;
							controller.switchScreen((short)103);
						}
						else {
							LoginChoiceScreen.exitMode = true;
							controller.switchScreen((short)104);
						}
						break;
				}
				break;
			case 1:
				// user items
				int item;
				// Positions 0 to 3 keep their value, and positions 4 and up shift by one so that
				// the case labels line up: position 6, the first social item, becomes case 7, and
				// position 10 becomes case 11.
				if((item = tabs[selectedTab].selectedIndex) >= fixedItemCount - 2) {
					++item;
				}
				// Every action on this tab works on the user's own account, so the account becomes
				// the current item before the dispatch.
				AppStore.currentItem = AppStore.account;
				switch(item) {
				case 0:
					controller.switchScreen((short)217);
					break;
				case 1: // description
					controller.switchScreen((short)316);
					break;
				case 2: // mood
					controller.switchScreen((short)216);
					break;
				case 3:
					controller.switchScreen((short)311);
					break;
				case 5:
					controller.switchScreen((short)312);
					break;
				case 6:
					controller.switchScreen((short)109);
					break;
				case 7: // facebook
					// Each social item runs the connect or disconnect action, chosen by the
					// account's link flag at the moment the key is pressed.
					if(!AppStore.account.facebookLinked) {
						OptionList.handleAction(controller, (short)49);
					}
					else {
						OptionList.handleAction(controller, (short)50);
					}
					break;
				case 8: // twitter
					if(!AppStore.account.twitterLinked) {
						OptionList.handleAction(controller, (short)51);
					}
					else {
						OptionList.handleAction(controller, (short)52);
					}
					break;
				case 9: // hyves
					if(!AppStore.account.hyvesLinked) {
						OptionList.handleAction(controller, (short)53);
					}
					else {
						OptionList.handleAction(controller, (short)54);
					}
					break;
				case 10: // contacts
					controller.switchScreen((short)215);
					break;
				case 11:
					controller.switchScreen((short)212);
					break;
				default:
					break;
				}
				break;
			case 2:
				switch(tabs[selectedTab].selectedIndex) {
					case 0:
						controller.switchScreen((short)110);
						break;
					case 1:
						controller.switchScreen((short)120);
						break;
					case 2:
						controller.switchScreen((short)108);
						break;
					case 3:
						controller.switchScreen((short)111);
						break;
					case 4:
						controller.switchScreen((short)115);
						break;
				}
				break;
		}
	}

	/**
	 * The left key does exactly what the right key does.
	 */
	public final void onLeftSoftKey() {
		onRightSoftKey();
	}

	/**
	 * Labels are recomputed before every paint so they follow the current selection.
	 */
	public final void paint(Graphics g) {
	    updateCommand();
	    super.paint(g);
	}

	/**
	 * Chooses yes/no labels only on devices without the location API, for the first item when cell
	 * info is missing and always for the second item; every other selection, and any device with
	 * the API, gets open/back labels.
	 */
	public final void updateCommand() {
		if(!AppStore.locationApiPresent) {
			if(selectedTab == 0 && tabs[0].selectedIndex == 0 && AppStore.noCellInfo) {
				labels = Resources.yesNoLabels;
			}
			else if(selectedTab == 0 && tabs[0].selectedIndex == 1) {
				labels = Resources.yesNoLabels;
			}
			else {
				labels = Resources.openBackKeys;
			}
		}
		else {
			labels = Resources.openBackKeys;
		}
	}
}
