/*
 * Holds a mixed list of user info items, parsed from and written to a ";"-joined string. Each
 * piece is first read as a plain UserInfoMsg only to learn its type. It is then parsed again as an
 * AdvertItem or a RoomActionItem, and pieces of any other type are dropped. getAds filters the
 * list down to adverts.
 */
package mibevia.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mibevia.enums.UserInfoType;

public class UserBaseItem {
	public List<UserInfoMsg> ads;
	
	public UserBaseItem(String ads) {
		this();
		// this() must run first so the list exists. Inputs shorter than three characters leave
		// that list empty.
		if (ads.isEmpty() || ads.length() < 3)
			return;
		List<String> strAds = Arrays.asList(ads.split(";"));
		for (String str : strAds) {
			UserInfoMsg item = new UserInfoMsg(str);
			if (item.getType() == UserInfoType.ADVERTISEMENT) {
				this.ads.add(new AdvertItem(str));
			} else if (item.getType() == UserInfoType.ROOM_ACTION) {
				this.ads.add(new RoomActionItem(str));
			}
		}
	}
	
	public UserBaseItem() {
		this.ads = new ArrayList<UserInfoMsg>();
	}
	
	/**
	 * Keeps the given list itself, so addAd also changes the caller's list.
	 */
	public UserBaseItem(List<UserInfoMsg> ads) {
		this.ads = ads;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (ads.size() > 0) {
			boolean isFirst = true;
			for(UserInfoMsg ad : ads) {
				if (isFirst)
					isFirst = false;
				else
					sb.append(";");
				sb.append(ad.toString());
			}
		}
		return sb.toString();
	}

	public List<UserInfoMsg> getItems() {
		return ads;
	}
	
	public List<AdvertItem> getAds() {
		List<AdvertItem> ret = new ArrayList<AdvertItem>();
		for (UserInfoMsg item : ads) {
			if (item instanceof AdvertItem) {
				ret.add((AdvertItem) item);
			}
		}
		return ret;
	}

	public void setAds(List<UserInfoMsg> ads) {
		this.ads = ads;
	}
	
	public void addAd(UserInfoMsg ad) {
		this.ads.add(ad);
	}
}
