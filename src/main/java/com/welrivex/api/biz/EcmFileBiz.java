package com.welrivex.api.biz;

import com.welrivex.api.DownloadListener;
import com.welrivex.api.EcmContent;
import com.welrivex.api.ProfileList;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Document operations addressed by repository, folder and file ids. Every deprecated upload and
 * update overload has an undeprecated one taking the same arguments plus targetStorageMode, and
 * some of those also take a ProfileList.
 */
public interface EcmFileBiz {

    /**
     * The undeprecated form of this call adds targetStorageMode.
     */
    @Deprecated
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, String changeComment) throws EcmApiException;
    
    /**
     * The undeprecated form of this call adds targetStorageMode after changeComment.
     */
    @Deprecated
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, boolean isForced, String changeComment) throws EcmApiException;

    /**
     * It manages a pointer to a file on the disk. In case of ExternalFileUpload size and inputStream is not needed.
     * @param repositoryId
     * @param folderId
     * @param fileName
     * @param filePath
     * @param size
     * @param inputStream
     * @param changeComment
     * @return
     * @throws EcmApiException
     */
    @Deprecated
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, long size, InputStream inputStream, String changeComment) throws EcmApiException;

    /**
     * The undeprecated update overloads all add targetStorageMode after the comment.
     */
    @Deprecated
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath, String comment) throws EcmApiException;
    
    /**
     * Each upload form below comes with and without a trailing ProfileList, and otherwise keeps
     * the argument order of its deprecated counterpart.
     */
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, String changeComment, int targetStorageMode) throws EcmApiException;
    
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, String changeComment,
			int targetStorageMode, ProfileList profileList) throws EcmApiException;
    
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, boolean isForced, String changeComment, int targetStorageMode) throws EcmApiException;
    
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, boolean isForced, String changeComment,
			int targetStorageMode, ProfileList profileList) throws EcmApiException;
    
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, long size, InputStream inputStream, String changeComment,
			int targetStorageMode) throws EcmApiException;
    
    EcmApiResponse upload(String repositoryId, String folderId, String fileName, String filePath, long size, InputStream inputStream, String changeComment,
			int targetStorageMode, ProfileList profileList) throws EcmApiException;

    /**
     * gets newest version of document. If the document is checked out it returns that version.
     * @param fileId
     * @param localPath
     * @return
     * @throws EcmApiException
     */
    EcmApiResponse download(String fileId, String localPath) throws EcmApiException;
    
    /**
     * gets newest version of document. If the document is checked out it returns that version.
     * @param fileId
     * @param os
     * @return
     * @throws EcmApiException
     */
    EcmApiResponse download(String fileId, OutputStream os) throws EcmApiException;
    
    /**
     * gets newest version of document. If the document is checked out it returns that version.
     * @param fileId
     * @param listener The DownloadListener has to be implemented by the caller.
     * @return 
     * @throws EcmApiException
     */
    EcmApiResponse download(String fileId, DownloadListener listener) throws EcmApiException; 

    /**
     * Gets the newest version of the document in repository
     * @param repositoryId {@link #repositoryId}
     * @param fileId {@link #fileId}
     * @param localPath {@link #localPath}  The full qualified path and filename including extension from the file the content should be written to. Example: c:\temp\test.txt     
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse download(String repositoryId, String fileId, String localPath) throws EcmApiException;
    
    /**
     * Updates a file.
     * @param repositoryId
     * @param folderId
     * @param fileId 
     * @param fileName
     * @param filePath The full qualified path and filename including extension of the file. Example: c:\temp\test.txt
     * @param changeComment
     * @param isForced
     * @return
     * @throws EcmApiException
     */
    @Deprecated
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath, String changeComment, boolean isForced) throws EcmApiException;

    /**
     * Updates a file.
     * @param repositoryId
     * @param folderId
     * @param fileId {@link #fileId}
     * @param fileName {@link #fileName}
     * @param filePath {@link #filePath}
     * @param size {@link #size}
     * @param inputStream {@link #inputStream}
     * @param changeComment {@link #changeComment}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    @Deprecated
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath, long size, InputStream inputStream, String changeComment) throws EcmApiException;
    
    /**
     * Unlike upload, update offers isForced only together with targetStorageMode and a
     * ProfileList. The stream variant likewise always takes a ProfileList.
     */
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath,
			String changeComment, int targetStorageMode) throws EcmApiException;
    
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath,
			String changeComment, int targetStorageMode, ProfileList profileList) throws EcmApiException;
    
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath,
			String changeComment, boolean isForced, int targetStorageMode, ProfileList profileList)
			throws EcmApiException;
    
    EcmApiResponse update(String repositoryId, String folderId, String fileId, String fileName, String filePath,
			long size, InputStream inputStream, String changeComment, int targetStorageMode, ProfileList profileList)
			throws EcmApiException;
    
    /**
     * Opens a chunked upload. continueUpload names no file or folder, so its chunks can only go to
     * the target given here, and this must be called before the first chunk. continueUpload
     * declares no EcmApiException, unlike this method.
     */
    void startUpload(String fileName, String folderId, EcmContent content) throws EcmApiException;
    
    /**
     * The <code>isFinished</code> flag notifies if it is the last chunk.
     * @param data
     * @param isFinished
     * @return
     */
    EcmApiResponse continueUpload(byte[] data, boolean isFinished);

    /**
     * Soft Delete. Moves an object to recycle bin.
     *
     * @param fileId {@link #fileId}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse softDelete(String fileId) throws EcmApiException;

    /**
     * Hard delete. Deletes file from storage permanently.
     *
     * @param fileId {@link #fileId}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse hardDelete(String fileId) throws EcmApiException;

    /**
     * File(document) History Method that returns FileHistory that exist in descending order of version and update date.
     * @param fileId {@link #fileId}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse getFileHistoryList(String fileId) throws EcmApiException;
    
    /**
	 * File(document) History Method that returns FileHistory and paging info that exist in descending
	 * order of version and update date.
	 * 
	 * @param fileId   {@link #fileId}
	 * @param pageNo   {@link #pageNo}
	 * @param pageSize {@link #pageSize}
	 * @return {@link #EcmApiResponse}
	 * @throws EcmApiException
	 */
	EcmApiResponse getFileHistoryListWithPaging(String fileId, int pageNo, int pageSize) throws EcmApiException;

    /**
     * File(document) History Method that searches for a file with given fileId and version. Then returns the newest updated one among them.
     * @param fileId {@link #fileId}
     * @param version {@link #version}
     * @param localPath {@link #localPath} The full qualified path and filename including extension from the file the content should be written to. Example: c:\temp\test.txt
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse downloadFileHistoryByVersion(String fileId, long version, String localPath) throws EcmApiException;

    /**
     * File(document) History Method that searches for a file with given fileId and updateId. Then downloads that file.
     * @param fileId {@link #fileId}
     * @param updateId {@link #updateId}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse downloadFileHistoryById(String fileId, String updateId) throws EcmApiException;

    /**
     * File(document) History Method that returns UpdateMetaData by using fileId and updateId.
     * @param fileId {@link #fileId}
     * @param updateId {@link #updateId}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse getUpdateMetaData(String fileId, String updateId) throws EcmApiException;

    /**
     * Returns MetaData of the File with the given FileId.
     * @param fileId {@link #fileId}
     * @return {@link #EcmApiResponse}
     * @throws EcmApiException
     */
    EcmApiResponse getFileMetaData(String fileId) throws EcmApiException;

    /**
     * Returns an EcmApiResponse object containing a DocumentInformation object
     * @param fileId
     * @return an EcmApiResponse object containing a DocumentInformation object
     */
    EcmApiResponse getFileInfo(String fileId);

    /**
     * Returns an EcmApiResponse object containing an EcmAnnotation object
     * @param fileId
     * @param pageNo
     * @return an EcmApiResponse object containing an EcmAnnotation object
     */
    EcmApiResponse getAnnotaion(String fileId, int pageNo);

    /**
     * Returns an EcmApiResponse object containing an EcmAnnotation object
     * @param fileId
     * @return an EcmApiResponse object containing an EcmAnnotation object
     */
    EcmApiResponse getAnnotaion(String fileId);

    /**
     * Sets annotation data
     * @param fileId
     * @param pageNumber
     * @param annotationData
     * @return EcmApiResponse object
     */
    EcmApiResponse setAnnotaion(String fileId, int pageNumber, String annotationData);

    /**
     * Updates annotation data
     * @param annotationId
     * @param annotationData
     * @return EcmApiResponse object
     */
    EcmApiResponse updateAnnotation(String annotationId, String annotationData);

    /**
     * Deletes an annotation
     * @param annotationId
     * @return EcmApiResponse object
     */
    EcmApiResponse deleteAnnotaion(String annotationId);
    
    /**
     * These have the same signatures as EcmCustomBiz and take engine storage paths, not repository
     * or file ids. uploadFileOnly returns the engine's file id on success.
     */
    EcmApiResponse uploadFileOnly(String uploadFilePath,String localFilePath) throws EcmApiException;
    EcmApiResponse downloadFileOnly(String downloadFilePath,String localFileDownloadPath) throws EcmApiException;
    EcmApiResponse deleteFileOnly(String deleteFilePath) throws EcmApiException;

	/**
	 * The same ProfileList type is accepted by the upload and update overloads above. Profile
	 * calls take a docId where the other methods take a fileId.
	 */
	EcmApiResponse updateProfile(String docId, ProfileList profileList) throws EcmApiException;
	
	EcmApiResponse getProfile(String docId) throws EcmApiException;
}
