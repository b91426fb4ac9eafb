/*
 * Holds one history entry as a mutable bean filled through setters. fileHistoryId picks this one
 * version and can be passed to downloadFileHistory on its own, while fileId together with
 * fileVersion is the other way to reach it.
 */
package com.welrivex.api.common.model;

/**
 * One stored version of a file, as listed by EcmApi.getFileHistoryList.
 */
public class FileHistory {

	private String fileHistoryId;
	private String fileId;
	private String fileName;
	private long fileSize;
	/**
	 * In the tests the first upload is version 1, each update adds one, and a history page lists
	 * them newest first.
	 */
	private long fileVersion;
	/**
	 * Times are plain strings; no parsing or format check happens here.
	 */
	private String createTime;
	private String modifyTime;

	public String getFileHistoryId() {
		return fileHistoryId;
	}

	public void setFileHistoryId(String fileHistoryId) {
		this.fileHistoryId = fileHistoryId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(long fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
