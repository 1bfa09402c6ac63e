/*
 * Stand-in for the PayPop payment gateway (the "offpay" server that PaypopLib posts to), for tests
 * and runs on this machine: a small HTTP server on 127.0.0.1. Point PaypopLib at it by setting
 * NetworkConfig.prodUrl = server.url() before the library is created.
 *
 * It reads the form VolleyPostRequester sends (data = URL-encoded AesCrypto cipher of
 * "k=v&...&timestamp=..", sid, enc, pTimestamp) and answers the /offpay paths PaypopLib calls with
 * Result/Msg JSON, encrypted back with AesCrypto. It issues order keys and terminal ids itself and
 * refuses order keys it did not issue. It is a billing service: no order is paid until the
 * caller's own markPaid says so.
 */
package standin;

import com.lorreno.user.paypoplibrary.network.crypto.AesCrypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayServer {

    /** Card companies the gateway accepts: code to name. */
    private static final Map<String, String> CARDS = new LinkedHashMap<>();

    static {
        CARDS.put("01", "BC");
        CARDS.put("02", "KB");
        CARDS.put("03", "SHINHAN");
    }

    private static final class Order {
        final String mid;
        final String goodName;
        JSONObject approval;

        Order(String mid, String goodName) {
            this.mid = mid;
            this.goodName = goodName;
        }
    }

    private final HttpServer server;
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> terminals = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int sequence;

    /** Binds 127.0.0.1 at port (0 picks a free one); start() begins serving. */
    public PaymentGatewayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put in NetworkConfig.prodUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Paths of the requests received so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The terminal id and device serial, as "terminalId_serial", that the gateway holds for a
     * merchant's business number; issued on first ask.
     */
    public synchronized String catId(String mid, String noComp) {
        String key = mid + "/" + noComp;
        if (!terminals.containsKey(key)) {
            int n = terminals.size() + 1;
            terminals.put(key, String.format("%07d_%06d", 7000000 + n, n));
        }
        return terminals.get(key);
    }

    /**
     * Records the card approval of an issued order, as the card app's payment would, and returns
     * its approval number. cardCode must be one of the gateway's card companies (01, 02, 03).
     */
    public synchronized String markPaid(String orderKey, String tid, String cardNumber, String noQuota, String cardCode)
            throws JSONException {
        Order order = orders.get(orderKey);
        if (order == null || !CARDS.containsKey(cardCode)) {
            throw new IllegalArgumentException("unknown order or card: " + orderKey + ", " + cardCode);
        }
        Date now = new Date();
        String noAppl = String.format("%08d", ++sequence);
        String masked = cardNumber.length() > 10
                ? cardNumber.substring(0, 6) + "******".substring(0, cardNumber.length() - 10) + cardNumber.substring(cardNumber.length() - 4)
                : cardNumber;
        order.approval = new JSONObject()
                .put("appDate", new SimpleDateFormat("yyyyMMdd").format(now))
                .put("appTime", new SimpleDateFormat("HHmmss").format(now))
                .put("cardNumber", masked)
                .put("noQuota", noQuota)
                .put("noAppl", noAppl)
                .put("cardCode", cardCode)
                .put("cardNm", CARDS.get(cardCode))
                .put("tid", tid)
                .put("mid", order.mid)
                .put("noOid", orderKey)
                .put("prGoods", order.goodName);
        return noAppl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 200;
        String body = "";
        try {
            JSONObject answer = "POST".equals(exchange.getRequestMethod())
                    ? answer(path, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true))
                    : null;
            if (answer == null) {
                status = 404;
            } else {
                body = AesCrypto.encrypt(answer.toString());
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits k=v&k=v at the first "=" of each pair, URL-decoding the values when urlEncoded. */
    private static Map<String, String> parse(String query, boolean urlEncoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            map.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject result(String code, String msg) throws JSONException {
        return new JSONObject().put("Result", code).put("Msg", msg);
    }

    private static JSONObject refused(String field) throws JSONException {
        return result("R302", "Parameter " + field + " 검증 실패");
    }

    private static JSONObject list(JSONArray items) throws JSONException {
        return items.length() == 0 ? result("R304", "조회결과 없음") : result("R000", "성공").put("ListItems", items);
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String data = form.get("data");
        if (!"PAYPOP_A".equals(form.get("sid")) || !"1".equals(form.get("enc")) || empty(data)) {
            return refused("sid");
        }
        String plain = AesCrypto.decrypt(URLDecoder.decode(data, StandardCharsets.UTF_8));
        if ("fail".equals(plain)) {
            return result("R306", "Parameter 복호화 실패");
        }
        Map<String, String> p = parse(plain, false);
        if (empty(p.get("timestamp")) || !p.get("timestamp").equals(form.get("pTimestamp"))) {
            return refused("timestamp");
        }
        switch (path) {
            case "/offpay/createOrder":
                return createOrder(p);
            case "/offpay/catId":
                if (!"S".equals(p.get("Type")) || empty(p.get("Mid")) || empty(p.get("NoComp"))) {
                    return refused("NoComp");
                }
                return result("R000", "성공").put("CatIdList",
                        new JSONArray().put(new JSONObject().put("catId", catId(p.get("Mid"), p.get("NoComp")))));
            case "/offpay/resultOrderUpdate":
                return approvalOf(p.get("appId"), p.get("mid"), p.get("orderKey"), p.get("tid"));
            case "/offpay/cardPayNew":
                String track = empty(p.get("trackData")) ? "fail"
                        : AesCrypto.decrypt(URLDecoder.decode(p.get("trackData"), StandardCharsets.UTF_8));
                if (!track.matches(";[0-9]+=[0-9]+.*")) {
                    return refused("trackData");
                }
                return approvalOf(p.get("appId"), p.get("mid"), p.get("orderKey"), null);
            case "/offpay/payCancelKtc":
                return payCancel(p);
            case "/offpay/nointCard":
                if (empty(p.get("AppId")) || empty(p.get("Mid"))) {
                    return refused("Mid");
                }
                JSONArray cards = new JSONArray();
                for (Map.Entry<String, String> card : CARDS.entrySet()) {
                    cards.put(new JSONObject().put("cardCode", card.getKey()).put("cardNm", card.getValue()));
                }
                return list(cards);
            case "/offpay/stmtStoreView":
                if (empty(p.get("appId")) || empty(p.get("tid"))) {
                    return refused("tid");
                }
                JSONArray paid = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.approval != null && p.get("tid").equals(order.approval.getString("tid"))) {
                        paid.put(order.approval);
                    }
                }
                return list(paid);
            default:
                return null;
        }
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        String price = p.get("price");
        if (empty(p.get("appId")) || empty(p.get("mid")) || empty(p.get("goodName")) || empty(price)
                || !price.matches("[0-9]+")) {
            return refused("price");
        }
        String orderKey = p.get("mid") + p.get("timestamp") + String.format("%06d", ++sequence);
        orders.put(orderKey, new Order(p.get("mid"), p.get("goodName")));
        return result("R000", "성공").put("orderKey", orderKey);
    }

    /** An issued order of this merchant: its approval if paid (and, when tid is given, on that tid). */
    private JSONObject approvalOf(String appId, String mid, String orderKey, String tid) throws JSONException {
        Order order = orders.get(orderKey);
        if (empty(appId) || order == null || !order.mid.equals(mid)) {
            return refused("orderKey");
        }
        if (order.approval == null || (!empty(tid) && !tid.equals(order.approval.getString("tid")))) {
            return result("R304", "결제 승인 내역 없음");
        }
        return list(new JSONArray().put(order.approval));
    }

    /** Cancels the paid order of this merchant found by tid, else by approval number (noTrade). */
    private JSONObject payCancel(Map<String, String> p) throws JSONException {
        String tid = p.get("tid");
        String noTrade = p.get("noTrade");
        if (empty(p.get("appId")) || empty(p.get("mid")) || (empty(tid) && empty(noTrade))) {
            return refused("tid");
        }
        for (Order order : orders.values()) {
            JSONObject a = order.approval;
            if (a != null && order.mid.equals(p.get("mid"))
                    && (empty(tid) ? noTrade.equals(a.getString("noAppl")) : tid.equals(a.getString("tid")))) {
                order.approval = null;
                return result("R000", "취소 성공");
            }
        }
        return result("R304", "조회결과 없음");
    }
}
