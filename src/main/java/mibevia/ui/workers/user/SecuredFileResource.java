/*
 * Adds a port range to SecuredResource, with a map marking each port in the range as waiting or
 * not; the map is filled with false at construction. loginUser creates a user bound to the
 * resource's port field and appends it to the user list, creating the list if it is absent.
 */
package mibevia.ui.workers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecuredFileResource extends SecuredResource implements
		Serializable {
	// for file, the port used for file transfer connection
	int portRangeStart;
	int portRangeEnd;
	Map<Integer, Boolean> portMap;

	public SecuredFileResource(String name, String description, int port,
			int portRangeStart, int portRangeEnd) {
		super(name, description, port);
		this.portRangeStart = portRangeStart;
		this.portRangeEnd = portRangeEnd;
		portMap = new HashMap<>();
		resetPortRangeMap();
	}

	public void setPortStatus(int port, boolean isWait) {
		portMap.put(port, isWait);
	}

	/**
	 * The map value is unboxed, so a port never put in the map throws NullPointerException.
	 */
	public boolean getPortStatus(int port) {
		return portMap.get(port).booleanValue();
	}

	public int getPortRangeStart() {
		return portRangeStart;
	}

	public void setPortRangeStart(int portRangeStart) {
		this.portRangeStart = portRangeStart;
	}

	public int getPortRangeEnd() {
		return portRangeEnd;
	}

	public void setPortRangeEnd(int portRangeEnd) {
		this.portRangeEnd = portRangeEnd;
	}

	/**
	 * The end port is excluded, so a range of 5000 to 5003 sets 5000, 5001 and 5002 to false.
	 * Entries outside the range that were added through setPortStatus are kept.
	 */
	public void resetPortRangeMap() {
		for (int i = this.portRangeStart; i < this.portRangeEnd; i++) {
			portMap.put(i, false);
		}
	}

	@Override
	public UserInfo loginUser(String username, String password,
			String nickName, String ipaddress, boolean isConnected) {
		if (userInfos == null) {
			userInfos = new ArrayList<>();
		}
		UserInfo user = new UserInfo(username, password, nickName, ipaddress,
				port, isConnected);
		userInfos.add(user);
		return user;
	}

}
