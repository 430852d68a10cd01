/*
 * Adds a location string, an integer rights value that defaults to zero and a list of cached
 * searches to NamedResource. Rights act as a bit mask: the server's resource check passes a
 * message code when all of its bits are set in rights, so rights 6 admits code 2 or 4 but not 1.
 */
package mibevia.ui.workers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mibevia.ui.entities.SearchInfoCache;

public class BaseResource extends NamedResource implements Serializable {
	// remote location of the file
	String location;
	Integer rights = 0;
	List<SearchInfoCache> searches = new ArrayList<SearchInfoCache>();

	public BaseResource(String name, int resourceType, String location) {
		super(name, resourceType, Long.valueOf(0));
		this.location = location;
		searches = new ArrayList<>();
	}

	public List<SearchInfoCache> getSearches() {
		return searches;
	}

	public void setSearches(List<SearchInfoCache> searches) {
		this.searches = searches;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String toString() {

		// The size part is a literal 0, so the text always ends in ":0" whatever size holds.
		return (Integer.toString(resourceType) + ":" + name + ":" + 0);
	}

	public Integer getRight() {
		return rights;
	}

	public void setRights(Integer rights) {
		this.rights = rights;
	}

	/**
	 * Gives name, location and rights as strings, in that order.
	 */
	public String[] toArray() {
		return new String[] { name, location, Integer.toString(rights) };

	}

}
