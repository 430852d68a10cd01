/*
 * Carries a resource's type, name, size, paths and transfer type. It can be built from a colon
 * text form, a local File, explicit values or another instance. toString writes "type:name:size",
 * which the String constructor parses back, and toStringWithRemote appends the remote path.
 */
package mibevia.ui.workers.user;

import java.io.File;
import java.io.Serializable;

import mibevia.enums.ResourceType;

//namedresource:
//simplest resource class which holds :
// - remote dest path
// - resource type(display icon, group)
// - name of resource
// - size of resource
public class NamedResource implements Serializable {
	int resourceType;
	String name;
	long size = 0;
	String destPath;
	String remotePath;
	// for distinguishing between upload and download
	int transferType;

	public Boolean isValid = false;

	/**
	 * Only text with exactly three colon-separated parts is parsed, so "1:a.txt:20" gives type 1,
	 * name a.txt and size 20. Any other count leaves name null and size 0, and a name that itself
	 * holds a colon makes four parts and is ignored. A non-numeric type or size throws
	 * NumberFormatException, and destPath and remotePath stay null here.
	 */
	public NamedResource(String name) {
		// extract resourcetype, name, size
		String[] parts = name.split(":");
		if (parts.length == 3) {
			resourceType = Integer.parseInt(parts[0].trim());
			this.name = parts[1];
			this.size = Long.parseLong(parts[2]);
		}
	}

	/**
	 * A path that is neither a file nor a directory, such as a missing one, keeps type 0 and size
	 * 0.
	 */
	public NamedResource(File file) {
		this.name = file.getName();
		if (file.isFile()) {
			this.resourceType = ResourceType.FILE;
			this.size = file.length();
		} else if (file.isDirectory()) {
			this.resourceType = ResourceType.FOLDER;
			this.size = 0;
		}

	}

	public NamedResource(String name, int resourceType, Long size) {
		super();
		this.name = name;
		this.resourceType = resourceType;
		// The Long argument is unboxed into a long field, so passing null throws
		// NullPointerException.
		this.size = size;
		this.destPath = "";
		this.remotePath = "";
		this.transferType = 0;
	}

	public NamedResource(String name, int resourceType, Long size,
			int transferType) {
		super();
		this.name = name;
		this.resourceType = resourceType;
		this.size = size;
		this.destPath = "";
		this.remotePath = "";
		this.transferType = transferType;
	}

	public NamedResource(String name, int resourceType, Long size,
			int transferType, String remotePath) {
		super();
		this.name = name;
		this.resourceType = resourceType;
		this.size = size;
		this.destPath = "";
		this.remotePath = remotePath;
		this.transferType = transferType;
	}

	public NamedResource(String name, int resourceType, Long size,
			String destPath, String remotePath) {
		this(name, resourceType, size);
		this.destPath = destPath;
		this.remotePath = remotePath;
		this.transferType = 0;
	}

	/**
	 * Copies every field except isValid, which starts false in the copy.
	 */
	public NamedResource(NamedResource rec) {
		this.name = rec.name;
		this.resourceType = rec.resourceType;
		this.size = rec.size;
		this.destPath = rec.destPath;
		this.remotePath = rec.remotePath;
		this.transferType = rec.transferType;
	}

	@Override
	public String toString() {

		return (resourceType + ":" + name + ":" + Long.toString(size));
	}

	/**
	 * The String constructor needs exactly three parts, so it does not accept this four-part form.
	 */
	public String toStringWithRemote() {
		return (resourceType + ":" + name + ":" + Long.toString(size) + ":" + remotePath);
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Ignores the object's own state and tests only the given name. Any dot means not a directory,
	 * so "archive.d" counts as a file and "README" as a directory.
	 */
	public boolean isDirectory(String name) {
		if (name.contains(".")) {
			return false;
		} else {
			return true;
		}
	}

	public int getTransferType() {
		return transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

}
