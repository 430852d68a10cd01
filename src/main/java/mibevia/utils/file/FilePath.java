/*
 * Wraps a mutable path string whose edit methods change it in place and return this, so calls
 * chain, for example "C:\" through removeColon then removeSep gives "C".
 */
package mibevia.utils.file;

import java.io.File;
import java.util.regex.Matcher;

public class FilePath {
	String path;
	String find;
	String replace;
	public String dot = "\\.";
	public String allSeps = "/|\\\\";

	public FilePath(String path) {
		this.path = path;
	}

	public FilePath(String path, String find, String replace) {
		this.path = path;
		this.find = find;
		this.replace = replace;
	}

	public FilePath replaceAllSep() {
		// Both slash kinds become the platform separator, and quoteReplacement keeps a backslash
		// separator from being read as an escape.
		this.path = this.path.replaceAll(allSeps, Matcher.quoteReplacement(File.separator));
		return this;
	}

	public FilePath removeSep() {
		this.path = this.path.replace(File.separator, "");
		return this;
	}

	public FilePath removeDot() {
		this.path = this.path.replaceAll(dot, "");
		return this;
	}

	public FilePath removeColon() {
		this.path = this.path.replaceAll(":", "");
		return this;
	}

	public boolean isDrivePath() {
		if (File.separator.equals("\\")) {
			// Drive paths exist only where the separator is a backslash: one or more letter-colon
			// pairs, then exactly one backslash.
			return this.path.matches("([a-zA-Z]:)+\\\\");
		} else {
			return false;
		}
	}

	public String toString() {
		return this.path;
	}
}
