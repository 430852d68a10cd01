/*
 * Lists one level of a local folder as NamedResource entries, folders before files, each tagged
 * with the given transfer type, and keeps them in resources for getFiles. An empty path lists
 * filesystem roots instead, with no files. A root that FilePath sees as a Windows drive becomes a
 * DRIVE entry named by its letter, for example "C:\" becomes "C".
 */
package mibevia.utils.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import mibevia.enums.ResourceType;
import mibevia.ui.workers.user.NamedResource;

public class FileBrowse {
	public List<NamedResource> resources = new ArrayList<NamedResource>();

	public FileBrowse(int transferType, String path) {
		File[] dirArry;
		File[] fileArry;
		NamedResource tempRec;
		if (path.equals("")) {
			// show roots
			FileSystemView.getFileSystemView();
			dirArry = File.listRoots();
			fileArry = new File[0];
		} else {
			File dir = new File(path);
			// listFiles returns null when the path is not a readable folder, so the null checks
			// below leave the list empty instead of failing.
			dirArry = dir.listFiles(dirFilter);
			fileArry = dir.listFiles(fileFilter);
		}
		if (dirArry != null) {
			for (File afile : dirArry) {
				if (new FilePath(afile.toString()).isDrivePath()) {
					tempRec = new NamedResource(new FilePath(afile.toString())
							.removeColon().removeSep().toString(),
							ResourceType.DRIVE, (long) 0);
					resources.add(tempRec);
				} else {
					tempRec = new NamedResource(afile);
					tempRec.setTransferType(transferType);
					resources.add(tempRec);
				}
			}
		}
		if (fileArry != null) {
			for (File afile : fileArry) {
				tempRec = new NamedResource(afile);
				tempRec.setTransferType(transferType);
				resources.add(tempRec);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so both filters are set when the
	 * constructor uses them.
	 */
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
