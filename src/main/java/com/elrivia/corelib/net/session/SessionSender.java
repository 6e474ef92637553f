/*
 * Queues outgoing byte packets from any thread and writes them in arrival order to a
 * DataOutputStream on one dedicated sender thread. The queue and the thread's wait/notify share
 * the object4Sync monitor. Adding a packet appends it under that lock and then wakes the thread,
 * which drains the whole queue before it waits again. initSender must supply the stream before
 * startSender runs the thread, and packets added while no sender thread is running are dropped.
 * Idle waits back off from 100 ms toward 30000 ms and reset after each send. A failed write asks
 * the NetSession to disconnect, and stopSender ends the thread and closes the stream.
 */
package com.elrivia.corelib.net.session;

import com.elrivia.corelib.util.TRACE;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SessionSender implements Runnable {
    private static final int WAIT_INTERVAL_MIN = 100;
    private static final int WAIT_INTERVAL_MAX = 30000;
    /**
     * Guards arraySendPackets and is also the monitor that the sender thread waits on and
     * wakeSignal notifies.
     */
    private Object object4Sync = new Object();
    /**
     * Timeout for the next idle wait. It doubles after each wake-up (100, 200, 400 … 25600), then
     * 51200 is clamped to 30000, and it drops back to 100 after any packet is sent.
     */
    private int waitInterval = WAIT_INTERVAL_MIN;
    private ArrayList<byte[]> arraySendPackets = new ArrayList<byte[]>();

    protected DataOutputStream m_streamDataOutput = null;

    protected NetSession netSession = null;

    /**
     * The current sender thread. run compares it with its own thread, so setting it to null or
     * replacing it through startSender makes a running loop exit.
     */
    private Thread thread = null;

    protected String threadName = SessionSender.class.getSimpleName();

    public SessionSender(NetSession netSession) {
        this.netSession = netSession;
        threadName = "SSSD";
    }

    //	========================================================================================================================
    //	=== 패킷 관련 함수
    //	========================================================================================================================
    public void addSendPacket(byte[] szPacket) {
        // Packets are discarded when the sender thread is absent, interrupted or dead, so
        // startSender must have run first.
        if (false == this.isAlive()) {
            return;
        }
        synchronized (object4Sync) {
            arraySendPackets.add(szPacket);
        }

        // Wakes the sender if it is waiting. If it is not waiting, waitSignal later sees the
        // non-empty queue and skips its wait.
        this.wakeSignal();
    }

    public void addSendPackets(ArrayList<byte[]> arrayPackets) {
        if (false == this.isAlive()) {
            return;
        }
        synchronized (object4Sync) {
            arraySendPackets.addAll(arrayPackets);
        }

        this.wakeSignal();
    }

    //	========================================================================================================================
    //	=== 쓰레드 관련 함수
    //	========================================================================================================================
    public void initSender(DataOutputStream streamOutput) {
        // Must be set before startSender. stopSender closes and clears it, so a restart needs a
        // new stream here.
        m_streamDataOutput = streamOutput;
    }

    public void initSendPackets() {
        synchronized (object4Sync) {
            arraySendPackets.clear();
        }
    }

    public void clearSendPackets() {
        synchronized (object4Sync) {
            arraySendPackets.clear();
        }
    }

    /**
     * With continueThread true this only wakes the sender. With false it also interrupts the
     * thread and clears the thread field, and either of those ends the run loop.
     */
    public void interruptThread(boolean continueThread) {
        if (null == thread) {
            return;
        }
        if (false == continueThread) {
            if (null != thread) {
                this.wakeSignal();

                try {
                    thread.interrupt();
                    // Clearing the field makes isAlive false at once, so addSendPacket starts
                    // dropping packets even before the thread has exited.
                    thread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.wakeSignal();
    }

    /**
     * True only when a thread is set, is not flagged as interrupted and is still running.
     */
    public boolean isAlive() {
        if (null == thread) {
            return false;
        }
        // -- Running 확인하는 방법
        if (true != thread.isInterrupted() && false != thread.isAlive()) {
            return true;
        } else {
            return false;
        }
    }

    public byte[] popSendPackets() {
        try {
            synchronized (object4Sync) {
                if (arraySendPackets.size() <= 0) {
                    return null;
                }
                // Removes from the head, so packets go out first in, first out.
                return arraySendPackets.remove(0);
            }
        } catch (IndexOutOfBoundsException exIOOB) {
            exIOOB.printStackTrace();
        }
        return null;
    }

    @Override
    public void run() {
        // Kept locally so the loop can tell whether this.thread still refers to this run or to a
        // newer thread from startSender.
        Thread thread = Thread.currentThread();

        // -- 대기 시작 및 Signal을 기다리는 부분, 대기하는 동안 외부 요청 대기
        while (true == waitSignal(thread, this.waitInterval)) {
            // Back-off is applied on every wake-up, before draining. Any send below resets it, so
            // only idle wake-ups grow the interval.
            if (WAIT_INTERVAL_MAX > this.waitInterval) {
                this.waitInterval *= 2;

                if (WAIT_INTERVAL_MAX < this.waitInterval) {
                    this.waitInterval = WAIT_INTERVAL_MAX;
                }
            }

            // -- 루프 종료 조건
            if (null == this.thread) {
                break;
            }

            // -- 신호가 왔으나 무슨신호인지 확인 불가
            if (thread != this.thread || true == thread.isInterrupted()) {
                // An interrupt that broke the wait has its flag cleared by wait(), so the null and
                // identity checks are what stop a thread ended by interruptThread. isInterrupted
                // only catches an interrupt that arrived after the wait.
                break;
            }

            try {
                // -- 전송 받은 데이터 송신
                byte[] szSendPacket = null;

                // The whole queue is drained before waiting again. A wake-up sent while the thread
                // is not waiting is not kept, so waitSignal does not wait while packets are queued.
                while ((szSendPacket = this.popSendPackets()) != null) {
                    this.sendSocket(szSendPacket);

                    // Reset after each sent packet so the next idle wait starts at 100 ms.
                    this.waitInterval = WAIT_INTERVAL_MIN;
                }
            } catch (IOException e) {
                // Any exception escaping the drain disconnects the session. The loop does not exit
                // here; it waits again and ends only when the thread field changes or the thread
                // is interrupted.
                TRACE.e(threadName, "데이터 전송 오류 (IOException) ");
                netSession.disconnectSession(NetSession.DISCONNECT_SOCKET_ERROR);
                e.printStackTrace();
            } catch (Exception e) {
                TRACE.e(threadName, "데이터 전송 오류 (Exception)");
                netSession.disconnectSession(NetSession.DISCONNECT_SOCKET_ERROR);
                e.printStackTrace();
            }
        }

        // The field is cleared only if no newer thread has replaced this one, so a restart's
        // thread reference is kept.
        if (thread == this.thread) {
            this.thread = null;
        }
        // Packets still queued at exit are discarded, unless a newer thread now sends them.
        if (null == this.thread) {
            this.clearSendPackets();
        }

        TRACE.e(threadName, "thread exit");
    }

    public void sendSocket(byte[] szSendPacket) throws IOException {
        // A null packet is logged and skipped without touching the session.
        if (null == szSendPacket) {
            TRACE.e(threadName, "packet == null");
            return;
        }

        try {
            // Every exception from the write is caught here, including one from a null stream. The
            // session is disconnected and the method returns normally, so the caller's drain loop
            // is not broken out of.
            m_streamDataOutput.write(szSendPacket);
        } catch (Exception e) {
            e.printStackTrace();
            netSession.disconnectSession(NetSession.DISCONNECT_SOCKET_ERROR);
        }
    }

    public void startSender() {
        // Any running sender is stopped first so only one thread drains the queue. The old loop
        // exits once it sees this.thread no longer equals its own thread.
        if (null != this.thread) {
            this.interruptThread(false);
        }

        this.thread = new Thread(this);
        this.thread.setName(threadName);
        this.thread.setPriority(Thread.MAX_PRIORITY);
        this.thread.start();
    }

    public void stopSender() {
        // The thread is ended first, then the stream is closed and cleared. initSender must be
        // called again before another startSender.
        this.interruptThread(false);

        if (m_streamDataOutput != null) {
            try {
                m_streamDataOutput.close();
            } catch (IOException exIO) {
                exIO.printStackTrace();
            }
            m_streamDataOutput = null;
        }
    }
    //	========================================================================================================================
    //	=== Sync 관련 함수
    //	========================================================================================================================

    public boolean waitSignal(Thread thread) {
        // Passes 0, which Object.wait treats as waiting until notified or interrupted.
        return this.waitSignal(thread, 0L);
    }

    /**
     * Returns false only for a null or already interrupted thread, or an unexpected exception. An
     * interrupt during the wait returns true, so the caller re-checks its own state. A millis of 0
     * waits until notified, and values above 30000 are clamped. While packets are queued it does
     * not wait, as their wake-up may have come before the wait.
     */
    public boolean waitSignal(Thread thread, long millis) {
        if (null == thread) {
            return false;
        }

        if (thread.isInterrupted()) {
            return false;
        }

        try {
            if (WAIT_INTERVAL_MAX < millis) {
                millis = WAIT_INTERVAL_MAX;
            }

            // The emptiness check and the wait hold the same lock that addSendPacket uses to add.
            // A packet queued before the check is seen, and one queued after the wait begins is
            // followed by a notify.
            synchronized (this.object4Sync) {
                if (arraySendPackets.isEmpty()) {
                    this.object4Sync.wait(millis);
                }
            }
        } catch (InterruptedException exInterrupted) {
            // -- thread interrupt는 오류가 아님
        } catch (IllegalMonitorStateException exIMSE) {
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public void wakeSignal() {
        try {
            synchronized (this.object4Sync) {
                // notifyAll must be called while holding object4Sync; it wakes every thread
                // waiting on that monitor.
                this.object4Sync.notifyAll();
            }
        } catch (IllegalMonitorStateException exIMSE) {
            exIMSE.printStackTrace();
        }
    }
}
