/*
 * Checks that BankReceiptApiUtil lists, sizes and downloads files from a local FrontProxyServer,
 * using a bank login's front-proxy settings saved as config rows. It also checks that
 * FrontConnectTest succeeds only at the proxy's own port. Each test gets a fresh temp folder
 * seeded with three files, a new proxy on a free port and a random tenant. The request and EB
 * contexts and the storage root property are set before each test and cleared after it.
 */
package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.FrontProxyServer;

/**
 * Files the bank pushed to the front proxy are listed, sized and downloaded through the bank
 * login's front-proxy settings; the proxy is the stand-in server on a loopback port.
 */
class BankReceiptApiUtilTest {

    /**
     * Used in both the saved config rows and the EB context, so the two name the same login.
     */
    private static final String LOGIN = "L1";
    /**
     * Two of the three seeded files carry this account; the HZ_999 file belongs to another
     * account.
     */
    private static final String ACC_NO = "6221001";
    private static final LocalDate DATE = LocalDate.of(2024, 1, 2);

    @TempDir
    Path temp;

    private FrontProxyServer proxy;
    private String tenant;
    private byte[] receipt;

    @BeforeEach
    void start() throws Exception {
        Path pushed = Files.createDirectories(temp.resolve("proxy").resolve("push"));
        receipt = new byte[300];
        // Fills 300 bytes with i*7 cut to a byte (i=37 gives 259, stored as 3), so the download
        // check compares real content.
        for (int i = 0; i < receipt.length; i++) {
            receipt[i] = (byte) (i * 7);
        }
        Files.write(pushed.resolve("HZ_" + ACC_NO + "_20240102.pdf"), receipt);
        // A second file of the account with another extension and 2 bytes; together with the
        // 300-byte pdf it makes the 302 that getFileSize must return.
        Files.write(pushed.resolve("HZ_" + ACC_NO + "_20240102.txt"), new byte[]{1, 2});
        // Another account's file, which every listing and size must leave out.
        Files.write(pushed.resolve("HZ_999_20240102.pdf"), new byte[]{3});
        // Port 0 lets the system pick a free port, which getPort reads back for the config rows.
        proxy = new FrontProxyServer(0, temp.resolve("proxy"));
        proxy.start();

        // Puts file storage under the temp folder, so downloads are removed along with it.
        System.setProperty(FileStorageUtil.ROOT_PROPERTY, temp.resolve("files").toString());
        // A random 12-character tenant keeps one test's config rows apart from another's.
        tenant = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        RequestContext.set(new RequestContext(tenant, "acct1", "user1"));
        // Loopback address, the proxy's port and push, the folder the files were written to.
        save("front_proxy_ip", "127.0.0.1");
        save("front_proxy_port", String.valueOf(proxy.getPort()));
        save("front_proxy_path", "push");
        EBContext.setContext(EBContext.builder().customID(tenant).bankVersionID("XMB_DC").bankLoginID(LOGIN).build());
    }

    @AfterEach
    void stop() {
        // Closing the proxy frees its port; the contexts and the root property are reset so
        // nothing carries over into the next test.
        proxy.close();
        EBContext.destroy();
        RequestContext.set(null);
        System.clearProperty(FileStorageUtil.ROOT_PROPERTY);
    }

    @Test
    void listsSizesAndDownloadsIntoTheAccountsBackupFolder() throws Exception {
        BankReceiptApiUtil util = new BankReceiptApiUtil(ACC_NO, DATE);

        // Only ACC_NO's names are expected, the pdf before the txt.
        assertEquals(Arrays.asList("HZ_" + ACC_NO + "_20240102.pdf", "HZ_" + ACC_NO + "_20240102.txt"),
                util.getFileByName(ACC_NO));
        assertEquals(Collections.singletonList("HZ_" + ACC_NO + "_20240102.pdf"), util.getFileByName(ACC_NO, ".pdf"));
        // 302 is the 300-byte pdf plus the 2-byte txt; the HZ_999 file does not count.
        assertEquals(302L, util.getFileSize(ACC_NO));

        assertTrue(util.downloadReceiptFile("HZ_" + ACC_NO + "_20240102.pdf"));
        // The backup folder comes from the version, the account and the date as yyyyMMdd, under
        // the root set in start.
        Path saved = java.nio.file.Paths.get(FileStorageUtil.getFileBakPathByAccNoAndDate("XMB_DC", ACC_NO, "20240102"))
                .resolve("HZ_" + ACC_NO + "_20240102.pdf");
        assertArrayEquals(receipt, Files.readAllBytes(saved));
    }

    @Test
    void aFileTheProxyDoesNotHaveIsNotDownloaded() {
        Path dest = temp.resolve("dest");

        // A name the proxy lacks must give false and leave no file at the destination.
        assertFalse(new BankReceiptApiUtil(ACC_NO, DATE).downloadReceiptFileWithPath("push", "nothing.pdf", dest.toString()));
        assertFalse(Files.exists(dest.resolve("nothing.pdf")));
    }

    @Test
    void connectTestReachesTheProxyAtTheGivenAddressOnly() throws IOException {
        Map<String, Object> params = Maps.newHashMap();
        params.put("name", "");
        params.put("frontProxyPath", "");
        BankReceiptRequest request = BankReceiptRequest.builder().paramsMap(params).build();
        Map<String, String> runningParams = Maps.newHashMap();
        runningParams.put("front_proxy_ip", "127.0.0.1");
        runningParams.put("front_proxy_port", String.valueOf(proxy.getPort()));
        // Here the address comes from running params on the EB context rather than from the
        // request's params.
        EBContext.getContext().setRunningParams(runningParams);

        // Code 0 is expected when the proxy answers.
        assertEquals(0, new FrontConnectTest().doBiz(request).getCode());

        // Switches to a port with no listener; the call must then throw rather than return a code.
        runningParams.put("front_proxy_port", String.valueOf(unusedPort()));
        assertThrows(RuntimeException.class, () -> new FrontConnectTest().doBiz(request));
    }

    private static int unusedPort() throws IOException {
        // Binds to port 0 on loopback to learn a free port, then closes the socket so nothing
        // listens there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private void save(String configId, String value) {
        // Each row holds one config value, keyed by tenant, bank version, login and config id.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("receipt_ebconfig");
        row.set("custom_id", tenant);
        row.set("bank_version", "XMB_DC");
        row.set("bank_login", LOGIN);
        row.set("config_id", configId);
        row.set("config_value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
