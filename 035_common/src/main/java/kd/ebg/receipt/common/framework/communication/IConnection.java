package kd.ebg.receipt.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One exchange with a bank front machine, sign server or front proxy, made by ConnectionFactory.
 * The caller opens it, writes the request to the output stream, reads the reply from the input
 * stream and closes the streams (and, for proxy connections, the connection).
 */
public interface IConnection {

    void openConnection() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Releases the connection; never throws.
     */
    void closeConnection();

    /**
     * The address, for logs: "http://host:port/uri", "tcp://host:port" or "ssl://host:port".
     */
    String getUrl();
}
