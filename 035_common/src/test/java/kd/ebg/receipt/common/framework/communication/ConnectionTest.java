/*
 * Checks the connections ConnectionFactory hands out against loopback servers that each test
 * starts for itself. One server is an HttpServer that echoes back the method, path, Content-Type
 * and body. The other is a plain ServerSocket that answers a five-byte request. The factory is set
 * up through its protocol, ip, port, URI and header setters, and createExchangeConnection then
 * returns an IConnection whose streams carry the exchange. The HTTP server field lives for one
 * test, and after each test it is stopped and EBContext is cleared.
 */
package kd.ebg.receipt.common.framework.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.context.EBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The connections the factory makes reach the address it holds and carry the request and reply.
 */
class ConnectionTest {

    /**
     * Set only by startEchoHttp, so it stays null in tests that never call it; that is why stop
     * checks it first.
     */
    private HttpServer http;

    @AfterEach
    void stop() {
        if (http != null) {
            // A delay of 0 waits no time for open exchanges, so the server shuts down at once.
            http.stop(0);
        }
        // Runs after every test, so context state set during one test does not reach the next.
        EBContext.destroy();
    }

    /**
     * Answers "<method> <path> <content-type>:<body>".
     */
    private int startEchoHttp() throws IOException {
        // Port 0 makes the system pick a free port; the real port is read back from getAddress
        // after start.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().toString();
            // Any path containing missing gets a 404, which the last step of the HTTP test uses to
            // see the error come out of the client.
            int status = path.contains("missing") ? 404 : 200;
            // Example: a POST to /eb2e/query.do?x=1 with Content-Type application/xml echoes as
            // POST /eb2e/query.do?x=1 application/xml: followed by the body. A request without
            // that header shows null in its place, because getFirst returns null.
            byte[] reply = (exchange.getRequestMethod() + " " + path + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + ":" + body).getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 byte array, not the character count, so multibyte
            // bodies are not cut short.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    /**
     * Every connection here targets 127.0.0.1. The port goes in as text, which is how the refusal
     * test can feed a non-numeric one.
     */
    private static ConnectionFactory factory(String protocol, int port) {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setProtocol(protocol);
        factory.setIp("127.0.0.1");
        factory.setPort(String.valueOf(port));
        return factory;
    }

    @Test
    void httpSendsWhatIsWrittenWhicheverStreamIsAskedForFirst() throws Exception {
        int port = startEchoHttp();
        ConnectionFactory factory = factory("http", port);
        // This URI has no leading slash, while /missing below has one; the expected URLs show that
        // the factory joins both to the port with a single slash.
        factory.setUri("eb2e/query.do?x=1");
        factory.setHttpHeader("Content-Type", "application/xml");

        IConnection connection = factory.createExchangeConnection();
        assertEquals("http://127.0.0.1:" + port + "/eb2e/query.do?x=1", connection.getUrl());
        connection.openConnection();
        // Both streams first, then the write: the request still carries the body.
        try (OutputStream out = connection.getOutputStream(); InputStream in = connection.getInputStream()) {
            out.write("<a>回单</a>".getBytes(StandardCharsets.UTF_8));
            assertEquals("POST /eb2e/query.do?x=1 application/xml:<a>回单</a>",
                    new String(readAll(in), StandardCharsets.UTF_8));
        }

        // Reading without writing is a GET; a whole URL as ip is used as it is.
        ConnectionFactory download = factory("tcp", 1);
        // With a full URL in ip, the protocol tcp and port 1 play no part; the request goes to
        // /file/a.pdf on the echo server.
        download.setIp("http://127.0.0.1:" + port + "/file/a.pdf");
        // A lower-case header name still arrives as Content-Type, because HttpServer header lookup
        // ignores case.
        download.setHttpHeader("content-type", "text/plain");
        IConnection get = download.createExchangeConnection();
        try (InputStream in = get.getInputStream()) {
            assertEquals("GET /file/a.pdf text/plain:", new String(readAll(in), StandardCharsets.UTF_8));
        }

        ConnectionFactory missingFactory = factory("http", port);
        missingFactory.setUri("/missing");
        IConnection notFound = missingFactory.createExchangeConnection();
        // The 404 does not come back as a body: reading the stream throws an IOException whose
        // message carries the status code.
        IOException failure = assertThrows(IOException.class, () -> readAll(notFound.getInputStream()));
        assertTrue(failure.getMessage().contains("404"), failure.getMessage());
    }

    @Test
    void tcpConnectsToIpAndPort() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Exactly the length of hello. The loop keeps reading because one read may
                    // return fewer bytes than asked.
                    byte[] request = new byte[5];
                    int read = 0;
                    while (read < request.length) {
                        read += socket.getInputStream().read(request, read, request.length - read);
                    }
                    // The socket closes right after this write, which gives the client's readAll
                    // its end of stream; the reply is ok: followed by the request.
                    socket.getOutputStream().write(("ok:" + new String(request, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // the test fails on the client side
                }
            });
            echo.start();
            IConnection connection = factory("tcp", server.getLocalPort()).createExchangeConnection();
            connection.openConnection();
            try (OutputStream out = connection.getOutputStream(); InputStream in = connection.getInputStream()) {
                out.write("hello".getBytes(StandardCharsets.US_ASCII));
                // Flush sends the five bytes before the read starts, because the server only
                // answers once it has all of them.
                out.flush();
                assertEquals("ok:hello", new String(readAll(in), StandardCharsets.US_ASCII));
            } finally {
                connection.closeConnection();
            }
            // The wait is bounded, so a stuck echo thread cannot hang the test.
            echo.join(5000);
        }
    }

    @Test
    void missingAddressOrUnknownProtocolIsRefused() {
        // An empty ip, the protocol ftp and the port text 80a each make createExchangeConnection
        // throw EBServiceException.
        ConnectionFactory noIp = factory("tcp", 8080);
        noIp.setIp("");
        assertThrows(EBServiceException.class, noIp::createExchangeConnection);
        assertThrows(EBServiceException.class, () -> factory("ftp", 21).createExchangeConnection());
        ConnectionFactory badPort = factory("tcp", 1);
        badPort.setPort("80a");
        assertThrows(EBServiceException.class, badPort::createExchangeConnection);
    }

    /**
     * Reads in 1 KB chunks until end of stream. For HTTP that is the end of the response; for TCP
     * it is the peer closing the socket.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
