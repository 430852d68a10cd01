package mibevia.enums;

public class FileServerRight {

    /**
     * One bit per right, as in ChatServerRight, so rights combine with |; e.g. LIST | DOWNLOAD = 1
     * | 2 = 3. The highest bit used is 9 (512).
     */
    public static int LIST = 1;                                   //Gets a list of folders and files in a folder on a file server
    public static int DOWNLOAD = 1 << 1;                          //Gets a file and its information from a file server
    public static int UPLOAD = 1 << 2;                            //Uploads file and creates file entry on server
    public static int DELETE = 1 << 3;                            //Deletes file entry on file server
    public static int APPEND = 1 << 4;                            //Appends file on file server
    public static int CREATE_DIR = 1 << 5;                        //Creates a directory on the file server
    public static int NO_OP = 1 << 6;                             //No operation
    public static int DISCONNECT = 1 << 7;                        //Disconnect from a file server
    public static int ACCESS_CHECK = 1 << 8;                      //Retrieve access rights for files on the file server
    public static int FILE_SEARCH = 1 << 9;                       //Searches file server for specific files
}
