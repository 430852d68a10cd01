/*
 * Serializable node for the site tree, used for the root, its groups and the sites under them. The
 * root's sites list holds groups, and each group's sites list holds sites. Group lookups and
 * additions all go through the root reference.
 */
package mibevia.ui.entities;

import java.io.Serializable;
import java.util.ArrayList;

import mibevia.messages.AdvertItem;
import mibevia.ui.workers.user.UserInfo;

public class SiteInfo implements Serializable {
	public ArrayList<SiteInfo> sites;
	public String groupName;
	public String name;
	public String host;
	public int port;
	public boolean isGroup;
	public boolean isRoot;
	public SiteInfo root;
	public UserInfo user;
	public String nickname;

	public SiteInfo(UserInfo user, String groupName, String name, String nickname, String host, int port,
			boolean isGroup, boolean isRoot) {
		this.user = user;
		this.groupName = groupName;
		this.name = name;
		this.nickname = nickname;
		this.host = host;
		this.port = port;
		this.isGroup = isGroup;
		this.isRoot = isRoot;

		// Plain sites get no list, so getSites returns null for them.
		if (isGroup || isRoot)
			sites = new ArrayList<SiteInfo>();

		if (isRoot)
			root = this;
	}

	/**
	 * Builds a site from advert text; e.g. username bob at host h1 yields the name "bob on h1" in
	 * group Default. No root is set here.
	 */
	public SiteInfo(String advert) {

		this.user = new UserInfo();
		AdvertItem ad = new AdvertItem(advert);

		user.setUsername(ad.getUsername());
		user.setPassword(ad.getPassword());
		user.setIpaddress(ad.getHost());
		user.setPort(ad.getPort());

		this.user.setNickName("");
		this.host = ad.getHost();
		this.port = ad.getPort();
		this.groupName = "Default";
		this.name = ad.getUsername() + " on " + ad.getHost();
		this.isGroup = false;
		this.isRoot = false;
		this.nickname = "";
	}

	/**
	 * Copies fields but not sites or root, so a node keeps its children and root link; the
	 * UserInfo object is shared rather than copied.
	 */
	public void SetValues(SiteInfo site) {
		this.user = site.user;
		this.groupName = site.groupName;
		this.name = site.name;
		this.nickname = site.nickname;
		this.host = site.host;
		this.port = site.port;
		this.isGroup = site.isGroup;
		this.isRoot = site.isRoot;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ArrayList<SiteInfo> getGroups() {
		return root.getSites();
	}

	public SiteInfo getGroupByName(String name) {
		// The first group whose name equals the argument wins; no match returns null.
		for (SiteInfo group : this.getGroups()) {
			if (group.getName().equals(name))
				return group;
		}

		return null;
	}

	public SiteInfo getRoot() {
		return root;
	}

	/**
	 * A group node uses the name as both name and groupName, and is appended even if a group of
	 * that name already exists.
	 */
	public SiteInfo createGroup(String name) {
		SiteInfo site = new SiteInfo(new UserInfo(), name, name, "", "", 0, true, false);
		this.root.sites.add(site);

		return site;
	}

	public void addSite(String groupName, SiteInfo site) {
		// The group must already exist under the root; callers create it first.
		SiteInfo group = root.getGroupByName(groupName);
		group.sites.add(site);
	}

	/**
	 * ArrayList.remove(Object) drops the first element equal to site, which here means the same
	 * object, since this class does not override equals.
	 */
	public void removeSite(SiteInfo site) {
		this.sites.remove(site);
	}

	public ArrayList<SiteInfo> getSites() {
		return sites;
	}

	public String toString() {
		return name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean getIsGroup() {
		return isGroup;
	}

	public boolean getIsRoot() {
		return isRoot;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
