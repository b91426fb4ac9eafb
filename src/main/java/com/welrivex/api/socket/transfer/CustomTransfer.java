package com.welrivex.api.socket.transfer;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.CustomMessageProto;

import java.net.Socket;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CustomMessage 를 서버와 주고받는 TransferWorker 이다.
 */
public class CustomTransfer extends TransferWorker {

    private static final Logger logger = LoggerFactory.getLogger(CustomTransfer.class);

    public CustomTransfer(Socket socket) {
        super(socket);
    }

    /**
     * 1. 요청에 대한 Protocol Buffers Message 객체를 생성하고 API
     * 서버로 보낼 프로토콜을 정의하고, 서버로 보낼 만큼 byte 변환하여 데이터를 보낸다. 2. 응답을 받기 위한 Protocol
     * Buffers Message 를 생성하고 대기한다. 3. 응답을 받기 위한 Byte 를 응답 메시지로 파싱한다.
     *
     * @param requestData
     *            the SendData
     * @return ReceiveData
     * @exception EcmApiException
     *                the Exception
     */
    @Override
    public synchronized ReceiveData transfer(SendData requestData) {
        // The lock spans the whole write and read. The ping worker shares this instance, so a ping
        // cannot interleave its frame with another request's.
        ReceiveData responseData = new ReceiveData();
        try {
            CustomMessageProto.CustomMessage requestMessage = requestData.getCustomMessage();
            CustomMessageProto.CustomMessage.EcmCustomMessageType messageType = requestData.getCustomMessageType();

            int totalLength = 0;

            int protoBufLength = requestMessage.getSerializedSize();
            boolean isUpload = false;

            // Only UploadFileOnlyRequest is sent with file data after the frame.
            if (CustomMessageProto.CustomMessage.EcmCustomMessageType.UploadFileOnlyRequest.equals(messageType)) {
                isUpload = true;
            }

            // The frame is a 4-byte big-endian length followed by the protobuf bytes. For example,
            // a 10-byte message gives a 14-byte buffer starting 00 00 00 0A.
            totalLength = 4 + protoBufLength;

            ByteBuffer protoBufBytes = ByteBuffer.allocate(totalLength);
            protoBufBytes.putInt(protoBufLength); // 4byte
            protoBufBytes.put(requestMessage.toByteArray()); // protobuf

            // Unlike EngineTransfer, the fourth argument is always false here.
            write(protoBufBytes.array(), true, isUpload, false, requestData.getInputStream(),
                    requestData.getFileDataLength());

            // The reply uses the same framing: readInt gives the length, and readProtoBuf reads
            // that many bytes.
            ByteBuffer receiveBytes = readProtoBuf(readInt());

            CustomMessageProto.CustomMessage responseMessage = null;
            if (receiveBytes == null) {
                logger.error("Socket read bytes is null.");
                throw new EcmApiException(EcmApiError.SOCKET_RECEIVE_FAIL, "Socket read bytes is null.");
            }
            responseMessage = CustomMessageProto.CustomMessage.parseFrom(receiveBytes.array());
            if (responseMessage == null) {
                logger.error("Socket response message is null.");
                throw new EcmApiException(EcmApiError.SOCKET_RESPONSE_ERROR, "Socket response message is null.");
            }

            // Success is set before the file check, so replies without file data return as
            // successful. For DownloadFileOnlyResponse readFile's result replaces it.
            responseData.setSuccess(true);

            // For DownloadFileOnlyResponse a long file length follows the protobuf, and the file
            // bytes go to the request's output stream.
            if (CustomMessageProto.CustomMessage.EcmCustomMessageType.DownloadFileOnlyResponse
                    .equals(responseMessage.getEcmCustomMessageType())) {

                responseData.setSuccess(readFile(readLong(), requestData.getOutputStream()));

            }

            responseData.setCustomMessage(responseMessage);

            return responseData;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Every failure, including the EcmApiExceptions thrown above, is rewrapped with the
            // cause's message.
            throw new EcmApiException(e.getMessage(), e);
        }

    }

}
