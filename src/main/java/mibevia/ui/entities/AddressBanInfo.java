/*
 * Holds a banned IP address with its reason and converts to and from the "ip:reason" text form.
 */
package mibevia.ui.entities;

import java.io.Serializable;

public class AddressBanInfo implements Serializable {
	String ipAddr;
	String reason;

	public AddressBanInfo(String ipAddr, String reason) {
		this.ipAddr = ipAddr;
		this.reason = reason;
	}

	public AddressBanInfo(String input) {
		// Only the first ":" separates, so a reason may hold more.
		String[] strs = input.split(":", 2);
		if (strs.length == 2) {
			ipAddr = strs[0];
			reason = strs[1];
		}
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return ipAddr + ":" + reason;
	}

}
