/*
 * Frames request and response traffic over a Port using a reader thread, a writer thread and a
 * lock shared with callers. Callers queue bytes with sendAsync or sendSync, and the writer thread
 * passes them to the port in queue order. The reader thread gathers incoming values and has the
 * subclass cut them into messages with extractMessage and classify them with verify. A Response
 * goes to a waiting sendSync call; any other kept message goes to onMessage. Both threads must be
 * running with the port open for sendSync to get an answer.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

abstract class Transport {
    protected final static boolean debug = false;

    private static final int MAX_ATTEMPTS = 3;
    private final Object lock = new Object();
    /**
     * True only while sendSync waits. The reader thread checks it to decide whether a Response
     * wakes that caller or goes to onMessage.
     */
    protected volatile boolean waitingForResponse;
    private Thread readThread;
    private Thread writeThread;
    private int timeout;
    private Port port;
    private ArrayList<Integer> response;
    private BlockingQueue<byte[]> writeQueue;

    Transport(Port port) {
        this.port = port;
        this.response = new ArrayList<>();
        this.writeQueue = new LinkedBlockingQueue<>();
    }

    void startReadThread() {
        readThread = new Thread(new ReadThread());
        readThread.start();
    }

    void startWriteThread() {
        writeThread = new Thread(new WriteThread());
        writeThread.start();
    }

    /**
     * lock.wait releases lock so the reader thread can store the response and notify. With timeout
     * 2000 and no reply, the same bytes are queued three times and the call returns after about
     * six seconds with an empty response.
     */
    TransportResult sendSync(byte[] data, int timeout) {
        try {
            synchronized (lock) {
                response.clear();

                if (isPortOpen()) {
                    // Resend until the read thread delivers a response or the attempts run out
                    waitingForResponse = true;
                    this.timeout = timeout;
                    int attempts = 0;

                    // Ends when the reader clears waitingForResponse, after MAX_ATTEMPTS sends, or
                    // when the port closes.
                    while (waitingForResponse && attempts < MAX_ATTEMPTS && isPortOpen()) {
                        Timber.i("Host attempt %d: Sending Sync: %s", attempts, "");
                        writeQueue.put(data);
                        // A timeout of 0 waits until notified, as with Object.wait.
                        lock.wait(this.timeout);

                        attempts++;
                    }
                    // A response arriving after the last attempt goes to onMessage.
                    waitingForResponse = false;
                }
            }
        } catch (InterruptedException e) {
            Timber.w(e);
            waitingForResponse = false;
        }

        // While the port is open, even an empty response goes to getErrorCode; only a closed port
        // gives a null payload with ConnectionFailed.
        if (isPortOpen()) {
            PaymentDeviceErrorCode errorCode = getErrorCode(response);
            return new TransportResult(response, errorCode);
        } else {
            return new TransportResult(null, PaymentDeviceErrorCode.ConnectionFailed);
        }
    }

    void sendAsync(byte[] data) {
        Timber.i("Host: Sending Async: %s", "");

        try {
            writeQueue.put(data);
        } catch (InterruptedException e) {
            Timber.w(e);
        }
    }

    boolean isPortOpen() {
        return port != null && port.isConnected();
    }

    abstract ArrayList<Integer> extractMessage(ArrayList<Integer> list);

    abstract TransportVerdict verify(ArrayList<Integer> message);

    abstract PaymentDeviceErrorCode getErrorCode(ArrayList<Integer> response);

    abstract void onMessage(ArrayList<Integer> message);

    /**
     * Each value is printed as two lowercase hex digits, so [10, 255] becomes "0aff".
     */
    String listToHex(ArrayList<Integer> response) {
        StringBuilder result = new StringBuilder();

        Iterator<Integer> iterator = response.iterator();
        while (iterator.hasNext()) {
            result.append(String.format("%02x", iterator.next()));

        }

        return result.toString();
    }

    String bytesToHex(byte[] response) {
        StringBuilder result = new StringBuilder();

        for (byte b : response) {
            // Formatting a Byte with %x treats it as unsigned, so -1 prints as "ff".
            result.append(String.format("%02x", b));

        }

        return result.toString();
    }

    /**
     * Interrupting the writer ends its blocked take and its thread. Clearing the flag and
     * notifying lock releases any sendSync caller so it stops resending.
     */
    void close() {
        Timber.i("close");

        if (writeThread != null) {
            writeThread.interrupt();
        }

        if (readThread != null) {
            readThread.interrupt();
        }

        synchronized (lock) {
            waitingForResponse = false;
            lock.notifyAll();
        }

        if (port != null) {
            port.close();
        }
    }

    class ReadThread implements Runnable {
        @Override
        public void run() {
            try {
                Timber.i("Running Read Thread");

                // Holds values received but not yet consumed as whole messages, so a message split
                // across reads is completed by later ones.
                ArrayList<Integer> acc = new ArrayList<>();

                while (isPortOpen()) {
                    ArrayList<Integer> next;

                    try {
                        next = port.receiveAll();
                    } catch (PortCommsIOException e) {
                        Timber.w(e, "Port Exception");
                        // Keeps trying while the port stays open; the outer loop exits once
                        // isPortOpen turns false.
                        continue;
                    }

                    // A null or empty read carries no bytes, so the loop simply reads again.
                    if (next == null) {
                        Timber.i("Read Failed");
                        continue;
                    } else if (next.size() == 0) {
                        Timber.i("Read Failed");
                        continue;
                    }

                    acc.addAll(next);

                    while (acc.size() > 0 && isPortOpen()) {
                        ArrayList<Integer> dataMessage = extractMessage(acc);

                        // A null or empty result means acc holds no complete message yet, and the
                        // leftover values wait for the next read.
                        if (dataMessage == null || dataMessage.size() == 0) {
                            break;
                        }

                        TransportVerdict verdict = verify(dataMessage);
                        // Drops the message's values from the front of acc, so extractMessage must
                        // return a message taken from the start of the list, with the same length
                        // it occupies there. Example: 10 values holding a 6-value message leave
                        // the last 4.
                        acc = new ArrayList<>(acc.subList(dataMessage.size(), acc.size()));

                        if (verdict.getType() != TransportVerdict.Type.Discard) {
                            // A Response that arrives while no sendSync is waiting, like every
                            // other kept type, goes to onMessage.
                            if (waitingForResponse && verdict.getType() == TransportVerdict.Type.Response) {
                                synchronized (lock) {
                                    response = verdict.getMessage();
                                    waitingForResponse = false;
                                    lock.notify();
                                }
                            } else {
                                onMessage(verdict.getMessage());
                            }
                        }
                    }
                }

                Timber.i("Read Thread exiting.");
            } catch (Exception e) {
                Timber.wtf(e);

                throw e;
            }
        }
    }

    class WriteThread implements Runnable {

        public void run() {

            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("Transport - [SynchronousWriteThread]");

                Timber.i("Running Write Thread");

                while (isPortOpen()) {
                    try {
                        // close interrupts this take. The InterruptedException is caught outside
                        // the loop, so it ends the thread.
                        byte[] data = writeQueue.take();

                        port.sendBytes(data);
                    } catch (BluetoothIOException e) {
                        // A failed write is logged and the loop moves on to the next queued data
                        // without resending these bytes.
                        Timber.w(e);
                    }
                }

                Timber.i("Synchronous Write Thread exiting.");
            } catch (InterruptedException e) {
                Timber.w(e);
            } catch (Exception e) {
                Timber.wtf(e);

                throw e;
            }

            Timber.i("Exiting Transport Write");
        }
    }
}
