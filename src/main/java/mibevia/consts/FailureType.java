package mibevia.consts;

/**
 *
 * Deals with the types of failures of login to a chat server.
 *
 *
 */
public class FailureType {
    /**
     * Codes start at 1. getMessage switches on the same literal values, so renumbering a constant
     * also means changing its case.
     */
    public static final int INCORRECT_VERSION = 1;            //Message was sent by an incorrect version of MibeVia
    public static final int INCORRECT_SERVICE = 2;            //Message was sent with an incorrect MibeVia service type
    public static final int INVALID_USER = 3;                 //User logged in with invalid user info
    public static final int INVALID_NICKNAME = 4;             //User attempted to use a nickname already in use
    public static final int NO_FREE_PORT = 5;                 //No transfer port of the file server's range is free

    /**
     * Finds the failure message string for a given failure type number.
     * @param fail Failure type represented by digit.
     * @return Representation of digit as a printable string.
     */
    public static String getMessage(int fail) {
        switch (fail) {
            case INCORRECT_VERSION:
                return "Incorrect version of MibeVia";
            case INCORRECT_SERVICE:
                return "Incorrect LilyadChat Service Type";
            case INVALID_USER:
                return "Invalid Credentials";
            case INVALID_NICKNAME:
                return "Nickname already in use.";
            case NO_FREE_PORT:
                return "No free transfer port.";
        }
        // Any unknown code, including 0, gives an empty string rather than an error.
        return "";
    }
}
