/*
 * Reads the current cell's country code, network id, area code, cell id and signal from platform
 * system properties. Each is parsed to an int, and a sentinel is returned when the property is
 * missing or cannot be parsed. loadCellInfo copies all five into AppStore only when hasCellInfo
 * finds none of the first four equal to -1. The properties are read once for that check and again
 * for the copy.
 */
package unnamed;

public final class CellInfo
{

   private static int readCountryCode()
   {
      int result;
      try
      {
         // -1 when the property is absent or not a number.
         result = -1;
         if (System.getProperty("com.nokia.mid.countrycode") != null)
         {
            try
            {
               result = Integer.parseInt(System.getProperty("com.nokia.mid.countrycode"));
            }
            catch (Exception e)
            {
               result = -1;
            }
         }
      }
      catch (Exception e)
      {
         result = -1;
      }
      return result;
   }

   private static int readNetworkId()
   {
      StringBuffer sb;
      String text;
      int result;
      try
      {
         result = -1;
         if ((text = System.getProperty("com.nokia.mid.networkid")) != null)
         {
            try
            {
               sb = new StringBuffer(3);
               // Keeps only the text before the first space; with no space, indexOf gives -1,
               // substring throws, and the result is -1.
               sb.append(text.substring(0, text.indexOf(' ')));
               result = Integer.parseInt(sb.toString());
            }
            catch (Exception e)
            {
               result = -1;
            }
         }
      }
      catch (Exception e)
      {
         result = -1;
      }
      return result;
   }

   private static int readLac()
   {
      int result;

      try
      {
         // Uses -2, not -1, as its failure value.
         result = -2;
         if (System.getProperty("com.nokia.mid.lac") != null)
         {
            result = Integer.parseInt(System.getProperty("com.nokia.mid.lac"));
         }
      }
      catch (Exception e)
      {
         result = -2;
      }
      return result;
   }

   private static int readCellId()
   {
      int result;

      try
      {
         result = -1;
         if (System.getProperty("com.nokia.mid.cellid") != null)
         {
            result = Integer.parseInt(System.getProperty("com.nokia.mid.cellid"));
         }
      }
      catch (Exception e)
      {
         result = -1;
      }
      return result;
   }

   private static int readSignal()
   {
      // The signal defaults to 0 when the property is missing or cannot be parsed.
      int result = 0, temp;
      StringBuffer sb;
      String text;

      try
      {
         sb = new StringBuffer();
         if ((text = System.getProperty("com.nokia.mid.networksignal")) != null)
         {
            // Number between '(' and the 'd' of the unit, stored negated

            sb.append(text.substring(text.indexOf('(') + 1, text.indexOf('d') - 1));
            // The parsed number is negated, so a value of 85 becomes -85.
            temp = Integer.parseInt(sb.toString());
            result = -temp;
         }
      }
      catch (Exception e)
      {
         result = 0;
      }
      return result;
   }

   public static void loadCellInfo()
   {
      // When the check fails, the AppStore fields keep their previous values.
      if (hasCellInfo())
      {
         AppStore.countryCode = CellInfo.readCountryCode();
         AppStore.networkCode = CellInfo.readNetworkId();
         AppStore.areaCode = CellInfo.readLac();
         AppStore.cellId = CellInfo.readCellId();
         AppStore.cellSignal = CellInfo.readSignal();
      }
   }

   public static boolean hasCellInfo()
   {
      int countryCode = CellInfo.readCountryCode();
      int networkId = CellInfo.readNetworkId();
      int lac = CellInfo.readLac();
      int cellId = CellInfo.readCellId();

      if (countryCode != -1 && networkId != -1 && lac != -1 && cellId != -1)
      {
         return true;
      }
      return false;
   }

}
