/*
 * Immutable holder for one upload: path, name, declared length and the stream to read from. The
 * constructor stores the stream as given without reading it, and nothing here checks that fileSize
 * matches what the stream holds.
 */
package com.welrivex.api.socket.model;

import java.io.InputStream;

/**
 * 업로드할 파일의 경로, 이름, 크기와 데이터 스트림이다. 스트림을 닫는 것은 만든 쪽의 책임이다.
 */
public class EcmFileInfo {

    private final String filePath;
    private final String fileName;
    private final long fileSize;
    private final InputStream inputStream;

    public EcmFileInfo(String filePath, String fileName, long fileSize, InputStream inputStream) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.inputStream = inputStream;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
