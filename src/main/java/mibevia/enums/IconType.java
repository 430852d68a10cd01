package mibevia.enums;

/**
 * Numbered separately from NavType, so the same kind has different codes in each; e.g. a chat
 * client is 3 here and 2 in NavType.
 */
public class IconType {
    public static int ROOT_ITEM = 1;                //Root item of the tree navigator (parent of all file and chat servers)
    public static int FOLDER = 2;                   //Folder
    public static int CHAT_CLIENT = 3;               //Chat client
    public static int FILE_CLIENT = 4;               //File client
    public static int CHAT_SERVER = 5;               //Chat user site information
    public static int FILE_SERVER = 6;               //File user site information
}
