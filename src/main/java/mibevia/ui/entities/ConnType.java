/*
 * Integer codes for site kinds; SiteManager compares them with equals.
 */
package mibevia.ui.entities;

public class ConnType {
	public static Integer CHAT_SITE = 1;
	public static Integer FILE_SITE = 2;
	public static Integer TRANSFER_SITE = 3;
}
