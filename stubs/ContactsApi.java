// Stand-in for the contacts API that the app reads (https://contacts-api.example/api/contacts), which
// can't be reached here. It serves, over HTTPS on 127.0.0.1:443, GET /api/contacts with the JSON file
// that its user names, read afresh at each request. stubs/hosts points the API's host names here.
// Run from the project's root after a build, which makes the key store:
//     java stubs/ContactsApi.java stubs/contacts.json target/stub.p12 changeit
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContactsApi {
    public static void main(String[] args) throws Exception {
        Path contacts = Path.of(args[0]);
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/contacts", exchange -> {
            byte[] body = Files.readAllBytes(contacts);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Serving " + contacts + " at https://contacts-api.example/api/contacts");
    }
}
