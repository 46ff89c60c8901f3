// Stand-in for the app's backend servers, which can't be had here: a small HTTP server on a free
// localhost port that does their work for real. It publishes the sample modules kept in a folder
// (groups.json and one folder per module), packing each module's zip from its files on request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    private final HttpServer server;
    private final File modules;

    /** Serves the modules under the given folder on a free port of 127.0.0.1. */
    public BackendServer(File modules) throws IOException {
        this.modules = modules;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (method.equals("POST") && path.equals("/api/publishedData")) {
                send(exchange, 200, publishedData(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8));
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

    /** The user's profile and groups, each module with its manifest and zip address on this server. */
    private JSONObject publishedData(JSONObject request) throws Exception {
        JSONObject data = new JSONObject();
        data.put("FirstName", "").put("LastName", "").put("Profession", "").put("Specialty", "").put("AccuntCreatedOn", "");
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

    /** Every answer carries its Content-Length. */
    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
