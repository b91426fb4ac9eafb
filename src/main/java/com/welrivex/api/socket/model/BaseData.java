package com.welrivex.api.socket.model;

import com.welrivex.api.socket.proto.CustomMessageProto;
import com.welrivex.api.socket.proto.SocketMessageProto;

/**
 * 소켓요청/응답용 요청데이터 객체이다.
 * socket을 이용한 서버에게 전달할 메시지 정보를 관리한다.
 */
public class BaseData {

    /**
     * EngineTransfer fills and reads only socketMessage, and CustomTransfer only customMessage;
     * neither sets the other slot.
     */
    private SocketMessageProto.SocketMessage socketMessage;
    private CustomMessageProto.CustomMessage customMessage;

    /**
     * A Long, so it can be null when no length was set. The transfers pass it unchanged to write()
     * together with the input stream.
     */
    private Long fileDataLength;

    /**
     * File 데이터 길이을 반환한다.
     * @return Long fileDataLength
     */
    public Long getFileDataLength() {
        return fileDataLength;
    }

    /**
     * File 데이터 길이를 설정한다.
     * @param fileDataLength the Long
     */
    public void setFileDataLength(Long fileDataLength) {
        this.fileDataLength = fileDataLength;
    }

    /**
     * 소켓메시지를 반환한다.
     * @return SocketMessageProto.SocketMessage socketMessage
     */
    public SocketMessageProto.SocketMessage getSocketMessage() {
        return socketMessage;
    }

    /**
     * 소켓메시지를 설정한다.
     * @param socketMessage the SocketMessageProto
     */
    public void setSocketMessage(SocketMessageProto.SocketMessage socketMessage) {
        this.socketMessage = socketMessage;
    }

    /**
     * 커스텀메시지를 반환한다.
     * @return CustomMessageProto.CustomMessage customMessage
     */
    public CustomMessageProto.CustomMessage getCustomMessage() {
        return customMessage;
    }

    /**
     * 커스텀메시지를 설정한다..
     * @param customMessage the CustomMessageProto
     */
    public void setCustomMessage(CustomMessageProto.CustomMessage customMessage) {
        this.customMessage = customMessage;
    }

}
