package webupload;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the web server's upload page (/transfer/jddd_file_upload.jsp) that the HTML
 * editor's "Save to Webserver" posts to. The post's first line is filename="name", the rest is the
 * file; it is stored under that name in a folder.
 * <p>
 * Start: java webupload.UploadServer [port (8090)] [folder (upload)]
 */
public class UploadServer {

    /**
     * Starts the server on localhost.
     */
    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/transfer/jddd_file_upload.jsp", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int nl = 0;
            while (nl < body.length && body[nl] != '\n') {
                nl++;
            }
            String first = new String(body, 0, nl, StandardCharsets.UTF_8);
            String name = new File(first.replaceAll("^filename=\"(.*)\"$", "$1")).getName();
            File file = new File(folder, name);
            Files.write(file.toPath(), Arrays.copyOfRange(body, Math.min(nl + 1, body.length), body.length));
            byte[] answer = ("stored " + file.getAbsolutePath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            System.out.println("UploadServer: stored " + file);
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File folder = new File(args.length > 1 ? args[1] : "upload");
        start(port, folder);
        System.out.println("UploadServer: http://localhost:" + port + "/transfer/jddd_file_upload.jsp -> " + folder.getAbsolutePath());
    }
}
