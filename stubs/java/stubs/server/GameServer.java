package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's server: answers the app's JSON calls over HTTP from its own in-memory
 * state (users, banks, holdings, reported net gains, moving prices) and the data file
 * /market.json, and streams quotes through QuoteStream.
 *
 * Settings are system properties: stock.api and stock.stream give the ports, stub.market holds
 * the market "open" or "shut" (otherwise the New York clock decides), and stub.tick is the time in
 * milliseconds between price moves and stream pushes.
 */
public class GameServer {

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final Object LOCK = new Object();
    private static final DateTimeFormatter NEWS_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private static boolean started;
    private static int apiPort;
    private static Market market;
    private static byte[] chartImage;
    private static QuoteStream stream;

    private static final Map<String, Stock> stocks = new LinkedHashMap<>();
    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, User> usersById = new HashMap<>();
    private static final Map<String, Double> netGains = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Game server on http://127.0.0.1:" + apiPort
                + ", quote stream on ws://127.0.0.1:" + stream.getPort());
        // Every server thread is a daemon, so the main thread has to stay.
        Thread.currentThread().join();
    }

    /**
     * Starts the HTTP server and the quote stream. A second call does nothing.
     */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        loadData();
        apiPort = port(System.getProperty("stock.api", "http://127.0.0.1:8765"));
        int streamPort = port(System.getProperty("stock.stream", "ws://127.0.0.1:8766"));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        http.createContext("/", GameServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(GameServer::daemon));
        QuoteStream quoteStream = new QuoteStream(new InetSocketAddress("127.0.0.1", streamPort));
        try {
            quoteStream.startAndWait();
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = daemon(http::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        stream = quoteStream;

        long tick = Math.max(1L, Long.getLong("stub.tick", 3000L));
        Executors.newSingleThreadScheduledExecutor(GameServer::daemon).scheduleAtFixedRate(
                GameServer::tick, tick, tick, TimeUnit.MILLISECONDS);
        started = true;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }

    private static int port(String url) {
        int port = URI.create(url).getPort();
        return port == -1 ? 80 : port;
    }

    private static void loadData() throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("/market.json");
             InputStream png = GameServer.class.getResourceAsStream("/chart.png")) {
            if (in == null || png == null) {
                throw new IOException("market.json or chart.png is not on the class path");
            }
            market = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Market.class);
            chartImage = png.readAllBytes();
        }
        synchronized (LOCK) {
            for (Stock stock : market.stocks()) {
                stocks.put(stock.symbol.toUpperCase(Locale.US), stock);
            }
        }
    }

    /**
     * Moves every price by up to half a percent either way, then pushes the stream.
     */
    private static void tick() {
        synchronized (LOCK) {
            for (Stock stock : stocks.values()) {
                double factor = 1 + (RANDOM.nextDouble() * 2 - 1) * 0.005;
                stock.price = Math.max(0.01, round(stock.price * factor));
                stock.daysLow = Math.min(stock.daysLow, stock.price);
                stock.daysHigh = Math.max(stock.daysHigh, stock.price);
            }
        }
        stream.pushAll();
    }

    static boolean isMarketOpen() {
        String setting = System.getProperty("stub.market");
        if ("open".equals(setting) || "shut".equals(setting)) {
            return "open".equals(setting);
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
        if (now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return false;
        }
        LocalTime time = now.toLocalTime();
        return !time.isBefore(LocalTime.of(9, 30)) && time.isBefore(LocalTime.of(16, 0));
    }

    /**
     * The quote JSON of one symbol, or null for an unknown one.
     */
    static String quoteJson(String symbol) {
        synchronized (LOCK) {
            Stock stock = stocks.get(symbol.trim().toUpperCase(Locale.US));
            return stock == null ? null : GSON.toJson(quote(stock));
        }
    }

    private static Map<String, Object> quote(Stock stock) {
        double change = round(stock.price - stock.previousClose);
        double percent = stock.previousClose == 0 ? 0 : round(change / stock.previousClose * 100);
        return obj("symbol", stock.symbol, "name", stock.name, "lastTradePriceOnly", stock.price,
                "change", change, "changeinPercent", String.format(Locale.US, "%+.2f%%", percent),
                "previousClose", money(stock.previousClose), "open", money(stock.open),
                "daysLow", money(stock.daysLow), "daysHigh", money(stock.daysHigh));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            synchronized (LOCK) {
                reply = route(exchange, body);
            }
        } catch (JsonParseException | IllegalArgumentException e) {
            reply = error(400, "bad request");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Reply route(HttpExchange exchange, String body) {
        List<String> parts = new ArrayList<>();
        for (String part : exchange.getRequestURI().getRawPath().split("/")) {
            if (!part.isEmpty()) {
                parts.add(decode(part));
            }
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        int count = parts.size();
        if (method.equals("GET") && count == 2 && parts.get(0).equals("charts")) {
            return chartImage(parts.get(1));
        }
        if (method.equals("GET") && count == 5
                && String.join("/", parts.subList(0, 4)).equals("stocks/v1/portfolio/netgain")) {
            return netGain(parts.get(4), query.get("netgain"));
        }
        if (count < 3 || count > 4) {
            return error(404, "not found");
        }
        String arg = count == 4 ? parts.get(3) : null;
        switch (method + " " + String.join("/", parts.subList(0, 3)) + (arg != null ? "/{}" : "")) {
            case "POST account/v1/login":
                return login(parse(body));
            case "GET account/v1/me/{}":
                User user = usersById.get(arg);
                return user == null ? error(404, "unknown user")
                        : json(obj("bank", user.bank, "rank", rank(user.id), "name", user.name));
            case "GET account/v1/leaderboard":
                List<Object> leaders = new ArrayList<>();
                for (Map.Entry<String, Double> entry : sortedGains()) {
                    leaders.add(obj("id", entry.getKey(), "result", entry.getValue()));
                }
                return json(leaders);
            case "POST account/v1/purchase":
                return purchase(parse(body));
            case "GET stocks/v1/portfolio/{}":
                return portfolio(arg);
            case "GET stocks/v1/packs":
                List<Object> packs = new ArrayList<>();
                for (Pack pack : market.packs()) {
                    packs.add(obj("name", pack.name(), "description", pack.description(),
                            "price", pack.price(), "type", pack.type(), "sku", pack.sku()));
                }
                return json(packs);
            case "GET stocks/v1/markethours":
                return json(obj("open", isMarketOpen()));
            case "GET stocks/v1/quote":
                List<Object> quotes = new ArrayList<>();
                for (String symbol : query.getOrDefault("quotes", "").split(",")) {
                    Stock stock = stocks.get(symbol.trim().toUpperCase(Locale.US));
                    if (stock != null) {
                        quotes.add(quote(stock));
                    }
                }
                return json(quotes);
            case "GET stocks/v1/chart/{}":
                return chart(arg, exchange.getRequestHeaders().getFirst("Host"));
            case "GET stocks/v1/news/{}":
                return news(arg);
            case "GET stocks/v1/search":
                return json(Collections.emptyList());
            case "GET stocks/v1/search/{}":
                return search(arg.trim().toLowerCase(Locale.US));
            case "POST stocks/v1/buyStock":
                return trade(parse(body), true);
            case "POST stocks/v1/sellStock":
                return trade(parse(body), false);
            default:
                return error(404, "not found");
        }
    }

    private static Reply login(JsonObject body) {
        String token = field(body, "accessToken");
        if (token == null || token.isEmpty()) {
            return error(400, "no access token");
        }
        User user = usersByToken.get(token);
        if (user == null) {
            user = new User(usersById.size() + 1);
            usersByToken.put(token, user);
            usersById.put(user.id, user);
        }
        return json(obj("apiKey", user.apiKey, "id", user.id, "name", user.name, "bank", user.bank,
                "rank", rank(user.id)));
    }

    private static List<Map.Entry<String, Double>> sortedGains() {
        List<Map.Entry<String, Double>> entries = new ArrayList<>(netGains.entrySet());
        entries.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
        return entries;
    }

    /**
     * 0-based place of the user's best entry in the leaderboard, or -1 without one.
     */
    private static int rank(String id) {
        List<Map.Entry<String, Double>> entries = sortedGains();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().startsWith(id + "::")) {
                return i;
            }
        }
        return -1;
    }

    private static Reply netGain(String key, String value) {
        Double gain = toDouble(value);
        if (gain == null) {
            return error(400, "no net gain");
        }
        netGains.put(key, gain);
        return json(obj());
    }

    private static Reply purchase(JsonObject body) {
        User user = usersById.get(field(body, "userID"));
        if (user == null || !user.apiKey.equals(field(body, "apiKey"))) {
            return error(403, "bad api key");
        }
        String token = field(body, "token");
        for (Pack pack : market.packs()) {
            if (pack.sku().equals(field(body, "productID")) && token != null && !token.isEmpty()) {
                user.bank = round(user.bank + pack.amount());
                return json(obj("bank", user.bank));
            }
        }
        return error(400, "bad purchase");
    }

    private static Reply portfolio(String id) {
        User user = usersById.get(id);
        if (user == null) {
            return error(404, "unknown user");
        }
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Holding> entry : user.holdings.entrySet()) {
            items.add(obj("ticker", entry.getKey(), "amount", entry.getValue().amount,
                    "averagePrice", entry.getValue().averagePrice));
        }
        return json(items);
    }

    private static Reply chart(String symbol, String host) {
        Stock stock = stocks.get(symbol.toUpperCase(Locale.US));
        if (stock == null) {
            return error(404, "unknown symbol");
        }
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + apiPort;
        }
        return json(obj("url", "http://" + host + "/charts/" + stock.symbol + ".png"));
    }

    private static Reply chartImage(String file) {
        String name = file.toUpperCase(Locale.US);
        if (!name.endsWith(".PNG") || !stocks.containsKey(name.substring(0, name.length() - 4))) {
            return error(404, "unknown chart");
        }
        return new Reply(200, "image/png", chartImage);
    }

    private static Reply news(String symbol) {
        Stock stock = stocks.get(symbol.toUpperCase(Locale.US));
        if (stock == null) {
            return error(404, "unknown symbol");
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        List<Object> entries = new ArrayList<>();
        for (News news : market.news().getOrDefault(stock.symbol, Collections.emptyList())) {
            String date = NEWS_DATE.format(now.minusHours(Math.max(0, news.hoursAgo())));
            entries.add(obj("title", news.title(), "link", news.link(), "publishedDate", date));
        }
        return json(obj("entries", entries));
    }

    private static Reply search(String wanted) {
        List<Object> results = new ArrayList<>();
        for (Stock stock : stocks.values()) {
            if (!wanted.isEmpty() && (stock.symbol.toLowerCase(Locale.US).contains(wanted)
                    || stock.name.toLowerCase(Locale.US).contains(wanted))) {
                results.add(obj("symbol", stock.symbol, "name", stock.name,
                        "exchDisp", stock.exchDisp, "typeDisp", stock.typeDisp));
            }
        }
        return json(results);
    }

    /**
     * Applies a buy or sell at the price the app sends. The average price follows the app's own
     * rule: a plain mean of the old average and the new price on a buy, unchanged on a sell.
     */
    private static Reply trade(JsonObject body, boolean buy) {
        User user = usersById.get(field(body, "userID"));
        if (user == null || !user.apiKey.equals(field(body, "apiKey"))) {
            return error(403, "bad api key");
        }
        String ticker = field(body, "ticker");
        Integer amount = toInt(field(body, "amount"));
        Double price = toDouble(field(body, "currentPrice"));
        if (ticker == null || ticker.isBlank() || amount == null || price == null) {
            return error(400, "bad trade");
        }
        ticker = ticker.trim().toUpperCase(Locale.US);
        double total = round(amount * price);
        Holding holding = user.holdings.get(ticker);
        boolean success = amount > 0 && price > 0
                && (buy ? total <= user.bank : holding != null && amount <= holding.amount);
        if (success && buy) {
            user.bank = round(user.bank - total);
            if (holding == null) {
                holding = new Holding();
                holding.averagePrice = price;
                user.holdings.put(ticker, holding);
            } else {
                holding.averagePrice = (holding.averagePrice + price) / 2;
            }
            holding.amount += amount;
        } else if (success) {
            user.bank = round(user.bank + total);
            holding.amount -= amount;
            if (holding.amount == 0) {
                user.holdings.remove(ticker);
            }
        }
        return json(obj("tradeSuccess", success, "newBalance", user.bank));
    }

    private static JsonObject parse(String text) {
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String field(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            values.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                    decode(equals < 0 ? "" : pair.substring(equals + 1)));
        }
        return values;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Integer toInt(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static Double toDouble(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isFinite(value) ? value : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * A JSON object from name, value pairs, kept in the given order.
     */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Reply json(Object value) {
        return json(200, value);
    }

    private static Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private record Market(List<Stock> stocks, List<Pack> packs, Map<String, List<News>> news) {
    }

    private record Pack(String name, String description, double price, int type, String sku,
                        double amount) {
    }

    private record News(String title, String link, int hoursAgo) {
    }

    private static class Stock {
        String symbol, name, exchDisp, typeDisp;
        double price, previousClose, open, daysLow, daysHigh;
    }

    private static class User {
        final String id;
        final String apiKey;
        final String name;
        double bank = 10000.0;
        final Map<String, Holding> holdings = new LinkedHashMap<>();

        User(int number) {
            id = String.valueOf(number);
            apiKey = UUID.randomUUID().toString();
            name = "Player " + number;
        }
    }

    private static class Holding {
        int amount;
        double averagePrice;
    }
}
