package com.welrivex.api.socket.model;

import com.welrivex.api.DownloadListener;
import com.welrivex.api.socket.proto.CustomMessageProto;
import com.welrivex.api.socket.proto.SocketMessageProto;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 서버로 보낼 요청데이터 객체이다.
 * 메시지 타입, 업로드할 파일의 스트림, 다운로드 받을 파일의 출력 스트림 또는 리스너를 관리한다.
 */
public class SendData extends BaseData {

    /**
     * The transfers decide on upload handling from these types, not from the protobuf message.
     */
    private SocketMessageProto.SocketMessage.EcmMessageType messageType;
    private CustomMessageProto.CustomMessage.EcmCustomMessageType customMessageType;

    /**
     * 업로드할 파일 데이터 스트림. fileDataLength 만큼 읽어 메시지 뒤에 전송한다.
     */
    private InputStream inputStream;

    /**
     * 다운로드 받은 파일 데이터를 쓸 스트림. listener 가 있으면 listener 가 우선한다.
     */
    private OutputStream outputStream;
    private DownloadListener listener;

    /**
     * true 이면 파일 데이터를 보내지 않고, 엔진이 요청의 local_file_path 파일을 직접 가져간다.
     */
    private boolean fileMove = false;

    public SocketMessageProto.SocketMessage.EcmMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(SocketMessageProto.SocketMessage.EcmMessageType messageType) {
        this.messageType = messageType;
    }

    public CustomMessageProto.CustomMessage.EcmCustomMessageType getCustomMessageType() {
        return customMessageType;
    }

    public void setCustomMessageType(CustomMessageProto.CustomMessage.EcmCustomMessageType customMessageType) {
        this.customMessageType = customMessageType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isFileMove() {
        return fileMove;
    }

    public void setFileMove(boolean fileMove) {
        this.fileMove = fileMove;
    }
}
