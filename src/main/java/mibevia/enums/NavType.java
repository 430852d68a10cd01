package mibevia.enums;

/**
 * Not interchangeable with IconType. NavType has no FOLDER, so every code after ROOT_ITEM is one
 * lower than in IconType.
 */
public class NavType {
    public static final int ROOT_ITEM = 1;                //Type of resource that is the root item of the tree navigator (parent of all file and chat servers)
    public static final int CHAT_CLIENT = 2;              //Chat client
    public static final int FILE_CLIENT = 3;              //File client
    public static final int CHAT_SERVER = 4;              //Chat server
    public static final int FILE_SERVER = 5;              //File server
}
