/*
 * A UserInfoMsg item for room actions that adds a code, a name and a user, and shows the name as
 * its display name.
 */
package mibevia.messages;

import java.util.Arrays;
import java.util.List;

public class RoomActionItem extends UserInfoMsg {
	// Serialized as type:code:name:user
	int code;
	String name;
	String user;
	
	public RoomActionItem(int type, int code, String name, String user) {
		super(type);
		this.code = code;
		this.name = name;
		this.user = user;
	}
	
	/**
	 * Reads the inherited msg field after the superclass constructor runs. Code, name and user are
	 * filled only when msg splits into exactly three colon parts. Otherwise code stays 0, and name
	 * and user stay null.
	 */
	public RoomActionItem(String input) {
		super(input);
		List<String> strAction = Arrays.asList(msg.split(":"));
		if (strAction.size() == 3) {
			code = Integer.parseInt(strAction.get(0));
			name = strAction.get(1);
			user = strAction.get(2);
		}
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return Integer.toString(type) + ":" + Integer.toString(code) + ":" + name + ":" + user;
	}

	@Override
	public String getDisplayName() {
		return this.name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
