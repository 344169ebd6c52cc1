/*
 * Defines the byte channel a payment device session uses, plus a receive buffer that subclasses
 * fill and drain. Producer code calls add or addBytes on buffer, and subclass receive methods
 * block on take, takeAll or takeWithTimeout, all guarded by the buffer's own monitor. The outer
 * isConnected decides whether a waiting reader keeps waiting or throws PortCommsIOException.
 * cancel releases a blocked reader that has no data.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;

abstract class CommsBase {
    protected final ReadBuffer buffer = new ReadBuffer();
    protected final SessionListener listener;

    CommsBase(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the wake flag so a take or takeAll already blocked returns -1 or null. The flag is
     * reset at the start of each of those calls, so a cancel made before the call is not
     * remembered.
     */
    void cancel() {
        buffer.signalDone();
    }

    void onStart() throws PaymentDeviceException {

    }

    abstract void sendInt(int value) throws PortCommsIOException;

    abstract void sendBytes(byte[] bytes) throws PortCommsIOException;

    abstract void sendBytes(byte[] bytes, int length) throws PortCommsIOException;

    abstract void sendBytes(byte[] bytes, int offset, int length) throws PortCommsIOException;

    abstract int receiveByte(int timeout) throws PortCommsIOException;

    abstract ArrayList<Integer> receiveAll() throws PortCommsIOException;

    abstract int receiveByteNoWait() throws PortCommsIOException;

    abstract boolean isConnected();

    abstract void close();

    /**
     * FIFO of unsigned byte values from 0 to 255; count always equals items.size(), and -1 from
     * the take methods means nothing was available.
     */
    class ReadBuffer {
        private ArrayList<Integer> items = new ArrayList<>();
        private int count = 0;
        private boolean wakeRequested;

        /**
         * Waits at most once, for up to timeout milliseconds (0 waits until notified, as with
         * Object.wait). A wakeup that leaves the queue empty therefore returns -1 instead of
         * waiting again.
         */
        synchronized int takeWithTimeout(int timeout) throws PortCommsIOException {
            if (isConnected() && count == 0) {
                try {
                    this.wait(timeout);
                } catch (InterruptedException e) {
                }
            }

            if (!isConnected()) {
                throw new PortCommsIOException();
            }

            if (count > 0) {
                int result = items.remove(0);
                count--;
                return result;
            } else {
                return -1;
            }
        }

        synchronized ArrayList<Integer> takeAll() throws PortCommsIOException {
            wakeRequested = false;

            // Loops because wakeUp notifies without setting wakeRequested. A woken or interrupted
            // reader goes back to waiting while the connection stays up and nothing has arrived.
            while (isConnected() && !wakeRequested && count == 0) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            if (!isConnected()) {
                throw new PortCommsIOException();
            }

            if (count > 0) {
                // Returns a copy and empties the buffer, so each byte is handed out once.
                ArrayList<Integer> result = (ArrayList<Integer>) items.clone();
                items.clear();
                count = 0;
                return result;
            } else {
                return null;
            }
        }

        synchronized int take() throws PortCommsIOException {
            wakeRequested = false;

            while (isConnected() && !wakeRequested && count == 0) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            if (!isConnected()) {
                throw new PortCommsIOException();
            }

            if (count > 0) {
                int result = items.remove(0);
                count--;
                return result;
            } else {
                return -1;
            }
        }

        synchronized void add(int b) {
            count++;
            items.add(b);
            this.notifyAll();
        }

        synchronized void addBytes(byte[] bytes, int length) {
            count += length;

            for (int i = 0; i < length; i++) {
                // Masking keeps values non-negative, so a byte of -1 is stored as 255 and never
                // collides with the -1 that means empty.
                int b = bytes[i] & 0xff;
                items.add(b);
            }
            this.notifyAll();
        }

        /**
         * Wakes waiting readers without marking them done, so they re-check isConnected and throw
         * if the connection has closed.
         */
        synchronized void wakeUp() {
            this.notifyAll();
        }

        synchronized void signalDone() {
            wakeRequested = true;
            this.notifyAll();
        }
    }
}
