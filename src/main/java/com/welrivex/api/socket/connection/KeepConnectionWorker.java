package com.welrivex.api.socket.connection;

import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.socket.model.ReceiveData;
import com.welrivex.api.socket.model.SendData;
import com.welrivex.api.socket.transfer.TransferWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 서버와 Ping&Pong을 주기적으로 체크하여 연결상태를 확인하여, 서버와의 Socket 연결 상태를 확인한다. SocketMessage 나
 * CustomMessage 에 따라 내부에서 분기되어 실행된다.
 * 
 */
public abstract class KeepConnectionWorker implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(KeepConnectionWorker.class);

    /**
     * 240000 ms is 240 s, so one ping goes out every 4 minutes.
     */
    protected final int SLEEP_TIME = 240000;
    protected final String PING_MESSAGE = "Ping";
    protected final String PONG_MESSAGE = "Pong";
    protected TransferWorker transferWorker;

    /**
     * TransferWorker를 상속받는 클래스에서 각각 구현내용이 다르므로 추상클래스로 상속받는다.
     *
     * @return SendData
     */
    public abstract SendData makePingMessage();

    /**
     * TransferWorker를 상속받는 클래스에서 각각 구현내용이 다르므로 추상클래스로 상속받는다.
     *
     * @param receiveData
     *            the ReceiveData
     * @return boolean
     */
    public abstract boolean checkPongMessage(ReceiveData receiveData);

    /**
     * 서버와 Ping&Pong을 240초(4분)마다 주기적으로 체크하여 연결상태를 확인하여, 서버와의 Socket 연결 상태를 확인한다.
     */
    @Override
    public void run() {

        // The ping message is built once and reused on every round.
        SendData sendData = makePingMessage();
        ReceiveData receiveData = null;
        while (!Thread.interrupted()) {
            try {
                // The sleep comes first, so the first ping goes out 4 minutes after start. An
                // interrupt during the sleep ends the loop through InterruptedException.
                Thread.sleep(SLEEP_TIME);
                logger.debug("Send PingMessage");
                receiveData = transferWorker.transfer(sendData);
                if (checkPongMessage(receiveData)) {
                    logger.debug("Receive PongMessage");
                } else {
                    // A bad Pong only logs, and the loop keeps pinging.
                    logger.error("PingPong failed. Receive PongMessage is invalid.");
                }
            } catch (InterruptedException e) {
                logger.info("KeepConnectionWorker is end.");
                break;
            } catch (EcmApiException e) {
                logger.error(e.getMessage(), e);
                // A transfer failure ends this worker for good. It is not restarted here.
                break;
            }
        }
    }
}
