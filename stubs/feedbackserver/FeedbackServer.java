// Stands in for the feedback server, which can't be had here. It keeps what users send and upload,
// the agent's replies and the on/off-duty flag in memory, and answers the plug-in's protocol from
// that state. JDK only: run it as `java stubs/feedbackserver/FeedbackServer.java 8089` (0 = any free port).
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Each HTTP request goes through handle, which reads the body, lets the synchronized route pick an
 * answer by path and turns any runtime exception into a 500, then gzips the reply when the
 * client's Accept-Encoding mentions gzip. Picture downloads under /pictures/ and /agent/messages
 * answer any method, while every other path needs POST. Plug-in writes answer plain text as "1|"
 * plus the new id, or "0|" plus a reason. /poll returns as JSON the agent replies whose ids are
 * above lastMsgId. reply, replyPicture, setOnDuty and sent share the same lock, so a test can
 * drive the agent side while the plug-in is talking to the server.
 */
public class FeedbackServer {

    /** Something stored: a user's text or picture, or an agent's text, link or picture reply. */
    private static final class Message {
        final long id;
        final boolean isUser;
        final String account;
        final String text;
        final String url;
        final byte[] picture;
        final String createTime;

        Message(long id, boolean isUser, String account, String text, String url, byte[] picture) {
            this.id = id;
            this.isUser = isUser;
            this.account = account;
            this.text = text;
            this.url = url;
            this.picture = picture;
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer text(String text) {
            return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Answer error(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final List<Message> messages = new ArrayList<>();
    // One counter for everything stored, so ids keep the order of arrival.
    private long lastId = 0;
    private boolean onDuty = true;

    private FeedbackServer(HttpServer server) {
        this.server = server;
    }

    public static FeedbackServer start(int port) {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            FeedbackServer feedbackServer = new FeedbackServer(http);
            http.createContext("/", feedbackServer::handle);
            http.start();
            return feedbackServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a text reply, or a link reply when url is set; returns its id. */
    public synchronized String reply(String text, String url) {
        return String.valueOf(store(false, null, text, url, null).id);
    }

    /** Adds a picture reply; returns its id. */
    public synchronized String replyPicture(byte[] bytes) {
        return String.valueOf(store(false, null, null, null, bytes).id);
    }

    public synchronized void setOnDuty(boolean onDuty) {
        this.onDuty = onDuty;
    }

    /** What users sent, oldest first: the text, or the URL of an uploaded picture. */
    public synchronized List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (Message m : messages) {
            if (m.isUser) {
                sent.add(m.picture != null ? pictureUrl(m) : m.text);
            }
        }
        return sent;
    }

    private Message store(boolean isUser, String account, String text, String url, byte[] picture) {
        Message m = new Message(++lastId, isUser, account, text, url, picture);
        messages.add(m);
        return m;
    }

    private String pictureUrl(Message m) {
        return "http://127.0.0.1:" + port() + "/pictures/" + m.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Answer answer;
            try {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        form(exchange.getRequestURI().getRawQuery()), body);
            } catch (RuntimeException e) {
                answer = Answer.error(500, String.valueOf(e));
            }
            byte[] out = answer.body;
            if (acceptsGzip(exchange)) {
                out = gzip(out);
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Answer route(String method, String path, Map<String, String> query, byte[] body) {
        if (path.startsWith("/pictures/")) {
            Message m = find(path.substring("/pictures/".length()));
            if (m == null || m.picture == null) {
                return Answer.error(404, "no such picture");
            }
            return new Answer(200, "application/octet-stream", m.picture);
        }
        if (path.equals("/agent/messages")) {
            return Answer.json(messagesJson(true, 0));
        }
        if (!method.equals("POST")) {
            return Answer.error(405, "POST only");
        }
        switch (path) {
            case "/status":
                return Answer.json("{\"ifOnline\":" + (onDuty ? 1 : 0) + "}");
            case "/send": {
                Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
                String msg = params.get("msg");
                if (msg == null || msg.trim().isEmpty()) {
                    return Answer.text("0|empty message");
                }
                return Answer.text("1|" + store(true, params.get("account"), msg, null, null).id);
            }
            case "/upload":
                if (body.length == 0) {
                    return Answer.text("0|empty picture");
                }
                return Answer.text("1|" + store(true, query.get("account"), null, null, body).id);
            case "/poll": {
                String last = form(new String(body, StandardCharsets.UTF_8)).get("lastMsgId");
                long after;
                try {
                    after = last == null || last.isEmpty() ? 0 : Long.parseLong(last);
                } catch (NumberFormatException e) {
                    return Answer.text("0|bad lastMsgId");
                }
                return Answer.json(messagesJson(false, after));
            }
            case "/agent/reply": {
                Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
                params.putAll(query);
                String text = params.get("text");
                String url = params.get("url");
                if ((text == null || text.isEmpty()) && (url == null || url.isEmpty())) {
                    return Answer.text("0|empty reply");
                }
                return Answer.text("1|" + reply(text == null ? "" : text, url == null || url.isEmpty() ? null : url));
            }
            case "/agent/picture":
                if (body.length == 0) {
                    return Answer.text("0|empty picture");
                }
                return Answer.text("1|" + replyPicture(body));
            case "/agent/duty": {
                String online = query.get("online");
                if (!"0".equals(online) && !"1".equals(online)) {
                    return Answer.text("0|online must be 0 or 1");
                }
                setOnDuty("1".equals(online));
                return Answer.json("{\"ifOnline\":" + online + "}");
            }
            default:
                return Answer.error(404, "no such route");
        }
    }

    private Message find(String id) {
        for (Message m : messages) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The users' messages, or the agents' replies after an id, as the JSON the plug-in reads. */
    private String messagesJson(boolean isUser, long after) {
        StringBuilder sb = new StringBuilder("[");
        for (Message m : messages) {
            if (m.isUser != isUser || m.id <= after) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("{\"msgId\":").append(quote(String.valueOf(m.id)))
                    .append(",\"account\":").append(quote(m.account == null ? "" : m.account))
                    .append(",\"message\":").append(quote(m.text == null ? "" : m.text))
                    .append(",\"createTime\":").append(quote(m.createTime))
                    .append(",\"isUser\":").append(m.isUser);
            if (m.picture != null) {
                sb.append(",\"imageUrl\":").append(quote(pictureUrl(m)));
            }
            if (m.url != null) {
                sb.append(",\"url\":").append(quote(m.url));
            }
            sb.append(",\"sendStatus\":2}");
        }
        return sb.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static boolean acceptsGzip(HttpExchange exchange) {
        List<String> values = exchange.getRequestHeaders().get("Accept-Encoding");
        if (values != null) {
            for (String value : values) {
                if (value.toLowerCase(Locale.ROOT).contains("gzip")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(bytes);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) {
        FeedbackServer server = start(Integer.parseInt(args[0]));
        System.out.println("Feedback server listening on http://127.0.0.1:" + server.port());
    }
}
