/*
 * Holds NamedResource entries for file browsing and converts them to and from a ";"-joined string.
 * One parser reads three-part entries and stamps each with a given transfer type. The other reads
 * four-part entries whose last part is a remote path and marks each as DOWNLOAD. Both serializers
 * leave each entry's format to NamedResource.
 */
package mibevia.messages;

import java.util.ArrayList;
import java.util.List;

import mibevia.enums.TransferType;
import mibevia.ui.workers.user.NamedResource;

public class FileBrowseMsg {
	public List<NamedResource> files = new ArrayList<NamedResource>();
	
	public FileBrowseMsg(List<NamedResource> files) {
		this.files = files;
	}
	
	/**
	 * Changes the passed resources in place, giving every one the same transfer type and remote
	 * path, and keeps the caller's list itself.
	 */
	public FileBrowseMsg(int transTypeCode, String selpath, List<NamedResource> files) {
		this.files = files;
		for (NamedResource file : files) {
			file.setTransferType(transTypeCode);
			file.setRemotePath(selpath);
		}
	}
	
	/**
	 * Only three-part entries are kept, with the first part parsed as an int and the third as a
	 * long; "1:a.txt:20" yields name a.txt. A name containing ":" drops the entry.
	 */
	public FileBrowseMsg(int transTypeCode, String filesStr) {
		String[] allFilesAry = filesStr.split(";");
		for (String file : allFilesAry) {
			String[] fileAry = file.split(":");
			if (new Integer(3).equals(fileAry.length)) {	
				files.add(
					new NamedResource(
							fileAry[1], 
							Integer.parseInt(fileAry[0]), 
							Long.parseLong(fileAry[2]), 
							transTypeCode));
			}
		}
	}
	
	/**
	 * Uses the same scheme with a fourth part for the remote path; a path containing ":" gives
	 * more than four parts, so that entry is skipped.
	 */
	public FileBrowseMsg(String filesStr) {
		String[] allFilesAry = filesStr.split(";");
		for (String file : allFilesAry) {
			String[] fileAry = file.split(":");
			if (new Integer(4).equals(fileAry.length)) {	
				files.add(
					new NamedResource(
							fileAry[1], 
							Integer.parseInt(fileAry[0]), 
							Long.parseLong(fileAry[2]), 
							TransferType.DOWNLOAD, 
							fileAry[3]));
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (NamedResource fileMsg : files) {
			if (isFirst)
				isFirst = false;
			else
				sb.append(";");
			sb.append(fileMsg.toString());
		}
		return sb.toString();
	}
	
	public String toStringWithRemote() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (NamedResource fileMsg : files) {
			if (isFirst)
				isFirst = false;
			else
				sb.append(";");
			sb.append(fileMsg.toStringWithRemote());
		}
		return sb.toString();
	}

	public List<NamedResource> getFiles() {
		return files;
	}
}
