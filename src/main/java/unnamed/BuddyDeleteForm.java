/*
 * Asks the user to confirm removing the current buddy and, on yes, does the removal on a new
 * thread. run posts the session id and buddy id to the server and reads the integer "r" from the
 * JSON reply. On success it drops the buddy from the shared AppStore lists and saves them. Any
 * other reply code, or an exception, goes through handleError, which turns the code into an alert
 * or a screen switch.
 */
package unnamed;

public final class BuddyDeleteForm extends BuddyListForm
{
   public BuddyDeleteForm(MainCanvas app)
   {
      super(app, Resources.deleteBuddyTitle, Resources.formatDeleteItem(AppStore.currentItem.name));
      labels = Resources.yesNoLabels;
      workerEnabled = false;
   }

   final public void onLeftSoftKey()
   {
      // The request runs on its own thread with this form as the Runnable, so the network call
      // happens outside the key handler.
      new Thread(this).start();
   }

   // Delete the buddy on the server, then from the local lists

   public final void run()
   {
      JsonObject result;
      int errorCode;
      String response;

      try
      {
         if (AppStore.currentItem != null)
         {
            app.closeAlert();
            app.setStatus(Resources.deletingText, false, false);
            response = HttpClient.postText("https://www.server.example/v05/users/delete_buddy", "PHPSESSID=" + AppStore.sessionId + "&bi=" + AppStore.currentItem.id, true);
            result = new JsonObject(response);
            // Reply codes 0 and 2 both count as success. Any other code, such as 1, sets
            // PollTask.pollNow and is passed to handleError.
            if ((errorCode = result.getInt("r")) == 0 || errorCode == 2)
            {
               // Remove from lists, mark on disk and refresh screen

               AppStore.itemsById.remove(AppStore.currentItem.id);
               AppStore.visibleItems.removeElement(AppStore.currentItem);
               if (HomeScreen.savedPage == 0)
               {
                  AppStore.itemsCache.remove(AppStore.currentItem.id);
               }
               AppStore.currentItem.type = 2;
               AppStore.saveItems(true);
               app.setStatus(Resources.buddyDeletedText, true, true);
               app.refreshScreens();
               if (app.screenId == 2)
               {
                  PollTask.reloadUsers = true;
               }
            }
            else
            {
               PollTask.pollNow = true;
               handleError(errorCode);
            }
         }
      }
      catch (Exception e)
      {
         // An exception maps to code 5, whose lowest bit is set, so handleError shows the
         // no-network alert.
         handleError(5);
      }
      // Runs after success, failure and exceptions alike, and also when there was no current item.
      app.clearStatus(Resources.deletingText, false);
   }

   // Error handler

   private void handleError(int code)
   {
      // Checked first because -1 has every bit set and would otherwise match the first bit test;
      // -1 switches to screen 204 instead of showing an alert.
      if (code == -1)
      {
         app.switchScreen((short) 204);
         app.refreshScreens();
         return;
      }
      // Bits are tested from lowest to highest and the first match wins, so code 6 (bits 2 and 4)
      // shows the timeout alert.
      if ((code & 1) != 0)
      {
         app.showAlert(Resources.errorNoNetwork, Resources.okLabel);
         app.refreshScreens();
         return;
      }
      if ((code & 2) != 0)
      {
         app.showAlert(Resources.errorTimeout, Resources.okLabel);
         app.refreshScreens();
         return;
      }
      if ((code & 4) != 0)
      {
         app.showAlert(Resources.errorServer, Resources.okLabel);
         app.refreshScreens();
         return;
      }
      if ((code & 0x10) != 0)
      {
         app.showAlert(Resources.errorLogin, Resources.closeLabel);
         app.refreshScreens();
         return;
      }
      app.showAlert(Resources.errorUnknown, Resources.okLabel);
      app.refreshScreens();
   }

   final public void onHide()
   {
      app.closeAlert();
   }
}
