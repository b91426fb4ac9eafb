/*
 * Carries the outcome of one API call as a mutable bean. The success flag, error code and message
 * describe the engine's verdict. The other fields hold whatever the particular call returned, and
 * the rest stay at their Java defaults (null, 0 or false). Callers read isSuccess first and only
 * then the fields their call fills. The tests show codes such as 403, 430, 431, 432 and 434
 * arriving this way on failure.
 */
package com.welrivex.api.common.model;

import com.welrivex.api.ProfileList;

import java.util.List;

/**
 * Result of one API call. isSuccess tells whether the engine accepted the request; on failure
 * errorCode and errorMessage carry the engine's error, and on success only the fields that the
 * call fills are set.
 */
public class EcmApiResponse {

	/**
	 * Defaults to false, so a response whose setter is never called reads as a failure.
	 */
	private boolean success;
	/**
	 * Stays 0 unless a failure sets it, so compare it only after isSuccess returned false.
	 */
	private int errorCode;
	private String errorMessage;

	private String fileId;
	private String fileName;
	private String uploadPath;
	private String metaData;
	private FileInfo fileInfo;

	/**
	 * Null unless a history reply sets it; its size on one page is what fileHistoryCount reports.
	 */
	private List<FileHistory> fileHistoryList;
	private FileHistoryNextPage fileHistoryNextPage;
	private int fileHistoryCount;

	/**
	 * Page of an annotation; the default 0 means nothing when the reply was not an annotation
	 * lookup.
	 */
	private int pageNo;
	private String annotationId;
	private String annotation;

	/**
	 * Key/value profile entries of a file, read through ProfileList.getProfileEntry as the tests
	 * do.
	 */
	private ProfileList profile;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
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

	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public List<FileHistory> getFileHistoryList() {
		return fileHistoryList;
	}

	public void setFileHistoryList(List<FileHistory> fileHistoryList) {
		this.fileHistoryList = fileHistoryList;
	}

	public FileHistoryNextPage getFileHistoryNextPage() {
		return fileHistoryNextPage;
	}

	public void setFileHistoryNextPage(FileHistoryNextPage fileHistoryNextPage) {
		this.fileHistoryNextPage = fileHistoryNextPage;
	}

	/**
	 * The number of history entries in this reply, not the total; see FileHistoryNextPage.
	 */
	public int getFileHistoryCount() {
		return fileHistoryCount;
	}

	public void setFileHistoryCount(int fileHistoryCount) {
		this.fileHistoryCount = fileHistoryCount;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getAnnotationId() {
		return annotationId;
	}

	public void setAnnotationId(String annotationId) {
		this.annotationId = annotationId;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public ProfileList getProfile() {
		return profile;
	}

	public void setProfile(ProfileList profile) {
		this.profile = profile;
	}
}
