package mibevia.enums;

/**
 *
 * ChatServerRight is a representation of the pieces of functionality
 * available for a chat server.
 *
 *
 */
public class ChatServerRight {

    // Standalone Rights
    public static final int CONNECT = 1;              //Connect to a chat server
    /**
     * Each right is a separate bit, so rights combine with | and are tested with &; e.g.
     * CREATE_ROOM | CHAT = 2 | 8 = 10. The values also serve as message type codes, since
     * ApplyRoomSettings sends ROOM_SETTINGS as a ChannelMsg type.
     */
    public static final int CREATE_ROOM = 1 << 1;     //Client has the ability to create chat rooms.
    public static final int JOIN_ROOM = 1 << 2;       //Client has the ability to join chat rooms.
    public static final int CHAT = 1 << 3;            //Client has the ability to send chat messages.
    public static final int MANAGE_GET_AD = 1 << 4;   //View the ads for a chat server
    public static final int MANAGE_SET_AD = 1 << 5;   //Modify advertisement info on a chat server
    public static final int ROOM_SETTINGS = 1 << 6;   //Modify the settings of a chat room
    public static final int GET_ROOM_SETTINGS = 1 << 7;   //Access the settings of a chat room
    public static final int KICK = 1 << 8;   //Kick user from a chat room
    public static final int BAN = 1 << 9;   //Ban user from a chat room
    public static final int OPEN_ROOM = 1 << 10;     //Open a chat room
    public static final int EXIT_SERVER = 1 << 11;   //Leave chat server
    public static final int EXIT_ROOM = 1 << 12;    //Leave chat room client is currently in
    public static final int SEARCH_ROOMS = 1 << 13;  //Search for a room to join.
    public static final int NO_OP = 1 << 14; //No operation
    public static final int DISCONNECT = 1 << 15;  //Disconnects client
    public static final int ADVERTISE = 1 << 16;      //Allows user to advertise rooms on this server.
    public static final int GET_USER_AD = 1 << 17;      //Allows user to get advertisement info for themselves.
    /**
     * The highest bit used is 18 (262144). Shifts up to 1 << 30 stay positive in an int.
     */
    public static final int BAN_SETTINGS = 1 << 18;   //Modify the ban settings of a chat room
}
