/*
 * Records, for one media type, a folder path inside a named share of a user; it only holds these
 * four values and is Serializable so it can be written with Java object serialization.
 */
package mibevia.ui.entities;

import java.io.Serializable;

/**
 * A folder inside a user's share that file searches of one media type look in.
 */
public class SearchInfoCache implements Serializable {
	/**
	 * Media type code that the search uses to pick this folder; the values come from code outside
	 * this class.
	 */
	int mediaType;
	String path;
	String username;
	String share;

	public SearchInfoCache(int mediaType, String path, String username, String share) {
		this.mediaType = mediaType;
		this.path = path;
		this.username = username;
		this.share = share;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}
}
