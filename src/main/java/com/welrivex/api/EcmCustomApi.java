package com.welrivex.api;

import com.welrivex.api.biz.EcmCustomBiz;
import com.welrivex.api.biz.EcmCustomBizImpl;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.type.ProtoMessageType;
import com.welrivex.api.socket.transfer.TransferManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a separate connection using CUSTOM_MESSAGE framing, and it offers only the file-only
 * operations. It holds its own TransferManager, not shared with EcmApiTrueFriend.
 */
public class EcmCustomApi {
	
	private static final Logger logger = LoggerFactory.getLogger(EcmCustomApi.class);
	
	private EcmCustomBiz ecmCustomBiz;
	private TransferManager transferManager;
	
	private static EcmCustomApi getInstance(String hostAddress, int port, String userId, String password)
			throws EcmApiException {
		EcmCustomApi ecmCustomApi = null;
		try {
			ecmCustomApi = new EcmCustomApi();
			
			TransferManager transferManager = new TransferManager();
			if (!transferManager.init(hostAddress, port, ProtoMessageType.CUSTOM_MESSAGE)) {
				// An init failure throws before either field is set.
				throw new EcmApiException("Custom Socket Init Error");
			}
			
			// The fields are set only after init succeeds, so an instance returned by connect
			// always holds a manager.
			ecmCustomApi.transferManager = transferManager;
			ecmCustomApi.ecmCustomBiz = new EcmCustomBizImpl(transferManager);
			
		} catch (EcmApiException e) {
			// The exception is logged and rewrapped with the original as its cause. Other
			// exception types pass through unwrapped.
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		}
		
		return ecmCustomApi; 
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
	public static EcmCustomApi connect(String serverIp, int serverPort, String userId, String userPw) throws EcmApiException {
		return getInstance(serverIp, serverPort, userId, userPw);
	}
	
	/**
	 * <b>ECM 서버 연결 종료 </b>
	 * @return 종료 여부
	 * @throws EcmApiException
	 */
	public boolean close() throws EcmApiException {
		// Returns false when no manager is held; otherwise it passes back the manager's own
		// result.
		boolean isClosed = false;
		
		if( transferManager != null ) {
			isClosed = transferManager.close();
		}

		return isClosed;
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
	 * <b> 파일 업로드 요청</b>
	 * @param uploadPath     업로드 FVFS 파일 경로
	 * @param localFilePath      로컬 파일 경로
	 * @return 응답 모델     
	 * @throws EcmApiException  
	 */
	public EcmApiResponse uploadFileOnly(String uploadPath, String localFilePath) throws EcmApiException {
		return ecmCustomBiz.uploadFileOnly(uploadPath, localFilePath);
	}
	
	/**
	 * <b> 파일 다운로드 요청</b>
	 * @param downloadFilePath     다운로드 FVFS 파일 경로
	 * @param localDownloadPath        로컬 파일 경로    
	 * @return 응답 모델   
	 * @throws EcmApiException   
	 */
	public EcmApiResponse downloadFileOnly(String downloadFilePath, String localDownloadPath) throws EcmApiException {
		return ecmCustomBiz.downloadFileOnly(downloadFilePath, localDownloadPath);
	}
	
	/**
	 * <b> 파일 삭제 요청</b>
	 * @param deleteFilePath   FV 삭제 대상 경로
	 * @return 응답 모델      
	 * @throws EcmApiException  
	 */
	public EcmApiResponse deleteFileOnly(String deleteFilePath) throws EcmApiException {
		return ecmCustomBiz.deleteFileOnly(deleteFilePath);
	}
}
