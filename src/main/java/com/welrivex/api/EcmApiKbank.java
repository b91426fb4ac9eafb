/*
 * Provides an EcmApi variant whose connect factories build an instance the same way as the parent:
 * open a TransferManager socket, authenticate, then attach an EcmFileBizImpl bound to that
 * manager. Every upload, update and profile method here delegates to that business object. The
 * extra overloads take the profile as one String and wrap it in a ProfileList under the fixed key
 * "key" before delegating. Only instances returned by connect have the manager and business object
 * set.
 */
package com.welrivex.api;

import com.welrivex.api.biz.EcmFileBizImpl;
import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.type.ProtoMessageType;
import com.welrivex.api.socket.transfer.TransferManager;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcmApiKbank extends EcmApi {
	private static final Logger logger = LoggerFactory.getLogger(EcmApiKbank.class);

	/**
	 * Runs three steps in order: opening the socket, authenticating, then assigning the fields. A
	 * returned instance therefore always holds an authenticated manager and a business object
	 * built on that same manager.
	 */
	private static EcmApiKbank getInstance(String hostAddress, int port, String userId, String password) throws EcmApiException{
		EcmApiKbank kbankEcmApi = null;
		try {
			// 1. Instance 생성
			kbankEcmApi = new EcmApiKbank();

			// 2. TransferManager Init(Open Socket)*
			TransferManager transferManager = new TransferManager();
			boolean isInit = transferManager.init(hostAddress, port, ProtoMessageType.SOCKET_MESSAGE);
			// A false result from init means no usable socket, so authentication is never
			// attempted.
			if (!isInit) {
				throw new EcmApiException(EcmApiError.SOCKET_INIT_FAIL);
			}

			// 3. 사용자 인증*
			boolean isAuthenticated = transferManager.authentication(userId, password);
			if (!isAuthenticated) {
				// Closes the manager before throwing, because the half-built instance is discarded
				// and nothing else holds this connection.
				transferManager.close();
				throw new EcmApiException(EcmApiError.AUTHENTICATION_FAIL);
			}
			kbankEcmApi.transferManager = transferManager;
			kbankEcmApi.ecmFileBiz = new EcmFileBizImpl(transferManager);
		} catch (EcmApiException e) {
			logger.error(e.getMessage());
			// Every failure above is logged and rethrown as a new EcmApiException that keeps the
			// message and carries the original as its cause.
			throw new EcmApiException(e.getMessage(), e);
		}
		return kbankEcmApi;
	}

	/**
	 * ECM과 연결을 하고 인증된 연결을 사용하는 EcmApiKbank를 생성한다. 비밀번호 없이 인증한다.
	 *
	 * @param serverIp
	 * @param serverPort
	 * @param userId
	 * @return
	 * @throws EcmApiException
	 */
	public static EcmApiKbank connect(String serverIp, int serverPort, String userId) throws EcmApiException {
		// Takes the same path as the four-argument connect, passing null as the password to
		// authentication.
		return EcmApiKbank.getInstance(serverIp, serverPort, userId, null);
	}

	/**
	 * ECM과 연결을 하고 인증된 연결을 사용하는 EcmApiKbank를 생성한다.
	 *
	 * @param serverIp
	 * @param serverPort
	 * @param userId
	 * @param userPw
	 * @return
	 * @throws EcmApiException
	 */
	public static EcmApiKbank connect(String serverIp, int serverPort, String userId, String userPw) throws EcmApiException {
		return EcmApiKbank.getInstance(serverIp, serverPort, userId, userPw);
	}

	/**
	 * Passes straight through to the business object, exactly as the parent overload does.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel, ProfileList profileList)
			throws EcmApiException {
		return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel, profileList);
	}

	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData, int secLevel, String profile)
			throws EcmApiException {
		ProfileList profileList = new ProfileList();
		try {
			// The whole String becomes one entry: for profile "abc", the list holds "key" ->
			// "abc". A failure here aborts the upload with an EcmApiException, unlike the parent's
			// Map overload, which prints the error and goes on.
			profileList.setData("key", profile);
		} catch (Exception e) {
			throw new EcmApiException(e.getMessage(), e);
		}
		return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, localFilePath, isLocalFile, metaData, secLevel, profileList);
	}

	public void test2() {
	}

	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel,
			ProfileList profileList) throws EcmApiException {
		return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profileList);
	}

	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel, String profile)
			throws EcmApiException {
		ProfileList profileList = new ProfileList();
		try {
			// Uses the same single-entry wrapping as the local-file overload. The input stream is
			// not touched before this point, so a failure here leaves it unread.
			profileList.setData("key", profile);
		} catch (Exception e) {
			throw new EcmApiException(e.getMessage(), e);
		}
		return this.ecmFileBiz.upload(insourceId, contentClass, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profileList);
	}

	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId,
			String pathPrefix, String localFilePath, String metaData, int secLevel) throws EcmApiException {
		// These overrides delegate unchanged; the String-profile variants below follow the same
		// wrapping pattern as the uploads.
		return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, secLevel);
	}

	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId,
			String pathPrefix, String localFilePath, String metaData, int secLevel, ProfileList profile)
			throws EcmApiException {
		return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, secLevel, profile);
	}

	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, boolean isLocalFile, int secLevel, ProfileList profileList)
			throws EcmApiException {
		return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, isLocalFile, secLevel, profileList);
	}

	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, boolean isLocalFile, int secLevel, String profile)
			throws EcmApiException {
		ProfileList profileList = new ProfileList();
		try {
			// If setData fails, the update stops before any call reaches the business object.
			profileList.setData("key", profile);
		} catch (Exception e) {
			throw new EcmApiException(e.getMessage(), e);
		}
		return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, localFilePath, metaData, isLocalFile, secLevel, profileList);
	}

	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel,
			ProfileList profileList) throws EcmApiException {
		return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profileList);
	}

	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel, String profile)
			throws EcmApiException {
		ProfileList profileList = new ProfileList();
		try {
			profileList.setData("key", profile);
		} catch (Exception e) {
			throw new EcmApiException(e.getMessage(), e);
		}
		return this.ecmFileBiz.update(insourceId, contentClass, fileId, pathPrefix, fileName, fileSize, inputStream, metaData, secLevel, profileList);
	}
	
	@Override
	public EcmApiResponse updateProfile(String fileId, ProfileList profileList) {
		// The caller's ProfileList is passed as given, with no wrapping or key added.
		return this.ecmFileBiz.updateProfile(fileId, profileList);
	}

	
	@Override
	public EcmApiResponse getProfile(String fileId) {
		return this.ecmFileBiz.getProfile(fileId);
	}

}
