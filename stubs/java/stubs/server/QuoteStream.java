package stubs.server;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's server: the quote stream. A client sends comma-joined symbols, which
 * replace what the connection is subscribed to. Each known subscribed symbol is then sent as its
 * own quote message at once, and again on every tick of GameServer.
 */
class QuoteStream extends WebSocketServer {

    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile Exception failure;

    QuoteStream(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        setDaemon(true);
    }

    /**
     * Starts the server thread and waits until the port is bound or binding failed.
     */
    void startAndWait() throws IOException {
        start();
        try {
            if (!ready.await(10, TimeUnit.SECONDS)) {
                throw new IOException("quote stream did not start on port " + getPort());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting the quote stream", e);
        }
        if (failure != null) {
            throw new IOException("quote stream could not start on port " + getPort(), failure);
        }
    }

    /**
     * Sends every open connection the quotes it is subscribed to.
     */
    void pushAll() {
        for (WebSocket conn : getConnections()) {
            List<String> symbols = conn.getAttachment();
            if (symbols != null) {
                send(conn, symbols);
            }
        }
    }

    private void send(WebSocket conn, List<String> symbols) {
        for (String symbol : symbols) {
            String quote = GameServer.quoteJson(symbol);
            if (quote != null && conn.isOpen()) {
                try {
                    conn.send(quote);
                } catch (WebsocketNotConnectedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        conn.setAttachment(null);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        List<String> symbols = new ArrayList<>();
        for (String symbol : message.split(",")) {
            if (!symbol.isBlank()) {
                symbols.add(symbol.trim());
            }
        }
        conn.setAttachment(symbols);
        send(conn, symbols);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            ready.countDown();
        }
    }

    @Override
    public void onStart() {
        ready.countDown();
    }
}
