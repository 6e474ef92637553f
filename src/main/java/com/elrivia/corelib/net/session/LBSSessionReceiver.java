/*
 * Reads server replies on its own thread and hands parsed results back to the owning LBSSession.
 * startReceiver launches run(), which calls receiveSocket in a loop, and a negative result or an
 * exception makes it request a disconnect. Each start replaces the thread field, and the loop
 * keeps going only while that field names the running thread, so a restart or stopReceiver retires
 * the old thread.
 */
package com.elrivia.corelib.net.session;

import com.elrivia.corelib.net.util.NetUtil;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

import java.io.DataInputStream;
import java.io.IOException;

public class LBSSessionReceiver implements Runnable {
    protected DataInputStream dataInputStream = null;
    protected LBSSession netSession = null;
    protected Thread thread = null;
    protected String threadName = LBSSessionReceiver.class.getSimpleName();

    public LBSSessionReceiver(LBSSession main) {
        super();
        netSession = main;
    }
    public void initReceiver(DataInputStream inStream) {
        dataInputStream = inStream;
    }
    /**
     * bClean true only calls wakeSignal; false also interrupts the thread. The thread field is
     * left as it is.
     */
    public void interruptThread(boolean bClean) {
        if(null == thread) return;

        if(false == bClean) {
            if(null != thread) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        wakeSignal();
    }
    public boolean isAlive() {
        if(thread == null) return false;
        if((thread.isInterrupted()) || (!thread.isAlive())) return false;
        return true;
    }

    /**
     * Takes one reply from a single read into a NetUtil.RECV_BUFFER_SIZE buffer: byte 4 is the
     * type, bytes 5 to 8 a four-digit decimal count, and the payload starts at byte 9. Returns the
     * bytes read, -1 on a read exception or end of stream, or SOCKET_DATA_ERROR when the payload
     * is shorter than the count needs.
     */
    protected int receiveSocket() throws Exception {
        int nReceived = 0;
        byte [] recvBuffer = new byte[NetUtil.RECV_BUFFER_SIZE];

        try {
            nReceived = dataInputStream.read(recvBuffer);
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Under nine bytes there is no full header, so the count is returned unparsed; -1 at end
        // of stream also passes through here and ends the loop.
        if(nReceived < 9)
            return nReceived;

        byte [] recvSize = new byte[4];
        String sSize = "";
        System.arraycopy(recvBuffer, 5, recvSize, 0, 4);
        sSize = new String(recvSize);

        if(Util.isNumericString(sSize)) {
            int nSize = Integer.parseInt(sSize);

            // 수신된 데이터가 없으면 그대로 반환
            if(nSize <= 0)
                return nReceived;


            byte[] recvData = null;
            // 'E': 에러 메시지, 'S': 서버 목록
            if(recvBuffer[4] == 'E') {
                // For 'E' the count is the message length in bytes.
                if(nSize > nReceived - 9)
                    return LBSSession.SOCKET_DATA_ERROR;
                recvData= new byte[nSize];
                System.arraycopy(recvBuffer, 9, recvData, 0, nSize);
                String sErrorMessage = new String(recvData);
                netSession.notifyGetMCAList(LBSSession.SOCKET_RECEIVE_ERROR, sErrorMessage);
            } else if(recvBuffer[4] == 'S') {
                // For 'S' the count is the number of 15-byte slots: a count of 2 needs 30 payload
                // bytes, so at least 39 bytes read, and those 30 bytes are split on commas.
                if((long)15 * nSize > nReceived - 9)
                    return LBSSession.SOCKET_DATA_ERROR;
                recvData= new byte[15 * nSize];
                System.arraycopy(recvBuffer, 9, recvData, 0, 15 * nSize);
                String sServerList = new String(recvData);
                String [] arrServerList = sServerList.split(",");
                netSession.notifyGetMCAList(0, arrServerList);
            }
        }

        // Any other type byte is read and ignored, returning the byte count.
        return nReceived;
    }

    /**
     * An interrupt does not end a blocked socket read; the loop usually ends when disconnectSocket
     * shuts input down or closes the stream, so read returns -1 or throws.
     */
    @Override
    public void run() {
        int nRecvResult = 0;
        Thread currentThread = Thread.currentThread();
        // Ends when the thread is interrupted, or when startReceiver or stopReceiver clears or
        // replaces the thread field. Only the current thread's error disconnects the session.
        while((!currentThread.isInterrupted()) &&
                (thread != null) &&
                (currentThread == thread) &&
                (!currentThread.isInterrupted())) {
            try {
                nRecvResult = this.receiveSocket();
                TRACE.e("LBSSessionReceive", "run() : ReceiveResult = " + nRecvResult);
                if(nRecvResult < 0) {
                    if(currentThread == thread) netSession.disconnectSession(LBSSession.DISCONNECT_SOCKET_ERROR);
                    break;
                }
            } catch(IOException e) {
                if(currentThread == thread) netSession.disconnectSession(LBSSession.DISCONNECT_SOCKET_ERROR);
                e.printStackTrace();
                break;
            } catch(Exception e) {
                if(currentThread == thread) netSession.disconnectSession(LBSSession.DISCONNECT_SOCKET_ERROR);
                e.printStackTrace();
                break;
            }
        }
        // Only the thread still registered clears the field, so an old thread exiting late does
        // not erase its replacement.
        if(currentThread == thread) {
            thread = null;
        }
        TRACE.e(threadName, "THREAD EXIT");
    }
    /**
     * An earlier thread is interrupted and replaced, and it stops at its next loop check because
     * the field no longer names it.
     */
    public void startReceiver() {
        if(thread != null) {
            interruptThread(false);
        }
        thread = new Thread(this);
        thread.setName(threadName);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    /**
     * Closing the stream also lets a blocked read end, and clearing thread makes isAlive false at
     * once.
     */
    public void stopReceiver() {
        interruptThread(false);
        if(dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch(IOException exIO) {
                exIO.printStackTrace();
            }
            dataInputStream = null;
        }
        thread = null;
    }
    public void wakeSignal() {
        Thread current = thread;
        if(current == null) return;
        try {
            synchronized(current) {
                current.notifyAll();
            }
        } catch(IllegalMonitorStateException e) {
            e.printStackTrace();
        }
    }

}
