/*
 * Carries a list of address bans, written as each AddressBanInfo's string joined by ";" and read
 * back by splitting on ";".
 */
package mibevia.messages;

import java.util.ArrayList;
import java.util.List;

import mibevia.ui.entities.AddressBanInfo;

public class ChatRoomBansListMsg {
	public List<AddressBanInfo> bans;
	
	public ChatRoomBansListMsg(List<AddressBanInfo> bans) {
		this.bans = bans;
	}
	
	/**
	 * An empty input still adds one AddressBanInfo built from "", because split returns a single
	 * empty element.
	 */
	public ChatRoomBansListMsg(String input) {
		bans = new ArrayList<AddressBanInfo>();
		String[] strs = input.split(";");
		for (String str : strs) {
			bans.add(new AddressBanInfo(str));
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (AddressBanInfo ban : bans) {
			if (isFirst)
				isFirst = false;
			else
				sb.append(";");
			sb.append(ban.toString());
		}
		return sb.toString();
	}
}
