/*
 * Mutable bean of a stored file's attributes, filled through setters and handed out by
 * EcmApiResponse.getFileInfo. The tests check it against what was uploaded: the name, the size in
 * bytes, the version count, the archive id and contents class code given at upload, and an
 * extension taken from the name.
 */
package com.welrivex.api.common.model;

/**
 * A stored file's details as the engine reports them (EcmApi.getFileInfo).
 */
public class FileInfo {

	private String fileId;
	private String fileName;
	/**
	 * Size in bytes; the five-character body "12345" reads back as 5.
	 */
	private long fileSize;
	/**
	 * Starts at 1 for a new upload; one upload plus seven updates reads back as 8.
	 */
	private long fileVersion;
	private String archiveId;
	private String contentsClassCode;
	/**
	 * Extension without its dot, so "info.tif" gives "tif".
	 */
	private String fileExt;
	private String createTime;
	private String modifiedTime;
	private String lastAccessTime;
	private boolean deleteFlag;
	/**
	 * An int code rather than a boolean like deleteFlag, and nothing here limits its range.
	 */
	private int backupStatusFlag;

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

	public String getArchiveId() {
		return archiveId;
	}

	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}

	public String getContentsClassCode() {
		return contentsClassCode;
	}

	public void setContentsClassCode(String contentsClassCode) {
		this.contentsClassCode = contentsClassCode;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(String lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public int getBackupStatusFlag() {
		return backupStatusFlag;
	}

	public void setBackupStatusFlag(int backupStatusFlag) {
		this.backupStatusFlag = backupStatusFlag;
	}
}
