package mibevia.messages;

/**
 * An item about a room member, written as "type:msg". Subclasses read their own fields from msg.
 */
public class UserInfoMsg implements displaysName {
	int type;
	String msg = "";
	
	public UserInfoMsg(int type) {
		this.type = type;
	}
	
	/**
	 * The number before the first ':' is the type, the rest is msg.
	 */
	public UserInfoMsg(String input) {
		int idx = input.indexOf(":");
		if (idx < 0) {
			type = Integer.parseInt(input.trim());
		} else {
			type = Integer.parseInt(input.substring(0, idx).trim());
			msg = input.substring(idx + 1);
		}
	}
	
	public int getType() {
		return type;
	}

	public String getDisplayName() {
		return msg;
	}
	
	@Override
	public String toString() {
		return Integer.toString(type) + ":" + msg;
	}
}
