/*
 * Sends queued packets on its own thread to the stream given by initSender. addSendPacket appends
 * to a list guarded by object4Sync and wakes run(), which waits on that lock with a growing
 * timeout, drains the list in order and writes each packet. A write failure asks LBSSession to
 * disconnect; stopSender clears the thread field, which ends the loop, and closes the stream.
 */
package com.elrivia.corelib.net.session;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LBSSessionSender implements Runnable {
    /**
     * Wait bounds in milliseconds: the wait starts at 100, doubles after each wake-up and is
     * capped at 30000, and sending a packet resets it to 100.
     */
    private static final int WAIT_INTERVAL_MIN = 100;
    private static final int WAIT_INTERVAL_MAX = 30000;

    private int waitInterval = WAIT_INTERVAL_MIN;
    private Object object4Sync = new Object();
    private ArrayList<byte []> arraySendPackets = new ArrayList<byte []>();
    private Thread thread = null;
    protected DataOutputStream m_streamDataOutput = null;
    protected LBSSession netSession = null;
    protected String threadName = LBSSessionSender.class.getSimpleName();

    public LBSSessionSender(LBSSession main) {
        super();
        netSession = main;
    }

    /**
     * Dropped silently while no thread is running, as before startSender or after stopSender.
     */
    public void addSendPacket(byte [] szPacket) {
        if(!isAlive()) return;
        synchronized(object4Sync) {
            arraySendPackets.add(szPacket);
        }
        wakeSignal();
    }
    public void initSender(DataOutputStream outStream) {
        m_streamDataOutput = outStream;
    }
    /**
     * Same effect as clearSendPackets.
     */
    public void initSendPackets() {
        synchronized(object4Sync) {
            arraySendPackets.clear();
        }
    }
    public void clearSendPackets() {
        synchronized(object4Sync) {
            arraySendPackets.clear();
        }
    }
    /**
     * With bClean false it wakes and interrupts the thread and clears the field, so run() stops at
     * its next check; true only wakes it.
     */
    public void interruptThread(boolean bClean) {
        if(thread == null) return;

        if(false == bClean) {
            if(thread != null) {
                wakeSignal();
                try {
                    thread.interrupt();
                    thread = null;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.wakeSignal();
    }
    public boolean isAlive() {
        if(thread == null) return false;
        if((thread.isInterrupted()) || (!thread.isAlive())) return false;
        return true;
    }
    /**
     * Removes the oldest packet, so packets go out in the order added; null when the list is
     * empty.
     */
    public byte [] popSendPackets() {
        try {
            synchronized(object4Sync) {
                if(arraySendPackets.size() <= 0) return null;
                return arraySendPackets.remove(0);
            }
        } catch(IndexOutOfBoundsException exIOOB) {
            exIOOB.printStackTrace();
            return null;
        }
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        while(true) {
            // 대기 중 스레드가 중단되면 종료
            if(!waitSignal(currentThread, waitInterval)) break;
            // Trace: 100, 200, 400, and so on up to 25600, then 51200 is cut to 30000 and stays
            // there until a send.
            if(WAIT_INTERVAL_MAX > waitInterval) {
                waitInterval *= 2;
                if(WAIT_INTERVAL_MAX < waitInterval) {
                    waitInterval = WAIT_INTERVAL_MAX;
                }
            }
            // 스레드가 교체되었거나 중단된 경우 종료
            if((thread == null) || (currentThread != thread) || (currentThread.isInterrupted())) break;
                try {
                    while(true) {
                        byte [] szSendPacket = popSendPackets();
                        if(szSendPacket == null) break;
                        sendSocket(szSendPacket);
                        waitInterval = WAIT_INTERVAL_MIN;
                    }
                } catch(IOException e) {
                    // sendSocket has already asked for a disconnect; disconnectSession's
                    // queued-message check absorbs this second request. The loop goes back to
                    // waiting until stopSender clears thread.
                    netSession.disconnectSession(LBSSession.DISCONNECT_SOCKET_ERROR);
                    e.printStackTrace();
                } catch(Exception e) {
                    netSession.disconnectSession(LBSSession.DISCONNECT_SOCKET_ERROR);
                    e.printStackTrace();
                }
        }
        if(currentThread == thread) {
            thread = null;
        }
        // Packets not sent before exit are discarded, unless a newer thread now sends them.
        if(thread == null) {
            clearSendPackets();
        }
    }

    /**
     * Null packets are skipped; m_streamDataOutput must be set by initSender first.
     */
    public void sendSocket(byte[] szSendPacket) throws IOException {
        if(szSendPacket == null) return;
        try {
            m_streamDataOutput.write(szSendPacket);
        } catch(Exception e) {
            e.printStackTrace();
            netSession.disconnectSession(LBSSession.DISCONNECT_SOCKET_ERROR);
            // Rethrown, so run() stops draining the queue into the failed stream.
            throw e;
        }
    }
    /**
     * The old thread is stopped so only the new one drains the queue; queued packets are kept.
     */
    public void startSender() {
        if(thread != null) {
            interruptThread(false);
        }
        thread = new Thread(this);
        thread.setName(threadName);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    /**
     * The queue is left alone here; the exiting run() clears it when no newer thread exists.
     */
    public void stopSender() {
        interruptThread(false);
        if(m_streamDataOutput != null) {
            try {
                m_streamDataOutput.close();
            } catch(IOException exIO) {
                exIO.printStackTrace();
            }
            m_streamDataOutput = null;
        }
    }
    /**
     * A wait time of 0 waits until woken, with no timeout.
     */
    public boolean waitSignal(Thread thread) {
        return waitSignal(thread, 0);
    }
    /**
     * Returns false only for a null or interrupted thread or an unexpected exception; waits over
     * WAIT_INTERVAL_MAX are cut to it. An InterruptedException clears the interrupt flag, so run()
     * stops because interruptThread nulls the thread field, not because of the flag.
     */
    public boolean waitSignal(Thread thread, long waitTime) {
        if(thread == null) return false;
        if(thread.isInterrupted()) return false;
        try {
            if(WAIT_INTERVAL_MAX < waitTime) {
                waitTime = WAIT_INTERVAL_MAX;
            }
            synchronized(object4Sync) {
                // A timeout, a wakeSignal and an InterruptedException all return true, so callers
                // recheck the queue and the thread field either way. While packets are queued it
                // does not wait, as their wake-up may have come before the wait.
                if(arraySendPackets.isEmpty()) {
                    object4Sync.wait(waitTime);
                }
            }
        } catch(InterruptedException e) {
        } catch(IllegalMonitorStateException e) {
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    public void wakeSignal() {
        try {
            synchronized(object4Sync) {
                object4Sync.notifyAll();
            }
        } catch(IllegalMonitorStateException e) {
            e.printStackTrace();
        }
    }

}
