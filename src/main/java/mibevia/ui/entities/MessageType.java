/*
 * Int codes that tell room messages apart from chat messages.
 */
package mibevia.ui.entities;

public class MessageType {
	public static int ROOM_MSG = 1;
	public static int CHAT_MSG = 2;
}
