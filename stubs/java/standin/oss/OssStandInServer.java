/** Stand-in for the OSS object storage service (a server no one can run here; see README): takes the OSS SDK's PutObject on loopback. */
package standin.oss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small OSS server on 127.0.0.1 using only the JDK. It answers path-style PutObject
 * ({@code PUT /<bucket>/<key>}, which is how the SDK addresses an IP endpoint such as
 * {@code http://127.0.0.1:PORT}), keeps the bytes in memory and answers 200 with ETag (the MD5)
 * and x-oss-request-id. When the request carries an OSS callback (x-oss-callback, and
 * x-oss-callback-var for the x: variables) the body is the callback answer
 * {@code {"success":true,"fail":false,"msg":"","data":<callback body, variables filled>}}.
 * A request without a bucket, with an Authorization not shaped {@code OSS <AccessKeyId>:<signature>},
 * or without x-oss-security-token is refused with an OSS error XML. Signatures are not checked.
 * <p>
 * HTTP/1.1 is spoken over a plain socket, one request per connection: the SDK looks response
 * headers up by their exact (or lower-case) names, and com.sun.net.httpserver would send
 * "Etag" and "X-oss-request-id".
 * <p>
 * By hand: {@code java -cp target/classes standin.oss.OssStandInServer <port>}.
 */
public class OssStandInServer {

    private static final Pattern AUTHORIZATION = Pattern.compile("OSS [^:\\s]+:[A-Za-z0-9+/]+={0,2}");
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private final ServerSocket serverSocket;
    private final ExecutorService executor;
    /**
     * Objects live only in this map, keyed "bucket/key", so they are lost when the process ends.
     * Any bucket name is accepted without being created first, unlike OSS, which keeps objects
     * durably and answers NoSuchBucket for a bucket that does not exist.
     */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private OssStandInServer(ServerSocket serverSocket, ExecutorService executor) {
        this.serverSocket = serverSocket;
        this.executor = executor;
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free one (see {@link #getPort()}).
     */
    public static OssStandInServer start(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "oss-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        OssStandInServer standIn = new OssStandInServer(serverSocket, executor);
        Thread acceptor = new Thread(standIn::acceptLoop, "oss-stand-in-accept");
        acceptor.start();
        return standIn;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The bytes last put under that bucket and key, or null.
     */
    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        OssStandInServer standIn = start(port);
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + standIn.getPort());
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String length = headers.get("Content-Length");
            byte[] body = readFully(in, length == null ? 0 : Integer.parseInt(length.trim()));
            // The method in parts[0] is never looked at, so a GET or DELETE naming a bucket and
            // key is stored and answered like a PutObject. In OSS, GET reads the object and DELETE
            // removes it.
            String[] parts = requestLine.split(" ");
            handle(parts.length > 1 ? parts[1] : "", headers, body, out);
        } catch (IOException e) {
            // the client gave up (a cancelled upload): nothing is stored
        }
    }

    private void handle(String target, Map<String, String> headers, byte[] body, OutputStream out)
            throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        String path = URI.create(target).getPath();
        path = path == null ? "" : path.replaceFirst("^/+", "");
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        if (bucket.isEmpty()) {
            sendError(out, 400, "InvalidBucketName", "The request names no bucket.", requestId);
            return;
        }
        if (key.isEmpty()) {
            sendError(out, 400, "InvalidObjectName", "The request names no object key.", requestId);
            return;
        }
        String authorization = headers.get("Authorization");
        if (authorization == null || !AUTHORIZATION.matcher(authorization).matches()) {
            sendError(out, 403, "AccessDenied",
                    "The Authorization header is not of the form \"OSS <AccessKeyId>:<Signature>\".", requestId);
            return;
        }
        String securityToken = headers.get("x-oss-security-token");
        // OSS itself needs x-oss-security-token only with temporary STS credentials. This stub
        // refuses every request without one, even a request signed with a permanent AccessKey.
        if (securityToken == null || securityToken.isEmpty()) {
            sendError(out, 403, "AccessDenied", "The request carries no x-oss-security-token.", requestId);
            return;
        }

        // Any Content-MD5 header is ignored here, so a body that does not match it is still
        // stored. OSS refuses such a body with InvalidDigest.
        String etag = md5Hex(body);
        String callbackHeader = headers.get("x-oss-callback");
        byte[] answer = new byte[0];
        if (callbackHeader != null && !callbackHeader.isEmpty()) {
            Map<String, String> callback;
            Map<String, String> vars;
            try {
                callback = parseFlatObject(decodeBase64(callbackHeader));
                String varHeader = headers.get("x-oss-callback-var");
                vars = varHeader == null || varHeader.isEmpty()
                        ? new LinkedHashMap<>() : parseFlatObject(decodeBase64(varHeader));
            } catch (IllegalArgumentException e) {
                sendError(out, 400, "InvalidArgument", "The callback is not valid: " + e.getMessage(), requestId);
                return;
            }
            String contentType = headers.get("Content-Type");
            Map<String, String> system = new LinkedHashMap<>();
            system.put("object", key);
            system.put("size", String.valueOf(body.length));
            system.put("mimeType", contentType == null ? "" : contentType);
            system.put("bucket", bucket);
            system.put("etag", etag);
            // OSS posts the callback body to the callbackUrl named in x-oss-callback and returns
            // that server's reply. This stub contacts no server and ignores callbackUrl and
            // callbackBodyType. It tells JSON from form by a leading "{" and builds the reply
            // itself, always reporting success.
            String data = callbackData(callback.get("callbackBody"), system, vars);
            answer = ("{\"success\":true,\"fail\":false,\"msg\":\"\",\"data\":" + data + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }

        objects.put(bucket + "/" + key, body);
        Map<String, String> responseHeaders = new LinkedHashMap<>();
        responseHeaders.put("ETag", "\"" + etag + "\"");
        responseHeaders.put("x-oss-request-id", requestId);
        if (answer.length > 0) {
            responseHeaders.put("Content-Type", "application/json");
        }
        send(out, 200, responseHeaders, answer);
    }

    /**
     * The callback body with its ${...} variables filled: a JSON body is returned as it is, a
     * form body ({@code a=b&c=d}) becomes a JSON object of its fields.
     */
    private static String callbackData(String callbackBody, Map<String, String> system, Map<String, String> vars) {
        String template = callbackBody == null ? "" : callbackBody;
        boolean json = template.trim().startsWith("{");
        Matcher matcher = VARIABLE.matcher(template);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if (name.startsWith("x:")) {
                value = vars.containsKey(name) ? vars.get(name) : "";
            } else {
                value = system.get(name);
            }
            if (value == null) {
                value = matcher.group();
            } else if (json) {
                value = escapeJson(value);
            }
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(filled);
        if (json) {
            return filled.toString();
        }
        StringBuilder object = new StringBuilder("{");
        for (String pair : filled.toString().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (object.length() > 1) {
                object.append(',');
            }
            object.append('"').append(escapeJson(name)).append("\":\"").append(escapeJson(value)).append('"');
        }
        return object.append('}').toString();
    }

    private static void sendError(OutputStream out, int status, String code, String message, String requestId)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n"
                + "  <Code>" + escapeXml(code) + "</Code>\n"
                + "  <Message>" + escapeXml(message) + "</Message>\n"
                + "  <RequestId>" + requestId + "</RequestId>\n"
                + "  <HostId>127.0.0.1</HostId>\n"
                + "</Error>\n";
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/xml");
        headers.put("x-oss-request-id", requestId);
        send(out, status, headers, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int status, Map<String, String> headers, byte[] body)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            default: return "Error";
        }
    }

    /**
     * A header line without its CRLF, or null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = in.readNBytes(size);
        if (bytes.length < size) {
            throw new SocketException("body cut short");
        }
        return bytes;
    }

    private static String decodeBase64(String text) {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escapeJson(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a JSON object whose values are strings or null (as the SDK sends for the callback and
     * its variables); null becomes "".
     */
    static Map<String, String> parseFlatObject(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        int[] pos = {skipSpace(json, 0)};
        expect(json, pos, '{');
        if (peek(json, pos) == '}') {
            return result;
        }
        while (true) {
            String name = readString(json, pos);
            expect(json, pos, ':');
            String value = "";
            if (peek(json, pos) == '"') {
                value = readString(json, pos);
            } else if (json.startsWith("null", pos[0])) {
                pos[0] = skipSpace(json, pos[0] + 4);
            } else {
                throw new IllegalArgumentException("a string or null expected at " + pos[0]);
            }
            result.put(name, value);
            char next = peek(json, pos);
            pos[0]++;
            if (next == '}') {
                return result;
            }
            if (next != ',') {
                throw new IllegalArgumentException("',' or '}' expected at " + (pos[0] - 1));
            }
            pos[0] = skipSpace(json, pos[0]);
        }
    }

    private static String readString(String json, int[] pos) {
        expect(json, pos, '"');
        StringBuilder out = new StringBuilder();
        while (pos[0] < json.length()) {
            char c = json.charAt(pos[0]++);
            if (c == '"') {
                pos[0] = skipSpace(json, pos[0]);
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos[0] >= json.length()) {
                break;
            }
            char escaped = json.charAt(pos[0]++);
            switch (escaped) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (pos[0] + 4 > json.length()) {
                        throw new IllegalArgumentException("bad \\u escape");
                    }
                    out.append((char) Integer.parseInt(json.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                    break;
                default: out.append(escaped);
            }
        }
        throw new IllegalArgumentException("unterminated string");
    }

    private static void expect(String json, int[] pos, char c) {
        if (peek(json, pos) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + pos[0]);
        }
        pos[0] = skipSpace(json, pos[0] + 1);
    }

    private static char peek(String json, int[] pos) {
        if (pos[0] >= json.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return json.charAt(pos[0]);
    }

    private static int skipSpace(String json, int pos) {
        while (pos < json.length() && Character.isWhitespace(json.charAt(pos))) {
            pos++;
        }
        return pos;
    }
}
