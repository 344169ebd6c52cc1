/*
 * Runs SocketComms and Transport under Robolectric. One test connects a real loopback socket that
 * acts as the device. The other gives Transport an in-memory Port whose receiveAll polls a queue,
 * so the test decides when the device speaks.
 */
package com.tellalix.chipdnamobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The card reader's connection and request/response transport, with a loopback socket or a port in memory for the device. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderCommsTest {

    @Test
    public void aShortReadFromTheSocketDeliversOnlyTheBytesRead() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 covers the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketComms comms = new SocketComms(new SessionListener() {
                public void onOpened(boolean connected) {
                }

                public void onDisconnected() {
                }
            }) {
            };
            // The client socket is set straight on the field, and accept then yields the device's
            // end of the same connection.
            comms.socket = new Socket(server.getInetAddress(), server.getLocalPort());
            try (Socket device = server.accept()) {
                comms.open();
                // Three bytes in one write; 0xff is checked as 255, so received bytes must come
                // back as unsigned values.
                device.getOutputStream().write(new byte[]{1, 2, (byte) 0xff});
                assertEquals(Arrays.asList(1, 2, 255), comms.receiveAll());
            } finally {
                comms.close();
            }
        }
    }

    @Test
    public void aResponseAfterASyncSendGaveUpGoesToOnMessage() throws Exception {
        final LinkedBlockingQueue<ArrayList<Integer>> fromDevice = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<ArrayList<Integer>> messages = new LinkedBlockingQueue<>();
        Port port = new Port() {
            volatile boolean open = true;

            boolean isConnected() { return open; }

            void close() { open = false; }

            // Returns null after 20 ms of silence, as an idle device would.
            ArrayList<Integer> receiveAll() {
                try {
                    return fromDevice.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return null;
                }
            }

            void sendBytes(byte[] bytes) {
            }
        };
        Transport transport = new Transport(port) {
            // Every chunk read counts as one whole message, and verify calls it a response with no
            // error.
            ArrayList<Integer> extractMessage(ArrayList<Integer> list) { return new ArrayList<>(list); }

            TransportVerdict verify(final ArrayList<Integer> message) {
                return new TransportVerdict() {
                    Type getType() { return Type.Response; }

                    ArrayList<Integer> getMessage() { return message; }
                };
            }

            PaymentDeviceErrorCode getErrorCode(ArrayList<Integer> response) { return PaymentDeviceErrorCode.None; }

            void onMessage(ArrayList<Integer> message) { messages.add(message); }
        };
        transport.startReadThread();
        try {
            // The device answers none of the three attempts, then sends a message of its own.
            assertEquals(new ArrayList<Integer>(), transport.sendSync(new byte[]{1}, 10).response);
            fromDevice.add(new ArrayList<>(Arrays.asList(7)));
            // With no sync send waiting, the response must reach onMessage; after 5 seconds poll
            // gives null and the assertion fails.
            assertEquals(Arrays.asList(7), messages.poll(5, TimeUnit.SECONDS));
        } finally {
            transport.close();
        }
    }
}
