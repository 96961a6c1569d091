// Stand-ins for the devices on the cafe's network: a scale that sends the weight it was given,
// in grams, as one line to whoever connects, and a label printer that keeps the bytes it gets.
// Both listen on 127.0.0.1 at the ports that the equipment data names.
package ru.norvilio.stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class Devices implements Closeable {
    private final ServerSocket serverSocket = new ServerSocket();

    Devices(int port) throws IOException {
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
    }

    void start() {
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // closed, or the peer went away
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    abstract void serve(InputStream in, OutputStream out) throws IOException;

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static class Scale extends Devices {
        private final int grams;

        public Scale(int port, int grams) throws IOException {
            super(port);
            this.grams = grams;
            start();
        }

        @Override
        void serve(InputStream in, OutputStream out) throws IOException {
            out.write((grams + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    public static class LabelPrinter extends Devices {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public LabelPrinter(int port) throws IOException {
            super(port);
            start();
        }

        @Override
        void serve(InputStream in, OutputStream out) throws IOException {
            byte[] bytes = in.readAllBytes();
            synchronized (received) {
                received.write(bytes);
            }
        }

        public byte[] received() {
            synchronized (received) {
                return received.toByteArray();
            }
        }
    }
}
