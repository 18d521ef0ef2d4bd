/*
 * SMS registration step: the left soft key starts a worker that fetches provider data and sends an
 * SMS through AppUtil.sendSms. Inside the setup wizard, each outcome moves AppStore.wizardStep on
 * by one. It then shows the next wizard screen, or an alert leading to it, and ends the wizard
 * after the last step. Outside the wizard, failures show an error alert.
 */
package unnamed;

public final class SmsRegisterTask extends BuddyListForm
{
	public SmsRegisterTask(MainCanvas app) {
		super(app, Resources.smsRegisterTitle, Resources.smsRegisterText);
		if (AppStore.wizardRunning) {
			labels = Resources.wizardSmsCommands;
		} else {
			labels = Resources.smsCommands;
		}
	}

	public final void onLeftSoftKey() {
		// This guard keeps a second press from starting another worker while one is still running.
		if (worker == null || !worker.isAlive()) {
			Analytics.logEvent("SettSMSRegister");
			workerEnabled = true;
			startWorker();
		}
	}

	public final void onHide() {
		if (worker == null || !worker.isAlive()) {
			app.closeAlert();
			// in the setup wizard, go on to the next step or leave it after the last one
			if (AppStore.wizardRunning) {
				// Example: with 3 steps and wizardStep 2, the increment reaches 3, so the wizard
				// finishes instead of indexing past wizardScreens.
				if (++AppStore.wizardStep == AppStore.wizardStepCount) {
					app.finishWizard();
					return;
				}

				app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
			}
		}
	}

	public final void run() {
		app.setStatus(Resources.loadingProvidersText, false, false);
		app.closeAlert();

		try {
			String response = HttpClient.postText("https://www.social.example/v05/register/get_providers", "PHPSESSID=" + AppStore.sessionId, true);
			JsonObject answer = new JsonObject(response);
			int status = answer.getInt("r");
			if (status != 0) {
				app.clearStatus(Resources.loadingProvidersText, false);
				// Because && short-circuits, the step advances only while the wizard is running.
				if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
					app.showAlertKind(Resources.providersErrorText, Resources.errorTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
					return;
				}

				app.finishWizard();
				app.showAlert(Resources.providersErrorText, Resources.errorTitle);
				return;
			}

			JsonObject msisdn = answer.getJSONObject("msisdn");
			// A status of 0 counts as sent and any positive status as unavailable; other values
			// fall through to the ready status.
			status = AppUtil.sendSms(msisdn.getString("pc"), msisdn.getString("boc"));
			// The step is incremented here only when status is 0 and the wizard runs, so the next
			// branch sees it already at the count. Neither success branch returns, so the ready
			// status is set after them as well.
			if (status == 0 && AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
				app.switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
			} else if (status == 0 && AppStore.wizardRunning) {
				// sent on the wizard's last step: the wizard ends here, as it does after a failure
				app.finishWizard();
			} else if (status > 0) {
				if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
					app.showAlertKind(Resources.smsUnavailableText, Resources.errorTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
					return;
				}

				app.finishWizard();
				app.showAlert(Resources.smsUnavailableText, Resources.errorTitle);
				return;
			}

			app.setStatus(Resources.smsReadyText, true, false);
		} catch (Exception e) {
			// Network, JSON and SMS failures all end here with the connection error text.
			app.clearStatus(Resources.loadingProvidersText, false);
			if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
				app.showAlertKind(Resources.connectionErrorText, Resources.errorTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
				return;
			}

			app.finishWizard();
			app.showAlert(Resources.connectionErrorText, Resources.errorTitle);
		}

	}
}
