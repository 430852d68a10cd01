/*
 * Integer codes for the kinds of file transfer: download, resume, upload.
 */
package mibevia.enums;

public class TransferType {
    public static final int DOWNLOAD = 1;
    public static final int RESUME = 2;
    public static final int UPLOAD = 3;
}
