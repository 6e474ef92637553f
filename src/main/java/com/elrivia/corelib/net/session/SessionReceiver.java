package com.elrivia.corelib.net.session;

import com.elrivia.corelib.net.packet.header.PacketHeaderHanKook;
import com.elrivia.corelib.net.util.NetUtil;
import com.elrivia.corelib.util.TRACE;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * <PRE>
 * DESC 	: 실제 메시지 수신을 위한 receiver
 * </PRE>
 *
 */
public class SessionReceiver implements Runnable {

    // 대기 시간 : 최소 100ms, 최대 30s
    private static final int WAIT_INTERVAL_MIN = 100;
    private static final int WAIT_INTERVAL_MAX = 30000;

    /** 소켓 데이터 수신 스트림 */
    protected DataInputStream   dataInputStream = null;

    /** 세션 핸들링을 위한 변수 */
    protected NetSession netSession = null;

    /** 스레드 */
    protected Thread  thread = null;

    /** Debug용 - 스레드명 */
    protected String threadName = SessionReceiver.class.getSimpleName();

    /** 스레드 동작중인지 */
    private boolean m_isThreadRunning = false;


    public SessionReceiver(NetSession netSession) {
        this.netSession = netSession;
        threadName = "SSRV";
    }

    public void initReceiver(DataInputStream streamInput) {
        dataInputStream = streamInput;
    }

    /**
     * With continueThread true this only wakes waiters. With false it also interrupts the thread.
     */
    public void interruptThread(boolean continueThread) {

        if (null == thread) {
            return;
        }

        // stop treatment regardless of status
        if (false == continueThread && null != thread) {
            try {
                thread.interrupt();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        wakeSignal();
    }

    public boolean isAlive() {

        if (null == thread) {
            return false;
        }

        // An interrupted thread counts as not alive, even while it is still running.
        if (true == thread.isInterrupted() || false == thread.isAlive()) {
            return false;
        }

        return true;
    }

    /**
     * 소켓의 inputStream으로부터 데이터를 수신해서 메시지 전달
     *
     * @return 수신한 데이터 크기, 오류시 -1
     * @throws Exception
     */
    protected int receiveSocket() throws Exception {

        // Reads one packet: first the 7-byte header, then the rest up to the header's size plus 4
        // status bytes. Example: a header size of 100 ends the loop at 104 bytes in total, header
        // included.
        int nRecvDataPos = 0;
        int nReadRequired = PacketHeaderHanKook.BASE_HEADER_SIZE;

        // Allocated per packet. A packet that fits in 4096 bytes keeps this buffer.
        byte[] recvBuffer = new byte[NetUtil.RECV_BUFFER_SIZE];

        while (nRecvDataPos < nReadRequired) {

            int nReceived = 0;

            try {
                nReceived = dataInputStream.read(
                        recvBuffer,
                        nRecvDataPos,
                        nReadRequired - nRecvDataPos
                );

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            // A result of 0, or -1 at end of stream, ends the packet as an error, and run() then
            // disconnects.
            if (nReceived <= 0) {
                return -1;
            }

            nRecvDataPos += nReceived;

            // header를 받고 전체 데이터 크기를 확인하기
            if (nRecvDataPos == PacketHeaderHanKook.BASE_HEADER_SIZE) {

                nReadRequired = PacketHeaderHanKook.getPacketSize(recvBuffer);

                // A non-positive size cannot be framed, so the packet is treated as an error.
                if (nReadRequired <= 0) {
                    return -1;
                }

                // Packet Header에 명시된 전체크기
                // + Status Field (Status, MsgSize)
                nReadRequired += 4;

                // 추가로 더 받을 수신버퍼 설정
                recvBuffer = resizeRecvBuffer(recvBuffer, nRecvDataPos, nReadRequired);
            }
        }

        // 메시지 전달
        netSession.receiveProcess(NetUtil.PROC_RECEIVED_DATA, recvBuffer, nRecvDataPos);

        return nRecvDataPos;
    }

    /**
     * 다시 수신버퍼에 더 받을 수신버퍼 설정
     * @param szBuffer
     * @return szBuffer를 size만큼 resize한 인스턴스
     */
    private byte[] resizeRecvBuffer(byte[] szBuffer, int nDataSize, int nRequired) {
        // Buffer growth is capped at 2097152 bytes (2 MiB).
        if (nRequired > NetUtil.MAX_RECV_BUFFER_SIZE) {
            nRequired = NetUtil.MAX_RECV_BUFFER_SIZE;
        }

        if (nRequired <= szBuffer.length) {
            return szBuffer;
        }

        // 새로 만들어 현재 데이터를 복사하고 기존 버퍼는 제거
        byte[] szRecvNew = new byte[nRequired];
        System.arraycopy(szBuffer, 0, szRecvNew, 0, nDataSize);

        return szRecvNew;
    }

    /**
     * 전문 수신 처리
     */
    @Override
    public void run() {

        // This local is compared with the field, so a thread that startReceiver replaced or
        // stopReceiver stopped ends without touching the session or its successor's flag.
        Thread thread = Thread.currentThread();
        m_isThreadRunning = true;

        while (m_isThreadRunning) {
            try {
                int nRecvResult = receiveSocket();

                // Any non-negative result loops on to the next packet. Errors and exceptions all
                // end the thread, through disconnectSession(2) while it is still the current one.
                if (nRecvResult >= 0) {
                    continue;
                }
                // receive structure error
                if (thread == this.thread) {
                    m_isThreadRunning = false;
                    netSession.disconnectSession(NetSession.DISCONNECT_SOCKET_ERROR);
                }
                break;

            } catch (IOException e) {
                if (thread == this.thread) {
                    m_isThreadRunning = false;
                    netSession.disconnectSession(NetSession.DISCONNECT_SOCKET_ERROR);
                }
                e.printStackTrace();
                break;

            } catch (Exception e) {
                if (thread == this.thread) {
                    m_isThreadRunning = false;
                    netSession.disconnectSession(NetSession.DISCONNECT_SOCKET_ERROR);
                }
                e.printStackTrace();
                break;
            }
        }

        TRACE.e(threadName, "thread exit");
    }

    /**
     * 스레드 시작
     */
    public void startReceiver() {

        if (null != thread) {
            // An earlier thread is interrupted before being replaced; it is not joined.
            interruptThread(false);
        }

        thread = new Thread(this);
        thread.setName(threadName);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * 이 수신기를 중지한다. (수신 스레드, InputStream 등 정리)
     */
    public void stopReceiver() {

        interruptThread(false);

        // If a read is blocked, closing the stream makes it fail, and run() then exits.
        if (null != dataInputStream) {
            try {
                dataInputStream.close();
            } catch (IOException exIO) {
                exIO.printStackTrace();
            }

            dataInputStream = null;
        }

        thread = null;
    }

    /**
     * 지정 스레드 대기
     */
    public boolean waitSignal(Thread thread) {
        return waitSignal(thread, 0L);
    }

    /**
     * 최대 millis까지 지정 스레드 대기 (최대 30초)
     */
    public boolean waitSignal(Thread thread, long millis) {

        if (null == thread) {
            return false;
        }

        if (thread.isInterrupted()) {
            return false;
        }

        try {
            // Only the upper bound is applied. 0 is passed as is, and Object.wait(0) waits with no
            // timeout.
            if (SessionReceiver.WAIT_INTERVAL_MAX < millis) {
                millis = SessionReceiver.WAIT_INTERVAL_MAX;
            }
            // Object.wait requires the caller to hold the monitor of thread. Otherwise the
            // exception is caught and false is returned; true means wait returned normally.
            thread.wait(millis);

            return true;

        } catch (InterruptedException e) {
            return false;

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * 모든 스레드를 깨운다. :: 특별사항 없으면 이거 사용하자
     */
    public void wakeSignal() {

        if (null == thread) {
            return;
        }

        // notifyAll wakes waiters only when the caller holds the monitor of thread. Otherwise the
        // exception is swallowed and nothing happens.
        try {
            thread.notifyAll();
        }
        catch (IllegalMonitorStateException e) {
        }
    }

}
