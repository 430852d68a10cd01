/*
 * Holds the name of a favourite room together with the username and password used to join it; it
 * is Serializable so it can be written with Java object serialization.
 */
package mibevia.ui.entities;

import java.io.Serializable;

/**
 * A favourite room with the room credentials to join it. Listed by its room name.
 */
public class FavRoomInfo implements Serializable {
	String roomname;
	String username;
	String password;

	public FavRoomInfo(String roomname, String username, String password) {
		this.roomname = roomname;
		this.username = username;
		this.password = password;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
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

	/**
	 * Returns only the room name, so a list or combo box holding these objects shows the room and
	 * never the credentials.
	 */
	@Override
	public String toString() {
		return roomname;
	}
}
