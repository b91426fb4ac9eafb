package com.welrivex.api;

import com.welrivex.api.biz.EcmFileBiz;
import com.welrivex.api.biz.EcmFileBizImpl;
import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.type.ProtoMessageType;
import com.welrivex.api.socket.transfer.TransferManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ECM와 통신하기 위하여 사용되는 API
 *
 */
public class EcmApi {
    /**
     * Client facade for the ECM server. Every file operation is delegated to ecmFileBiz, which is
     * built on the same TransferManager that passed authentication.
     */
    private static final Logger logger = LoggerFactory.getLogger(EcmApi.class);
    /**
     * Protected so EcmApiKbank can fill both fields from its own factory. Both stay null on an
     * instance made with the default constructor, so such an instance fails on first use.
     */
    protected EcmFileBiz ecmFileBiz;
    protected TransferManager transferManager;

    /**
     * ECM과 연결을 하고 인증된 연결을 사용하는 EcmApi를 생성한다.
     *
     * @param hostAddress
     * @param port
     * @param userId
     * @param password
     * @return
     * @throws EcmApiException
     */
    private static EcmApi getInstance(String hostAddress, int port, String userId, String password) throws EcmApiException {
        // Steps run in order: open the socket, authenticate, then assign the fields. The instance
        // only receives a TransferManager after authentication succeeds.
        EcmApi ecmApi = null;
        try {
            // 1. Instance 생성
            ecmApi = new EcmApi();
            // 2. TransferManager Init(Open Socket)*
            TransferManager transferManager = new TransferManager();
            // A false return means the socket could not be opened. Nothing has been assigned to
            // the instance yet.
            boolean isInit = transferManager.init(hostAddress, port, ProtoMessageType.SOCKET_MESSAGE);
            if (!isInit) {
                throw new EcmApiException(EcmApiError.SOCKET_INIT_FAIL);
            }

            // 3. 사용자 인증*
            boolean isAuthenticated = transferManager.authentication(userId, password);
            if (!isAuthenticated) {
                // The socket is released here, before the throw, because no instance will hold a
                // reference to it.
                transferManager.close();
                throw new EcmApiException(EcmApiError.AUTHENTICATION_FAIL);
            }
            ecmApi.transferManager = transferManager;
            ecmApi.ecmFileBiz = new EcmFileBizImpl(transferManager);
        } catch (EcmApiException e) {
            logger.error(e.getMessage());
            // Only EcmApiException is logged and rewrapped, keeping the original as cause. Any
            // other exception propagates unchanged.
            throw new EcmApiException(e.getMessage(), e);
        }
        return ecmApi;
    }


    /**
     * 파일 업로드 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #upload(String, String, String, String, boolean, String, int)} instead.
     */
    @Deprecated
    protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String localFilePath) throws EcmApiException {
        // Sends an empty metadata string and no security level.
        return this.ecmFileBiz.upload(archiveId, contentClass, pathPrefix, localFilePath, "");
    }


    /**
     * 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param secLevel
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, int secLevel) throws EcmApiException {
        // Sends an empty metadata string.
        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, "", secLevel);
    }

    /**
     * 파일 업로드 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #upload(String, String, String, String, String, int)} instead.
     */
    @Deprecated
    protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String localFilePath, String metaData) throws EcmApiException {
        return this.ecmFileBiz.upload(archiveId, contentClass, pathPrefix, localFilePath, metaData);
    }

    /**
     * 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @param secLevel
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, String metaData, int secLevel) throws EcmApiException {
        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, metaData, secLevel);
    }


    /**
     * 파일 업로드 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param isLocalFile
     * @param metaData
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #upload(String, String, String, String, boolean, String, int)} instead.
     */
    @Deprecated
    protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData) throws EcmApiException {
        return this.ecmFileBiz.upload(archiveId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData);
    }


    /**
     * 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param isLocalFile
     * @param metaData
     * @param secLevel
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel) throws EcmApiException {
        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel);
    }


    /**
     * 스트림 파일 업로드 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param pathPrefix
     * @param fileName
     * @param fileSize
     * @param inputStream
     * @param metaData
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #upload(String, String, String, String, long, InputStream, String, int)} instead.
     */
    @Deprecated
    protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData)
            throws EcmApiException {
        return this.ecmFileBiz.upload(archiveId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData);
    }


    /**
     * 스트림 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param fileName
     * @param fileSize
     * @param inputStream
     * @param metaData
     * @param secLevel
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel)
            throws EcmApiException {
        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel);
    }


    /**
     * 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param isLocalFile
     * @param metaData
     * @param secLevel
     * @param profile
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel, ProfileList profile)
            throws EcmApiException {
        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel, profile);
    }


    /**
     * 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param localFilePath
     * @param isLocalFile
     * @param metaData
     * @param secLevel
     * @param profile
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel,
                               Map<String, String> profile) throws EcmApiException {

        // A null map passes a null ProfileList through. An entry that setData rejects is printed
        // and skipped, and the upload still goes ahead with the remaining entries.
        ProfileList pList = null;
        if (profile != null) {
            pList = new ProfileList();

            Iterator<Map.Entry<String, String>> iter = profile.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> pEntry = iter.next();
                try {
                    pList.setData(pEntry.getKey(), pEntry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel, pList);
    }


    /**
     * 스트림 파일 업로드 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param pathPrefix
     * @param fileName
     * @param fileSize
     * @param inputStream
     * @param metaData
     * @param secLevel
     * @param profile
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel,
            ProfileList profile) throws EcmApiException {
        return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profile);
    }


    public void startUpload(String insourceId, String pathPrefix, EcmContent content) throws EcmApiException {
        // Rejects a null or empty insourceId before anything is sent. pathPrefix is passed on
        // unchecked.
        if (insourceId == null || insourceId.isEmpty()) {
            throw new EcmApiException(EcmApiError.NULL_POINTER, "insourceId is empty.");
        }
        if (content == null) {
            throw new EcmApiException(EcmApiError.NULL_POINTER, "content is empty.");
        }

        this.ecmFileBiz.startUpload(insourceId, pathPrefix, content);
    }


    public EcmApiResponse continueUpload(byte[] data, boolean isLast) throws EcmApiException {
        // A null or zero-length chunk is rejected, so the final call with isLast set must carry at
        // least one byte.
        if (data == null || data.length == 0) {
            throw new EcmApiException(EcmApiError.NULL_POINTER, "data is empty.");
        }

        return this.ecmFileBiz.continueUpload(data, isLast);
    }


    /**
     * 파일 다운로드 API구현
     *
     * @param fileId 파일 키
     * @param localFileDownloadPath 로컬 다운로드 경로
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse download(String fileId, String localFileDownloadPath) throws EcmApiException {
        // Writes to a local path. The overloads below hand the bytes to a listener or to a
        // caller-owned output stream instead.
        return this.ecmFileBiz.download(fileId, localFileDownloadPath);
    }


    /**
     * 파일 다운로드 API구현
     *
     * @param fileId 파일 키
     * @param downloadListener
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse download(String fileId, DownloadListener downloadListener) throws EcmApiException {
        return this.ecmFileBiz.download(fileId, downloadListener);
    }


    /**
     * 파일 다운로드 API구현
     *
     * @param fileId 파일 키
     * @param outputStream 파일을 내려 받을 출력 스트림
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse download(String fileId, OutputStream outputStream) throws EcmApiException {
        return this.ecmFileBiz.download(fileId, outputStream);
    }


    /**
     * 파일 갱신 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #update(String, String, String, String, String, String, int)} instead.
     */
    @Deprecated
    public EcmApiResponse update(String archiveId, String contentClass, String fileId, String pathPrefix, String localFilePath, String metaData) throws EcmApiException {
        return this.ecmFileBiz.update(archiveId, contentClass, fileId, pathPrefix, localFilePath, metaData);
    }


    /**
     * 파일 갱신 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @param secLevel
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix, String localFilePath, String metaData, int secLevel) throws EcmApiException {
        return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, secLevel);
    }


    /**
     * 파일 갱신 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @param secLevel
     * @param profile
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix, String localFilePath, String metaData, int secLevel, ProfileList profile)
            throws EcmApiException {
        return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, secLevel, profile);
    }


    /**
     * 파일 갱신 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @param isLocalFile
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #update(String, String, String, String, String, String, boolean, int, ProfileList)} instead.
     */
    @Deprecated
    public EcmApiResponse update(String archiveId, String contentClass, String fileId, String pathPrefix, String localFilePath, String metaData, boolean isLocalFile)
            throws EcmApiException {
        return this.ecmFileBiz.update(archiveId, contentClass, fileId, pathPrefix, localFilePath, metaData, isLocalFile);
    }


    /**
     * 파일 갱신 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param localFilePath
     * @param metaData
     * @param isLocalFile
     * @param secLevel
     * @param profile
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix, String localFilePath, String metaData, boolean isLocalFile, int secLevel, ProfileList profile)
            throws EcmApiException {
        return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, isLocalFile, secLevel, profile);
    }


    /**
     * 스트림 파일 갱신 API구현
     *
     * @param archiveId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param fileName
     * @param fileSize
     * @param inputStream
     * @param metaData
     * @return
     * @throws EcmApiException
     * @deprecated use {@link #update(String, String, String, String, String, long, InputStream, String, int, ProfileList)} instead.
     */
    @Deprecated
    public EcmApiResponse update(String archiveId, String contentClass, String fileId, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData)
            throws EcmApiException {
        return this.ecmFileBiz.update(archiveId, contentClass, fileId, pathPrefix, fileName, fileSize, inputStream, metaData);
    }


    /**
     * 스트림 파일 갱신 API구현
     *
     * @param insourceId
     * @param contentClass
     * @param fileId
     * @param pathPrefix
     * @param fileName
     * @param fileSize
     * @param inputStream
     * @param metaData
     * @param secLevel
     * @param profile
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel,
            ProfileList profile) throws EcmApiException {
        return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profile);
    }


    /**
     * soft delete 구현
     *
     * @param fileId 파일 키
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse softDelete(String fileId) throws EcmApiException {
        return this.ecmFileBiz.softDelete(fileId);
    }


    /**
     * hard delete 구현
     *
     * @param fileId 파일 키
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse hardDelete(String fileId) throws EcmApiException {
        return this.ecmFileBiz.hardDelete(fileId);
    }


    /**
     * ECM과 연결을 하고 인증된 연결을 사용하는 EcmApi를 생성한다.
     *
     * @param serverIp
     * @param serverPort
     * @param userId
     * @param userPw
     * @return
     * @throws EcmApiException
     */
    public static EcmApi connect(String serverIp, int serverPort, String userId, String userPw) throws EcmApiException {
        return EcmApi.getInstance(serverIp, serverPort, userId, userPw);
    }


    /**
     * 서버에 연결이 되었는지 확인한다.
     *
     * @return
     * @throws EcmApiException
     */
    public boolean isConnected() throws EcmApiException {
        // Dereferences transferManager, so it only works on an instance created through connect.
        return this.transferManager.isConnected();
    }


    /**
     * History 리스트 조회
     *
     * @param fileId
     * @param startIndex
     * @param countInPage
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse getFileHistoryList(String fileId, int startIndex, int countInPage) throws EcmApiException {
        // startIndex and countInPage go to the server unchanged, with no range check here.
        return this.ecmFileBiz.getFileHistoryListWithPaging(fileId, startIndex, countInPage);
    }


    /**
     * 해당 버전의 이력을 다운로드
     *
     * @param fileId
     * @param fileVersion
     * @param localFileDownloadPath
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse downloadFileHistory(String fileId, long fileVersion, String localFileDownloadPath)
            throws EcmApiException {
        // Selects a history entry by numeric version. The overload below takes a history id string
        // instead.
        return this.ecmFileBiz.downloadFileHistoryByVersion(fileId, fileVersion, localFileDownloadPath);
    }


    /**
     * History ID(버전 ID)로 다운로드
     *
     * @param fileHistoryId
     * @param localFileDownloadPath
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse downloadFileHistory(String fileHistoryId, String localFileDownloadPath) throws EcmApiException {
        // Selects a history entry by its history id rather than by version number.
        return this.ecmFileBiz.downloadFileHistoryById(fileHistoryId, localFileDownloadPath);
    }


    /**
     * 권한 조회 권한 가져오기
     *
     * @return
     */
    public String getAuthority() {
        // Read from the authenticated TransferManager, not from the server on each call.
        return this.transferManager.getAuthority();
    }


    /**
     * 갱신될 파일의 기존 메타정보값 얻어오기
     *
     * @param fileId
     * @param metaData
     * @return
     */
    public EcmApiResponse getUpdateMetaData(String fileId, String metaData) {
        // metaData is passed through unchanged, with no check here.
        return this.ecmFileBiz.getUpdateMetaData(fileId, metaData);

    }


    /**
     * 파일의 메타정보값 얻어오기
     *
     * @param fileId
     * @return
     */
    public EcmApiResponse getFileMetaData(String fileId) {
        return this.ecmFileBiz.getFileMetaData(fileId);

    }


    /**
     * 파일 정보 조회
     *
     * @param fileId
     * @return
     */
    public EcmApiResponse getFileInfo(String fileId) {
        return this.ecmFileBiz.getFileInfo(fileId);
    }


    /**
     * 주석 리스트 얻어오기
     *
     * @param fileId
     * @param pageNo
     * @return
     */
    public EcmApiResponse getAnnotaion(String fileId, int pageNo) {
        return this.ecmFileBiz.getAnnotaion(fileId, pageNo);
    }


    /**
     * 주석 얻어오기
     *
     * @param annotationId
     * @return
     */
    public EcmApiResponse getAnnotaion(String annotationId) {
        return this.ecmFileBiz.getAnnotaion(annotationId);
    }


    /**
     * 주석을 추가
     *
     * @param fileId
     * @param pageNo
     * @param annotation
     * @return
     */
    public EcmApiResponse setAnnotaion(String fileId, int pageNo, String annotation) {
        return this.ecmFileBiz.setAnnotaion(fileId, pageNo, annotation);
    }


    /**
     * 주석 수정
     *
     * @param annotationId
     * @param annotaion
     * @return
     */
    public EcmApiResponse updateAnnotation(String annotationId, String annotaion) {
        return this.ecmFileBiz.updateAnnotation(annotationId, annotaion);
    }


    /**
     * 주석 삭제
     *
     * @param AnnotationId
     * @return
     */
    public EcmApiResponse deleteAnnotaion(String AnnotationId) {
        return this.ecmFileBiz.deleteAnnotaion(AnnotationId);
    }


    /**
     * File Path-Only Upload - 프로파일 정보 업데이트 없이 순수 파일 업로드만 서비스한다.
     *
     * @param uploadPath
     * @param localFilePath
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse uploadFileOnly(String uploadPath, String localFilePath) throws EcmApiException {
        // Transfers the file only, without sending profile information.
        return this.ecmFileBiz.uploadFileOnly(uploadPath, localFilePath);
    }


    /**
     * File Path-Only Download - 프로파일 정보 업데이트 없이 순수 파일 다운로드만 서비스한다.
     *
     * @param downloadFilePath
     * @param localDownloadPath
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse downloadFileOnly(String downloadFilePath, String localDownloadPath) throws EcmApiException {
        // Transfers the file only, without profile information.
        return this.ecmFileBiz.downloadFileOnly(downloadFilePath, localDownloadPath);
    }


    /**
     * File Path-Only Delete - 프로파일 정보 업데이트 없이 순수 파일 삭제만 서비스한다.
     *
     * @param deleteFilePath
     * @return
     * @throws EcmApiException
     */
    public EcmApiResponse deleteFileOnly(String deleteFilePath) throws EcmApiException {
        // Deletes by path only, without profile information.
        return this.ecmFileBiz.deleteFileOnly(deleteFilePath);
    }


    /**
     * 통신을 위하여 생성된 TransferManager 해제
     *
     * @throws EcmApiException
     */
    public void close() {
        try {
            // Does nothing when no TransferManager was assigned.
            if (this.transferManager != null) {
                this.transferManager.close();
            }
        } catch (Exception e) {
            // Any failure is rethrown as the unchecked EcmApiException with the original as cause,
            // so callers in a finally block can see it propagate.
            throw new EcmApiException(e.getMessage(), e);
        }
    }


    /**
     * 특정 fileID에 해당하는 파일의 프로파일을 업데이트 한다.
     *
     * @param fileId
     * @param profileList
     */
    public EcmApiResponse updateProfile(String fileId, ProfileList profileList) {
        return this.ecmFileBiz.updateProfile(fileId, profileList);
    }


    /**
     * 특정 fileID에 해당하는 파일의 프로파일을 내려받고 상태값을 리턴한다.
     *
     * @param fileId
     * @return
     */
    public EcmApiResponse getProfile(String fileId) {
        return this.ecmFileBiz.getProfile(fileId);
    }
}
