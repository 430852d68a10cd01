package mibevia.enums;

public class ResourceType {
    public static int DRIVE = 1;                                //Root parent directory
    public static int FOLDER = 2;                               //Is a folder
    public static int FILE = 3;                                 //Is a file; has no children
    /**
     * PARENT_DIR marks the entry that leads up one level, which is separate from a real FOLDER.
     */
    public static int PARENT_DIR = 4;                           //Is the parent directory of the current directory
}
