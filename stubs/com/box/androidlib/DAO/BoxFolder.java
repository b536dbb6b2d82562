/* Replacement for the Box Android SDK v1 (com.box.androidlib): a folder and, when listed, its children. */
package com.box.androidlib.DAO;

import java.util.ArrayList;

public class BoxFolder {
	private final long id;
	private final String folderName;
	private final ArrayList<BoxFolder> folders = new ArrayList<>();
	private final ArrayList<BoxFile> files = new ArrayList<>();

	public BoxFolder(long id, String folderName) {
		this.id = id;
		this.folderName = folderName;
	}

	public long getId() {
		return id;
	}

	public String getFolderName() {
		return folderName;
	}

	public ArrayList<BoxFolder> getFoldersInFolder() {
		return folders;
	}

	public ArrayList<BoxFile> getFilesInFolder() {
		return files;
	}
}
