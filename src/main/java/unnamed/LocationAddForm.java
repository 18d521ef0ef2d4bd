/*
 * Asks the user to confirm adding the current location to favourites, and on yes starts the
 * worker. run posts the session id and location id. On reply code 0 it moves the item from the
 * public lists into the favourites and refreshes the screen that shows them; other codes and
 * exceptions end in an alert or a screen switch.
 */
package unnamed;

public final class LocationAddForm extends BuddyListForm
{
   public LocationAddForm(MainCanvas app)
   {
      super(app, Resources.addLocationTitle, Resources.formatAddFavourite(AppStore.currentItem.name));
      labels = Resources.yesNoLabels;
      initScreen();
   }

   final public void onLeftSoftKey()
   {
      // A location already in favouritesById is refused with an alert, and no request is made.
      if (AppStore.favouritesById.containsKey(AppStore.currentItem.id))
      {
         app.closeAlert();
         app.showAlert(Resources.alreadyAddedText, Resources.okLabel);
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
         // item is captured before the request and is the object that the list updates below act
         // on.
         item = AppStore.currentItem;
         app.closeAlert();
         app.setStatus(Resources.addingText, false, false);
         response = HttpClient.postText("https://www.server.example/v05/locations/add_user_location", "PHPSESSID=" + AppStore.sessionId + "&li=" + AppStore.currentItem.id, true);
         result = new JsonObject(response);
         if ((errorCode = result.getInt("r")) == 0)
         {
            item.type = 3;

            // Update lists

            AppStore.publicLocationsById.remove(item.id);
            AppStore.publicLocations.removeElement(item);
            // insertByDistance runs only when put reports no previous entry, so a repeat does not
            // add the item twice.
            if (AppStore.favouritesById.put(item.id, item) == null)
            {
               AppStore.insertByDistance(AppStore.favouriteList, item);
            }
            // Screen 3 has its settings page reset and screen 6 flags the map objects as changed;
            // other screens are left alone.
            if (app.screenId == 3)
            {
               ((SettingsMenu)app.mainScreen).resetPage();
            }
            else if (app.screenId == 6)
            {
               MapRenderer.objectsChanged = true;
            }
            app.setStatus(Resources.addedText, true, true);
         }
         else if (errorCode == -1)
         {
            // -1 leads to screen 204, as in the buddy delete form.
            app.switchScreen((short) 204);
         }
         else
         {
            app.showAlert(Resources.errorUnknown, Resources.okLabel);
         }
      }
      catch (Exception e)
      {
         app.showAlert(Resources.errorUnknown, Resources.okLabel);
      }
   }

   final public void onHide()
   {
      app.closeAlert();
   }

}
