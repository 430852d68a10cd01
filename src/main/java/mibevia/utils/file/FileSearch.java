/*
 * Finds folders and files under a start folder whose names contain a pattern. runSearch walks
 * depth-first from path and adds each hit to resources, marked for download. A hit's remote path
 * is its parent folder with separators normalised and shareRec's location text swapped for its
 * name. Depth 0 is the start folder itself, so with max_depth 0 only its direct entries are
 * checked.
 */
package mibevia.utils.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import mibevia.enums.TransferType;
import mibevia.ui.workers.user.BaseResource;
import mibevia.ui.workers.user.NamedResource;

public class FileSearch {
	String path;
	String pattern;
	int max_depth = 0;
	BaseResource shareRec;
	public List<NamedResource> resources;

	public FileSearch(String path, String pattern, int max_depth,
			BaseResource shareRec) {
		resources = new ArrayList<NamedResource>();
		this.path = path;
		this.pattern = pattern;
		this.max_depth = max_depth;
		this.shareRec = shareRec;
	}

	public void runSearch() {
		search(path, pattern, max_depth, 0, shareRec);
	}

	/**
	 * Depth-first walk from curpath, down to max_depth folders below the search path. A matching
	 * folder is added before its contents. An empty curpath adds nothing.
	 */
	public void search(String curpath, String pattern, int max_depth,
			int cur_depth, BaseResource selRec) {
		NamedResource tempRec;
		// Each recursive call adds one to cur_depth, and this check ends the walk once it passes
		// max_depth.
		if (curpath.length() > 0 && cur_depth <= max_depth) {
			File dir = new File(curpath);
			File[] dirArry = dir.listFiles(dirFilter);
			File[] fileArry = dir.listFiles(fileFilter);
			if (dirArry != null) {
				for (File afile : dirArry) {
					// Drive-path folders are neither matched nor entered.
					if (!(new FilePath(afile.toString()).isDrivePath())) {
						if (afile.getName().contains(pattern)) {
							tempRec = new NamedResource(afile);
							// With a backslash separator, curpath "C:/share/docs", location
							// "C:\share" and name "share", this gives "share\docs".
							tempRec.setRemotePath(new FilePath(curpath)
									.replaceAllSep().toString().replace(
											selRec.getLocation(),
											selRec.getName()));
							tempRec.setTransferType(TransferType.DOWNLOAD);
							resources.add(tempRec);
						}
						// Every folder is entered whether or not its own name matched.
						search(curpath + File.separator + afile.getName(),
								pattern, max_depth, cur_depth + 1, selRec);
					}
				}
			}
			if (fileArry != null) {
				for (File afile : fileArry) {
					// The substring test is case-sensitive, and an empty pattern matches every
					// entry.
					if (afile.getName().contains(pattern)) {
						tempRec = new NamedResource(afile);
						tempRec.setRemotePath(new FilePath(curpath)
								.replaceAllSep().toString().replace(
										selRec.getLocation(),
										selRec.getName()));
						tempRec.setTransferType(TransferType.DOWNLOAD);
						resources.add(tempRec);
					}
				}
			}
		}
	}

	FileFilter dirFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.isFile();
		}
	};

	public List<NamedResource> getFiles() {
		return resources;
	}
}
