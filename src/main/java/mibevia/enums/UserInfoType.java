package mibevia.enums;

public class UserInfoType {
    public static int ROOM_ACTION = 1;          //Room action information.
    /**
     * ADVERTISEMENT is 3, not 2; no constant in this class uses code 2.
     */
    public static int ADVERTISEMENT = 3;          //An ad for a site.
}
