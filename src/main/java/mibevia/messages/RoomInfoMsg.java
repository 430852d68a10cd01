/*
 * Carries a room's user credentials and address bans in one string: credentials joined by ";",
 * then ";;", then bans joined by ";". The string constructor splits on ";;" and fills whichever
 * side has content.
 */
package mibevia.messages;

import java.util.ArrayList;
import java.util.List;

import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.workers.user.UserCredential;

public class RoomInfoMsg {
	List<UserCredential> users = new ArrayList<UserCredential>();
	List<AddressBanInfo> bans = new ArrayList<AddressBanInfo>();
	
	public RoomInfoMsg(List<UserCredential> users, List<AddressBanInfo> bans) {
		this.users = users;
		this.bans = bans;
	}
	
	public RoomInfoMsg(String msg) {
		String[] allStats = msg.split(";;");
		if (allStats.length >= 1) {
			if (allStats.length == 2 || msg.lastIndexOf(";;")+2 == msg.length()) {
				if (msg.lastIndexOf(";;")+2 == msg.length())
					bans.clear();
				String[] allCreds = allStats[0].split(";");
				for (String strCred : allCreds) {
					String[] fieldData = strCred.split(":");
					if (fieldData.length == 3) {
						users.add(new UserCredential(
								fieldData[0], 
								fieldData[1], 
								Integer.valueOf(Integer.parseInt(fieldData[2].trim()))));
					}
				}
			}
			if (allStats.length == 2 || msg.lastIndexOf(";;") == 0) {
				if (msg.lastIndexOf(";;") == 0) {
					users.clear();
				}
				String[] allBans = allStats[1].split(";");					
				for (String strBan : allBans) {
					// A ban entry is kept only when it has an address, a ":" and a reason, which may
					// hold more ":".
					if (strBan.split(":", 2).length == 2) {
						bans.add(new AddressBanInfo(strBan));
					}
				}
			}
		}
	}

	public List<UserCredential> getCredentials() {
		return users;
	}

	public List<AddressBanInfo> getBans() {
		return bans;
	}
	
	/**
	 * Always writes ";;", even when both lists are empty, so an empty object becomes ";;". The
	 * string constructor reads that back as two empty lists.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (UserCredential user : users) {
			if (isFirst == false)
				sb.append(";");
			else
				isFirst = false;
			sb.append(user.toString());
		}
		isFirst = true;
		sb.append(";;");
		for (AddressBanInfo ban : bans) {
			if (isFirst == false)
				sb.append(";");
			else
				isFirst = false;
			sb.append(ban.toString());
		}
		return sb.toString();
	}
}
