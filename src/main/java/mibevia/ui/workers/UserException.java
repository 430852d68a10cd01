/*
 * Checked exception whose message is the string passed in as username.
 */
package mibevia.ui.workers;

@SuppressWarnings("serial")
public class UserException extends Exception {

	public UserException(String username) {
		super(username);
	}
}
