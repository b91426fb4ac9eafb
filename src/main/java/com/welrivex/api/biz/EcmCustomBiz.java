/*
 * Declares three plain path-based file operations, upload, download and delete, each taking string
 * paths and returning an EcmApiResponse or throwing EcmApiException.
 */
package com.welrivex.api.biz;

import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;

public interface EcmCustomBiz {
	
	public EcmApiResponse uploadFileOnly(String uploadFilePath, String localFilePath) throws EcmApiException;
	public EcmApiResponse downloadFileOnly(String downloadFilePath, String localFileDownloadPath) throws EcmApiException;
	public EcmApiResponse deleteFileOnly(String deleteFilePath) throws EcmApiException;
	
}
