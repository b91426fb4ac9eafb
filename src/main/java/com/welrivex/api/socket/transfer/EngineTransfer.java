/*
 * Sends SocketMessage requests over the socket held by TransferWorker and reads the replies,
 * framing each message as a 4-byte length followed by the serialized protobuf bytes. transfer does
 * a full round trip: it writes the frame (with the file stream for upload types), reads a
 * length-prefixed reply, and for three download-type replies also reads a file length and the file
 * through readFile. startTransfer and continueTransfer split an upload: startTransfer sends only
 * the request, then continueTransfer takes chunks until isLast, when it reads and returns the
 * reply. Each method is synchronized on the instance, so a keep-alive transfer waits for a call in
 * progress, though the lock is held only within each call.
 */
package com.welrivex.api.socket.transfer;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.SocketMessageProto;

import java.net.Socket;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SocketMessage 용 EngineTransfer 클래스이다.
 */
public class EngineTransfer extends TransferWorker {

    private static final Logger logger = LoggerFactory.getLogger(EngineTransfer.class);

    public EngineTransfer(Socket socket) {
        super(socket);
    }

    /**
     * 1. 요청에 대한 Protocol Buffers Message 객체를 생성하고 API 서버로 보낼 프로토콜을 정의하고, 서버로 보낼 만큼
     * byte 변환하여 데이터를 보낸다. 2. 응답을 받기 위한 Protocol Buffers Message 를 생성하고 대기한다.
     * 3. 응답을 받기 위한 Byte 를 응답 메시지로 파싱한다.
     *
     * @param requestData
     *            the SendData
     * @return ReceiveData
     * @exception EcmApiException
     *                the Exception
     */
    @Override
    public synchronized ReceiveData transfer(SendData requestData) throws EcmApiException {

        ReceiveData responseData = new ReceiveData();

        try {
            SocketMessageProto.SocketMessage requestMessage = requestData.getSocketMessage();
            SocketMessageProto.SocketMessage.EcmMessageType messageType = requestData.getMessageType();

            int totalLength = 0;

            // getSerializedSize matches the byte count toByteArray produces below, so the prefix
            // equals the body length. For example, a 37-byte message gives a 41-byte frame
            // beginning with the big-endian int 00 00 00 25.
            int protoBufLength = requestMessage.getSerializedSize();
            boolean isUpload = false;

            // These five types mark a request whose file bytes follow the frame. The flag goes to
            // write together with the input stream and length taken from SendData.
            if (SocketMessageProto.SocketMessage.EcmMessageType.FileUploadRequest.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileUpdateRequest.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileUploadRequestV2.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileUpdateRequestV2.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.UploadFileOnlyRequest.equals(messageType)) {
                isUpload = true;
            }

            totalLength = 4 + protoBufLength;

            // The buffer is sized exactly, so the two puts fill it and array() returns the whole
            // frame with no trailing zeros.
            ByteBuffer protoBufBytes = ByteBuffer.allocate(totalLength);
            protoBufBytes.putInt(protoBufLength); // 4byte
            protoBufBytes.put(requestMessage.toByteArray()); // protobuf

            // The frame and, for upload types, the stream go out in one write call before any
            // reply is read.
            write(protoBufBytes.array(), true, isUpload, requestData.isFileMove(), requestData.getInputStream(),
                    requestData.getFileDataLength());

            SocketMessageProto.SocketMessage responseMessage = null;
            // The reply uses the same framing: readInt supplies the length that readProtoBuf is
            // asked to read.
            ByteBuffer receiveBytes = readProtoBuf(readInt());
            if (receiveBytes == null) {
                logger.error("Socket read bytes is null.");
                throw new EcmApiException(EcmApiError.SOCKET_RECEIVE_FAIL, "Socket read bytes is null.");
            }
            responseMessage = SocketMessageProto.SocketMessage.parseFrom(receiveBytes.array());
            if (responseMessage == null) {
                logger.error("Socket response message is null.");
                throw new EcmApiException(EcmApiError.SOCKET_RESPONSE_ERROR, "Socket response message is null.");
            }

            responseData.setSocketMessage(responseMessage);
            // Success is set before the file check, so replies without file data return true. For
            // the three file-bearing types, readFile's result replaces it.
            responseData.setSuccess(true);

            SocketMessageProto.SocketMessage.EcmMessageType responseMessageType = responseMessage.getEcmMessageType();
            // These three reply types carry a file after the message. readLong reads its length,
            // and readFile receives the parsed reply, that length and the request, and its boolean
            // becomes the success flag.
            if (SocketMessageProto.SocketMessage.EcmMessageType.FileDownloadResponse.equals(responseMessageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileHistoryGetResponse.equals(responseMessageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.DownloadFileOnlyResponse
                            .equals(responseMessageType)) {

                responseData.setSuccess(readFile(responseMessage, readLong(), requestData));

            }

            return responseData;
        } catch (Exception e) {
            // Every Exception is rewrapped here with the original as cause, including the
            // EcmApiExceptions thrown above, which lose their specific error code in the new
            // wrapper.
            throw new EcmApiException(e.getMessage(), e);
        }
    }

    /**
     * V2 업로드 수행을 위해 API 서버에 Request Data 만 전송한다.
     *
     * @param requestData
     *            the SendData
     */
    @Override
    public synchronized void startTransfer(SendData requestData) throws EcmApiException {
        // Framing and upload detection are the same as in transfer, but no reply is read. The
        // reply arrives only after the last continueTransfer chunk.
        try {
            SocketMessageProto.SocketMessage requestMessage = requestData.getSocketMessage();
            SocketMessageProto.SocketMessage.EcmMessageType messageType = requestData.getMessageType();

            int totalLength = 0;

            int protoBufLength = requestMessage.getSerializedSize();
            boolean isUpload = false;

            if (SocketMessageProto.SocketMessage.EcmMessageType.FileUploadRequest.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileUpdateRequest.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileUploadRequestV2.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.FileUpdateRequestV2.equals(messageType)
                    || SocketMessageProto.SocketMessage.EcmMessageType.UploadFileOnlyRequest.equals(messageType)) {
                isUpload = true;
            }

            totalLength = 4 + protoBufLength;

            ByteBuffer protoBufBytes = ByteBuffer.allocate(totalLength);
            protoBufBytes.putInt(protoBufLength); // 4byte
            protoBufBytes.put(requestMessage.toByteArray()); // protobuf

            // Direct 업로드 기능 활용시, 데이터 길이값 정보가 필요
            if (isUpload && requestData.isFileMove()) {

                // Only an upload type with isFileMove set takes the long write with stream and
                // length. Every other request, including an upload without isFileMove, sends just
                // the frame.
                write(protoBufBytes.array(), false, isUpload, requestData.isFileMove(), requestData.getInputStream(),
                        requestData.getFileDataLength());
            } else {
                write(protoBufBytes.array(), false);
            }

            return;

        } catch (Exception e) {
            throw new EcmApiException(e.getMessage(), e);
        }
    }

    /**
     * V2 업로드 수행 진행 사항을 Stream 형태로 API 서버에 전송한다. 마지막 정보 전송 후 Result 데이터를 반환한다.
     *
     * @param data
     *            the byte
     * @param isLast
     *            the boolean
     * @return ReceiveData 데이터를 전송 중 일 경우 Null, 처리 결과 값이 담긴 Result 데이터
     */
    @Override
    public synchronized ReceiveData continueTransfer(byte[] data, boolean isLast) throws EcmApiException {

        try {
            // Each chunk is written with isLast in the second argument, the position where
            // transfer passes true and startTransfer passes false.
            write(data, isLast);

            // Intermediate chunks return null without reading, so the caller keeps calling until
            // isLast is true. Only then is a reply read from the socket.
            if (!isLast) {
                return null;
            } else {
                ReceiveData responseData = new ReceiveData();

                SocketMessageProto.SocketMessage responseMessage = null;

                // The final reply is read with the same length-prefixed framing as in transfer,
                // and no file is read after it, whatever its type.
                ByteBuffer receiveBytes = readProtoBuf(readInt());

                if (receiveBytes == null) {
                    logger.error("Socket read bytes is null.");
                    throw new EcmApiException(EcmApiError.SOCKET_RECEIVE_FAIL, "Socket read bytes is null.");
                }
                responseMessage = SocketMessageProto.SocketMessage.parseFrom(receiveBytes.array());
                if (responseMessage == null) {
                    logger.error("Socket response message is null.");
                    throw new EcmApiException(EcmApiError.SOCKET_RESPONSE_ERROR, "Socket response message is null.");
                }

                responseData.setSocketMessage(responseMessage);
                // Here success means only that a reply arrived and parsed. Whatever the server
                // reports is inside the SocketMessage.
                responseData.setSuccess(true);

                return responseData;
            }

        } catch (Exception e) {
            throw new EcmApiException(e.getMessage(), e);
        }
    }

}
