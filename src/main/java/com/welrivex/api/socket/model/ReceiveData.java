package com.welrivex.api.socket.model;

/**
 * 서버로부터 받은 응답데이터 객체이다.
 */
public class ReceiveData extends BaseData {

    /**
     * 응답을 받았고, 파일 데이터가 따라온 경우 그 데이터를 모두 받았으면 true.
     */
    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
