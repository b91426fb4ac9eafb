package com.welrivex.api.socket.transfer;

import com.welrivex.api.DownloadHeader;
import com.welrivex.api.DownloadListener;
import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.SocketMessageProto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 서버와 연결된 하나의 Socket 위에서 메시지와 파일 데이터를 주고받는 클래스이다. 메시지는 4byte(big-endian) 길이와
 * Protocol Buffers 데이터로 전송되고, 파일 데이터는 업로드 요청 뒤에 그대로, 다운로드 응답 뒤에는 8byte 길이와 함께 온다.
 * 메시지의 종류에 따라 EngineTransfer 와 CustomTransfer 가 상속받아 구현한다.
 */
public abstract class TransferWorker {

    private static final int BUFFER_SIZE = 8192;

    protected final Socket socket;
    private final DataInputStream dataInputStream;
    private final DataOutputStream dataOutputStream;

    public TransferWorker(Socket socket) {
        this.socket = socket;
        try {
            this.dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.dataOutputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            throw new EcmApiException(EcmApiError.SOCKET_STREAM_OPEN_FAIL, e);
        }
    }

    /**
     * 요청을 보내고 응답을 받는다.
     *
     * @param requestData
     *            the SendData
     * @return ReceiveData
     */
    public abstract ReceiveData transfer(SendData requestData) throws EcmApiException;

    /**
     * 분할 업로드를 지원하지 않는 메시지 형식에서는 실패한다.
     *
     * @param requestData
     *            the SendData
     */
    public void startTransfer(SendData requestData) throws EcmApiException {
        throw new EcmApiException(EcmApiError.METHOD_NOT_ALLOWED, "Chunked upload is not supported by this transfer.");
    }

    /**
     * 분할 업로드를 지원하지 않는 메시지 형식에서는 실패한다.
     *
     * @param data
     *            the byte
     * @param isLast
     *            the boolean
     * @return ReceiveData
     */
    public ReceiveData continueTransfer(byte[] data, boolean isLast) throws EcmApiException {
        throw new EcmApiException(EcmApiError.METHOD_NOT_ALLOWED, "Chunked upload is not supported by this transfer.");
    }

    /**
     * Ping 메시지를 보내고 Pong 응답을 받는다. 끊어진 연결에서는 EcmApiException(서비스 오류 아님)이 발생한다.
     *
     * @param sendData
     *            the SendData
     * @return ReceiveData
     */
    public ReceiveData sendPing(SendData sendData) throws EcmApiException {
        return transfer(sendData);
    }

    /**
     * Socket 연결을 종료한다. 이미 종료된 경우에도 true 를 반환한다.
     *
     * @return boolean
     */
    public boolean close() throws EcmApiException {
        try {
            socket.close();
            return true;
        } catch (IOException e) {
            throw new EcmApiException(EcmApiError.SOCKET_CLOSE_FAIL, e);
        }
    }

    /**
     * 데이터를 전송한다.
     *
     * @param data
     *            전송할 데이터
     * @param isFlush
     *            응답을 기다리기 전의 마지막 전송이면 true
     */
    protected void write(byte[] data, boolean isFlush) throws IOException {
        dataOutputStream.write(data);
        if (isFlush) {
            dataOutputStream.flush();
        }
    }

    /**
     * 메시지를 전송하고, 파일을 옮기는(isFileMove) 경우가 아닌 업로드 요청이면 이어서 inputStream 에서 정확히
     * fileDataLength 만큼의 파일 데이터를 전송한다.
     */
    protected void write(byte[] data, boolean isFlush, boolean isUpload, boolean isFileMove, InputStream inputStream,
            Long fileDataLength) throws IOException {
        boolean hasFileData = isUpload && !isFileMove;
        // Checked before anything is written, so a refused request leaves the connection usable.
        if (hasFileData && (inputStream == null || fileDataLength == null)) {
            throw new EcmApiException(EcmApiError.NULL_POINTER, "Upload file stream or length is null.");
        }

        write(data, false);
        if (hasFileData) {
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = fileDataLength;
            try {
                while (remaining > 0) {
                    int read = inputStream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    if (read < 0) {
                        throw new EcmApiException(EcmApiError.FILE_READ_FAIL, "Upload stream ended before the file length.");
                    }
                    dataOutputStream.write(buffer, 0, read);
                    remaining -= read;
                }
            } catch (IOException | EcmApiException e) {
                // The engine still waits for the rest of the file, so this connection can't carry
                // another message.
                close();
                throw e;
            }
        }
        if (isFlush) {
            dataOutputStream.flush();
        }
    }

    /**
     * 4byte 정수를 읽는다.
     */
    protected int readInt() throws IOException {
        return dataInputStream.readInt();
    }

    /**
     * 8byte 정수를 읽는다.
     */
    protected long readLong() throws IOException {
        return dataInputStream.readLong();
    }

    /**
     * length 만큼의 Protocol Buffers 데이터를 읽는다.
     *
     * @return 읽은 데이터, length 가 음수이면 null
     */
    protected ByteBuffer readProtoBuf(int length) throws IOException {
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        dataInputStream.readFully(bytes);
        return ByteBuffer.wrap(bytes);
    }

    /**
     * 다운로드 응답 뒤의 파일 데이터를 읽는다. 요청에 DownloadListener 가 있으면 응답의 파일 정보와 함께 파일 데이터만 읽을 수
     * 있는 스트림을 넘기고, 없으면 요청의 OutputStream 에 쓴다.
     *
     * @return 파일 데이터를 모두 받았으면 true
     */
    protected boolean readFile(SocketMessageProto.SocketMessage responseMessage, long length, SendData requestData)
            throws IOException {
        DownloadListener listener = requestData.getListener();
        if (listener == null) {
            return readFile(length, requestData.getOutputStream());
        }

        if (length < 0) {
            close();
            throw new EcmApiException(EcmApiError.DOWNLOAD_FILE_LENGTH_INCORRECT);
        }
        SocketMessageProto.FileDownloadResponse fileDownloadResponse = responseMessage.getFileDownloadResponse();
        DownloadHeader downloadHeader = new DownloadHeader(fileDownloadResponse.getFileId(),
                fileDownloadResponse.getName(), length);
        FileDataInputStream fileData = new FileDataInputStream(dataInputStream, length);
        try {
            listener.transferStream(downloadHeader, new DataInputStream(fileData));
        } finally {
            // Whatever the listener left unread is skipped, so the next reply starts in place.
            readFile(fileData.remaining, null);
        }
        return true;
    }

    /**
     * length 만큼의 파일 데이터를 읽어 outputStream 에 쓴다. outputStream 이 null 이면 읽고 버린다.
     *
     * @return 파일 데이터를 모두 outputStream 에 썼으면 true, 읽고 버렸으면 false
     */
    protected boolean readFile(long length, OutputStream outputStream) throws IOException {
        if (length < 0) {
            close();
            throw new EcmApiException(EcmApiError.DOWNLOAD_FILE_LENGTH_INCORRECT);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        long remaining = length;
        try {
            while (remaining > 0) {
                int read = dataInputStream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    throw new EOFException("Socket closed before the whole file was received.");
                }
                if (outputStream != null) {
                    outputStream.write(buffer, 0, read);
                }
                remaining -= read;
            }
        } catch (IOException e) {
            // The rest of the file is still on the socket, so this connection can't be reused.
            close();
            throw e;
        }
        return outputStream != null;
    }

    /**
     * DownloadListener 에 넘기는 스트림. Socket 에서 파일 데이터만큼만 읽을 수 있고, close 해도 Socket 은 닫지 않는다.
     */
    private static class FileDataInputStream extends FilterInputStream {

        private long remaining;

        FileDataInputStream(InputStream in, long length) {
            super(in);
            this.remaining = length;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int b = in.read();
            if (b >= 0) {
                remaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int read = in.read(b, off, (int) Math.min(len, remaining));
            if (read > 0) {
                remaining -= read;
            }
            return read;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = in.skip(Math.min(n, remaining));
            remaining -= skipped;
            return skipped;
        }

        @Override
        public int available() throws IOException {
            return (int) Math.min(in.available(), remaining);
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public void close() {
        }
    }
}
