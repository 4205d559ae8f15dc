/*
 * Exercises the CMB_OPA receipt path against a local stub gateway. init() loads the SQL script,
 * generates an RSA pair and starts the stub with the public half and the AES key. It then writes
 * the stub's port, the AES key and the Base64 private half into the login's settings. The SM test
 * starts a second stub with an SM2 pair and repoints the same settings, restoring them in finally
 * so the shared stub and settings stay as init() left them whatever order the tests run in.
 */
package kd.ebg.receipt.banks.cmb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.ebg.receipt.banks.cmb.opa.service.receipt.api.AsyCalHdRequestImpl;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.api.DcTaskIdRequestImpl;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.ReponseParser;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.bank.CmbOpaServer;
import stubs.test.ReceiptJobEnv;

/**
 * CMB_OPA's receipt job as the host runs it, against the gateway replacement on 127.0.0.1 (never the
 * bank's test gateway the code names): the encrypted and signed ASYCALHD pages, the tasks' zips
 * fetched through DCTASKID, unpacked, checked and uploaded; an account without receipts fails. Then
 * the same requests with the SM algorithms, and the reply codes.
 */
public class CmbOpaReceiptJobTest {

    private static final String LOGIN = "CMB_OPA_LOGIN_1";

    private static final String ACC = "755901300001";

    private static final String USER = "N0013001";

    /**
     * Shared by the login settings and the stub. It is 16 ASCII characters, that is 16 bytes, the
     * length of an AES-128 key.
     */
    private static final String AES_KEY = "0123456789abcdef";

    private static CmbOpaServer bank;

    private static Path folder;

    /**
     * Base64 of the RSA private key, kept so the SM test can put it back into rsa_key.
     */
    private static String rsaKey;

    @BeforeAll
    public static void init() throws Exception {
        ReceiptJobEnv.init("013_opa.sql");
        folder = Files.createTempDirectory("cmbopa");
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair keys = rsa.generateKeyPair();
        // The stub is started before the settings are written because exchangePort is taken from
        // the running server's getPort().
        bank = start(keys);
        ReceiptJobEnv.setting("CMB_OPA", LOGIN, "exchangePort", String.valueOf(bank.getPort()));
        ReceiptJobEnv.setting("CMB_OPA", LOGIN, "aes_key", AES_KEY);
        rsaKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        ReceiptJobEnv.setting("CMB_OPA", LOGIN, "rsa_key", rsaKey);
        ReceiptJobEnv.setting("ReceiptSystem", "", "create_task_period", "1");
    }

    private static CmbOpaServer start(KeyPair keys) throws Exception {
        // The stub is handed its user, AES key and public key through system properties, so they
        // are set before construction. Each call overwrites them, which is how the SM stub gets
        // the SM2 public key.
        System.setProperty(CmbOpaServer.USER_PROPERTY, USER);
        System.setProperty(CmbOpaServer.AES_KEY_PROPERTY, AES_KEY);
        System.setProperty(CmbOpaServer.PUBLIC_KEY_PROPERTY, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        CmbOpaServer server = new CmbOpaServer(0, folder);
        server.start();
        return server;
    }

    @AfterAll
    public static void stop() {
        bank.close();
    }

    /**
     * Places one stub receipt per suffix and returns the names ReceiptJobEnv.receipt gives back,
     * which are used as the expected uploads. For ACC and suffix 1_R0001 the requested name is
     * 755901300001_<yyyyMMdd>_1_R0001.pdf.
     */
    private static List<String> receipts(String acc, LocalDate day, String... flagAndNo) throws Exception {
        String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        List<String> names = new ArrayList<>();
        for (String receipt : flagAndNo) {
            names.add(ReceiptJobEnv.receipt(folder, acc, day, acc + "_" + d + "_" + receipt + ".pdf"));
        }
        return names;
    }

    @Test
    public void receiptTasksAreFetchedUnpackedAndUploaded() throws Exception {
        LocalDate day = LocalDate.now().minusDays(1L);
        // three debit receipts: two tasks on two pages; one credit receipt: one task
        List<String> expected = receipts(ACC, day, "1_R0001", "1_R0002", "1_R0003", "2_R0004");

        List<DownloadListTask> tasks = ReceiptJobEnv.runReceiptJob("CMB_OPA", 6);

        // There are two tasks: ACC's, whose four receipts must all be uploaded, and one for
        // another account, whose message must report that no data matched.
        assertEquals(2, tasks.size());
        ReceiptJobEnv.assertOutcome(tasks, Collections.singletonMap(ReceiptJobEnv.key(ACC, day), expected));
        for (DownloadListTask task : tasks) {
            if (!ACC.equals(task.getAccNo())) {
                assertTrue(task.getExpmsg().contains("无符合条件的数据"), task.getExpmsg());
            }
        }
    }

    @Test
    public void smKeysEncryptAndSignTheSameRequests() throws Exception {
        // A different day from the job test's, so the stub holds exactly one receipt, S0001, for
        // this account and day. The single task id and the empty continuation asserted below rely
        // on this.
        LocalDate day = LocalDate.now().minusDays(5L);
        receipts(ACC, day, "1_S0001");
        // SM2 keys need the BouncyCastle provider, which supplies the sm2p256v1 curve.
        KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        sm2.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keys = sm2.generateKeyPair();
        CmbOpaServer smBank = start(keys);
        ReceiptJobEnv.setting("CMB_OPA", LOGIN, "exchangePort", String.valueOf(smBank.getPort()));
        ReceiptJobEnv.setting("CMB_OPA", LOGIN, "sign_type", "SM");
        ReceiptJobEnv.setting("CMB_OPA", LOGIN, "rsa_key", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // The request classes are called directly rather than through the job, so a context naming
        // tenant, bank version and login is set here and destroyed in finally.
        EBContext.setContext(EBContext.builder().customID(ReceiptJobEnv.TENANT).bankVersionID("CMB_OPA").bankLoginID(LOGIN).build());
        try {
            BankReceiptRequest query = BankReceiptRequest.builder().accNo(ACC).transDate(day).requestStr("1")
                    .paramsMap(new HashMap<>()).build();
            List<String> taskIds = new ArrayList<>();
            JSONObject next = ReponseParser.receiptParse_ASYCALHD((String) new AsyCalHdRequestImpl().doBiz(query).getData(), taskIds);
            assertEquals(1, taskIds.size());
            // An empty continuation object means the stub answered with a single page.
            assertTrue(next.isEmpty());
            BankReceiptRequest task = BankReceiptRequest.builder().accNo(ACC).transDate(day).requestStr(taskIds.get(0)).build();
            String url = ReponseParser.receiptParse_DCTASKID((String) new DcTaskIdRequestImpl().doBiz(task).getData());
            // The task id from the list call goes in as requestStr, and the returned address must
            // be the SM stub's own download path for that id.
            assertEquals("http://127.0.0.1:" + smBank.getPort() + "/download/" + taskIds.get(0), url);
        } finally {
            // Restores the port, sign type and RSA key from init(), so the job test still reaches
            // the first stub with AES and RSA.
            EBContext.destroy();
            smBank.close();
            ReceiptJobEnv.setting("CMB_OPA", LOGIN, "exchangePort", String.valueOf(bank.getPort()));
            ReceiptJobEnv.setting("CMB_OPA", LOGIN, "sign_type", "AES");
            ReceiptJobEnv.setting("CMB_OPA", LOGIN, "rsa_key", rsaKey);
        }
    }

    @Test
    public void onlyResultCodeSuc0000IsSuccess() {
        // One template for both cases; CODE is swapped for the result code, so success and failure
        // parse the same body.
        String reply = "{\"response\":{\"head\":{\"resultcode\":\"CODE\",\"resultmsg\":\"msg\"},"
                + "\"body\":{\"asycalhdz1\":[{\"taskid\":\"T1\"}],\"ctnkeyz2\":{\"ctnkey\":\"1\"}}}}";
        List<String> taskIds = new ArrayList<>();
        assertEquals("1", ReponseParser.receiptParse_ASYCALHD(reply.replace("CODE", "SUC0000"), taskIds).getString("ctnkey"));
        assertEquals(Arrays.asList("T1"), taskIds);
        // ERR0404 must throw, and the message must carry the code in brackets followed by
        // resultmsg, as body() formats it.
        ReceiptException e = assertThrows(ReceiptException.class,
                () -> ReponseParser.receiptParse_ASYCALHD(reply.replace("CODE", "ERR0404"), new ArrayList<>()));
        assertTrue(e.getMessage().contains("[ERR0404]:msg"), e.getMessage());
    }
}
