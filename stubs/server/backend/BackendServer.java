// Stand-in for the app's backend servers, which can't be had here: a small HTTP server on a free
// localhost port that does their work for real. It publishes the sample modules kept in a folder
// (groups.json and one folder per module), packing each module's zip from its files on request;
// registers customers and logs them in; keeps the backups posted for each customer and gives them
// back; stores what the S3 library uploads and signs it in as Cognito would; and, as the licence
// server's stand-in, refuses every product validation.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Accepts S3 and Cognito requests without checking any signature, credential, bucket or identity
 * pool, whereas those services refuse requests that are unsigned, wrongly signed or aimed at a
 * resource that does not exist.
 */
public class BackendServer {

    private final HttpServer server;
    private final File modules;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> backups = new ConcurrentHashMap<>();
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> customers = new ConcurrentHashMap<>();
    private final AtomicInteger customerIds = new AtomicInteger(1000);

    /** The fields of a skill that a stored report keeps; those a backup leaves out come back null. */
    private static final String[] REPORT_SKILL_FIELDS = {"learn", "practice_lab_datetime", "practice_lab_location_ns",
            "practice_lab_location_ew", "practice_clinic_datetime", "practice_clinic_location_ns",
            "practice_clinic_location_ew", "practice_lab_video", "practice_clinic_video", "practice_lab_proficiency",
            "practice_lab_text", "practice_lab_audio", "practice_clinic_proficiency", "practice_clinic_text",
            "practice_clinic_audio", "practice_lab_peerfeedback", "practice_clinic_peerfeedback"};

    /** Serves the modules under the given folder on the given port of 127.0.0.1, or a free one for 0. */
    public BackendServer(File modules, int port) throws IOException {
        this.modules = modules;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File modules() {
        return modules;
    }

    public void stop() {
        server.stop(0);
    }

    /** The object stored under "bucket/key", or null. */
    public byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    /** The backups posted for a customer, one JSON per group and post. */
    public List<JSONObject> backups(String customerId) {
        return backups.getOrDefault(customerId, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] request = readAll(exchange.getRequestBody());
            String body = new String(request, StandardCharsets.UTF_8);
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target != null) {
                json(exchange, 200, cognito(target, new JSONObject(body)));
            } else if (method.equals("PUT") && !path.startsWith("/api/")) {
                // S3 PutObject, path-style: /bucket/key, its body signed in aws-chunked form or not
                String hash = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                // Chunk signatures and the x-amz-content-sha256 value go unchecked here, while S3
                // refuses a body that does not match them.
                byte[] content = hash != null && hash.startsWith("STREAMING-") ? unchunk(request) : request;
                // Any bucket name is accepted here, whereas S3 answers NoSuchBucket when the
                // bucket does not exist.
                objects.put(path.substring(1), content);
                // S3 clients read the "ETag" header by that exact name, which Headers.set would
                // write as "Etag": it goes into the header map as it is.
                Field map = Headers.class.getDeclaredField("map");
                map.setAccessible(true);
                ((Map<String, List<String>>) map.get(exchange.getResponseHeaders())).put("ETag",
                        List.of("\"" + hex(MessageDigest.getInstance("MD5").digest(content)) + "\""));
                send(exchange, 200, new byte[0]);
            } else if (method.equals("POST") && path.equals("/api/report/save")) {
                JSONObject backup = new JSONObject(body);
                backups.computeIfAbsent(backup.getString("customerId"), id -> new CopyOnWriteArrayList<>()).add(backup);
                json(exchange, 200, new JSONObject().put("status", "success"));
            } else if (method.equals("GET") && path.startsWith("/api/report/backup_available/")) {
                boolean saved = !backups(path.substring(path.lastIndexOf('/') + 1)).isEmpty();
                json(exchange, saved ? 200 : 404, new JSONObject().put("status", saved ? "success" : "failure"));
            } else if (method.equals("GET") && path.startsWith("/api/report/restore/")) {
                JSONArray restored = restore(path.substring(path.lastIndexOf('/') + 1));
                json(exchange, restored.length() > 0 ? 200 : 404, new JSONObject()
                        .put("status", restored.length() > 0 ? "success" : "failure").put("data", restored));
            } else if (method.equals("GET") && path.equals("/api/profession")) {
                JSONArray professions = new JSONArray(read(new File(modules, "professions.json")));
                exchange.getResponseHeaders().set("professionCount", String.valueOf(professions.length()));
                send(exchange, 200, professions.toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/api/customer/add")) {
                register(exchange, new JSONObject(body));
            } else if (method.equals("POST") && path.equals("/api/login")) {
                JSONObject login = new JSONObject(body);
                JSONObject customer = customers.get(login.getString("Email").trim().toLowerCase());
                if (customer != null && customer.getString("password").equals(login.getString("password"))) {
                    json(exchange, 200, new JSONObject().put("status", "success").put("CustomerId", customer.getInt("CustomerId")));
                } else {
                    json(exchange, 401, new JSONObject().put("status", "failure").put("message", "The e-mail or password is not correct."));
                }
            } else if (method.equals("PUT") && path.equals("/api/institution")) {
                JSONObject update = new JSONObject(body);
                JSONObject customer = customer(update.getString("CustomerId"));
                if (customer == null) {
                    json(exchange, 404, new JSONObject().put("status", "failure").put("message", "No such customer."));
                } else {
                    customer.put("institution", update.getString("InstitutionName"));
                    json(exchange, 200, new JSONObject().put("status", "success").put("message", "Institution updated."));
                }
            } else if (method.equals("POST") && path.equals("/api/forgotpassword")) {
                String email = new JSONObject(body).getString("email").trim();
                json(exchange, 200, customers.containsKey(email.toLowerCase())
                        ? new JSONObject().put("status", "success").put("message", "A link to reset your password was sent to " + email + ".")
                        : new JSONObject().put("status", "failure").put("message", "No account uses " + email + "."));
            } else if (method.equals("POST") && path.equals("/api/product/validate")) {
                // The licence server's stand-in: it knows no licence, so it refuses every request.
                json(exchange, 200, new JSONObject().put("status", "failure").put("expired", false).put("products", new JSONArray())
                        .put("message", "No SkillsHub licence is registered for this account."));
            } else if (method.equals("POST") && path.equals("/api/publishedData")) {
                json(exchange, 200, publishedData(new JSONObject(body)));
            } else if (method.equals("GET") && path.startsWith("/modules/") && path.endsWith(".manifest")) {
                String id = path.substring("/modules/".length(), path.length() - ".manifest".length());
                File manifest = new File(new File(modules, id), id + ".manifest");
                if (manifest.isFile()) send(exchange, 200, Files.readAllBytes(manifest.toPath()));
                else send(exchange, 404, new byte[0]);
            } else if (method.equals("GET") && path.startsWith("/modules/") && path.endsWith(".zip")) {
                String id = path.substring("/modules/".length(), path.length() - ".zip".length());
                File dir = new File(modules, id);
                if (dir.isDirectory()) send(exchange, 200, zip(dir));
                else send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A new customer with the next numeric id, or, for a known e-mail, the answer that it exists. */
    private void register(HttpExchange exchange, JSONObject request) throws Exception {
        String email = request.getString("contact_email").trim().toLowerCase();
        if (customers.containsKey(email)) {
            json(exchange, 200, new JSONObject().put("status", "failure").put("isExists", "True").put("message", "This e-mail is already registered."));
            return;
        }
        JSONObject customer = new JSONObject(request.toString()).put("CustomerId", customerIds.incrementAndGet())
                .put("created", LocalDate.now().toString());
        customers.put(email, customer);
        json(exchange, 200, new JSONObject().put("status", "success").put("CustomerId", customer.getInt("CustomerId")).put("message", "Registered."));
    }

    /** The registered customer with this id, or null. */
    public JSONObject customer(String customerId) throws Exception {
        for (JSONObject customer : customers.values()) {
            if (String.valueOf(customer.getInt("CustomerId")).equals(customerId)) return customer;
        }
        return null;
    }

    /** The customer's last backup of each group, every skill with all the fields a report keeps. */
    private JSONArray restore(String customerId) throws Exception {
        Map<Object, JSONObject> lastOfGroup = new LinkedHashMap<>();
        for (JSONObject backup : backups(customerId)) lastOfGroup.put(backup.get("groupId").toString(), backup);
        JSONArray restored = new JSONArray();
        for (JSONObject backup : lastOfGroup.values()) {
            JSONObject report = new JSONObject(backup.toString());
            JSONArray modules = report.getJSONArray("modules");
            for (int m = 0; m < modules.length(); m++) {
                JSONArray sections = modules.getJSONObject(m).getJSONArray("sections");
                for (int s = 0; s < sections.length(); s++) {
                    JSONArray skills = sections.getJSONObject(s).getJSONArray("skills");
                    for (int k = 0; k < skills.length(); k++) {
                        for (String field : REPORT_SKILL_FIELDS) {
                            if (!skills.getJSONObject(k).has(field)) skills.getJSONObject(k).put(field, JSONObject.NULL);
                        }
                    }
                }
            }
            restored.put(report);
        }
        return restored;
    }

    /** The user's profile and groups, each module with its manifest and zip address on this server. */
    private JSONObject publishedData(JSONObject request) throws Exception {
        JSONObject data = new JSONObject();
        JSONObject customer = customer(request.getString("CustomerId"));
        data.put("FirstName", customer == null ? "" : customer.getString("first_name"))
                .put("LastName", customer == null ? "" : customer.getString("last_name"))
                .put("Profession", customer == null ? "" : customer.optString("profession"))
                .put("Specialty", "").put("AccuntCreatedOn", customer == null ? "" : customer.getString("created"));
        JSONObject groupInfo = new JSONObject();
        JSONArray groups = new JSONArray(read(new File(modules, "groups.json")));
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONObject moduleIds = new JSONObject();
            JSONArray ids = group.getJSONArray("modules");
            for (int j = 0; j < ids.length(); j++) {
                String id = ids.getString(j);
                moduleIds.put(id, new JSONArray().put(url() + "/modules/" + id + ".manifest").put(url() + "/modules/" + id + ".zip"));
            }
            groupInfo.put("group" + group.getInt("GroupID"), new JSONObject().put("GroupID", group.getInt("GroupID"))
                    .put("GroupName", group.getString("GroupName")).put("MemberRole", group.getString("MemberRole"))
                    .put("ModuleID", moduleIds));
        }
        data.put("GroupInfo", groupInfo);
        return new JSONObject().put("data", data);
    }

    /** Cognito's two identity calls: a new identity per pool, and fresh credentials for it. */
    private JSONObject cognito(String target, JSONObject request) throws Exception {
        if (target.endsWith(".GetId")) {
            // Every identity gets the us-east-1 prefix whatever the pool, and each GetId makes a
            // new one; Cognito takes the prefix from the pool's region and gives back the same
            // identity for the same logins.
            String identity = "us-east-1:" + UUID.randomUUID();
            identities.put(identity, request.getString("IdentityPoolId"));
            return new JSONObject().put("IdentityId", identity);
        }
        String identity = request.getString("IdentityId");
        if (!target.endsWith(".GetCredentialsForIdentity") || !identities.containsKey(identity)) {
            // Any other Cognito call fails here and reaches the client as a 500 carrying the
            // exception text, while Cognito reports a bad request as HTTP 400 with a JSON error
            // type.
            throw new IllegalArgumentException("unknown call " + target + " for " + identity);
        }
        // The keys are random strings that sign nothing; they work against this server only
        // because it checks no signature, and Expiration is given in epoch seconds one hour ahead,
        // as Cognito does.
        return new JSONObject().put("IdentityId", identity).put("Credentials", new JSONObject()
                .put("AccessKeyId", UUID.randomUUID().toString()).put("SecretKey", UUID.randomUUID().toString())
                .put("SessionToken", UUID.randomUUID().toString()).put("Expiration", System.currentTimeMillis() / 1000 + 3600));
    }

    /** The data of an aws-chunked body: "SIZE-IN-HEX;chunk-signature=...\r\nDATA\r\n" chunks up to size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int lineEnd = indexOf(body, at);
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) return data.toByteArray();
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
    }

    private static int indexOf(byte[] body, int from) {
        for (int i = from; i < body.length - 1; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') return i;
        }
        throw new IllegalArgumentException("no line end in aws-chunked body");
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** The module's files as a zip whose entries start with "<id>/". */
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, dir.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void json(HttpExchange exchange, int code, JSONObject answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Every answer carries its Content-Length. */
    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
