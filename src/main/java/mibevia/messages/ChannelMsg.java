/*
 * Holds one channel message as six fields and converts it to and from a colon-separated string.
 * The string constructor expects the code first, ended by the first colon. toString puts a colon
 * before every field, including the first. getBytes prefixes that string with its byte length, so
 * the result reads length:code:subcode:resource:user:dest:text.
 */
package mibevia.messages;

public class ChannelMsg {
	int code = 0;
	int subcode = 0;
	String resourcename = "";
	String username = "";
	String message = "";
	String destUser = "";
	
	/**
	 * Only the first five colons are used as separators, so the text may itself contain colons;
	 * e.g. "5:1:room:ann:bob:hi: there" gives code 5, subcode 1 and message "hi: there". Fewer
	 * than five colons makes substring throw.
	 */
	public ChannelMsg(String msg) {
		int idx = msg.indexOf(":");
		int idx2 = msg.indexOf(":", idx + 1);
		int idx3 = msg.indexOf(":", idx2 + 1);
		int idx4 = msg.indexOf(":", idx3 + 1);
		int idx5 = msg.indexOf(":", idx4 + 1);
		code = Integer.parseInt(msg.substring(0, idx));
		subcode = Integer.parseInt(msg.substring(idx + 1, idx2).trim());
		resourcename = msg.substring(idx2 + 1, idx3).trim();
		username = msg.substring(idx3 + 1, idx4).trim();
		destUser = msg.substring(idx4 + 1, idx5).trim();
		message = msg.substring(idx5 + 1).trim();
	}
	
	public ChannelMsg(int code, int subcode, String resourcename, String username, String destUser, String message) {
		this.code = code;
		this.subcode = subcode;
		this.resourcename = resourcename;
		this.username = username;
		this.destUser = destUser;
		this.message = message;
	}
	
	public ChannelMsg(int code, String resourcename, String username, String destUser, String message) {
		this.code = code;
		this.subcode = 0;
		this.resourcename = resourcename;
		this.username = username;
		this.destUser = destUser;
		this.message = message;
	}

	/**
	 * The length counts bytes of toString in the default charset, e.g. ":5:0:r:u:d:hi" is 13 bytes
	 * and becomes "13:5:0:r:u:d:hi".
	 */
	public byte[] getBytes() {
		String msg = this.toString();
		int length = msg.getBytes().length;
		String out = Integer.toString(length) + msg;
		byte[] ret = out.getBytes();
		return ret;
	}
	
	@Override
	public String toString() {
		String msg = ":" + Integer.toString(this.code) + ":" + Integer.toString(this.subcode)
				+ ":" + this.resourcename + ":" + this.username + ":" + this.destUser + ":" + this.message;
		return msg;
	}
	
	public int getCode() {
		return code;
	}

	public int getSubcode() {
		return subcode;
	}

	public String getSecuredResourceName() {
		return resourcename;
	}

	public String getUsername() {
		return username;
	}

	public String getMessage() {
		return message;
	}

	public String getDestUser() {
		return this.destUser;
	}
}
