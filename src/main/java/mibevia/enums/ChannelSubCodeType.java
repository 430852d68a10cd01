package mibevia.enums;

/**
 * Sub-codes that say where a channel list goes: the client's own message queue or the remote
 * client.
 */
public class ChannelSubCodeType {
    public static final int LIST_TO_QUEUE = 1;                //List sent to a client's message queue
    public static final int LIST_TO_REMOTE = 2;               //List sent to the remote client
}
