package unnamed;

public final class LocationAddForm extends BuddyListForm
{
   public LocationAddForm(MainCanvas app)
   {
      super(app, Resources.addLocationTitle, Resources.formatLocationDefault(AppStore.currentItem.name));
      labels = Resources.yesNoLabels;
      app.initScreen();
   }

   final public void onLeftSoftKey()
   {
      if (AppStore.feedsById.containsKey(((MapObject)AppStore.currentItem).id))
      {
         app.hideDialog();
         app.showError(Resources.alreadyAddedText, Resources.okLabel);
         return;
      }
      workerEnabled = true;
      startWorker();
   }

   // Add the current location on the server, then to the local lists

   public final void run()
   {
      JsonObject result;
      int errorCode;
      String response;
      MapObject item;

      try
      {
         item = AppStore.currentItem;
         app.hideDialog();
         app.showMessage(Resources.addingText, false, false);
         response = HttpClient.postText("http://www.server.example/v05/locations/add_user_location", "PHPSESSID=" + AppStore.pendingSearch + "&li=" + ((MapObject)AppStore.currentItem).id, true);
         result = new JsonObject(response);
         if ((errorCode = result.getInt("r")) == 0)
         {
            item.type = 3;

            // Update lists

            AppStore.feedMap.remove(item.id);
            AppStore.pendingFeeds.removeElement(item);
            if (AppStore.feedsById.put(item.id, item) == null)
            {
               AppStore.insertByDistance(AppStore.feedList, item);
            }
            if (app.screenState == 3)
            {
               ((SettingsMenu)app.worker).resetPage();
            }
            else if (app.screenState == 6)
            {
               MapRenderer.enabled = true;
            }
            app.showMessage(Resources.addedText, true, true);
         }
         else if (errorCode == -1)
         {
            app.showScreen((short) 204);
         }
         else
         {
            app.showError(Resources.errorUnknown, Resources.okLabel);
         }
      }
      catch (Exception e)
      {
         app.showError(Resources.errorUnknown, Resources.okLabel);
      }
   }

   final public void onHide()
   {
      app.hideDialog();
   }

}
