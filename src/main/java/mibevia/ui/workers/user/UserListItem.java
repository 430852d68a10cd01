/*
 * Holds a user type number and a username, converted to and from the text form "type:name".
 */
package mibevia.ui.workers.user;

public class UserListItem {

    int userType;
    String username;

    public UserListItem(int userType, String username) {
        this.userType = userType;
        this.username = username;
    }

    /**
     * Parses "3:alice" into type 3 and name alice. Input that does not split into exactly two
     * parts leaves the fields at 0 and null, and a non-numeric type throws NumberFormatException.
     */
    public UserListItem(String input) {

        String[] listStr = input.split(":");

        if (listStr.length == 2) {
            this.userType = Integer.parseInt(listStr[0]);
            this.username = listStr[1];
        }

    }

    @Override
    public String toString() {
        return Integer.toString(this.userType) + ":" + this.username;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
