/*
 * Checks whether the receipt connection endpoints recorded as monitor records (front-proxy
 * addresses used by bank logins, and SFTP servers) can be reached, and records the outcome on the
 * matching monitor record. testConnect loads a record by id and branches on its receipt way. The
 * front-proxy branch resolves the owning bank login and version through getIntersectionByList,
 * fills the thread's EBContext and runs FrontConnectTest. The SFTP branch opens and closes a JSch
 * session through connect. Both paths report success or failure through updateConnectMonitorTime.
 * When deletion is requested, a record whose ip and port no enabled bank login's configuration
 * references is removed instead of tested.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.constant.monitor.ConnectMonitorStatusEnum;
import kd.ebg.receipt.common.constant.monitor.ReceiptPushWayEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.model.BankLoginKey;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.BankLoginRepository;
import kd.ebg.receipt.common.model.repository.monitor.ReceiptConnectMonitorRepository;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptDownloadConnectMonitorUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadConnectMonitorUtils.class);

    /**
     * Repositories are looked up from the Spring context on every call, so the utility itself
     * holds no state apart from the logger.
     */
    public ReceiptConnectMonitorRepository getReceiptConnectMonitorRepository() {
        return SpringContextUtil.getBean(ReceiptConnectMonitorRepository.class);
    }

    public EBConfigRepository getEbConfigRepository() {
        return SpringContextUtil.getBean(EBConfigRepository.class);
    }

    public BankLoginRepository getBankLoginRepository() {
        return SpringContextUtil.getBean(BankLoginRepository.class);
    }


    /**
     * 测试前置机代理连接
     *
     * @param ip   IP(或域名)
     * @param port 端口号
     */
    public void testFrontConnect(String ip, String port, Long id) {
        // Defaults isDelete to true, so a record whose ip and port are no longer configured is
        // deleted rather than reported as an error.
        testFrontConnect(ip, port, id, true);
    }

    /**
     * With a null id no configuration lookup happens and only the tenant is put into the context.
     * With an id, the ip and port must both be configured for the same bank version and login, and
     * that login must be enabled. Otherwise isDelete decides between deleting the record and
     * throwing ReceiptException. A test result is stored before any test exception is rethrown as
     * ReceiptException.
     */
    public void testFrontConnect(String ip, String port, Long id, boolean isDelete) {

        //查询租户id
        String customNo = RequestContext.get().getTenantId();
        //如果为null，则为测试连接
        if (id != null) {
            //查询银行、前置机等相关信息
            List<EBConfig> frontProxyIpConfigList = getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_ip", ip);
            // Ip and port are looked up separately by value across the tenant's configs;
            // getIntersectionByList pairs them afterwards.
            List<EBConfig> frontProxyPortConfigList = getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_port", port);
            // 该条记录所对应的ip和端口,  数据库根本找不到对应的数据(数据不一致或者根本没保存过)
            if (frontProxyIpConfigList.isEmpty() || frontProxyPortConfigList.isEmpty()) {
                if (id != null) {
                    if (!isDelete) {
                        throw new ReceiptException("该条记录所对应的ip和端口未被回单前置机配置引用");
                    }
                    //如果找不到对应的ip和端口，那么就删除该条记录
                    getReceiptConnectMonitorRepository().deleteById(id);
                }
                return;
            }
            JSONObject jsonObject = this.getIntersectionByList(frontProxyIpConfigList, frontProxyPortConfigList);
            if (jsonObject == null) {
                if (id != null) {
                    if (!isDelete) {
                        throw new ReceiptException("该条记录所对应的ip和端口未被回单前置机配置引用");
                    }
                    //如果找不到对应的ip和端口，那么就删除该条记录
                    getReceiptConnectMonitorRepository().deleteById(id);
                }
                return;
            }
            String bankLoginId = jsonObject.getString("bankLogin");
            String bankVersionId = jsonObject.getString("bankVersion");
            // The resolved login and version go into the thread's EBContext, and the tenant is set
            // next, all before EBContext.initParameter is called.
            EBContext.getContext().setBankLoginID(bankLoginId);
            EBContext.getContext().setBankVersionID(bankVersionId);
        }
        EBContext.getContext().setCustomID(customNo);
        EBContext.initParameter();
        // The request carries only an empty name and an empty frontProxyPath.
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", "");
        paramsMap.put("frontProxyPath", "");
        BankReceiptRequest request = BankReceiptRequest.builder().paramsMap(paramsMap).build();
        // The ip and port under test are passed as running params, so the values given to this
        // method are the ones tried, not values read from configuration.
        Map<String, String> runningParam = Maps.newHashMapWithExpectedSize(2);
        runningParam.put("front_proxy_ip", ip);
        runningParam.put("front_proxy_port", port);
        EBContext.getContext().setRunningParams(runningParam);

        IBankReceipt iBankReceipt = new FrontConnectTest();
        try {
            iBankReceipt.doBiz(request);
            // The monitor record is found by way, ip and port, not by id, so a call with a null id
            // still updates a stored record if one matches.
            this.updateConnectMonitorTime(ReceiptPushWayEnum.BANK_LOGIN.getCode(), ip, port, ConnectMonitorStatusEnum.SUCCESS.getCode(), null);
        } catch (Exception e) {
            this.updateConnectMonitorTime(ReceiptPushWayEnum.BANK_LOGIN.getCode(), ip, port, ConnectMonitorStatusEnum.FAIL.getCode(), e);
            throw new ReceiptException(e);
        }
    }

    /**
     * A missing record for the way, ip and port is silently ignored. On failure the error text
     * comes from ReceiptExceptionUtil.formatException with 400 as its second argument. On success
     * any earlier error text is cleared to an empty string. The monitor time is always refreshed
     * before the update is saved.
     */
    public void updateConnectMonitorTime(String way, String ip, String port, String monitorStatus, Exception e) {

        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = getReceiptConnectMonitorRepository()
                .findInfoByWayAndIpAndPort(way, ip, port);

        if (receiptConnectMonitorInfo != null) {
            receiptConnectMonitorInfo.setMonitor_status(monitorStatus);
            if (e != null) {
                receiptConnectMonitorInfo.setError_msg(ReceiptExceptionUtil.formatException(e, 400));
            } else {
                receiptConnectMonitorInfo.setError_msg("");
            }
            receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
            getReceiptConnectMonitorRepository().update(receiptConnectMonitorInfo);
        }

    }

    /**
     * 测试SFTP连接
     *
     * @param ip      IP(或域名)
     * @param port    端口号
     * @param username SFTP连接用户名
     * @param cipher  SFTP连接密码
     * @param ftpCertPath  SFTP密钥路径
     */
    public void testSftpConnect(String ip, int port, String username, String cipher, String ftpCertPath) throws Exception {
        // Only proves that login and opening an sftp channel succeed, because the session and
        // channel are closed right away. The int port becomes a string, for example 22 becomes
        // "22", to match the stored record.
        try {
            ChannelSftp channelSftp = this.connect(ip, port, username, cipher, ftpCertPath);
            channelSftp.getSession().disconnect();
            channelSftp.disconnect();
            this.updateConnectMonitorTime(ReceiptPushWayEnum.SFTP.getCode(), ip, port + "", ConnectMonitorStatusEnum.SUCCESS.getCode(), null);
        } catch (Exception e) {
            this.updateConnectMonitorTime(ReceiptPushWayEnum.SFTP.getCode(), ip, port + "", ConnectMonitorStatusEnum.FAIL.getCode(), e);
            throw new ReceiptException(e);
        }
    }

    /**
     * 建立SFTP连接
     *
     * @param host  IP或域名
     * @param port  端口号
     * @param username SFTP连接用户名
     * @param ftpPassword  SFTP连接密码
     * @param ftpCertPath  SFTP密钥路径
     */
    public ChannelSftp connect(String host, int port, String username, String ftpPassword, String ftpCertPath) throws Exception {
        // Only host, port and username are logged, never the password.
        logger.info("SFTP连接信息：" + host + ";" + port + ";" + username);
        ChannelSftp sftp = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            logger.info("准备建立FTP连接。");
            // A key file is added only when a path is given, and a password only when one is
            // given, so key-only, password-only or both are possible.
            if (!EBGStringUtils.isEmpty(ftpCertPath)) {
                jsch.addIdentity(ftpCertPath);
            }
            session = jsch.getSession(username, host, port);
            // Session connect uses a 30000 ms timeout; the channel connect further down uses 10000
            // ms.
            session.setTimeout(30000);
            Properties config = new Properties();
            config.setProperty("StrictHostKeyChecking", "no");
            session.setConfig(config);
            if (!EBGStringUtils.isEmpty(ftpPassword)) {
                session.setPassword(ftpPassword);
            }
            session.connect();
            Channel channel = session.openChannel("sftp");
            channel.connect(10000);
            // On success the caller owns both the returned channel and its session and must
            // disconnect both, as testSftpConnect does.
            sftp = (ChannelSftp) channel;
            logger.info("Connected to " + host + ".");
            return sftp;
        } catch (Exception e) {
            logger.error("建立FTP连接出错。", e);
            // On failure the session is closed so it does not stay open, and the original
            // exception is rethrown unchanged.
            if (session != null) {
                session.disconnect();
            }
            throw e;
        }
    }

    public void testConnect(Long id) {
        this.testConnect(id, true);
    }

    public void testConnect(Long id, boolean isNeedDelete) {
        // 写入默认值
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = getReceiptConnectMonitorRepository().findById(id);
        receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
        receiptConnectMonitorInfo.setMonitor_status(ConnectMonitorStatusEnum.SUCCESS.getCode());
        receiptConnectMonitorInfo.setError_msg("");

        String pushWay = receiptConnectMonitorInfo.getReceipt_way();
        String ip = receiptConnectMonitorInfo.getIp();
        // A non-numeric stored port throws NumberFormatException here, before either branch runs.
        int port = Integer.parseInt(receiptConnectMonitorInfo.getPort());

        //如果是银行登录前置机，就验证该连接
        if (Objects.equals(pushWay, ReceiptPushWayEnum.BANK_LOGIN.getCode())) {
            try {
                // A fresh context holding only the tenant replaces the thread's context, so login
                // and version IDs from an earlier test cannot leak into this one.
                EBContext ebContext = EBContext.builder().customID(RequestContext.get().getTenantId()).build();
                EBContext.setContext(ebContext);
                testFrontConnect(ip, receiptConnectMonitorInfo.getPort(), id, isNeedDelete);
            } catch (Exception e) {
                // Every failure, including the "not referenced" ReceiptException raised when
                // deletion is off, is wrapped in a service exception that carries the original
                // message.
                throw EBExceiptionUtil.serviceException("测试连接失败，前置机代理连接失败，请检查IP端口是否填写正确或者网络连接是否通畅，失败原因：" + e.getMessage(), e);
            }
        }

        //如果是SFTP，就验证该连接
        if (Objects.equals(pushWay, ReceiptPushWayEnum.SFTP.getCode())) {

            String username = receiptConnectMonitorInfo.getUser();
            String cipher = receiptConnectMonitorInfo.getCipher();
            String ftpCertPath = receiptConnectMonitorInfo.getPrivate_cert_path();

            try {
                //如果用于删除，那么判断是否满足删除的条件
                if (isNeedDelete) {
                    this.isMeetConditionDelete(id);
                    // 满足删除的条件

                    getReceiptConnectMonitorRepository().deleteById(id);
                    return;
                }
            } catch (Exception ignored) {

            }

            try {
                // Reached only when deletion was not requested or was blocked by a reference.
                this.testSftpConnect(ip, port, username, cipher, ftpCertPath);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException("测试连接失败，sftp连接失败，请检查IP、端口、用户名和密码是否填写正确或者网络连接是否通畅，失败原因：" + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns normally when no enabled bank login's configuration references this record's ip and
     * port, and throws ReceiptException naming the referencing bank login otherwise. SFTP records
     * are matched against bank_ftp_ip and bank_ftp_port, and front-proxy records against
     * front_proxy_ip and front_proxy_port.
     */
    public void isMeetConditionDelete(Long id) {
        // 写入默认值
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = getReceiptConnectMonitorRepository().findById(id);
        receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
        receiptConnectMonitorInfo.setMonitor_status(ConnectMonitorStatusEnum.SUCCESS.getCode());
        receiptConnectMonitorInfo.setError_msg("");

        String ip = receiptConnectMonitorInfo.getIp();
        String port = receiptConnectMonitorInfo.getPort();

        String customNo = RequestContext.get().getTenantId();
        // Starting with empty lists means a receipt way other than SFTP or BANK_LOGIN returns at
        // the emptiness check below.
        List<EBConfig> frontProxyIpConfigList = new ArrayList<>(16);
        List<EBConfig> frontProxyPortConfigList = new ArrayList<>(16);

        //如果是SFTP
        if (Objects.equals(receiptConnectMonitorInfo.getReceipt_way(), ReceiptPushWayEnum.SFTP.getCode())) {
            frontProxyIpConfigList = getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "bank_ftp_ip", ip);
            frontProxyPortConfigList = getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "bank_ftp_port", port);
        }
        //如果是银行登录前置机
        if (Objects.equals(receiptConnectMonitorInfo.getReceipt_way(), ReceiptPushWayEnum.BANK_LOGIN.getCode())) {
            frontProxyIpConfigList = getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_ip", ip);
            frontProxyPortConfigList = getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo, "front_proxy_port", port);
        }

        if (frontProxyIpConfigList.isEmpty() || frontProxyPortConfigList.isEmpty()) {
            return;
        }

        JSONObject jsonObject = this.getIntersectionByList(frontProxyIpConfigList, frontProxyPortConfigList);
        if (jsonObject == null) {
            return;
        }
        StringBuilder errorMsg = new StringBuilder();
        String bankLoginId = jsonObject.getString("bankLogin");
        // The message lists the ip, the port and the bank login id of the first matching pair.
        errorMsg.append("ip：").append(ip).append("端口：").append(port).append("，已经被").append("前置机[").append(bankLoginId).append("]引用，无法删除");
        throw new ReceiptException(errorMsg.toString());
    }

    /**
     * 先对比ip，拿到对应的id列表，然后在匹配得到对应的端口配置
     *
     * @param frontProxyIpConfigList
     * @param frontProxyPortConfigList
     */
    public JSONObject getIntersectionByList(List<EBConfig> frontProxyIpConfigList, List<EBConfig> frontProxyPortConfigList) {
        // Compares every ip config with every port config. The first pair, in ip-list order, with
        // equal bank version and bank login IDs (nulls compare equal) and a non-null
        // findEnableBankLogin result wins. One key object is reused, with only its bank login id
        // replaced per match.
        BankLoginKey key = new BankLoginKey();
        key.setCustomId(RequestContext.get().getTenantId());
        for (EBConfig config : frontProxyIpConfigList) {
            String bankVersion = config.getBankVersionID();
            String bankLogin = config.getBankLoginID();
            for (EBConfig portConfig : frontProxyPortConfigList) {
                if (Objects.equals(bankVersion, portConfig.getBankVersionID()) && Objects.equals(bankLogin, portConfig.getBankLoginID())) {
                    key.setBankLoginId(bankLogin);
                    if (getBankLoginRepository().findEnableBankLogin(key) != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bankVersion", bankVersion);
                        jsonObject.put("bankLogin", bankLogin);
                        return jsonObject;
                    }
                }
            }
        }
        // Also returned when either list is empty or when every matching pair's bank login lookup
        // returns null.
        return null;
    }
}
