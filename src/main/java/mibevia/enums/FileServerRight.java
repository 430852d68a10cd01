package mibevia.enums;

public class FileServerRight {

    /**
     * One bit per right, as in ChatServerRight, so rights combine with |; e.g. LIST | DOWNLOAD = 1
     * | 2 = 3. The highest bit used is 9 (512).
     */
    public static final int LIST = 1;                                   //Gets a list of folders and files in a folder on a file server
    public static final int DOWNLOAD = 1 << 1;                          //Gets a file and its information from a file server
    public static final int UPLOAD = 1 << 2;                            //Uploads file and creates file entry on server
    public static final int DELETE = 1 << 3;                            //Deletes file entry on file server
    public static final int APPEND = 1 << 4;                            //Appends file on file server
    public static final int CREATE_DIR = 1 << 5;                        //Creates a directory on the file server
    public static final int NO_OP = 1 << 6;                             //No operation
    public static final int DISCONNECT = 1 << 7;                        //Disconnect from a file server
    public static final int ACCESS_CHECK = 1 << 8;                      //Retrieve access rights for files on the file server
    public static final int FILE_SEARCH = 1 << 9;                       //Searches file server for specific files
}
