/*
 * A username, its password and its rights travel together here; the three setters allow each to be
 * changed in place.
 */
package mibevia.ui.workers.user;

import java.io.Serializable;

/**
 * A username, its password and the bit mask of rights it holds. Written as
 * "username:password:permissions", the form RoomInfoMsg reads back.
 */
public class UserCredential implements Serializable {

    String username;
    String password;
    /**
     * Rights are bits ORed together, e.g. CONNECT | JOIN_ROOM | CHAT for a user allowed to
     * connect, join and chat.
     */
    Integer permissions;

    public UserCredential(String username, String password, Integer permissions) {
        this.username = username;
        this.password = password;
        this.permissions = permissions;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getPermissions() {
        return permissions;
    }

    public void setPermissions(Integer permissions) {
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        // A null permissions value is written as the text "null"; the fields are joined with ':'
        // and nothing is escaped.
        return username + ":" + password + ":" + permissions;
    }
}
