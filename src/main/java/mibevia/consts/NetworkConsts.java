package mibevia.consts;

/**
 *
 * Helpful network constants related to the MibeVia protocol.
 *
 *
 */
public class NetworkConsts {
    public static int BUFFER_SIZE = 1024;
    public static Long MAX_MESSAGE_SIZE = 1000000000000L; //Max number of bytes a message can contain
    public static Long FILE_READ_SIZE = 1000000000000L;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes.
     */
    public static Long MAX_TIMEOUT = 20L *60L *1000L;
    public static Long KEEPALIVE_TIMEOUT = 20000L; //Timeout for keepalive message
}
