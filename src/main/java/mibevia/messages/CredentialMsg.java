package mibevia.messages;

/**
 * Room credentials sent with a join, as "username:password".
 */
public class CredentialMsg {
	String username;
	String password;
	
	public CredentialMsg(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Splits at the first ':', so either part may be empty. Without a ':' the whole input is the
	 * username and the password is empty.
	 */
	public CredentialMsg(String input) {
		int idx = input.indexOf(":");
		if (idx < 0) {
			username = input;
			password = "";
		} else {
			username = input.substring(0, idx);
			password = input.substring(idx + 1);
		}
	}
	
	@Override
	public String toString() {
		return username + ":" + password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
