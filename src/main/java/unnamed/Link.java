/*
 * Holds a link's target and focus flag, plus its line and list positions.
 */
package unnamed;

public final class Link
{
   public String url;
   public boolean focused;
   public int lineIndex, indexInList;

   public Link(String url)
   {
      this.url = url;
      this.focused = false;
   }

}
