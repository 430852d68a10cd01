/*
 * Interface for objects that supply a name for display through getDisplayName.
 */
package mibevia.messages;

public interface displaysName {
	public String getDisplayName();
}
