/*
 * Sends three plain file operations, upload, download and delete by path, as CustomMessage
 * requests through a TransferManager. Each method builds a typed request, wraps it in a
 * CustomMessage tagged with the request type, puts both into a SendData with any stream, and calls
 * transfer once. checkResponse accepts the reply only when its type is the response paired with
 * the request. Otherwise the error code and text from the reply's CustomErrorResponse go into the
 * EcmApiResponse. RuntimeExceptions are logged and rethrown as EcmApiException, and streams opened
 * for a call are closed in finally.
 */
package com.welrivex.api.biz;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.utils.FileUtils;
import com.welrivex.api.socket.model.EcmFileInfo;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.CustomMessageProto.CustomErrorResponse;
import com.welrivex.api.socket.proto.CustomMessageProto.CustomMessage;
import com.welrivex.api.socket.proto.CustomMessageProto.DeleteFileOnlyRequest;
import com.welrivex.api.socket.proto.CustomMessageProto.DeleteFileOnlyResponse;
import com.welrivex.api.socket.proto.CustomMessageProto.DownloadFileOnlyRequest;
import com.welrivex.api.socket.proto.CustomMessageProto.UploadFileOnlyRequest;
import com.welrivex.api.socket.proto.CustomMessageProto.UploadFileOnlyResponse;
import com.welrivex.api.socket.transfer.TransferManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcmCustomBizImpl implements EcmCustomBiz{
	private static final Logger logger = LoggerFactory.getLogger(EcmCustomBizImpl.class);
	/**
	 * Single transfer channel injected by the constructor and used by every call; the class keeps
	 * no other state, so each call builds its own SendData and response.
	 */
	private final TransferManager transferManager;
	
	
	public EcmCustomBizImpl(TransferManager transferManager){
		this.transferManager = transferManager;
	}
	@Override
	public EcmApiResponse uploadFileOnly(String uploadFilePath,String localFilePath) throws EcmApiException {
		
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();

		try {
			CustomMessage.EcmCustomMessageType requestType = CustomMessage.EcmCustomMessageType.UploadFileOnlyRequest;
			
			// The read result supplies both the size put in the request and the stream sent after
			// it, so the size in the message and the data length given to SendData are the same
			// value.
			EcmFileInfo fileInfo = FileUtils.readFile(localFilePath);
			
			if(fileInfo==null){
				logger.error("FileInfo is null.");
				throw new EcmApiException(EcmApiError.NULL_POINTER, "FileInfo is null.");
			}
			
			UploadFileOnlyRequest uploadFileOnlyRequest = UploadFileOnlyRequest.newBuilder()
					.setUploadPath(uploadFilePath)
					.setSize(fileInfo.getFileSize())
					.build();
			
			CustomMessage requestMessage = CustomMessage.newBuilder()
					.setEcmCustomMessageType(requestType)
					.setUploadFileOnlyRequest(uploadFileOnlyRequest)
					.build();
			
			// From here SendData holds the stream; the finally block closes it through sendData
			// whether transfer returns or throws.
			sendData.setFileDataLength(fileInfo.getFileSize());
			sendData.setInputStream(fileInfo.getInputStream());
			sendData.setCustomMessage(requestMessage);
			sendData.setCustomMessageType(requestType);
			
			receiveData = transferManager.transfer(sendData);
			
			CustomMessage responseMessage = receiveData.getCustomMessage();
			
			// On a matching reply the file id from the server's UploadFileOnlyResponse is
			// returned; the error fields stay unset.
			if(checkResponse (responseMessage,requestType)){
				UploadFileOnlyResponse uploadFileOnlyResponse = responseMessage.getUploadFileOnlyResponse();
				
				response.setSuccess(true);
				response.setFileId(uploadFileOnlyResponse.getFileId());
			}
			else{
				response.setSuccess(false);
				
				// checkResponse returns false for a null reply, so that case lands here and is
				// raised as an exception instead of a failed response.
				if(responseMessage == null){
					logger.error("ECM Custom Engine Custom_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Custom Engine Custom_Message is null.");
				}
				
				CustomErrorResponse errorCustomMessage = responseMessage.getCustomErrorResponse();
				
				if(errorCustomMessage==null){
					logger.error("ECM Custom Engine Custom_Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Custom Engine Custom_Error_Message is null.");
				}
				
				// A reply of the wrong type is treated as an error reply: its error code and
				// string are copied, and the response is returned with success false rather than
				// thrown.
				response.setErrorCode(errorCustomMessage.getErrorCode());
				response.setErrorMessage(errorCustomMessage.getErrorString());
			}
			
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		} finally {
			// A failure to close is only printed, so it never replaces the response or an
			// exception already in flight.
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
	@Override
	public EcmApiResponse downloadFileOnly(String downloadFilePath,String localFileDownloadPath) throws EcmApiException {
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		FileOutputStream fos = null;
		try {
			CustomMessage.EcmCustomMessageType requestType = CustomMessage.EcmCustomMessageType.DownloadFileOnlyRequest;
			
			DownloadFileOnlyRequest downloadFileOnlyRequest = DownloadFileOnlyRequest.newBuilder()
					.setFilePath(downloadFilePath)
					.build();
			
			CustomMessage requestMessage = CustomMessage.newBuilder()
					.setEcmCustomMessageType(requestType)
					.setDownloadFileOnlyRequest(downloadFileOnlyRequest)
					.build();
			
			sendData.setCustomMessage(requestMessage);
			sendData.setCustomMessageType(requestType);
			
			// The local target is resolved and opened for writing before any request is sent.
			// FileOutputStream truncates an existing file, and a path that cannot be opened fails
			// here.
			File file = FileUtils.checkOriginalFileExist(localFileDownloadPath, 0);
			fos = new FileOutputStream(file);
			
			// The open stream is the only download target given to transfer, through SendData;
			// this method keeps ownership and closes it in finally.
			sendData.setOutputStream(fos);
			
			receiveData = transferManager.transfer(sendData);
			
			CustomMessage responseMessage = receiveData.getCustomMessage();
			
			// Success here means only that the reply type matched DownloadFileOnlyResponse; no
			// field of that response is read.
			if(checkResponse (responseMessage,requestType)){
				
				response.setSuccess(true);
				
			}
			else{
				response.setSuccess(false);
				
				if(responseMessage == null){
					logger.error("ECM Custom Engine Custom_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Custom Engine Custom_Message is null.");
				}
				
				CustomErrorResponse errorCustomMessage = responseMessage.getCustomErrorResponse();
				
				if(errorCustomMessage==null){
					logger.error("ECM Custom Engine Custom_Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Custom Engine Custom_Error_Message is null.");
				}
				
				response.setErrorCode(errorCustomMessage.getErrorCode());
				response.setErrorMessage(errorCustomMessage.getErrorString());
			}
			
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}finally{
			if(fos != null){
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
		
		SendData sendData = new SendData();
		ReceiveData receiveData = null;
		EcmApiResponse response = new EcmApiResponse();
		try {
			CustomMessage.EcmCustomMessageType requestType = CustomMessage.EcmCustomMessageType.DeleteFileOnlyRequest;
			
			DeleteFileOnlyRequest deleteFileOnlyRequest = DeleteFileOnlyRequest.newBuilder()
					.setFilePath(deleteFilePath)
					.build();
			
			CustomMessage requestMessage = CustomMessage.newBuilder()
					.setEcmCustomMessageType(requestType)
					.setDeleteFileOnlyRequest(deleteFileOnlyRequest)
					.build();
			
			sendData.setCustomMessage(requestMessage);
			sendData.setCustomMessageType(requestType);
			
			
			// Delete sends only the message; no stream is set on SendData, so nothing needs
			// closing afterwards.
			receiveData = transferManager.transfer(sendData);
			
			CustomMessage responseMessage = receiveData.getCustomMessage();
			
			if(checkResponse (responseMessage,requestType)){
				DeleteFileOnlyResponse deleteFileOnlyResponse = responseMessage.getDeleteFileOnlyResponse();
				
				// Even a matching reply can report failure: success comes from the server's
				// isSuccess flag, and in that case no error code or message is filled in.
				response.setSuccess(deleteFileOnlyResponse.getIsSuccess());

			}
			else{
				response.setSuccess(false);
				
				if(responseMessage == null){
					logger.error("ECM Custom Engine Custom_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Custom Engine Custom_Message is null.");
				}
				
				CustomErrorResponse errorCustomMessage = responseMessage.getCustomErrorResponse();
				
				if(errorCustomMessage==null){
					logger.error("ECM Custom Engine Custom_Error_Message is null.");
					throw new EcmApiException(EcmApiError.NULL_POINTER, "ECM Engine Custom_Error_Message is null.");
				}
				
				response.setErrorCode(errorCustomMessage.getErrorCode());
				response.setErrorMessage(errorCustomMessage.getErrorString());
			}
			
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(e.getMessage(), e);
		}

		return response;
	}
	
	/**
	 * Switches on the request's enum number to find its paired response type. Returns true only
	 * when the reply is non-null, has that type and carries that sub-message. For example, a
	 * DeleteFileOnlyRequest answered with an UploadFileOnlyResponse gives false, and the caller
	 * takes the error path.
	 */
	private boolean checkResponse(CustomMessage responseMessage, CustomMessage.EcmCustomMessageType messageType){
		boolean isSuccess = false;

		if(responseMessage != null){
			
			CustomMessage.EcmCustomMessageType responseType = responseMessage.getEcmCustomMessageType();
			
			switch (messageType.getNumber()){

				case (CustomMessage.EcmCustomMessageType.UploadFileOnlyRequest_VALUE):
					if(CustomMessage.EcmCustomMessageType.UploadFileOnlyResponse.equals(responseType) && responseMessage.getUploadFileOnlyResponse()!= null)
						isSuccess = true;
					break;

				case (CustomMessage.EcmCustomMessageType.DownloadFileOnlyRequest_VALUE):
					if(CustomMessage.EcmCustomMessageType.DownloadFileOnlyResponse.equals(responseType) && responseMessage.getDownloadFileOnlyResponse()!= null)
						isSuccess = true;
					break;
					
				case (CustomMessage.EcmCustomMessageType.DeleteFileOnlyRequest_VALUE):
					if(CustomMessage.EcmCustomMessageType.DeleteFileOnlyResponse.equals(responseType) && responseMessage.getDeleteFileOnlyResponse()!= null)
						isSuccess = true;
					break;
					
				default:
					isSuccess = false;
					break;
			}
		}
		return isSuccess;
	}
}
