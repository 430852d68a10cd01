package mibevia.messages;

import mibevia.enums.UserInfoType;

/**
 * An advert for a file server: the credentials to log in with and where the server listens.
 * Serialized as type:username:password:host:port.
 */
public class AdvertItem extends UserInfoMsg {
	String username;
	String password;
	String host;
	int port;
	
	public AdvertItem(String username, String password, String host, int port) {
		super(UserInfoType.ADVERTISEMENT);
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Reads the toString form. The fields come from the msg that super(input) sets; empty fields
	 * are kept.
	 */
	public AdvertItem(String input) {
		super(input);
		String[] fields = msg.split(":", -1);
		if (fields.length == 4) {
			username = fields[0];
			password = fields[1];
			host = fields[2];
			port = Integer.parseInt(fields[3].trim());
		}
	}
	
	@Override
	public String toString() {
		return Integer.toString(type) + ":" + username + ":" + password + ":" + host + ":" + Integer.toString(port);
	}
	
	@Override
	public String getDisplayName() {
		return "File server " + host + ":" + port + " (" + username + ")";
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

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
