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
 * <pre>
 * 역할 : ECM Open API인터페이스 제작을 위한 클래스
 * </pre>
 */
public class EcmApiTrueFriend {
	
	private static final Logger logger = LoggerFactory.getLogger(EcmApiTrueFriend.class);
	
	/**
	 * Both fields are set only in getInstance, after the socket is initialised and the login
	 * succeeds. The delegating methods below rely on that and do no null check of their own.
	 */
	protected EcmFileBiz ecmFileBiz;
	protected TransferManager transferManager;
	
	/**
	 * Builds a connected instance in three ordered steps: open the socket with SOCKET_MESSAGE
	 * framing, authenticate, then hand the same manager to the biz layer. Only EcmApiException is
	 * caught and rewrapped here; any other exception from init or authentication reaches the
	 * caller unchanged.
	 */
	private static EcmApiTrueFriend getInstance(String hostAddress, int port, String userId, String password)
			throws EcmApiException {
		EcmApiTrueFriend ecmApi = null;
		try {
			ecmApi = new EcmApiTrueFriend();
			
			TransferManager transferManager = new TransferManager();
			// An init failure throws before anything is stored on the instance.
			if (!transferManager.init(hostAddress, port, ProtoMessageType.SOCKET_MESSAGE)) {
				throw new EcmApiException(EcmApiError.SOCKET_INIT_FAIL);
			}
			
			// On a failed login the manager is closed before throwing, so the rejected connection
			// is not left open. The half-built instance is then discarded.
			if (!transferManager.authentication(userId, password)) {
				transferManager.close();
				throw new EcmApiException(EcmApiError.AUTHENTICATION_FAIL);
			}
			
			// The fields are assigned only now, after both checks have passed. The biz layer is
			// handed this same manager, so the two share one connection.
			ecmApi.transferManager = transferManager;
			ecmApi.ecmFileBiz = new EcmFileBizImpl(transferManager);
			
		} catch (EcmApiException e) {
			// The exception is logged here and rewrapped with the original as its cause. Callers
			// see the same message, with the first exception kept in the chain.
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		}
		
		return ecmApi; 
	}

	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * Deprecated : Use upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel)
	 * @param archiveId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	@Deprecated
	protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, 
			String localFilePath) throws EcmApiException {
		// When the caller gives no metadata, it is sent as an empty string rather than null, as in
		// the overload below. This deprecated overload is protected, so only this package and
		// subclasses can reach it. The deprecated update overloads, by contrast, stay public.
		return ecmFileBiz.upload(archiveId, contentClass, pathPrefix, localFilePath, "");
	}
	
	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * @param insourceId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, 
			String localFilePath, int secLevel) throws EcmApiException {
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, "", secLevel);
	}
	
	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * Deprecated : Use upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel)
	 * @param archiveId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param metaData : 저장할 파일의 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	@Deprecated
	protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, 
			String localFilePath, String metaData) throws EcmApiException {
		return ecmFileBiz.upload(archiveId, contentClass, pathPrefix, localFilePath, metaData);
	}

	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * @param insourceId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param metaData : 저장할 파일의 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, 
			String localFilePath, String metaData, int secLevel) throws EcmApiException {
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, metaData, secLevel);
	}
	
	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * Deprecated : Use upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel)
	 * @param archiveId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param isLocalFile : true일 경우 로컬 파일을 송수신 하고 tmp 디렉토리에 업로드, false 일 경우 파일의 컨텐츠를 송수신 하고 다이렉트로 fvfs에 업로드 
	 * @param metaData : 저장할 파일의 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	@Deprecated
	protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, 
			String localFilePath, boolean isLocalFile, String metaData) throws EcmApiException {
		return ecmFileBiz.upload(archiveId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData);
	}

	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * @param insourceId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param isLocalFile : true일 경우 로컬 파일을 송수신 하고 tmp 디렉토리에 업로드, false 일 경우 파일의 컨텐츠를 송수신 하고 다이렉트로 fvfs에 업로드 
	 * @param metaData : 저장할 파일의 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, 
			String localFilePath, boolean isLocalFile, String metaData, int secLevel) throws EcmApiException {
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel);
	}

	/**
	 * <b> Inputstream Upload </b>
	 * Deprecated : Use upload(String insourceId, String contentClass, String pathPrefix, String fileName,
			long fileSize, InputStream inputStream, String metaData, int secLevel)
	 * @param archiveId :소스시스템 ID
	 * @param contentClass: 클래스 ID
	 * @param pathPrefix : 저장경로
	 * @param fileName
	 * @param fileSize
	 * @param inputStream
	 * @param metaData
	 * @return
	 * @throws EcmApiException
	 */
	@Deprecated
	protected EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, 
			String fileName, long fileSize, InputStream inputStream, String metaData) throws EcmApiException {
		return ecmFileBiz.upload(archiveId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData);
	}
	
	/**
	 * <b> Inputstream Upload </b>
	 * @param insourceId :소스시스템 ID
	 * @param contentClass: 클래스 ID
	 * @param pathPrefix : 저장경로
	 * @param fileName
	 * @param fileSize
	 * @param inputStream
	 * @param metaData
	 * @param secLevel
	 * @return
	 * @throws EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, 
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel) throws EcmApiException {
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel);
	}

	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * @param insourceId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param isLocalFile : true일 경우 로컬 파일을 송수신 하고 tmp 디렉토리에 업로드, false 일 경우 파일의 컨텐츠를 송수신 하고 다이렉트로 fvfs에 업로드 
	 * @param metaData : 저장할 파일의 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @param profile : 프로파일 데이터, 키와 값의 쌍의 리스트 
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, 
			String localFilePath, boolean isLocalFile, String metaData, int secLevel, ProfileList profile) throws EcmApiException {
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel, profile);
	}
	
	/**
	 * 로컬 파일을 ecm 서버에 저장한다.
	 * @param insourceId : 소스 시스템 ID
	 * @param contentClass : 클래스 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 소스 시스템에서 저장할 파일의 절대 경로
	 * @param isLocalFile : true일 경우 로컬 파일을 송수신 하고 tmp 디렉토리에 업로드, false 일 경우 파일의 컨텐츠를 송수신 하고 다이렉트로 fvfs에 업로드 
	 * @param metaData : 저장할 파일의 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @param profile : 프로파일 데이터, 키와 값의 쌍의 맵 데이터 
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix,
			String localFilePath, boolean isLocalFile, String metaData, int secLevel,
			Map<String,String> profile) throws EcmApiException {
		
		ProfileList pList = null;
		
		
		// A null map passes a null ProfileList on to the biz layer, the same as calling the
		// ProfileList overload with null. An empty map passes an empty list instead.
		if(profile!=null) {
			pList = new ProfileList();
			Iterator<Map.Entry<String, String>> iter = profile.entrySet().iterator();
			
			// Entries are copied in the map's iteration order. ProfileList accepts at most ten, so
			// for a larger map that order decides which ten are kept.
			while(iter.hasNext()) {
				Map.Entry<String, String> pEntry = iter.next();
				try {
					// Map keys are unique, so only the ten-entry limit can reject here, not the
					// duplicate-key check. A rejected entry is printed and skipped rather than
					// failing the call, and the upload still goes ahead with the entries already
					// accepted.
					pList.setData(pEntry.getKey(), pEntry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel, pList);
	}

	/**
	 * <b> ContentStream Upload </b>
	 * @param insourceId 소스시스템 ID
	 * @param contentClass 클래스 ID
	 * @param pathPrefix 저장 경로
	 * @param fileName 파일명
	 * @param fileSize 파일 사이즈
	 * @param inputStream 전송할 파일의 ContentStream
	 * @param metaData 저장할 메타데이터(JSON 형식) - [{"key1":"value1","key2":"value2"}]
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @param profile 프로파일 데이터, 키와 값의 쌍의 리스트 
	 * @return API 호출 결과 
	 * @throws EcmApiException EcmApiException
	 */
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, 
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel, ProfileList profile) throws EcmApiException {
		return ecmFileBiz.upload(insourceId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profile);
	}

	
	/**
	 * <b>소스 업무 시스템 파일을 ECM 서버에 저장</b>
	 * <b>반드시 startUpload 함수 호출 이후에 사용해야 합니다.</b>
	 * @param data : 파일 byte array
	 * @param isLastData : 마지막 data면 true, 아니면 false
	 * @return
	 * @throws EcmApiException
	 */
	public EcmApiResponse continueUpload(byte[] data, boolean isLastData) throws EcmApiException {
		
		// An empty chunk is refused before it reaches the biz layer. So the final call with
		// isLastData true must still carry at least one byte; the end of an upload cannot be
		// signalled with an empty array.
		if (data == null || data.length == 0) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "data is empty.");
		}
		
		return ecmFileBiz.continueUpload(data, isLastData);
	}
	
	/**
	 * <b>분할 업로드 시작</b>
	 * <b>이후 continueUpload 함수로 데이터를 전송합니다.</b>
	 * @param insourceId : 소스 시스템 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param content : 파일 정보를 담고 있는 EcmContent 객체
	 * @throws EcmApiException
	 */
	public void startUpload(String insourceId, String pathPrefix, EcmContent content) throws EcmApiException {
		
		// Only insourceId and content are checked here. pathPrefix is passed on as given, null
		// included.
		if (insourceId == null || insourceId.isEmpty()) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "insourceId is empty.");
		}
		
		if (content == null) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "content is empty.");
		}
		
		ecmFileBiz.startUpload(insourceId, pathPrefix, content);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버에서 파일을 다운로드 </b>
	 * @param fileId : ECM 서버에서 다운로드 할 파일의 ID
	 * @param localFileDownloadPath : 다운로드 받을 로컬 경로
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse download(String fileId, String localFileDownloadPath) throws EcmApiException {
		return ecmFileBiz.download(fileId, localFileDownloadPath);
	}
	
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버에서 파일을 다운로드 </b>
	 * @param fileId : ECM 서버에서 다운로드 할 파일의 ID
	 * @param listener : 실시간 download 비율 및 용량 출력을 위한 interface class
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse download(String fileId, DownloadListener listener) throws EcmApiException {
		return ecmFileBiz.download(fileId, listener);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버에서 파일을 다운로드 </b>
	 * @param fileId   : ECM 서버에서 다운로드 할 파일의 ID
	 * @param outputStream : 저장할 파일의 OutputStream
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse download(String fileId, OutputStream outputStream) throws EcmApiException {
		return ecmFileBiz.download(fileId, outputStream);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버에서 파일을 다운로드 </b>
	 * @param fileId   : ECM 서버에서 다운로드 할 파일의 ID
	 * @param localFileDownloadPath : 다운로드 받을 로컬 경로
	 * @param name
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse download(String fileId, String localFileDownloadPath, String name) throws EcmApiException {
		return ecmFileBiz.download(fileId, localFileDownloadPath, name);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * Deprecated : Use update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, int secLevel)
	 * @param archiveId : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId : 업데이트 할 파일의 ID
	 * @param localFilePath : 업데이트 할 파일의 절대 경로
	 * @param pathPrefix : ECM 서버 경로
	 * @param metaData : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	@Deprecated
	public EcmApiResponse update(String archiveId, String contentclass, String fileId, 
			String pathPrefix, String localFilePath, String metaData) throws EcmApiException {
		
		return ecmFileBiz.update(archiveId, contentclass, fileId, pathPrefix, localFilePath, metaData);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * @param insourceId : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId : 업데이트 할 파일의 ID
	 * @param localFilePath : 업데이트 할 파일의 절대 경로
	 * @param pathPrefix : ECM 서버 경로
	 * @param metaData : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse update(String insourceId, String contentclass, String fileId, 
			String pathPrefix, String localFilePath, String metaData, int secLevel) throws EcmApiException {
		
		return ecmFileBiz.update(insourceId, contentclass, fileId, pathPrefix, localFilePath, metaData, secLevel);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * @param insourceId : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId : 업데이트 할 파일의 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param localFilePath : 업데이트 할 파일의 절대 경로
	 * @param metaData : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @param profile : 프로파일 데이터, 키와 값의 쌍의 리스트
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse update(String insourceId, String contentclass, String fileId, 
			String pathPrefix, String localFilePath, String metaData, int secLevel, ProfileList profile) throws EcmApiException {
		
		return ecmFileBiz.update(insourceId, contentclass, fileId, pathPrefix, localFilePath, metaData, secLevel, profile);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * Deprecated : Use update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, boolean isLocalFile, int secLevel, ProfileList profile)
	 * @param archiveId     : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId    : 업데이트 할 파일의 ID
	 * @param localFilePath : 업로드 할 로컬 파일의 절대 경로
	 * @param pathPrefix : ECM 서버 경로
	 * @param metaData  : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @param isLocalFile : true일 경우 로컬 파일을 송수신 하고 tmp 디렉토리에 업로드, false 일 경우 파일의 컨텐츠를 송수신 하고
	 * 					    다이렉트로 fvfs에 업로드
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	@Deprecated
	public EcmApiResponse update(String archiveId, String contentclass, String fileId, String pathPrefix, 
			String localFilePath, String metaData, boolean isLocalFile) throws EcmApiException {
		return ecmFileBiz.update(archiveId, contentclass, fileId, pathPrefix, localFilePath, metaData, isLocalFile);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * @param insourceId     : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId    : 업데이트 할 파일의 ID
	 * @param localFilePath : 업로드 할 로컬 파일의 절대 경로
	 * @param pathPrefix : ECM 서버 경로
	 * @param metaData  : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @param isLocalFile : true일 경우 로컬 파일을 송수신 하고 tmp 디렉토리에 업로드, false 일 경우 파일의 컨텐츠를 송수신 하고
	 * 					    다이렉트로 fvfs에 업로드
	 * @param profile     프로파일 데이터, 키와 값의 쌍의 리스트 
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse update(String insourceId, String contentclass, String fileId, String pathPrefix, 
			String localFilePath, String metaData, boolean isLocalFile, int secLevel, ProfileList profile) throws EcmApiException {
		return ecmFileBiz.update(insourceId, contentclass, fileId, pathPrefix, localFilePath, metaData, isLocalFile, secLevel, profile);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * Deprecated : Use update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel, ProfileList profile)
	 * @param archiveId     : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId    : 업데이트 할 파일의 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param fileName : 파일명
	 * @param fileSize : 파일 사이즈
	 * @param inputStream : 전송할 파일의 ContentStream
	 * @param metaData  : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	@Deprecated
	public EcmApiResponse update(String archiveId, String contentclass, String fileId, String pathPrefix, 
			String fileName, long fileSize, InputStream inputStream, String metaData) throws EcmApiException {
		return ecmFileBiz.update(archiveId, contentclass, fileId, pathPrefix, fileName, fileSize, inputStream, metaData);
	}
	
	/**
	 * <b>소스 업무 시스템 파일 ID를 이용해서 ECM 서버 업데이트 </b>
	 * @param insourceId     : 소스 시스템 ID
	 * @param contentclass : 클래스 ID
	 * @param fileId    : 업데이트 할 파일의 ID
	 * @param pathPrefix : ECM 서버 경로
	 * @param fileName : 파일명
	 * @param fileSize : 파일 사이즈
	 * @param inputStream : 전송할 파일의 ContentStream
	 * @param metaData  : 업데이트 하는 파일의 메타 데이터(JSON 형식)
	 * @param secLevel : 보안등급(TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 * @param profile     프로파일 데이터, 키와 값의 쌍의 리스트 
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse update(String insourceId, String contentclass, String fileId, String pathPrefix, 
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel, ProfileList profile) throws EcmApiException {
		return ecmFileBiz.update(insourceId, contentclass, fileId, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profile);
	}
	
	/**
	 * 소프트 삭제 : 
	 * 	- 클라이언트가 파일을 삭제하기 위해서 api 호출 시 처리되는 삭제함수
	 * @param fileId : 문서의 아이디
	 * @return 파일 삭제 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse softDelete(String fileId) throws EcmApiException {
		return ecmFileBiz.softDelete(fileId);
	}
	
	/**
	 * 하드 삭제 :
	 * 	- 클라이언트가 파일을 삭제하기 위해서 api 호출 시 처리되는 삭제함수
	 * @param fileId : 문서의 아이디
	 * @return 파일 삭제 결과
	 * @throws EcmApiException
	 */
	public EcmApiResponse hardDelete(String fileId) throws EcmApiException {
		return ecmFileBiz.hardDelete(fileId);
	}
	
	/**
	 * <b>ECM 서버와 연결 </b>
	 * @param serverIp : ECM 서버의 IP 주소
	 * @param serverPort : ECM 서버가 리스닝 하고 있는 포트 번호
	 * @param userId  : ECM 서버 로그인 id
	 * @param userPw  : ECM 서버 로그인 패스워드
	 * @return API 호출 결과
	 * @throws EcmApiException
	 */
	public static EcmApiTrueFriend connect(String serverIp, int serverPort, String userId, String userPw) throws EcmApiException {
		 // Each call opens and authenticates a new connection; no instance or socket is reused
		 // between calls.
		 return getInstance(serverIp, serverPort, userId, userPw);
	}
	
	/**
	 * <b>ECM 서버 연결 확인 </b>
	 * @return ECM 서버와 연결 유무
	 * @throws EcmApiException
	 */
	public boolean isConnected() throws EcmApiException {
		return transferManager.isConnected();
	}

	/**
	 * <b>파일 이력 정보 조회 </b>
	 * @param fileId  :  ECM 서버에서 파일 이력정보를 조회 할 파일의 ID
	 * @param startIndex  :  페이징 처리를 위한 시작할 레코드
	 * @param countInPage :  한 페이지에 보여줄 최대 레코드 수 
	 * @return
	 * @throws EcmApiException
	 */
	public EcmApiResponse getFileHistoryList(String fileId, int startIndex, int countInPage) throws EcmApiException {
		// Requests go through the paging variant of the history query. This class offers no
		// unpaged form.
		return ecmFileBiz.getFileHistoryListWithPaging(fileId, startIndex, countInPage);
	}
	/**
	 * <b>파일 이력 정보 다운로드 </b>
	 * @param fileId  :  ECM 서버에서 파일 이력정보를 조회 할 파일의 ID
	 * @param fileVersion  : 이력 데이터를 조회 할 파일의 버전 
	 * @param localFileDownloadPath : 이력 정보를 다운로드 하기 위한 로컬파일 PATHNAME
	 * @return
	 * @throws EcmApiException
	 */
	public EcmApiResponse downloadFileHistory(String fileId, long fileVersion, String localFileDownloadPath) throws EcmApiException {
		// The version is a long, so a call with two strings resolves to the history-ID overload
		// below, not this one.
		return ecmFileBiz.downloadFileHistoryByVersion(fileId, fileVersion, localFileDownloadPath);
	}

	/**
	 * <b>파일 이력 정보 다운로드 </b>
	 * @param fileHistoryId  :  ECM 서버에서 파일 이력정보를 조회 할 파일 이력정보의 ID
	 * @param localFileDownloadPath : 이력 정보를 다운로드 하기 위한 로컬파일 PATHNAME
	 * @return
	 * @throws EcmApiException
	 */
	public EcmApiResponse downloadFileHistory(String fileHistoryId,
			String localFileDownloadPath) throws EcmApiException{
		return ecmFileBiz.downloadFileHistoryById(fileHistoryId, localFileDownloadPath);
	}
	
	/**
	 * <b> 소스업무시스템의 권한을 확인  </b>
	 * @return : 권한
	 */
	public String getAuthority() {
		return transferManager.getAuthority();
	}
	
	/**
	 * <b> 수정하고자 하는 파일의 최신 메타 데이터 요청  </b>
	 * @param fileId  :  파일의 ID
	 * @param metaData : 현재 버전의 파일의 메타데이터
	 * @return
	 */
	public EcmApiResponse getUpdateMetaData(String fileId, String metaData){
		return ecmFileBiz.getUpdateMetaData(fileId, metaData);
	}
	
	/**
	 * <b> 파일 메타데이터 요청</b>
	 * @param fileId
	 * @return
	 */
	public EcmApiResponse getFileMetaData(String fileId){
		return ecmFileBiz.getFileMetaData(fileId);
	}
	
	/**
	 * <b> 파일 정보 요청</b>
	 * @param fileId
	 * @return
	 */
	public EcmApiResponse getFileInfo(String fileId){
		return ecmFileBiz.getFileInfo(fileId);
	}

	/**
	 * <b> 파일 주석 정보 요청</b>
	 * @param fileId
	 * @param pageNo
	 * @return
	 */
	public EcmApiResponse getAnnotaion(String fileId, int pageNo) {
		return ecmFileBiz.getAnnotaion(fileId, pageNo);
	}

	/**
	 * <b> 파일 주석 정보 요청</b>
	 * @param annotationId
	 * @return
	 */
	public EcmApiResponse getAnnotaion(String annotationId){
		return ecmFileBiz.getAnnotaion(annotationId);
	}

	/**
	 * <b> 파일 주석에 대한 정보 추가 요청</b>
	 * @param fileId
	 * @param pageNo
	 * @param annotation
	 * @return
	 */
	public EcmApiResponse setAnnotaion(String fileId, int pageNo,
			String annotation) {
		return ecmFileBiz.setAnnotaion(fileId, pageNo, annotation);
	}

	/**
	 * <b> 파일 주석에 대한 정보 업데이트 요청</b>
	 * @param annotationId
	 * @param annotaion
	 * @return
	 */
	public EcmApiResponse updateAnnotation(String annotationId,
			String annotaion) {
		return ecmFileBiz.updateAnnotation(annotationId, annotaion);
	}
	
	/**
	 * <b> 파일 주석에 대한 정보 삭제 요청</b>
	 * @param AnnotationId
	 * @return
	 */
	public EcmApiResponse deleteAnnotaion(String AnnotationId) {
		return ecmFileBiz.deleteAnnotaion(AnnotationId);
	}
	
	/**
	 * <b> 파일 단독 업로드 요청</b>
	 * @param uploadPath
	 * @param localFilePath
	 * @return
	 * @throws EcmApiException 
	 */
	public EcmApiResponse uploadFileOnly(String uploadPath, String localFilePath) throws EcmApiException {
		return ecmFileBiz.uploadFileOnly(uploadPath, localFilePath);
	}
	
	/**
	 * <b> 파일 단독 다운로드 요청</b>
	 * @param downloadFilePath
	 * @param localDownloadPath
	 * @return
	 * @throws EcmApiException 
	 */
	public EcmApiResponse downloadFileOnly(String downloadFilePath, String localDownloadPath) throws EcmApiException {
		return ecmFileBiz.downloadFileOnly(downloadFilePath, localDownloadPath);
	}
	
	/**
	 * <b> 파일 단독 삭제 요청</b>
	 * @param deleteFilePath
	 * @return
	 * @throws EcmApiException 
	 */
	public EcmApiResponse deleteFileOnly(String deleteFilePath) throws EcmApiException {
		return ecmFileBiz.deleteFileOnly(deleteFilePath);
	}
	
	/**
	 * 
	 * <b>ECM 서버 연결 종료</b>
	 */
	public void close(){
		// close() declares no checked exception, so EcmApiException must be unchecked. Any
		// Exception from the manager is rewrapped with its message and cause. The field is not
		// cleared, so a second close() calls the manager's close again.
		try {
			if(this.transferManager != null){
				this.transferManager.close();
			}
			
		} catch (Exception e) {
			throw new EcmApiException(e.getMessage(), e);
		}
	}
	
	
	/**
	 * <b> 파일 프로파일 업데이트</b>
	 * @param fileId     : 파일 고유키
	 * @param profile     프로파일 데이터, 키와 값의 쌍의 리스트
	 * @return
	 */
	public EcmApiResponse updateProfile(String fileId,  ProfileList profile)  {
		return ecmFileBiz.updateProfile(fileId, profile);	
	}
	
	/**
	 * <b> 파일 프로파일 요청</b>
	 * @param fileId     : 파일 고유키
	 * @return
	 */
	public EcmApiResponse getProfile(String fileId)  {
		return ecmFileBiz.getProfile(fileId);	
	}
}
