package stubs.servers.bank;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Stands in for the PSBC_DC bank's front machine (邮储银行直联版), which can't be had here; not part
 * of the product. The same bank and front machine as PSBC_SRDC, whose plug-in PSBC_DC's handlers
 * reuse: the same wire form, see {@link PsbcSrdcServer}.
 */
public final class PsbcDcServer extends PsbcSrdcServer {

    public PsbcDcServer(int port, Path folder) throws IOException {
        super(port, folder);
    }
}
