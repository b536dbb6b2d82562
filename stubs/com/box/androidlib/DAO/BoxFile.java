/* Replacement for the Box Android SDK v1 (com.box.androidlib): a file; the dates are in seconds. */
package com.box.androidlib.DAO;

public class BoxFile {
	private final long id, size, created, updated;
	private final String fileName, tags;

	public BoxFile(long id, String fileName, long size, long created, long updated, String tags) {
		this.id = id;
		this.fileName = fileName;
		this.size = size;
		this.created = created;
		this.updated = updated;
		this.tags = tags;
	}

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}

	public long getCreated() {
		return created;
	}

	public long getUpdated() {
		return updated;
	}

	/** The file's tags, comma separated. */
	public String getTags() {
		return tags;
	}
}
