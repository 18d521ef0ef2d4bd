package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

public final class SearchScreen extends FormScreen
{

	/**
	 * The three command types line up with the first three entries of searchScreenKeys; a shorter
	 * array would throw.
	 */
	public SearchScreen(MainCanvas controller, String title) {
		super(controller, title);
		addTextField(Resources.searchHint, AppStore.searchQuery, 500, 0);
		super.commandLabels = Resources.searchScreenKeys;
		super.commandTypes = new int[super.commandLabels.length];
		super.commandTypes[0] = Command.OK;
		super.commandTypes[1] = Command.HELP;
		super.commandTypes[2] = Command.CANCEL;
		buildForm();
	}

	public final void onAccept() {
		super.stopWorker();
		// The filter is saved before screen 8 opens, so the new screen reads the new value.
		AppStore.searchQuery = getFieldText(0);
		AppStore.showPreviousResults = false;
		Hashtable params = new Hashtable();
		params.put("Value", AppStore.searchQuery);
		Analytics.logEvent("Search", params);
		super.controller.switchScreen((short) 8);
	}

	/**
	 * Runs the previous results again without changing the filter; showPreviousResults is set only on
	 * this path.
	 */
	public final void onAlternate() {
		Analytics.logEvent("SearchPrevResults");
		AppStore.showPreviousResults = true;
		super.controller.switchScreen((short) 8);
	}

	public final void onBack() {
		super.stopWorker();
	}
}
