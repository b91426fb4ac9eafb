/*
 * Turns file, history, metadata, annotation and profile calls into protobuf SocketMessage
 * requests, sends them through the shared TransferManager, and maps each reply onto an
 * EcmApiResponse. Most public methods take the same path: build the typed request, wrap it in a
 * SocketMessage tagged with its EcmMessageType, fill SendData with that frame and any input
 * stream, output stream or listener, call transfer, then let checkResponse decide whether the
 * reply type fits the request. On a fitting reply the method copies the success fields; otherwise
 * it copies the ErrorResponse code and text. Path and stream upload overloads funnel into a few
 * workers, and startUpload followed by continueUpload splits one upload across several calls that
 * rely on state kept inside the TransferManager. Runtime failures are logged and rethrown as
 * EcmApiException.
 */
package com.welrivex.api.biz;

import com.welrivex.api.DownloadListener;
import com.welrivex.api.EcmContent;
import com.welrivex.api.ProfileList;
import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.model.FileHistory;
import com.welrivex.api.common.model.FileHistoryNextPage;
import com.welrivex.api.common.model.FileInfo;
import com.welrivex.api.common.utils.FileUtils;
import com.welrivex.api.socket.model.EcmFileInfo;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.SocketMessageProto;
import com.welrivex.api.socket.proto.SocketMessageProto.AnnotationCreateRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.AnnotationCreateResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.AnnotationGetRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.AnnotationGetResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.AnnotationUpdateRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.AnnotationUpdateResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.DeleteFileOnlyRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.DeleteFileOnlyResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.DownloadFileOnlyRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.ErrorResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileDownloadResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHardDeleteRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHardDeleteResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHistoryGetByHistoryIdRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHistoryGetByVersionRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHistoryGetListRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHistoryGetListResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileHistoryGetListResponse.FileHistoryInfo;
import com.welrivex.api.socket.proto.SocketMessageProto.FileInfoRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileInfoResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileSoftDeleteRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileSoftDeleteResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileUpdateResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.FileUploadRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.FileUploadResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.MetaDataDownloadRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.MetaDataDownloadResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.MetaDataUpdateRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.MetaDataUpdateResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.NextPage;
import com.welrivex.api.socket.proto.SocketMessageProto.ProfileGetRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.ProfileGetResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.ProfileUpdateRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.ProfileUpdateResponse;
import com.welrivex.api.socket.proto.SocketMessageProto.SocketMessage;
import com.welrivex.api.socket.proto.SocketMessageProto.SocketMessage.EcmMessageType;
import com.welrivex.api.socket.proto.SocketMessageProto.UploadFileOnlyRequest;
import com.welrivex.api.socket.proto.SocketMessageProto.UploadFileOnlyResponse;
import com.welrivex.api.socket.transfer.TransferManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-request state of its own: each method builds a fresh SendData and EcmApiResponse,
 * so the only object shared between calls is the TransferManager passed to the constructor.
 */
public class EcmFileBizImpl implements EcmFileBiz {
	private static final Logger logger = LoggerFactory.getLogger(EcmFileBizImpl.class);

	/**
	 * The single channel for every request in this class; being protected, subclasses can send
	 * their own messages through the same manager.
	 */
	protected final TransferManager transferManager;

	public EcmFileBizImpl(TransferManager transferManager) {
		this.transferManager = transferManager;
	}

	/**
	 * Protobuf builder setters throw NullPointerException when given null, so optional strings
	 * pass through here first and go out as empty strings. Fields set without it, such as fileId
	 * in most requests, make the builder throw on null. That NullPointerException is caught by the
	 * method's RuntimeException handler and surfaces as EcmApiException.
	 */
	protected String checkNull(String str) {
		return str == null ? "" : str;
	}

	
	/**
	 * Reads the local file into an EcmFileInfo and hands it to the private archive-id worker. The
	 * stream opened by readFile is closed in finally, only after the worker and its transfer have
	 * returned, so it stays open for the whole send. A null path, or a null result from readFile,
	 * skips the request and returns the freshly built response unchanged. Any exception, checked
	 * or not, is logged with its message only and rethrown as EcmApiException.
	 */
	@Deprecated
	@Override
	public EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String localFilePath, String metaData) throws EcmApiException {
		// Built up front so that the skip paths below still have a response to return rather than
		// null.
		EcmApiResponse response = new EcmApiResponse();		

		EcmFileInfo fileInfo	= null;
		try { 
			if (localFilePath != null) {

				fileInfo= FileUtils.readFile(localFilePath);
				if (fileInfo != null) {
					response = upload(archiveId, contentClass, pathPrefix, metaData, fileInfo);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			// The worker never closes the stream it is given, so this overload, which opened it,
			// must close it. A close failure is only printed and does not replace the result or an
			// exception already in flight.
			if (fileInfo != null) {
				if (fileInfo.getInputStream() != null) {
					try {
						fileInfo.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return response;
	}

	
	/**
	 * Unlike the other path overloads, this one builds the FileUploadRequest itself and tells the
	 * engine the local path and the isLocalFile flag as well as sending the bytes. A null path
	 * returns the blank response with nothing sent. A path that is missing or names a directory
	 * logs and throws instead.
	 */
	@Deprecated
	@Override
	public EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String localFilePath, boolean isLocalFile, String metaData)
			throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmMessageType requestType = EcmMessageType.FileUploadRequest;

			if (localFilePath != null) { 
				// The request carries the local path together with isLocalFile. The file's own
				// stream is sent after the frame unless isLocalFile moves it, and closed below.
				File file = new File(localFilePath);
				// exists() alone would accept a directory; isFile() rules that out before length()
				// and readFile are used on it.
				if (file.exists() && file.isFile()) {

					FileUploadRequest fileUploadRequest = FileUploadRequest
							.newBuilder()
							.setArchiveId(checkNull(archiveId))
							.setName(file.getName())
							.setSize(file.length())
							.setContentClass(checkNull(contentClass))
							.setPrefixPath(checkNull(pathPrefix))
							.setIsLocalFile(isLocalFile)
							.setLocalFilePath(checkNull(localFilePath))
							.setMetaData(checkNull(metaData))
							.build();

					SocketMessage socketMessage = SocketMessage.newBuilder()
							.setEcmMessageType(requestType)
							.setFileUploadRequest(fileUploadRequest)
							.build();

					// The declared length and the request's size both come from File.length(), so
					// they agree as long as the file does not change between the two reads.
					sendData.setFileDataLength(file.length());
					sendData.setInputStream(FileUtils.readFile(localFilePath).getInputStream());
					sendData.setSocketMessage(socketMessage);
					sendData.setMessageType(requestType);
					sendData.setFileMove(isLocalFile);

					// The reply is read straight from the returned ReceiveData, so transfer is
					// treated as a call that completes the whole exchange. A null ReceiveData
					// would raise NullPointerException on the next line, which the
					// RuntimeException handler wraps.
					receiveData = transferManager.transfer(sendData);

					SocketMessage responseSocketMessage = receiveData.getSocketMessage();
					// On a fitting reply this older path keeps only the file id; the private and
					// V2 workers also copy the upload path.
					if (checkResponse(responseSocketMessage, requestType)) {
						FileUploadResponse fileUploadResponse = responseSocketMessage.getFileUploadResponse();
						response.setSuccess(true);
						response.setFileId(fileUploadResponse.getFileId());
					} else {
						response.setSuccess(false);
						if (responseSocketMessage == null) {
							logger.error("ECM Engine Socket_Message is null.");
							// EcmApiException must be unchecked, because methods such as
							// getFileInfo throw it without declaring it. So the exception thrown
							// here is caught by the RuntimeException handler below and rethrown as
							// a new EcmApiException with the same message and this one as its
							// cause, after being logged a second time.
							throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
						}
						ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
						if (errorResponse == null) {
							logger.error("ECM Engine Error_Message is null.");
							throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
						}
						response.setErrorCode(errorResponse.getErrorCode());
						response.setErrorMessage(errorResponse.getErrorString());
					}



				} else {
					logger.error("Local file is not exist.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "Local file is not exist.");
				}
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			// Closes the stream taken from FileUtils.readFile whether the transfer returned or
			// threw. If the file check failed earlier, no stream was set and nothing is closed.
			if (sendData.getInputStream() != null) {
				try {
					sendData.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;

	}

	
	/**
	 * Wraps the caller's stream, name and size in an EcmFileInfo with no path and passes it to the
	 * private worker. The stream is not closed here, so the caller keeps ownership and closes it
	 * after this returns.
	 */
	@Deprecated
	@Override
	public EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String fileName,
			long fileSize, InputStream inputStream, String metaData) throws EcmApiException {

		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmFileInfo fileInfo = new EcmFileInfo(null, fileName, fileSize, inputStream);
			if (fileInfo != null) {
				response = upload(archiveId, contentClass, pathPrefix, metaData, fileInfo);
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;

	}

	/**
	 * Sends a FileUploadRequest built from the archive id and the EcmFileInfo's name and size, and
	 * streams the info's input stream as the file data with file move off. A fitting reply yields
	 * the file id and upload path, and an engine error yields its code and text. A null fileInfo
	 * throws. The stream belongs to the caller and is left open.
	 */
	@Deprecated
	private EcmApiResponse upload(String archiveId, String contentClass, String pathPrefix, String metaData,
			EcmFileInfo fileInfo) {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.FileUploadRequest;

			if (fileInfo != null) {
				SocketMessageProto.FileUploadRequest fileUploadRequest = SocketMessageProto.FileUploadRequest.newBuilder()
						.setArchiveId(checkNull(archiveId))
						.setName(fileInfo.getFileName())
						.setSize(fileInfo.getFileSize())
						.setContentClass(checkNull(contentClass))
						.setPrefixPath(checkNull(pathPrefix))
						.setMetaData(checkNull(metaData))
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setFileUploadRequest(fileUploadRequest)
						.build();

				// Length and stream both come from fileInfo. Nothing here checks that the stream
				// really holds the declared number of bytes.
				sendData.setFileDataLength(fileInfo.getFileSize());
				sendData.setInputStream(fileInfo.getInputStream());
				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);
				sendData.setFileMove(false);

				receiveData = transferManager.transfer(sendData);

				SocketMessage responseSocketMessage = receiveData.getSocketMessage();
				if (checkResponse(responseSocketMessage, requestType)) {
					FileUploadResponse fileUploadResponse = responseSocketMessage.getFileUploadResponse();
					response.setSuccess(true);
					response.setFileId(fileUploadResponse.getFileId());
					response.setUploadPath(fileUploadResponse.getUploadPath());
				} else {
					response.setSuccess(false);
					if (responseSocketMessage == null) {
						logger.error("ECM Engine Socket_Message is null.");
						throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
					}
					ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
					if (errorResponse == null) {
						logger.error("ECM Engine Error_Message is null.");
						throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
					}
					response.setErrorCode(errorResponse.getErrorCode());
					response.setErrorMessage(errorResponse.getErrorString());
				}

			} else {
				logger.error("FileInfo is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileInfo is null");
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * V2 path upload with profiles. It reads the file, delegates to the protected V2 worker with
	 * isLocalFile false, and closes the read stream in finally once the transfer is over. A null
	 * path or a null readFile result returns the blank response without a request.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix,
			String localFilePath, String metaData, int secLevel, ProfileList profile) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();		

		EcmFileInfo fileInfo	= null;
		try { 
			if (localFilePath != null) {

				fileInfo= FileUtils.readFile(localFilePath);
				if (fileInfo != null) {
					response = upload(insourceId, contentClass, pathPrefix, false, metaData, fileInfo, secLevel, profile);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fileInfo != null) {
				if (fileInfo.getInputStream() != null) {
					try {
						fileInfo.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return response;
	}

	/**
	 * Same steps as the overload above, except that isLocalFile is passed through, so the worker
	 * sets both the request flag and the SendData move flag from it.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix,
			String localFilePath, boolean isLocalFile, String metaData, int secLevel, ProfileList profile)
			throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();		

		EcmFileInfo fileInfo	= null;
		try { 
			if (localFilePath != null) {

				fileInfo= FileUtils.readFile(localFilePath);
				if (fileInfo != null) {
					response = upload(insourceId, contentClass, pathPrefix, isLocalFile, metaData, fileInfo, secLevel, profile);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fileInfo != null) {
				if (fileInfo.getInputStream() != null) {
					try {
						fileInfo.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return response;
	}

	/**
	 * Stream variant of the V2 upload with profiles. The EcmFileInfo gets a null path, which the
	 * worker sends as an empty local path. The caller's stream is left open for the caller to
	 * close.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String fileName,
			long fileSize, InputStream inputStream, String metaData, int secLevel, ProfileList profile)
					throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmFileInfo fileInfo = new EcmFileInfo(null, fileName, fileSize, inputStream);
			if (fileInfo != null) {
				response = upload(insourceId, contentClass, pathPrefix, false, metaData, fileInfo, secLevel, profile);
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * V2 path upload without profiles. It passes a null ProfileList, which the worker turns into
	 * an empty profile list, and closes the read stream afterwards.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath,
			String metaData, int secLevel) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();		

		EcmFileInfo fileInfo	= null;
		try { 
			if (localFilePath != null) {

				fileInfo= FileUtils.readFile(localFilePath);
				if (fileInfo != null) {
					response = upload(insourceId, contentClass, pathPrefix, false, metaData, fileInfo, secLevel, null);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fileInfo != null) {
				if (fileInfo.getInputStream() != null) {
					try {
						fileInfo.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return response;
	}

	/**
	 * Like the previous overload but forwards isLocalFile. With true, the request and the move
	 * flag both tell the transfer that the engine may take the local file.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String localFilePath,
			boolean isLocalFile, String metaData, int secLevel) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();		

		EcmFileInfo fileInfo	= null;
		try { 
			if (localFilePath != null) {

				fileInfo= FileUtils.readFile(localFilePath);
				if (fileInfo != null) {
					response = upload(insourceId, contentClass, pathPrefix, isLocalFile, metaData, fileInfo, secLevel, null);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fileInfo != null) {
				if (fileInfo.getInputStream() != null) {
					try {
						fileInfo.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return response;
	}

	/**
	 * Stream V2 upload without profiles. It has a null path, a null profile list and isLocalFile
	 * false, and the stream stays with the caller.
	 */
	@Override
	public EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, String fileName,
			long fileSize, InputStream inputStream, String metaData, int secLevel) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmFileInfo fileInfo = new EcmFileInfo(null, fileName, fileSize, inputStream);
			if (fileInfo != null) {
				response = upload(insourceId, contentClass, pathPrefix, false, metaData, fileInfo, secLevel, null);
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Every V2 upload overload ends here. It builds a FileUploadRequestV2 carrying the insource
	 * id, security level and profile entries, sends the EcmFileInfo's stream with the move flag
	 * taken from isLocalFile, and expects a FileUploadResponse; checkResponse accepts that for
	 * both upload request types. It never closes the stream, so each caller closes whatever it
	 * opened.
	 */
	protected EcmApiResponse upload(String insourceId, String contentClass, String pathPrefix, boolean isLocalFile,
			String metaData, EcmFileInfo fileInfo, int secLevel, ProfileList profile) throws EcmApiException {
		
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.FileUploadRequestV2;

			if (fileInfo != null) {
				SocketMessageProto.FileUploadRequestV2 fileUploadRequest = SocketMessageProto.FileUploadRequestV2.newBuilder()
						.setInsourceId(checkNull(insourceId))
						.setName(fileInfo.getFileName())
						.setSize(fileInfo.getFileSize())
						.setContentClass(checkNull(contentClass))
						.setPrefixPath(checkNull(pathPrefix))
						.setIsLocalFile(isLocalFile)
						.setLocalFilePath(checkNull(fileInfo.getFilePath()))
						.setMetaData(checkNull(metaData))
						.setSecLevel(secLevel)
						.addAllProfile(profile != null ? profile.getProfileEntry() : new ArrayList<>())
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setFileUploadRequestV2(fileUploadRequest)
						.build();

				sendData.setFileDataLength(fileInfo.getFileSize());
				sendData.setInputStream(fileInfo.getInputStream());
				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);
				// The move flag mirrors the request's isLocalFile, so the SendData and the engine
				// are told the same thing.
				sendData.setFileMove(isLocalFile);

				receiveData = transferManager.transfer(sendData);

				SocketMessage responseSocketMessage = receiveData.getSocketMessage();
				if (checkResponse(responseSocketMessage, requestType)) {
					FileUploadResponse fileUploadResponse = responseSocketMessage.getFileUploadResponse();
					response.setSuccess(true);
					response.setFileId(fileUploadResponse.getFileId());
					response.setUploadPath(fileUploadResponse.getUploadPath());
				} else {
					response.setSuccess(false);
					if (responseSocketMessage == null) {
						logger.error("ECM Engine Socket_Message is null.");
						throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
					}
					ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
					if (errorResponse == null) {
						logger.error("ECM Engine Error_Message is null.");
						throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
					}
					response.setErrorCode(errorResponse.getErrorCode());
					response.setErrorMessage(errorResponse.getErrorString());
				}

			} else {
				logger.error("FileInfo is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileInfo is null");
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * First half of a chunked upload. It sends only the FileUploadRequestV2 frame, with name,
	 * size, class, metadata, security level and profiles taken from the EcmContent. SendData
	 * carries no stream and no length, because the bytes follow through continueUpload, and the
	 * TransferManager keeps the transfer open between the calls. A null content or null name fails
	 * in the builder and comes out as EcmApiException.
	 */
	@Override
	public void startUpload(String insourceId, String pathPrefix, EcmContent content) throws EcmApiException {
		try {
			EcmMessageType requestType = EcmMessageType.FileUploadRequestV2;
			SocketMessageProto.FileUploadRequestV2 fileUploadRequest = SocketMessageProto.FileUploadRequestV2.newBuilder()
					.setInsourceId(checkNull(insourceId))
					.setName(content.getFileName())
					.setSize(content.getFileSize())
					.setContentClass(checkNull(content.getContentClass()))
					.setPrefixPath(checkNull(pathPrefix))
					.setIsLocalFile(false)
					.setLocalFilePath("")
					.setMetaData(checkNull(content.getMetaData()))
					.setSecLevel(content.getSecLevel())
					.addAllProfile(content.getProfileList())
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileUploadRequestV2(fileUploadRequest)
					.build();
			SendData sendData = new SendData();
			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			// startTransfer returns nothing here; the reply to this frame is only seen through the
			// final continueUpload call.
			transferManager.startTransfer(sendData);
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}
	}

	/**
	 * Feeds one chunk into the transfer opened by startUpload, with isLast marking the final
	 * chunk. While continueTransfer returns null this method returns null as well; once a reply
	 * comes back it is checked and mapped like the other uploads. There is no catch block, so the
	 * exceptions thrown below reach the caller without rewrapping.
	 */
	@Override
	public EcmApiResponse continueUpload(byte[] data, boolean isLast) {
		ReceiveData receiveData = null;
		// Fixed to V2 because startUpload always opens a V2 upload; checkResponse needs it to know
		// that a FileUploadResponse is the fitting reply.
		EcmMessageType requestType = EcmMessageType.FileUploadRequestV2;
		receiveData = transferManager.continueTransfer(data, isLast);

		if (receiveData != null) {
			EcmApiResponse response = new EcmApiResponse();
			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileUploadResponse fileUploadResponse = responseSocketMessage.getFileUploadResponse();
				response.setSuccess(true);
				response.setFileId(fileUploadResponse.getFileId());
				response.setUploadPath(fileUploadResponse.getUploadPath());
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
			return response;
		} else {
			return null;
		}
	}

	/**
	 * Downloads a stored file into a local file. It builds a FileDownloadRequest, opens a
	 * FileOutputStream on the File that FileUtils.checkOriginalFileExist gives for the path, and
	 * lets the shared helper fill it. A null id or path returns the blank response with nothing
	 * sent. A file that cannot be opened becomes EcmApiException.
	 */
	@Override
	public EcmApiResponse download(String fileId, String localFileDownloadPath) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();
		
		FileOutputStream fos = null;
		try {
			if (fileId != null && localFileDownloadPath != null) {

				EcmMessageType requestType = EcmMessageType.FileDownloadRequest;

				SocketMessageProto.FileDownloadRequest fileDownloadRequest = SocketMessageProto.FileDownloadRequest.newBuilder()
						.setFileId(fileId)
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setFileDownloadRequest(fileDownloadRequest)
						.build();

				SendData sendData = new SendData();
				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);
				
				File file = FileUtils.checkOriginalFileExist(localFileDownloadPath, 0);
				// Opening the stream creates or truncates the file before the request is sent, and
				// nothing here removes it if the transfer fails.
				fos = new FileOutputStream(file);
				sendData.setOutputStream(fos);

				// The stream must stay open until the helper returns, which is why it is closed in
				// finally rather than right after it is attached.
				response = download(sendData, requestType);
			}		

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
	
	/**
	 * The caller's stream receives the data and is neither flushed nor closed here, so ownership
	 * stays with the caller. A null id or stream returns the blank response without a request.
	 */
	@Override
	public EcmApiResponse download(String fileId, OutputStream outputStream) throws EcmApiException {
		SendData sendData = new SendData();
		EcmApiResponse response = new EcmApiResponse();
		
		try {
			if (fileId != null && outputStream != null) {

				EcmMessageType requestType = EcmMessageType.FileDownloadRequest;

				SocketMessageProto.FileDownloadRequest fileDownloadRequest = SocketMessageProto.FileDownloadRequest.newBuilder()
						.setFileId(fileId)
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setFileDownloadRequest(fileDownloadRequest)
						.build();

				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);
				sendData.setOutputStream(outputStream);

				response = download(sendData, requestType);
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	
	/**
	 * Sends the same download request but attaches a DownloadListener to SendData instead of an
	 * output stream. How data reaches the listener is left to the TransferManager. A null id or
	 * listener returns the blank response.
	 */
	@Override
	public EcmApiResponse download(String fileId, DownloadListener listener) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();
		
		try {
			if (fileId != null && listener != null) {

				EcmMessageType requestType = EcmMessageType.FileDownloadRequest;

				SocketMessageProto.FileDownloadRequest fileDownloadRequest = SocketMessageProto.FileDownloadRequest.newBuilder()
						.setFileId(fileId)
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setFileDownloadRequest(fileDownloadRequest)
						.build();

				SendData sendData = new SendData();
				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);
				sendData.setListener(listener);

				response = download(sendData, requestType);
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	
	/**
	 * Shared by every download-style request that has a file id. It runs the transfer, which
	 * handles the data for whatever sink SendData carries, then checks the reply against the
	 * request type it is given. On success it copies the id, name and metadata from the reply's
	 * FileDownloadResponse.
	 */
	private EcmApiResponse download(SendData sendData, EcmMessageType requestType) {
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		
		try {
		receiveData = transferManager.transfer(sendData);
		
		SocketMessage responseSocketMessage = receiveData.getSocketMessage();
		// The request type passed in decides which reply type counts as success, so history
		// downloads reuse this helper with their own types.
		if (checkResponse(responseSocketMessage, requestType)) {
			FileDownloadResponse fileDownloadResponse = responseSocketMessage.getFileDownloadResponse();
			response.setSuccess(true);
			response.setFileId(fileDownloadResponse.getFileId());
			response.setFileName(fileDownloadResponse.getName());
			response.setMetaData(fileDownloadResponse.getMetaData());
		} else {
			response.setSuccess(false);
			if (responseSocketMessage == null) {
				logger.error("ECM Engine Socket_Message is null.");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
			}
			ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
			if (errorResponse == null) {
				logger.error("ECM Engine Error_Message is null.");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
			}
			response.setErrorCode(errorResponse.getErrorCode());
			response.setErrorMessage(errorResponse.getErrorString());
		}
		}
		catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}
		

		return response;
	}

	/**
	 * Follows the same steps as the two-argument path download: it resolves the local file, opens
	 * the stream, runs the shared helper and closes the stream in finally.
	 */
	@Override
	public EcmApiResponse download(String fileId, String localFileDownloadPath, String name) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();
		
		FileOutputStream fos = null;
		try {
			if (fileId != null && localFileDownloadPath != null) {

				EcmMessageType requestType = EcmMessageType.FileDownloadRequest;

				SocketMessageProto.FileDownloadRequest fileDownloadRequest = SocketMessageProto.FileDownloadRequest.newBuilder()
						.setFileId(fileId)
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setFileDownloadRequest(fileDownloadRequest)
						.build();

				SendData sendData = new SendData();
				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);
				
				File file = FileUtils.checkOriginalFileExist(localFileDownloadPath, 0);
				fos = new FileOutputStream(file);
				sendData.setOutputStream(fos);

				response = download(sendData, requestType);
			}		

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
	
	/**
	 * Opens the file with a FileInputStream, delegates to the deprecated stream update, and closes
	 * the stream in finally once that returns. If the file is missing, not a regular file or
	 * unreadable, only an error is logged and the blank response comes back with no request sent.
	 * A null path makes new File throw NullPointerException, which is wrapped as EcmApiException.
	 */
	@Deprecated
	@Override
	public EcmApiResponse update(String archiveId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();
		InputStream inputStream = null;
		try {
			File file = new File(localFilePath);
			if (file.exists() && file.isFile() && file.canRead()) {
				inputStream = new FileInputStream(file);
				response = update(archiveId, contentClass, fileId, pathPrefix, file.getName(), file.length(), inputStream, metaData);
			} else {
				logger.error("File can't read.");
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return response;
	}
	
	/**
	 * V2 update from a local path without profiles. It applies the same readability checks, passes
	 * a null ProfileList to the stream V2 update, and closes its FileInputStream afterwards.
	 */
	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, int secLevel) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();
		InputStream inputStream = null;
		try {
			File file = new File(localFilePath);
			if (file.exists() && file.isFile() && file.canRead()) {
				inputStream = new FileInputStream(file);
				response = update(insourceId, contentClass, fileId, pathPrefix, 
						file.getName(), file.length(), inputStream, metaData, secLevel, null);
			} else {
				logger.error("File can't read.");
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return response;
	}

	/**
	 * Builds the FileUpdateRequest itself, including the local path and isLocalFile, and sends the
	 * file's bytes. A null path, or a path that fails the exists and isFile test, returns the
	 * blank response without logging or throwing, unlike the matching deprecated upload, which
	 * throws for a missing file.
	 */
	@Deprecated
	@Override
	public EcmApiResponse update(String archiveId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, boolean isLocalFile) throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmMessageType requestType = EcmMessageType.FileUpdateRequest;

			if (localFilePath != null) { 
				File file = new File(localFilePath);
				if (file.exists() && file.isFile()) {
					SocketMessageProto.FileUpdateRequest fileUpdateRequest = SocketMessageProto.FileUpdateRequest.newBuilder()
							.setArchiveId(checkNull(archiveId))
							.setFileId(fileId)
							.setName(file.getName())
							.setSize(file.length())
							.setContentClass(checkNull(contentClass))
							.setPrefixPath(checkNull(pathPrefix))
							.setIsLocalFile(isLocalFile)
							.setLocalFilePath(localFilePath)
							.setMetaData(checkNull(metaData))
							.build();

					SocketMessage socketMessage = SocketMessage.newBuilder()
							.setEcmMessageType(requestType)
							.setFileUpdateRequest(fileUpdateRequest)
							.build();

					sendData.setFileDataLength(file.length());
					// The file's stream is sent after the frame unless the move flag, which
					// follows isLocalFile, lets the engine take the file; it is closed below.
					sendData.setInputStream(FileUtils.readFile(localFilePath).getInputStream());
					sendData.setSocketMessage(socketMessage);
					sendData.setMessageType(requestType);
					sendData.setFileMove(isLocalFile);

					receiveData = transferManager.transfer(sendData);

					SocketMessage responseSocketMessage = receiveData.getSocketMessage();
					if (checkResponse(responseSocketMessage, requestType)) {
						FileUpdateResponse fileUpdateResponse = responseSocketMessage.getFileUpdateResponse();
						String receiveFileId = fileUpdateResponse.getFileId();
						response.setSuccess(true);
						response.setFileId(receiveFileId);
					} else {
						response.setSuccess(false);
						if (responseSocketMessage == null) {
							logger.error("ECM Engine Socket_Message is null.");
							throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
						}
						ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
						if (errorResponse == null) {
							logger.error("ECM Engine Error_Message is null.");
							throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
						}
						response.setErrorCode(errorResponse.getErrorCode());
						response.setErrorMessage(errorResponse.getErrorString());
					}

				}
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (sendData.getInputStream() != null) {
				try {
					sendData.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;

	}

	/**
	 * Stream update in the archive-id style. The archive id is set without checkNull, so null
	 * makes the builder throw and surfaces as EcmApiException. The move flag is not set on
	 * SendData, and the caller's stream is left open.
	 */
	@Deprecated
	@Override
	public EcmApiResponse update(String archiveId, String contentClass, String fileId, String pathPrefix,
			String fileName, long fileSize, InputStream inputStream, String metaData) throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {
			EcmMessageType requestType = EcmMessageType.FileUpdateRequest;

			EcmFileInfo fileInfo = new EcmFileInfo(null, fileName, fileSize, inputStream);
			SocketMessageProto.FileUpdateRequest fileUpdateRequest = SocketMessageProto.FileUpdateRequest.newBuilder()
					.setArchiveId(archiveId)
					.setFileId(fileId)
					.setName(fileInfo.getFileName())
					.setSize(fileInfo.getFileSize())
					.setContentClass(checkNull(contentClass))
					.setPrefixPath(checkNull(pathPrefix))
					.setMetaData(checkNull(metaData))
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileUpdateRequest(fileUpdateRequest)
					.build();

			sendData.setFileDataLength(fileInfo.getFileSize());
			sendData.setInputStream(fileInfo.getInputStream());
			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileUpdateResponse fileUpdateResponse = responseSocketMessage.getFileUpdateResponse();
				String receiveFileId = fileUpdateResponse.getFileId();
				response.setSuccess(true);
				response.setFileId(receiveFileId);
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Central V2 update: both V2 path overloads without an isLocalFile flag open the file and end
	 * here. It sends a FileUpdateRequestV2 with security level and profile entries (a null
	 * ProfileList becomes an empty list), streams the given input, and expects a
	 * FileUpdateResponse. checkResponse accepts that for both update request types.
	 */
	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String fileName, long fileSize, InputStream inputStream, String metaData, int secLevel, ProfileList profile)
					throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {
			EcmMessageType requestType = EcmMessageType.FileUpdateRequestV2;

			// EcmFileInfo only bundles name, size and stream here; its null path is never sent,
			// since this request has no local-path field set.
			EcmFileInfo fileInfo = new EcmFileInfo(null, fileName, fileSize, inputStream);
			SocketMessageProto.FileUpdateRequestV2 fileUpdateRequest = SocketMessageProto.FileUpdateRequestV2.newBuilder()
					.setInsourceId(checkNull(insourceId))
					.setFileId(fileId)
					.setName(fileInfo.getFileName())
					.setSize(fileInfo.getFileSize())
					.setContentClass(checkNull(contentClass))
					.setPrefixPath(checkNull(pathPrefix))
					.setMetaData(checkNull(metaData))
					.setSecLevel(secLevel)
					.addAllProfile(profile != null ? profile.getProfileEntry() : new ArrayList<>())
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileUpdateRequestV2(fileUpdateRequest)
					.build();

			sendData.setFileDataLength(fileInfo.getFileSize());
			sendData.setInputStream(fileInfo.getInputStream());
			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileUpdateResponse fileUpdateResponse = responseSocketMessage.getFileUpdateResponse();
				String receiveFileId = fileUpdateResponse.getFileId();
				response.setSuccess(true);
				response.setFileId(receiveFileId);
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * V2 path update with profiles. After the exists, isFile and canRead checks it opens the file
	 * and hands name, length and stream to the central V2 update, then closes the stream in
	 * finally.
	 */
	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, int secLevel, ProfileList profile) throws EcmApiException {
		EcmApiResponse response = new EcmApiResponse();
		InputStream inputStream = null;
		try {
			File file = new File(localFilePath);
			if (file.exists() && file.isFile() && file.canRead()) {
				inputStream = new FileInputStream(file);
				response = update(insourceId, contentClass, fileId, pathPrefix, 
						file.getName(), file.length(), inputStream, metaData, secLevel, profile);
			} else {
				logger.error("File can't read.");
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return response;
	}
	
	/**
	 * V2 update that tells the engine the local path and whether it may move the file. The
	 * request's name and size come from File, while the data length and stream come from the
	 * EcmFileInfo that readFile returns. A null path, or a file that fails the check, returns the
	 * blank response silently.
	 */
	@Override
	public EcmApiResponse update(String insourceId, String contentClass, String fileId, String pathPrefix,
			String localFilePath, String metaData, boolean isLocalFile, int secLevel, ProfileList profile)
			throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmMessageType requestType = EcmMessageType.FileUpdateRequestV2;

			if (localFilePath != null) { 
				File file = new File(localFilePath);
				if (file.exists() && file.isFile()) {
					// Called only after the existence check. If it returned null, the length call
					// below would throw NullPointerException, which is wrapped as EcmApiException.
					// Its stream is what the finally block closes through SendData.
					EcmFileInfo fileInfo = FileUtils.readFile(localFilePath);
					
					SocketMessageProto.FileUpdateRequestV2 fileUpdateRequest = SocketMessageProto.FileUpdateRequestV2.newBuilder()
							.setInsourceId(checkNull(insourceId))
							.setFileId(fileId)
							.setName(file.getName())
							.setSize(file.length())
							.setContentClass(checkNull(contentClass))
							.setPrefixPath(checkNull(pathPrefix))
							.setIsLocalFile(isLocalFile)
							.setLocalFilePath(localFilePath)
							.setMetaData(checkNull(metaData))
							.setSecLevel(secLevel)
							.addAllProfile(profile != null ? profile.getProfileEntry() : new ArrayList<>())
							.build();

					SocketMessage socketMessage = SocketMessage.newBuilder()
							.setEcmMessageType(requestType)
							.setFileUpdateRequestV2(fileUpdateRequest)
							.build();

					sendData.setFileDataLength(fileInfo.getFileSize());
					sendData.setInputStream(fileInfo.getInputStream());
					sendData.setSocketMessage(socketMessage);
					sendData.setMessageType(requestType);
					sendData.setFileMove(isLocalFile);

					receiveData = transferManager.transfer(sendData);

					SocketMessage responseSocketMessage = receiveData.getSocketMessage();
					if (checkResponse(responseSocketMessage, requestType)) {
						FileUpdateResponse fileUpdateResponse = responseSocketMessage.getFileUpdateResponse();
						String receiveFileId = fileUpdateResponse.getFileId();
						response.setSuccess(true);
						response.setFileId(receiveFileId);
					} else {
						response.setSuccess(false);
						if (responseSocketMessage == null) {
							logger.error("ECM Engine Socket_Message is null.");
							throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
						}
						ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
						if (errorResponse == null) {
							logger.error("ECM Engine Error_Message is null.");
							throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
						}
						response.setErrorCode(errorResponse.getErrorCode());
						response.setErrorMessage(errorResponse.getErrorString());
					}

				}
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (sendData.getInputStream() != null) {
				try {
					sendData.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
		

	/**
	 * Sends only the file id, and on a fitting reply records the id the engine echoes back. A null
	 * id makes the builder throw, which comes out as EcmApiException. No local files or streams
	 * are involved.
	 */
	@Override
	public EcmApiResponse softDelete(String fileId) throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {
			EcmMessageType requestType = EcmMessageType.FileSoftDeleteRequest;

			FileSoftDeleteRequest fileSoftDeleteRequest = FileSoftDeleteRequest.newBuilder()
					.setFileId(fileId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileSoftDeleteRequest(fileSoftDeleteRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileSoftDeleteResponse fileSoftDeleteResponse = responseSocketMessage.getFileSoftDeleteResponse();
				String receiveFileId = fileSoftDeleteResponse.getFileId();
				response.setSuccess(true);
				response.setFileId(receiveFileId);		 
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * Same exchange as softDelete but with the hard-delete request and reply types. Success is
	 * judged solely by checkResponse seeing a FileHardDeleteResponse.
	 */
	@Override
	public EcmApiResponse hardDelete(String fileId) throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {
			EcmMessageType requestType = EcmMessageType.FileHardDeleteRequest;

			FileHardDeleteRequest fileHardDeleteRequest = FileHardDeleteRequest.newBuilder()
					.setFileId(fileId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileHardDeleteRequest(fileHardDeleteRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileHardDeleteResponse fileHardDeleteResponse = responseSocketMessage.getFileHardDeleteResponse();
				String receiveFileId = fileHardDeleteResponse.getFileId();
				response.setSuccess(true);
				response.setFileId(receiveFileId);		 
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	@Override
	public EcmApiResponse getFileHistoryList(String fileId) {
		// Asks for the whole history in one page: start index 1 and a page size of
		// Integer.MAX_VALUE - 1, that is 2147483646 entries.
		return getFileHistoryListWithPaging(fileId, 1, Integer.MAX_VALUE - 1);
	}

	/**
	 * Passes startIndex and countInPage to the engine unchanged, with no range check here. On
	 * success the reply's entries become FileHistory objects, its next-page block becomes a
	 * FileHistoryNextPage, and the entry count is stored separately.
	 */
	@Override
	public EcmApiResponse getFileHistoryListWithPaging(String fileId, int startIndex, int countInPage)
			throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {
			EcmMessageType requestType = EcmMessageType.FileHistoryGetListRequest;

			FileHistoryGetListRequest fileHistoryGetListRequest = FileHistoryGetListRequest.newBuilder()
					.setFileId(fileId)
					.setCountInPage(countInPage)
					.setStartIndex(startIndex)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileHistoryGetListRequest(fileHistoryGetListRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileHistoryGetListResponse fileHistoryGetListResponse = responseSocketMessage.getFileHistoryGetListResponse();
				String receiveFileId = fileHistoryGetListResponse.getFileId();
				List<FileHistoryInfo> fileHistoryList = fileHistoryGetListResponse.getFileHistoryInfoList();
				// Protobuf's repeated-field count, so this is the number of entries in this page,
				// not the overall total; the total travels in the next-page block's
				// totalResultCount.
				int fileHistoryCount = fileHistoryGetListResponse.getFileHistoryInfoCount();
				response.setSuccess(true);
				response.setFileId(receiveFileId);
				response.setFileHistoryList(parseFileHistoryList(fileHistoryList));
				response.setFileHistoryNextPage(parseFileHistoryNextPage(fileHistoryGetListResponse.getNextPage()));
				response.setFileHistoryCount(fileHistoryCount);
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;

	}

	/**
	 * Downloads one stored version into a local file through the shared download helper, which
	 * checks the reply against FileHistoryGetByVersionRequest. There is no null guard, so a null
	 * fileId fails in the builder and is wrapped. The output stream is opened before sending and
	 * closed in finally.
	 */
	@Override
	public EcmApiResponse downloadFileHistoryByVersion(String fileId, long fileVersion, String localFileDownloadPath)
			throws EcmApiException {
		SendData sendData = new SendData();
		EcmApiResponse response = new EcmApiResponse();
		
		FileOutputStream fos = null;
		try {

			EcmMessageType requestType = EcmMessageType.FileHistoryGetByVersionRequest;

			FileHistoryGetByVersionRequest fileHistoryGetByVersionRequest = FileHistoryGetByVersionRequest.newBuilder()
					.setFileId(fileId)
					.setFileVersion(fileVersion)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileHistoryGetByVersionRequest(fileHistoryGetByVersionRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);
			
			File file = FileUtils.checkOriginalFileExist(localFileDownloadPath, 0);
			fos = new FileOutputStream(file);
			sendData.setOutputStream(fos);


			response = download(sendData, requestType);

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * Downloads a history entry picked by its history id instead of by file id and version. It
	 * takes the same steps as the version download: resolve the file, open the stream, run the
	 * shared helper, close the stream in finally.
	 */
	@Override
	public EcmApiResponse downloadFileHistoryById(String fileHistoryId, String localFileDownloadPath)
			throws EcmApiException {
		SendData sendData = new SendData();
		EcmApiResponse response = new EcmApiResponse();
		
		FileOutputStream fos = null;
		try {

			EcmMessageType requestType = EcmMessageType.FileHistoryGetByHistoryIdRequest;

			FileHistoryGetByHistoryIdRequest fileHistoryGetByIdRequest = FileHistoryGetByHistoryIdRequest.newBuilder()
					.setFileHistoryId(fileHistoryId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileHistoryGetByHistoryIdRequest(fileHistoryGetByIdRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);
			
			File file = FileUtils.checkOriginalFileExist(localFileDownloadPath, 0);
			fos = new FileOutputStream(file);
			sendData.setOutputStream(fos);


			response = download(sendData, requestType);

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * 요청 타입 번호에 맞는 응답 메시지인지 확인합니다.
	 */
	private boolean checkResponse(SocketMessage responseMessage, EcmMessageType requestType) {
		// Starts false, so a null reply skips the switch entirely and still reports a mismatch.
		boolean isSuccess = false;
		if (responseMessage != null) {
			EcmMessageType responseType = responseMessage.getEcmMessageType();

			// The switch keys on the enum's wire number from getNumber(), with the generated _VALUE
			// constants as cases. Several request types share a branch and expect the same
			// response type. A request type with no case here reaches default and reports false.
			// Every caller treats false as a failed reply and goes on to read the ErrorResponse.
			switch (requestType.getNumber()) {
			case EcmMessageType.FileUploadRequest_VALUE:
			case EcmMessageType.FileUploadRequestV2_VALUE:
				// Example: a FileUploadRequestV2 answered by a message typed FileUploadResponse
				// gives true. A reply typed as an error gives false, and the caller then reads its
				// ErrorResponse.
				if (EcmMessageType.FileUploadResponse.equals(responseType) && responseMessage.getFileUploadResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileDownloadRequest_VALUE:
				if (EcmMessageType.FileDownloadResponse.equals(responseType) && responseMessage.getFileDownloadResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileUpdateRequestV2_VALUE:
			case EcmMessageType.FileUpdateRequest_VALUE:
				if (EcmMessageType.FileUpdateResponse.equals(responseType) && responseMessage.getFileUpdateResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileHistoryGetListRequest_VALUE:
				if (EcmMessageType.FileHistoryGetListResponse.equals(responseType) && responseMessage.getFileHistoryGetListResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileHistoryGetByVersionRequest_VALUE:
			case EcmMessageType.FileHistoryGetByHistoryIdRequest_VALUE:
				if (EcmMessageType.FileHistoryGetResponse.equals(responseType) && responseMessage.getFileHistoryGetResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileSoftDeleteRequest_VALUE:
				if (EcmMessageType.FileSoftDeleteResponse.equals(responseType) && responseMessage.getFileSoftDeleteResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileHardDeleteRequest_VALUE:
				if (EcmMessageType.FileHardDeleteResponse.equals(responseType) && responseMessage.getFileHardDeleteResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.MetaDataUpdateRequest_VALUE:
				if (EcmMessageType.MetaDataUpdateResponse.equals(responseType) && responseMessage.getMetaDataUpdateResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.MetaDataDownloadRequest_VALUE:
				if (EcmMessageType.MetaDataDownloadResponse.equals(responseType) && responseMessage.getMetaDataDownloadResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.FileInfoRequest_VALUE:
				if (EcmMessageType.FileInfoResponse.equals(responseType) && responseMessage.getDeleteFileOnlyResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.AnnotationGetRequest_VALUE:
				if (EcmMessageType.AnnotationGetResponse.equals(responseType) && responseMessage.getDeleteFileOnlyResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.AnnotationUpdateRequest_VALUE:
				if (EcmMessageType.AnnotationUpdateResponse.equals(responseType) && responseMessage.getDeleteFileOnlyResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.AnnotationCreateRequest_VALUE:
				if (EcmMessageType.AnnotationCreateResponse.equals(responseType) && responseMessage.getDeleteFileOnlyResponse() != null) {
					isSuccess = true;
				} 
				break;
			case EcmMessageType.UploadFileOnlyRequest_VALUE:
				if (EcmMessageType.UploadFileOnlyResponse.equals(responseType) && responseMessage.getUploadFileOnlyResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.DownloadFileOnlyRequest_VALUE:
				if (EcmMessageType.DownloadFileOnlyResponse.equals(responseType) && responseMessage.getDownloadFileOnlyResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.DeleteFileOnlyRequest_VALUE:
				if (EcmMessageType.DeleteFileOnlyResponse.equals(responseType) && responseMessage.getDeleteFileOnlyResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.ProfileUpdateRequest_VALUE:
				if (EcmMessageType.ProfileUpdateResponse.equals(responseType) && responseMessage.getProfileUpdateResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.ProfileGetRequest_VALUE:
				if (EcmMessageType.ProfileGetResponse.equals(responseType) && responseMessage.getProfileGetResponse() != null) {
					isSuccess = true;
				}
				break;
			case EcmMessageType.Ping_VALUE:
				if (EcmMessageType.Pong.equals(responseType) && responseMessage.getPong() != null) {
					isSuccess = true;
				}
				break;
			default:
				isSuccess = false;
				break;
			}

		}
		return isSuccess;
	}

	/**
	 * Copies each FileHistoryInfo field by field into a new FileHistory, keeping the engine's
	 * order. Null input returns null, and an empty list returns an empty list.
	 */
	private List<FileHistory> parseFileHistoryList(List<FileHistoryInfo> fileHistoryInfoList) {
		List<FileHistory> fileHistoryList = null;
		if (fileHistoryInfoList != null) {
			fileHistoryList = new ArrayList<FileHistory>();
			FileHistory history = null; 
			for (FileHistoryInfo info : fileHistoryInfoList) {
				history = new FileHistory();
				history.setCreateTime(info.getCreateTime());
				history.setModifyTime(info.getModifyTime());
				history.setFileHistoryId(info.getFileHistoryId());
				history.setFileId(info.getFileId());
				history.setFileName(info.getFileName());
				history.setFileSize(info.getFileSize());
				history.setFileVersion(info.getFileVersion());

				fileHistoryList.add(history);
			}
		}

		return fileHistoryList;
	}

	/**
	 * Always returns an object. When nextPage is null, the fields keep FileHistoryNextPage's own
	 * defaults, so callers need not null-check the result.
	 */
	private FileHistoryNextPage parseFileHistoryNextPage(NextPage nextPage) {
		FileHistoryNextPage fileHistoryNextPage = new FileHistoryNextPage();
		if (nextPage != null) {
			fileHistoryNextPage.setCount(nextPage.getCount());
			fileHistoryNextPage.setStartIndex(nextPage.getStartIndex());
			fileHistoryNextPage.setTotalResultCount(nextPage.getTotalResultCount());
		}

		return fileHistoryNextPage;
	}

	/**
	 * 파일정보에 메타 정보를 update합니다. 
	 * @param fileId - 파일 ID
	 * @param metaData - 메타 정보
	 * @return Ecm Api Response message.
	 * @throws EcmApiException
	 *            메타 정보 업데이트 요청 중 에러 발생 시
	 */
	@Override
	public EcmApiResponse getUpdateMetaData(String fileId, String metaData) throws EcmApiException {
		// A null fileId is rejected before the request is built. metaData has no checkNull, so
		// null makes the builder throw; both cases end as EcmApiException. On success only the
		// echoed file id is set, not the metadata.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.MetaDataUpdateRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}

			MetaDataUpdateRequest metaDataUpdateRequest = MetaDataUpdateRequest.newBuilder()
					.setFileId(fileId)
					.setMetaData(metaData)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setMetaDataUpdateRequest(metaDataUpdateRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				MetaDataUpdateResponse metaDataUpdateResponse = responseSocketMessage.getMetaDataUpdateResponse();
				response.setSuccess(true);
				response.setFileId(metaDataUpdateResponse.getFileId());
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 * 파일정보의 메타 정보를 가져옵니다. 
	 * @param fileId - 파일 ID
	 * @return Ecm Api Response message.
	 * @throws EcmApiException
	 *            메타 정보 조회 요청 중 에러 발생 시
	 */
	@Override
	public EcmApiResponse getFileMetaData(String fileId) throws EcmApiException {
		// On success only the metadata string is copied; the file id is not set on the response.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.MetaDataDownloadRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}

			MetaDataDownloadRequest metaDataDownloadRequest = MetaDataDownloadRequest.newBuilder()
					.setFileId(fileId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setMetaDataDownloadRequest(metaDataDownloadRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				MetaDataDownloadResponse metaDataDownloadResponse = responseSocketMessage.getMetaDataDownloadResponse();
				response.setSuccess(true);
				response.setMetaData(metaDataDownloadResponse.getMetaData());		 
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	/**
	 *  파일정보를 가져옵니다.(파일 기본 정보)
	 * @param fileId - 파일 ID
	 * @return Ecm Api Response message.
	 * @throws EcmApiException
	 *            파일정보 조회 요청 중 에러 발생 시
	 */
	@Override
	public EcmApiResponse getFileInfo(String fileId) {
		// Declares no throws clause; that compiles only because EcmApiException is unchecked, so
		// callers still get it on a null id or engine failure.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.FileInfoRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}

			FileInfoRequest fileInfoRequest = FileInfoRequest.newBuilder()
					.setFileId(fileId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setFileInfoRequest(fileInfoRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				FileInfoResponse fileInfoResponse = responseSocketMessage.getFileInfoResponse();
				response.setSuccess(true);
				// File id and name are set both on the flat response fields and inside the
				// FileInfo built below, so either place carries the same values.
				response.setFileId(fileInfoResponse.getFileId());
				response.setFileName(fileInfoResponse.getFileName());
				
				FileInfo fileInfo = new FileInfo();
				fileInfo.setFileId(fileInfoResponse.getFileId());
				fileInfo.setFileName(fileInfoResponse.getFileName());
				fileInfo.setFileSize(fileInfoResponse.getFileSize());
				fileInfo.setFileVersion(fileInfoResponse.getFileVersion());
				fileInfo.setArchiveId(fileInfoResponse.getArchiveId());
				fileInfo.setContentsClassCode(fileInfoResponse.getContentsClassCode());
				fileInfo.setFileExt(fileInfoResponse.getFileExt());
				fileInfo.setCreateTime(fileInfoResponse.getCreateTime());
				fileInfo.setModifiedTime(fileInfoResponse.getModifiedTime());
				fileInfo.setLastAccessTime(fileInfoResponse.getLastAccessTime());
				fileInfo.setDeleteFlag(fileInfoResponse.getDeleteFlag());
				fileInfo.setBackupStatusFlag(fileInfoResponse.getBackupStatusFlag());
				response.setFileInfo(fileInfo);
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	/**
	 *  Annotation 조회(Get)
	 * @param fileId - 파일 ID
	 * @param pageNo - 페이지No
	 * @return Ecm Api Response message.
	 * @throws EcmApiException
	 */
	@Override
	public EcmApiResponse getAnnotaion(String fileId, int pageNo) {
		// Reads the annotation for one page of a file. pageNo below 1 is raised to 1, so 0 or -5
		// both ask for page 1. The reply's page number is narrowed to int when stored.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.AnnotationGetRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}
			if (pageNo < 1) {
				pageNo = 1;
			}

			AnnotationGetRequest annotationGetRequest = AnnotationGetRequest.newBuilder()
					.setFileId(fileId)
					.setPageNo(pageNo)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setAnnotationGetRequest(annotationGetRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				AnnotationGetResponse annotaionGetResponse = responseSocketMessage.getAnnotationGetResponse();
				response.setSuccess(true);
				response.setFileId(annotaionGetResponse.getFileId());
				response.setPageNo((int)annotaionGetResponse.getPageNo());
				response.setAnnotationId(annotaionGetResponse.getAnnotationId());
				response.setAnnotation(annotaionGetResponse.getData());
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	/**
	 *  Annotation 조회(Get)
	 * @param annotationId - 어노테이션 ID
	 * @return Ecm Api Response message.
	 * @throws EcmApiException
	 */
	@Override
	public EcmApiResponse getAnnotaion(String annotationId) {
		// Looks an annotation up by its id alone. The request's file id and page number are left
		// at protobuf defaults, and the reply is mapped exactly as in the page-based lookup.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.AnnotationGetRequest;

			if (annotationId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}

			AnnotationGetRequest annotationGetRequest = AnnotationGetRequest.newBuilder()
					.setAnnotationId(annotationId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setAnnotationGetRequest(annotationGetRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				AnnotationGetResponse annotaionGetResponse = responseSocketMessage.getAnnotationGetResponse();
				response.setSuccess(true);
				response.setFileId(annotaionGetResponse.getFileId());
				response.setPageNo((int)annotaionGetResponse.getPageNo());
				response.setAnnotationId(annotaionGetResponse.getAnnotationId());
				response.setAnnotation(annotaionGetResponse.getData());
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	
	/**
	 *  Annotation 등록(Create)
	 * @param fileId - 파일 ID
	 * @param pageNo - 페이지No
	 * @param annotation - 어노테이션 데이터
	 * @return Ecm Api Response message.
	 * @throws EcmApiException
	 */
	@Override
	public EcmApiResponse setAnnotaion(String fileId, int pageNo, String annotation) {
		// Creates an annotation for a file page. It applies the same clamping of pageNo to at
		// least 1, but the annotation data is set without checkNull, so null data makes the
		// builder throw. On success only the new annotation id is returned.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.AnnotationCreateRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}
			if (pageNo < 1) {
				pageNo = 1;
			}

			AnnotationCreateRequest annotationCreateRequest = AnnotationCreateRequest.newBuilder()
					.setFileId(fileId)
					.setPageNo(pageNo)
					.setData(annotation)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setAnnotationCreateRequest(annotationCreateRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				AnnotationCreateResponse annotaionCreateResponse = responseSocketMessage.getAnnotationCreateResponse();
				response.setSuccess(true);
				response.setAnnotationId(annotaionCreateResponse.getAnnotationId());				  		 
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	
	/***
	 * Annotation 수정.
	 * @param annotationId
	 * @param annotation
	 */
	@Override
	public EcmApiResponse updateAnnotation(String annotationId, String annotation) {
		// Replaces an annotation's data. A null annotation is sent as an empty string, which is
		// the path deleteAnnotaion relies on. On success the echoed annotation id is returned.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.AnnotationUpdateRequest;

			if (annotationId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}
			if (annotation == null) {
				annotation = "";
			}

			AnnotationUpdateRequest annotationUpdateRequest = AnnotationUpdateRequest.newBuilder()
					.setAnnotationId(annotationId)
					.setData(annotation)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setAnnotationUpdateRequest(annotationUpdateRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				AnnotationUpdateResponse annotaionUpdateResponse = responseSocketMessage.getAnnotationUpdateResponse();
				response.setSuccess(true);
				response.setAnnotationId(annotaionUpdateResponse.getAnnotationId());					 	 		 
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	
	@Override
	public EcmApiResponse deleteAnnotaion(String annotationId) {
		// Deleting is an update with null data, which updateAnnotation turns into an empty string;
		// no separate delete message type is sent.
		return updateAnnotation(annotationId, null);
	}
	/**
	 * 파일 서버에 대한 파일 업로드.
	 * @param uploadFilePath - 업로드될 파일 경로.
	 * @param localFilePath - 업로드할 로컬의 파일 경로.
	 * @return Ecm API Response message.
	 * @throws EcmApiException
	 *             Engine Server 문서 Upload 요청 중 에러 발생
	 */
	@Override
	public EcmApiResponse uploadFileOnly(String uploadFilePath, String localFilePath) throws EcmApiException {

		// Works with raw server paths rather than file ids. It sends UploadFileOnlyRequest with
		// the target path and the local file's size, streams the file, and returns the upload path
		// the engine reports. A null readFile result throws, and a null target path fails in the
		// builder. The read stream is closed in finally through SendData.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {

			EcmMessageType requestType = EcmMessageType.UploadFileOnlyRequest;

			EcmFileInfo fileInfo = FileUtils.readFile(localFilePath);

			if (fileInfo != null) {
				UploadFileOnlyRequest uploadFileOnlyRequest = UploadFileOnlyRequest.newBuilder()
						.setUploadPath(uploadFilePath)
						.setSize(fileInfo.getFileSize())
						.build();

				SocketMessage socketMessage = SocketMessage.newBuilder()
						.setEcmMessageType(requestType)
						.setUploadFileOnlyRequest(uploadFileOnlyRequest)
						.build();

				sendData.setFileDataLength(fileInfo.getFileSize());
				sendData.setInputStream(fileInfo.getInputStream());
				sendData.setSocketMessage(socketMessage);
				sendData.setMessageType(requestType);

				receiveData = transferManager.transfer(sendData);

				SocketMessage responseMessage = receiveData.getSocketMessage();
				if (checkResponse(responseMessage, requestType)) {
					UploadFileOnlyResponse uploadFileOnlyResponse = responseMessage.getUploadFileOnlyResponse();
					response.setSuccess(true);
					response.setUploadPath(uploadFileOnlyResponse.getUploadPath());
				} else {
					response.setSuccess(false);
					if (responseMessage == null) {
						logger.error("ECM Socket Engine Custom_Message is null.");
						throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Socket Engine Custom_Message is null.");
					}
					ErrorResponse errorResponse = responseMessage.getErrorResponse();
					if (errorResponse == null) {
						logger.error("ECM Socket Engine Custom_Error_Message is null.");
						throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Socket Engine Custom_Error_Message is null.");
					}
					response.setErrorCode(errorResponse.getErrorCode());
					response.setErrorMessage(errorResponse.getErrorString());
				}


			} else {
				logger.error("FileInfo is null.");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileInfo is null.");
			}


		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (sendData.getInputStream() != null) {
				try {
					sendData.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * 파일 서버에 대한 파일 다운로드.
	 * @param downloadFilePath - 다운로드할 파일 정보.
	 * @param localFileDownloadPath - 로컬에 다운로드될 다운로드할 로컬의 파일 경로.
	 * @return Ecm API Response message.
	 * @throws EcmApiException
	 */
	@Override
	public EcmApiResponse downloadFileOnly(String downloadFilePath, String localFileDownloadPath) throws EcmApiException {
		// Does not use the shared download helper. It writes into the local file opened here, and
		// on a fitting reply it only sets success, because no id, name or metadata are copied. The
		// stream is created before sending and closed in finally.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		FileOutputStream fos = null;
		try {

			EcmMessageType requestType = EcmMessageType.DownloadFileOnlyRequest;
			DownloadFileOnlyRequest downloadFileOnlyRequest = DownloadFileOnlyRequest.newBuilder()
					.setFilePath(downloadFilePath)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setDownloadFileOnlyRequest(downloadFileOnlyRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			File file = FileUtils.checkOriginalFileExist(localFileDownloadPath, 0);
			fos = new FileOutputStream(file);
			sendData.setOutputStream(fos);


			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				response.setSuccess(true);
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Socket Engine Custom_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Socket Engine Custom_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Socket Engine Custom_Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Socket Engine Custom_Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	@Override
	public EcmApiResponse deleteFileOnly(String deleteFilePath) throws EcmApiException {
		// On a fitting reply, success is the engine's own isSuccess flag, so a well-formed reply
		// can still report false, with no error code or message set.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {

			EcmMessageType requestType = EcmMessageType.DeleteFileOnlyRequest;

			DeleteFileOnlyRequest deleteFileOnlyRequest = DeleteFileOnlyRequest.newBuilder()
					.setFilePath(deleteFilePath)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setDeleteFileOnlyRequest(deleteFileOnlyRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				DeleteFileOnlyResponse deleteFileOnlyResponse = responseSocketMessage.getDeleteFileOnlyResponse();
				response.setSuccess(deleteFileOnlyResponse.getIsSuccess());
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Socket Engine Custom_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Socket Engine Custom_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Socket Engine Custom_Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Custom_Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} 

		return response;
	}

	@Override
	public EcmApiResponse updateProfile(String fileId, ProfileList profile) throws EcmApiException {
		// The ProfileList must be non-null, because its entries are added without a guard and null
		// leads to a wrapped NullPointerException. On a fitting reply, success is the engine's
		// isSuccess flag and the echoed file id is kept.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmMessageType requestType = EcmMessageType.ProfileUpdateRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}

			ProfileUpdateRequest profileUpdateRequest = ProfileUpdateRequest.newBuilder()
					.setFileId(fileId)
					.addAllProfile(profile.getProfileEntry())
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setProfileUpdateRequest(profileUpdateRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				ProfileUpdateResponse profileUpdateResponse = responseSocketMessage.getProfileUpdateResponse();
				response.setSuccess(profileUpdateResponse.getIsSuccess());
				response.setFileId(profileUpdateResponse.getFileId());
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

	@Override
	public EcmApiResponse getProfile(String fileId) throws EcmApiException {
		// Fetches a file's profile entries into a new ProfileList.
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {
			EcmMessageType requestType = EcmMessageType.ProfileGetRequest;

			if (fileId == null) {
				logger.error("FileId is null");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileId is null");
			}

			ProfileGetRequest profileGetRequest = ProfileGetRequest.newBuilder()
					.setFileId(fileId)
					.build();

			SocketMessage socketMessage = SocketMessage.newBuilder()
					.setEcmMessageType(requestType)
					.setProfileGetRequest(profileGetRequest)
					.build();

			sendData.setSocketMessage(socketMessage);
			sendData.setMessageType(requestType);

			receiveData = transferManager.transfer(sendData);

			SocketMessage responseSocketMessage = receiveData.getSocketMessage();
			if (checkResponse(responseSocketMessage, requestType)) {
				ProfileGetResponse profileGetResponse = responseSocketMessage.getProfileGetResponse();
				ProfileList profileList = new ProfileList();
				// A failure while loading the entries is only printed to standard output. The
				// response still gets the ProfileList in whatever state setData left it, and
				// success is set to true.
				try {
					profileList.setData(profileGetResponse.getProfileList());
				} catch (Exception e) {
					System.out.println(e);
				}
				response.setProfile(profileList);
				response.setSuccess(true);
			} else {
				response.setSuccess(false);
				if (responseSocketMessage == null) {
					logger.error("ECM Engine Socket_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Socket_Message is null.");
				}
				ErrorResponse errorResponse = responseSocketMessage.getErrorResponse();
				if (errorResponse == null) {
					logger.error("ECM Engine Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Error_Message is null.");
				}
				response.setErrorCode(errorResponse.getErrorCode());
				response.setErrorMessage(errorResponse.getErrorString());
			}

		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}

}
