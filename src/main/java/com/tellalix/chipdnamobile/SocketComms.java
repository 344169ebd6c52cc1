/*
 * Runs a socket connection through three background threads and the inherited receive buffer. A
 * reader thread copies each chunk read from the socket into inQueue, a transfer thread moves those
 * chunks into buffer, and the receive methods take bytes from buffer. Outgoing data goes through
 * outQueue to a writer thread that writes and flushes it. A subclass must assign socket before
 * calling open, which starts the threads and tells the listener whether the connection came up.
 * close, or a read or write failure through onError, marks the object closed, shuts the socket and
 * queues empty arrays that stop the transfer and writer threads.
 */
package com.tellalix.chipdnamobile;

import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

abstract class SocketComms extends CommsBase {
    protected Socket socket;
    private LinkedBlockingQueue<byte[]> outQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<byte[]> inQueue = new LinkedBlockingQueue<>();
    private final Object lock = new Object();
    /**
     * Set by the reader thread when it first enters its loop; startThreads waits on lock until it
     * becomes true.
     */
    private volatile boolean readerReady = false;
    /**
     * Checked by isConnected, so setting it makes every worker loop and every blocked buffer read
     * see the connection as down.
     */
    private volatile boolean closed;

    private Thread readerThread, writerThread, dataThread;


    SocketComms(SessionListener listener) {
        super(listener);
    }

    protected void open() throws IOException {
        this.closed = false;
        startWriter();
        startThreads();
        // readerReady is still false only when startThreads returned because close ran first, and
        // then the listener is told false.
        if(readerReady)
            listener.onOpened(isConnected());
        else
            listener.onOpened(false);
    }

    private void startThreads() throws IOException {
        // Clears data left from an earlier open and resets readiness, so the wait below ends only
        // for this reader.
        inQueue.clear();
        readerReady = false;
        dataThread = new Thread(new ReadDataTransfer());
        readerThread = new Thread(new SocketReader(socket.getInputStream()));
        dataThread.start();
        readerThread.start();

        // Wait until the reader thread has started or the connection is closed
        synchronized (lock) {
            // Rechecks closed after each wake because close notifies lock. Without that check, a
            // close during startup would leave this loop waiting for a reader that never signals.
            while (!readerReady) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (closed) {
                    return;
                }
            }
        }
    }


    private void startWriter() throws IOException {
        outQueue.clear();
        writerThread = new Thread(new SocketWriter(socket.getOutputStream()));
        writerThread.start();
    }

    @Override
    void close() {
        // Set first so isConnected turns false everywhere; once closed is true, onError skips its
        // work, so errors caused by the shutdown below are not reported again.
        closed = true;

        synchronized (lock) {
            lock.notifyAll();
        }

        try {
            if (socket != null) {
                if (!socket.isInputShutdown()) {
                    // Shutting input ends a read blocked in the reader thread, which then leaves
                    // its loop because isConnected is now false.
                    socket.shutdownInput();
                }

                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }

                socket.close();
            }

            // An empty array wakes the waiting worker threads and makes them stop
            if (dataThread != null) {
                inQueue.clear();
                inQueue.add(new byte[0]);
            }

            if (outQueue != null) {
                outQueue.clear();
                outQueue.add(new byte[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Releases readers blocked in buffer so they see isConnected false and throw
        // PortCommsIOException.
        buffer.wakeUp();
    }

    @Override
    int receiveByteNoWait() throws PortCommsIOException {
        return buffer.take();
    }

    @Override
    ArrayList<Integer> receiveAll() throws PortCommsIOException {
        return buffer.takeAll();
    }

    @Override
    int receiveByte(int timeout) throws PortCommsIOException {
        return buffer.takeWithTimeout(timeout);
    }

    @Override
    boolean isConnected() {
        return !closed && socket != null && socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown() && !socket.isOutputShutdown();
    }

    private void onError() {
        Thread.dumpStack();
        // Once closed is set, further errors from any thread skip both close and the
        // onDisconnected callback.
        if (!this.closed) {
            this.close();

            if (listener != null) {
                listener.onDisconnected();
            }
        }

    }

    @Override
    void sendBytes(byte[] bytes) throws PortCommsIOException {

        try {
            // Only queues the array, and the writer thread writes it later. A write failure
            // therefore surfaces through onError rather than as an exception here, and changes
            // made to the array before it is written change what is sent.
            outQueue.put(bytes);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new PortCommsIOException();
        }

    }

    @Override
    void sendInt(int value) throws PortCommsIOException {
        // ByteBuffer is big-endian by default, so 0x01020304 is sent as the bytes 01 02 03 04.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(value);
        byte[] data = bb.array();
        sendBytes(data);

    }

    @Override
    void sendBytes(byte[] bytes, int length) throws PortCommsIOException {
        // Copies all of bytes into a buffer of size length. A shorter array is padded with zeros
        // (3 bytes with length 5 sends those 3 then two zeros), and a longer one throws
        // BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(length);
        bb.put(bytes);


        byte[] data = bb.array();
        sendBytes(data);

    }

    @Override
    void sendBytes(byte[] bytes, int offset, int length) throws PortCommsIOException {
        // Copies exactly length bytes starting at offset into a new array, so the caller may reuse
        // its array after the call.
        ByteBuffer bb = ByteBuffer.allocate(length);
        bb.put(bytes, offset, length);


        byte[] data = bb.array();
        sendBytes(data);
    }

    private class ReadDataTransfer implements Runnable {

        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("SocketComms - [ReadDataTransferThread]");

                while (true) {
                    byte[] data;

                    try {
                        // Blocks until the reader queues a chunk; an interrupt is logged and the
                        // loop waits again.
                        data = inQueue.take();

                        // The empty array queued by close ends this thread.
                        if (data.length == 0) {
                            break;
                        }

                        buffer.addBytes(data, data.length);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                Timber.wtf(e);

                throw e;
            }
        }
    }


    private class SocketReader implements Runnable {
        private final InputStream input;
        private static final int BUFFER_SIZE = 4096;

        SocketReader(InputStream input) {
            this.input = input;
        }

        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("SocketComms - Reader");

                // Ends once close or onError makes isConnected false.
                while (isConnected()) {
                    try {

                        synchronized (lock) {
                            // Signals startThreads once per open, just before the first blocking
                            // read.
                            if (!readerReady) {
                                readerReady = true;
                                lock.notifyAll();
                            }
                        }

                        byte[] data = new byte[BUFFER_SIZE];
                        int size = input.read(data);

                        if (size != -1) {
                            // Copies only the bytes actually read, so each queued chunk is exactly
                            // size bytes long.
                            inQueue.put(java.util.Arrays.copyOf(data, size));
                        } else {
                            // -1 means the stream has ended, which is handled the same way as a
                            // read error.
                            onError();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        onError();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        onError();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Timber.wtf(e);

                throw e;
            }
        }
    }

    private class SocketWriter implements Runnable {

        private final OutputStream output;

        SocketWriter(OutputStream output) {

            this.output = output;
        }

        public void run() {

            try {
                Thread.currentThread().setName("SocketComms - Writer");

                while (isConnected()) {
                    try {
                        byte[] data = outQueue.take();

                        // The empty array from close is taken here and skipped rather than
                        // written, because closed is already set.
                        if (closed) {
                            break;
                        }

                        output.write(data);
                        output.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        onError();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        onError();
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Timber.wtf(e);

                throw e;
            }
        }
    }
}
