package mibevia.enums;

/**
 * Kinds of transfer status message: final completion, or an intermediate stats update.
 */
public class FileStatusMsgType {
    public static int TRANSFER_COMPLETE = 1;            //Transfer is complete
    public static int UPDATE_STATS = 2;                 //Transfer has updated stats
}
