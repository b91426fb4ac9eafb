package com.welrivex.api.socket.transfer;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.type.ProtoMessageType;
import com.welrivex.api.common.utils.MessageDigestUtil;
import com.welrivex.api.socket.connection.CustomPingPong;
import com.welrivex.api.socket.connection.EnginePingPong;
import com.welrivex.api.socket.connection.KeepConnectionWorker;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.proto.SocketMessageProto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * API서버와 클라이언트SDK간에 메시지를 주고받는다. 서버와의 연결생성, 인증, 메시지 송/수신, 연결종료의 역할을 한다.
 * 서버와 클라이언트SDK 간에 메시지 전송할 객체 SendData 와 ReceiveData를 생성하고, 채널을 생성하고 인증을 하며, 메시지를
 * 송신하고 수신한다. 연결 상태를 확인하고 종료한다.
 */
public class TransferManager {

    private TransferWorker transferWorker = null;
    private KeepConnectionWorker keepConnectionWorker = null;
    private Thread pingPongThread = null;
    /**
     * Set only when an AuthenticationResponse arrives. Otherwise the earlier value stays.
     */
    private String authority = null;

    private String hostAddress = null;
    private int port = 0;
    private ProtoMessageType protoMessageType;
    /**
     * The plain userId and password are kept so that transfer and startTransfer can
     * re-authenticate after a reconnect.
     */
    private String userId = null;
    private String password = null;
    
    /**
     * 서버와 Socket을 연결한다.
     *
     * @param hostAddress
     *            the String
     * @param port
     *            the int
     * @param protoMessageType
     *            the ProtoMessageType
     * @return boolean the Boolean
     * @exception EcmApiException
     *                the Exception
     */
    public boolean init(String hostAddress, int port, ProtoMessageType protoMessageType) throws EcmApiException {
        boolean isInit = false;
        this.hostAddress = hostAddress;
        this.port = port;
        this.protoMessageType = protoMessageType;

        try {

            // A null host or a port of 0 or below returns false without connecting or starting a
            // ping thread.
            if (hostAddress != null && port > 0) {

            	// 40000 ms gives a 40 s connect timeout.
            	int timeout = 40000;

            	Socket socket = new Socket();
            	SocketAddress socketAddress = new InetSocketAddress(hostAddress, port);
            	socket.connect(socketAddress, timeout);

                // Any other ProtoMessageType creates neither worker, so both fields keep their
                // earlier values.
                if (ProtoMessageType.SOCKET_MESSAGE.equals(protoMessageType)) {
                    transferWorker = new EngineTransfer(socket);
                    keepConnectionWorker = new EnginePingPong(transferWorker);
                } else if (ProtoMessageType.CUSTOM_MESSAGE.equals(protoMessageType)) {
                    transferWorker = new CustomTransfer(socket);
                    keepConnectionWorker = new CustomPingPong(transferWorker);
                }

                // Every successful init starts a new ping thread. The reconnect path calls close
                // first, which interrupts the previous one.
                pingPongThread = new Thread(keepConnectionWorker);
                pingPongThread.start();

                isInit = true;
            }
        } catch (UnknownHostException e) {
            throw new EcmApiException(EcmApiError.UNKNOWN_HOST, e.getMessage());
        } catch (IOException e) {
            throw new EcmApiException(EcmApiError.IO_EXCEPTION, e.getMessage());
        } catch (NullPointerException e) {
            throw new EcmApiException(EcmApiError.NULL_POINTER, e.getMessage());
        } catch (Exception e) {
            // Exceptions not listed above keep only their message; the cause is not attached.
            throw new EcmApiException(e.getMessage());
        }

        return isInit;
    }

    /**
     * 서버와의 초기 접속 인증을 수행한다.
     *
     * @param userId
     *            the String
     * @param password
     *            the String
     * @return boolean the Boolean
     */
    public boolean authentication(String userId, String password) {

        boolean authenticated = false;
        this.userId = userId;
        this.password = password;

        // A null userId returns false without sending anything. A null password is sent as none,
        // for a user who logs in without one (EcmApiKbank.connect).
        if (userId != null) {

            // The password passes through MessageDigestUtil.getSHA256AndBase64URLSafeEncode before
            // sending, while the field keeps the value as given.
            SendData sendData = makeAuthenticationRequest(userId, MessageDigestUtil.getSHA256AndBase64URLSafeEncode(password));

            // This goes to the worker directly, not through transfer: transfer re-authenticates
            // after a reconnect, and a ping that kept failing would call back here without end.
            ReceiveData receiveData = transferWorker.transfer(sendData);

            if (receiveData != null) {
                SocketMessageProto.SocketMessage receiveMessage = receiveData.getSocketMessage();
                // The result is false unless the reply is an AuthenticationResponse. Only then is
                // authority updated.
                if (receiveMessage != null && SocketMessageProto.SocketMessage.EcmMessageType.AuthenticationResponse
                        .equals(receiveMessage.getEcmMessageType())) {
                    SocketMessageProto.AuthenticationResponse response = receiveMessage.getAuthenticationResponse();
                    authenticated = response.getAuthenticated();
                    authority = response.getAuthority();
                }
            }

        }

        return authenticated;
    }

    /**
     * 서버와 데이터를 송수신한다.
     *
     * @param sendData
     *            the SendData
     * @return ReceiveData
     */
    public ReceiveData transfer(SendData sendData) {
        try {
        	// Message type number 70 skips the ping check; every other type pings first. A null
        	// message type throws here, lands in the generic catch, and the request is still sent.
        	if (sendData.getMessageType().getNumber() != 70) {
        		isConnected();
			}
		} catch (EcmApiException e) {
			// Only exceptions for which isServiceError is false cause a reconnect, using the saved
			// host, port, type and credentials. Service errors fall through, and the request is
			// still sent.
			if (!e.isServiceError()) {
				close();
				init(this.hostAddress, this.port, this.protoMessageType);
				// The authentication request goes straight to the new worker, so a failure there
				// ends this call instead of starting another reconnect.
				authentication(this.userId, this.password);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        // This uses the current worker, which is the new one when a reconnect happened above.
        return transferWorker.transfer(sendData);
    }

    /**
     * V2 업로드 수행을 위해 API 서버에 Request Data 만 전송한다.
     *
     * @param sendData
     *            the SendData
     */
    public void startTransfer(SendData sendData) {
        try {
        	// Same ping-and-reconnect rule as transfer: type number 70 skips the check.
        	if (sendData.getMessageType().getNumber() != 70) {
        		isConnected();
			}
		} catch (EcmApiException e) {
			if (!e.isServiceError()) {
				close();
				init(this.hostAddress, this.port, this.protoMessageType);
				authentication(this.userId, this.password);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        transferWorker.startTransfer(sendData);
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
    public ReceiveData continueTransfer(byte[] data, boolean isLast) {
        // There is no ping or reconnect here, so every chunk stays on the connection that
        // startTransfer used.
        return transferWorker.continueTransfer(data, isLast);
    }

    /**
     * 서버로 Ping 메시지를 보내고 Pong 응답을 확인하여 서버와의 연결 상태를 확인한다.
     *
     * @return boolean the boolean
     * @exception EcmApiException
     *                the Exception
     */
    public boolean isConnected() throws EcmApiException {
        SendData sendData = keepConnectionWorker.makePingMessage();
        // A false Pong check is only returned. Callers of transfer react to exceptions alone, not
        // to this result.
        ReceiveData receiveData = transferWorker.sendPing(sendData);
        return keepConnectionWorker.checkPongMessage(receiveData);
    }

    /**
     * 서버와의 연결을 종료한다.
     *
     * @return boolean the boolean
     */
    public boolean close() {
        // The interrupt wakes the ping loop from its sleep and ends it. The worker's close result
        // is returned.
        if (pingPongThread != null && !pingPongThread.isInterrupted()) {
            pingPongThread.interrupt();
        }
        return transferWorker.close();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the ping thread is stopped here; the socket is not closed.
        if (pingPongThread != null && !pingPongThread.isInterrupted()) {
            pingPongThread.interrupt();
        }
        super.finalize();
    }

    /**
     * 사용자 인증 요청을 생성한다.
     *
     * @param userId
     *            the String
     * @param password
     *            the String
     * @return SendData가 반환
     */
    private SendData makeAuthenticationRequest(String userId, String password) {

        SendData sendData = new SendData();

        // Authentication is always a SocketMessage, whatever ProtoMessageType was given to init.
        SocketMessageProto.SocketMessage.EcmMessageType messageType = SocketMessageProto.SocketMessage.EcmMessageType.AuthenticationRequest;

        SocketMessageProto.AuthenticationRequest request = null;

        // A null password leaves the field unset.
        if (password != null) {
            request = SocketMessageProto.AuthenticationRequest.newBuilder().setUserId(userId).setPassword(password)
                    .build();
        } else {
            request = SocketMessageProto.AuthenticationRequest.newBuilder().setUserId(userId).build();
        }

        SocketMessageProto.SocketMessage authenticationRequest = SocketMessageProto.SocketMessage.newBuilder()
                .setEcmMessageType(messageType).setAuthenticationRequest(request).build();

        sendData.setMessageType(messageType);
        sendData.setSocketMessage(authenticationRequest);

        return sendData;
    }

    /**
     * 사용자 권한 정보를 반환한다.
     *
     * @return authority
     */
    public String getAuthority() {
        return authority;
    }

}
