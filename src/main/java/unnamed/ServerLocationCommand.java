package unnamed;

public final class ServerLocationCommand extends LocationForm {
	public ServerLocationCommand(MainCanvas mainCanvas, String url) {
		super(mainCanvas, url);
	}

	protected final void parseLocation(JsonObject json) {
		try {
			controller.hideProgress();
		    LocationService.setTarget(Double.parseDouble(json.getString("o")), Double.parseDouble(json.getString("a")));
			controller.showMessage(Resources.successTitle, Resources.successText);
		} catch(Exception e) {
			controller.clearStatus();
			controller.showMessage(Resources.errorTitle, Resources.genericText);
		}
	}
}
