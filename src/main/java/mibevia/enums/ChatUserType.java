package mibevia.enums;

/**
 *
 * Type of user logging on.
 * Regular user is someone accessing the chat server for regular use.
 * File Source User is someone accessing the chat server as part of file transfers.
 *
 *
 */
public class ChatUserType {
    /**
     * Codes start at 1, so 0 matches neither user type.
     */
    public static int REGULAR = 1;
    public static int FILE = 2;
}
