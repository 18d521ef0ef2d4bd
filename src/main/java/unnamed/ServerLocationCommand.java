/*
 * Sets the location target from a server JSON reply, reading "o" and then "a" as the two
 * coordinates; a missing key or a number that cannot be parsed shows the connection-problem alert
 * instead.
 */
package unnamed;

public final class ServerLocationCommand extends LocationForm {
	public ServerLocationCommand(MainCanvas mainCanvas, String url) {
		super(mainCanvas, url);
	}

	protected final void parseLocation(JsonObject json) {
		try {
			controller.clearFormScreen();
		    LocationService.setTarget(Double.parseDouble(json.getString("o")), Double.parseDouble(json.getString("a")));
			controller.showAlert(Resources.successText, Resources.successTitle);
		} catch(Exception e) {
			controller.clearFormScreen();
			controller.showAlert(Resources.connectionProblemText, Resources.errorTitle);
		}
	}
}
