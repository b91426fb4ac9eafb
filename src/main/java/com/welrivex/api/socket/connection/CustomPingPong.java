/*
 * Builds the CustomMessage-format Ping that KeepConnectionWorker.run sends every 240 seconds and
 * TransferManager.isConnected sends on demand, and judges whether the reply is the matching Pong.
 * makePingMessage wraps the inherited PING_MESSAGE text in a Ping inside a CustomMessage tagged
 * Ping. checkPongMessage accepts only a successful reply whose type is Pong and whose text equals
 * PONG_MESSAGE.
 */
package com.welrivex.api.socket.connection;

import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.CustomMessageProto;
import com.welrivex.api.socket.transfer.TransferWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CustomMessage 용 PingPong 클래스이다. 서버와 Ping&Pong을 주기적으로 체크하여 연결상태를 확인하여, 서버와의 Socket 연결 상태를
 * 확인한다.
 * 
 */
public class CustomPingPong extends KeepConnectionWorker {

    private static final Logger logger = LoggerFactory.getLogger(CustomPingPong.class);

    public CustomPingPong(TransferWorker transferWorker) {
        // Stored in the inherited field that run() sends each ping through. It is the same worker
        // the manager uses, so pings go through its synchronized transfer.
        this.transferWorker = transferWorker;
    }

    /**
     * 서버로 보낼 Ping 메시지를 생성한다.
     *
     * @return SendData
     */
    @Override
    public SendData makePingMessage() {

        SendData sendData = new SendData();

        CustomMessageProto.Ping ping = CustomMessageProto.Ping.newBuilder().setMessage(PING_MESSAGE).build();

        CustomMessageProto.CustomMessage customMessage = CustomMessageProto.CustomMessage.newBuilder()
                .setEcmCustomMessageType(CustomMessageProto.CustomMessage.EcmCustomMessageType.Ping).setPing(ping)
                .build();

        // The type is set on SendData as well as inside the message because CustomTransfer reads
        // it from SendData to detect UploadFileOnlyRequest. Ping is not that type, so no file data
        // follows the frame.
        sendData.setCustomMessageType(CustomMessageProto.CustomMessage.EcmCustomMessageType.Ping);
        sendData.setCustomMessage(customMessage);

        return sendData;
    }

    /**
     * 서버로 부터 받은 Pong 메시지를 확인하여 True/False 를 반환한다.
     *
     * @param receiveData
     *            the ReceiveData
     * @return boolean
     */
    @Override
    public boolean checkPongMessage(ReceiveData receiveData) {

        // Stays false on every path except a Pong with matching text, so a null reply, a failed
        // reply, another type or wrong text all return false.
        boolean isSuccess = false;

        if (receiveData != null && receiveData.isSuccess()) {
            CustomMessageProto.CustomMessage customMessage = receiveData.getCustomMessage();
            if (CustomMessageProto.CustomMessage.EcmCustomMessageType.Pong
                    .equals(customMessage.getEcmCustomMessageType())) {
                CustomMessageProto.Pong pong = customMessage.getPong();
                String pongMessage = null;
                if (pong != null) {
                    pongMessage = pong.getMessage();
                }
                // With the constant on the left, a null pongMessage leaves isSuccess false instead
                // of throwing. Text other than exactly "Pong" (for example "pong") fails here
                // without any log, unlike the two else branches.
                if (PONG_MESSAGE.equals(pongMessage)) {
                    isSuccess = true;
                }
            } else {
                logger.error("Ping response message type is not Pong.");
            }
        } else {
            logger.error("Ping response is null or invalid.");
        }

        return isSuccess;
    }
}
