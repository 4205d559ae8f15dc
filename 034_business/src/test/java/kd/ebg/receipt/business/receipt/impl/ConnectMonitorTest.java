/*
 * Builds one tenant with two logins whose front-proxy settings point at a live local HTTP server
 * and at a port with nothing listening. It saves three connect monitors, runs the connect monitor
 * job once, and checks each monitor's stored outcome and the alert rows written for the tenant.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.business.receipt.entity.MonitorHandlerType;
import kd.ebg.receipt.business.receipt.framework.ReceiptScheduleJob;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.constant.monitor.ConnectMonitorStatusEnum;
import kd.ebg.receipt.common.constant.monitor.ReceiptPushWayEnum;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.repository.monitor.ReceiptConnectMonitorRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The connect monitor job: a front proxy that answers is recorded as connected; one that does not
 * is recorded as failed and alerted to the configured mobile; a monitor no login refers to is
 * dropped.
 */
public class ConnectMonitorTest {

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void testsEveryMonitorAndAlertsFailures() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the up login.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Answers every path with a JSON object holding an empty files list.
            byte[] body = "{\"files\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
        try {
            String upPort = String.valueOf(proxy.getAddress().getPort());
            // The probe socket is closed on return, so nothing listens on this port and
            // connections to it fail.
            String downPort = String.valueOf(freePort());
            String tenant = PipelineTestEnv.newTenant();
            // Logins L1 and L2 get the up and down ports as their front-proxy address under the
            // test bank's version.
            PipelineTestEnv.login(tenant, "L1");
            PipelineTestEnv.login(tenant, "L2");
            PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L1", "front_proxy_ip", "127.0.0.1");
            PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L1", "front_proxy_port", upPort);
            PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L2", "front_proxy_ip", "127.0.0.1");
            PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L2", "front_proxy_port", downPort);
            // The tenant's alert receivers are two numbers joined by a semicolon.
            PipelineTestEnv.config(tenant, "ReceiptSystem", "", "receiptMobile", "13800000000;13900000000");
            Long up = monitor(upPort);
            Long down = monitor(downPort);
            // This port is in no login's settings, so the job should drop this monitor.
            Long stale = monitor(String.valueOf(freePort()));

            new ReceiptScheduleJob().execute(MonitorHandlerType.CONNECT.getName());

            ReceiptConnectMonitorRepository repository = SpringContextUtil.getBean(ReceiptConnectMonitorRepository.class);
            assertEquals(ConnectMonitorStatusEnum.SUCCESS.getCode(), repository.findById(up).getMonitor_status());
            assertEquals(ConnectMonitorStatusEnum.FAIL.getCode(), repository.findById(down).getMonitor_status());
            // Null here means the monitor row was deleted.
            assertNull(repository.findById(stale));
            DynamicObject[] alerts = BusinessDataServiceHelper.load("receipt_alert_message", "message_source,rec_user,content,result",
                    QFilter.of("custom_id=?", tenant).toArray());
            // one alert a receiver, each recorded under its own number
            assertEquals(2, alerts.length);
            assertEquals(MonitorHandlerType.CONNECT.getName(), alerts[0].getString("message_source"));
            assertEquals(new HashSet<>(Arrays.asList("13800000000", "13900000000")),
                    new HashSet<>(Arrays.asList(alerts[0].getString("rec_user"), alerts[1].getString("rec_user"))));
            // The alert text names the unreachable address as ip:port.
            assertEquals(true, alerts[0].getString("content").contains("127.0.0.1:" + downPort));
        } finally {
            // Stops the server even when an assertion fails; 0 means no wait for open exchanges.
            proxy.stop(0);
        }
    }

    private static Long monitor(String port) {
        // Each monitor row gets the bank-login push way and the loopback address; only the port
        // tells them apart.
        DynamicObject row = PipelineTestEnv.save("receipt_connect_monitor", "receipt_way", ReceiptPushWayEnum.BANK_LOGIN.getCode(),
                "ip", "127.0.0.1", "port", port);
        return row.getLong("id");
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
