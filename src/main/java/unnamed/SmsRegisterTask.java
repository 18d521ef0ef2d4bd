package unnamed;

public final class SmsRegisterTask extends BuddyListForm
{
	public SmsRegisterTask(MainCanvas app) {
		super(app, Resources.smsRegisterTitle, Resources.smsRegisterText);
		if (AppStore.rotating) {
			labels = Resources.wizardSmsCommands;
		} else {
			labels = Resources.smsCommands;
		}
	}

	public final void onLeftSoftKey() {
		if (worker == null || !worker.isAlive()) {
			Analytics.logEvent("SettSMSRegister");
			closing = true;
			closeForm();
		}
	}

	public final void onHide() {
		if (worker == null || !worker.isAlive()) {
			app.clearPending();
			// in the setup wizard, go on to the next step or leave it after the last one
			if (AppStore.rotating) {
				if (++AppStore.fetchCount == AppStore.colorCount) {
					app.exitWizard();
					return;
				}

				app.showScreen(GameConstants.keyCodes[AppStore.fetchCount]);
			}
		}
	}

	public final void run() {
		app.showStatus(Resources.loadingProvidersText, false, false);
		app.clearPending();

		try {
			String result = HttpClient.postText("http://www.social.example/v05/register/get_providers", "PHPSESSID=" + AppStore.pendingSearch, true);
			JsonObject jsonObject = new JsonObject(result);
			int status = jsonObject.getInt("r");
			if (status != 0) {
				app.hideStatus(Resources.loadingProvidersText, false);
				if (AppStore.rotating && ++AppStore.fetchCount != AppStore.colorCount) {
					app.showAlertThen(Resources.providersErrorText, Resources.errorTitle, GameConstants.keyCodes[AppStore.fetchCount], false);
					return;
				}

				app.exitWizard();
				app.showAlert(Resources.providersErrorText, Resources.errorTitle);
				return;
			}

			JsonObject msisdn = jsonObject.getJSONObject("msisdn");
			status = AppUtil.checkProviders(msisdn.getString("pc"), msisdn.getString("boc"));
			if (status == 0 && AppStore.rotating && ++AppStore.fetchCount != AppStore.colorCount) {
				app.showScreen(GameConstants.keyCodes[AppStore.fetchCount]);
			} else if (status > 0) {
				if (AppStore.rotating && ++AppStore.fetchCount != AppStore.colorCount) {
					app.showAlertThen(Resources.smsUnavailableText, Resources.errorTitle, GameConstants.keyCodes[AppStore.fetchCount], false);
					return;
				}

				app.exitWizard();
				app.showAlert(Resources.smsUnavailableText, Resources.errorTitle);
				return;
			}

			app.showStatus(Resources.smsReadyText, true, false);
		} catch (Exception e) {
			app.hideStatus(Resources.loadingProvidersText, false);
			if (AppStore.rotating && ++AppStore.fetchCount != AppStore.colorCount) {
				app.showAlertThen(Resources.connectionErrorText, Resources.errorTitle, GameConstants.keyCodes[AppStore.fetchCount], false);
				return;
			}

			app.exitWizard();
			app.showAlert(Resources.connectionErrorText, Resources.errorTitle);
		}

	}
}
