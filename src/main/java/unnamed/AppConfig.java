/*
 * Fills a shared static table with fixed string settings that other code reads by key;
 * loadSettings must run before any lookup, and calling it again only writes the same values under
 * the same keys.
 */
package unnamed;

import java.util.Hashtable;

public class AppConfig {
	public static Hashtable settings = new Hashtable();
	
	public static void loadSettings() {
		settings.put("SITE_URL", "www.server.example");
		settings.put("INVITE_URL", "get.server.example");
		settings.put("LICENSE_URL", "www.server.example");
		settings.put("LICENSE_PRODUCT", "Placer");
		settings.put("BOT_USER", "placer");
		settings.put("LICENSE_COMPANY", "Example Company BV");
		settings.put("SUPPORT_URL", "www.server.example/about/contact");
		settings.put("SUPPORT_MAILBOX", "support@server.example");
		settings.put("FORGOT_URL", "www.server.example");
		settings.put("COUNTRY_CODE", "0031");
		settings.put("VERSION_NO", "0.5");
		settings.put("ABOUT_NO", "0.51");
	}
}
