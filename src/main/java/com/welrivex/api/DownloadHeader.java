package com.welrivex.api;

/**
 * What a DownloadListener is told about the file being downloaded, taken from the engine's reply:
 * its id, its name and how many bytes the stream handed with it yields.
 */
public class DownloadHeader {

	private final String fileId;
	private final String fileName;
	private final long fileSize;

	public DownloadHeader(String fileId, String fileName, long fileSize) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}
}
