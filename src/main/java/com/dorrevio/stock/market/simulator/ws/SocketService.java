package com.dorrevio.stock.market.simulator.ws;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashSet;

/**
 * Live quotes from the game server's stream. The symbols wanted are sent comma-joined; each quote
 * that comes back is broadcast locally as "com.marketwolf.stock" with its JSON in the extra
 * "stock". The stream's address is the setting "stock.stream", this machine unless set otherwise.
 */
public class SocketService {

    public static final String STREAM = "stock.stream";
    public static final String DEFAULT_STREAM = "ws://127.0.0.1:8766";

    public static volatile WebSocketClient _webSocket;
    public static volatile boolean isConnected;

    /**
     * An open socket gets the new symbol set; otherwise a new socket is opened and sends it once
     * connected.
     */
    public static synchronized void listenToStocks(Context context, HashSet<String> stocks) {
        final String symbols = TextUtils.join(",", stocks);
        if (_webSocket != null && isConnected) {
            _webSocket.send(symbols);
            return;
        }
        if (_webSocket != null) {
            _webSocket.close();
        }
        isConnected = false;
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        _webSocket = new WebSocketClient(URI.create(System.getProperty(STREAM, DEFAULT_STREAM))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                synchronized (SocketService.class) {
                    // A socket replaced or stopped while it was still connecting is not wanted.
                    if (_webSocket != this) {
                        close();
                        return;
                    }
                    isConnected = true;
                    send(symbols);
                }
            }

            @Override
            public void onMessage(String message) {
                Intent intent = new Intent("com.marketwolf.stock");
                intent.putExtra("stock", message);
                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                synchronized (SocketService.class) {
                    // A replaced socket that closes late leaves the state of the current one alone.
                    if (_webSocket == null || _webSocket == this) {
                        isConnected = false;
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("SocketService", "Quote stream error", ex);
            }
        };
        _webSocket.connect();
    }
}
