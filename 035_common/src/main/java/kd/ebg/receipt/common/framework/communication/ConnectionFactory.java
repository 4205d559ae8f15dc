package kd.ebg.receipt.common.framework.communication;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * Makes the connections of a bank request. getInstanceAutoInit fills it from the current bank
 * login's settings; a bank implementation may change any part in its configFactory hook before
 * the connection is made.
 * <p>
 * Protocols: "tcp" (plain socket), "http" and "https" (one request per connection, body = what is
 * written). An ip that is a whole URL ("http://..." or "https://...") is used as it is, without
 * port and uri. When the EBContext names a proxy type, every connection is an {@link SSLConnection}
 * to ip:port instead.
 */
public class ConnectionFactory {

    /**
     * Bank-login setting keys (FBEMetaDataTemplate.getBankFrontConfig and the banks' own).
     */
    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "exchangePort";
    private static final String KEY_PROTOCOL = "exchangeProtocol";
    private static final String KEY_URI = "exchangeUri";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_SIGN_PORT = "signPort";

    /**
     * The "timeout" setting is in minutes; this is used when it is missing or not a positive
     * number.
     */
    private static final int DEFAULT_TIMEOUT_MINUTES = 3;

    private static final String DEFAULT_FRONT_PROXY_PROTOCOL = "http";

    private String ip;

    private String port;

    private String protocol;

    private String uri;

    private String charset;

    private int timeoutMillis = DEFAULT_TIMEOUT_MINUTES * 60_000;

    private final Map<String, String> httpHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * A factory holding the current bank login's ip, exchangePort, exchangeProtocol, exchangeUri,
     * timeout (minutes) and charset.
     */
    public static ConnectionFactory getInstanceAutoInit() {
        ConnectionFactory factory = new ConnectionFactory();
        factory.ip = RequestContextUtils.getBankParameterValue(KEY_IP);
        factory.port = RequestContextUtils.getBankParameterValue(KEY_PORT);
        factory.protocol = RequestContextUtils.getBankParameterValue(KEY_PROTOCOL);
        factory.setUri(RequestContextUtils.getBankParameterValue(KEY_URI));
        factory.charset = RequestContextUtils.getCharset();
        String timeout = RequestContextUtils.getBankParameterValue(KEY_TIMEOUT);
        if (StringUtils.isNotBlank(timeout)) {
            try {
                int minutes = Integer.parseInt(timeout.trim());
                if (minutes > 0) {
                    factory.timeoutMillis = minutes * 60_000;
                }
            } catch (NumberFormatException e) {
                // keeps the default
            }
        }
        return factory;
    }

    /**
     * The path after host:port; a missing leading "/" is added ("a/b.do" becomes "/a/b.do").
     */
    public void setUri(String uri) {
        if (StringUtils.isBlank(uri)) {
            this.uri = null;
        } else {
            String trimmed = uri.trim();
            this.uri = trimmed.startsWith("/") ? trimmed : "/" + trimmed;
        }
    }

    /**
     * Sets an HTTP request header, replacing one of the same name in any case.
     */
    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * The connection to the bank front machine at ip:port.
     */
    public IConnection createExchangeConnection() {
        return create(ip, port, protocol, uri);
    }

    /**
     * The connection to the front machine's sign service: the same ip and protocol, the bank
     * login's signPort.
     */
    public IConnection createSignConnection() {
        return create(ip, RequestContextUtils.getBankParameterValue(KEY_SIGN_PORT), protocol, uri);
    }

    /**
     * The connection to the front-proxy file service of the current bank login (front_proxy_ip,
     * front_proxy_port and front_proxy_protocol, http by default), at its root path.
     */
    public IConnection createFrontProxyConnection() {
        BankFtpProperties properties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, EBContext.getContext().getBankLoginID());
        Integer proxyPort = properties.getFrontProxyPort();
        String proxyProtocol = properties.getFrontProxyProtocol();
        return create(properties.getFrontProxyIP(), proxyPort == null ? null : proxyPort.toString(),
                StringUtils.isBlank(proxyProtocol) ? DEFAULT_FRONT_PROXY_PROTOCOL : proxyProtocol, null);
    }

    private IConnection create(String host, String portText, String protocolName, String path) {
        if (StringUtils.isBlank(host)) {
            throw EBExceiptionUtil.serviceException("银行前置机IP地址未配置");
        }
        String address = host.trim();
        String lowerAddress = address.toLowerCase(Locale.ENGLISH);
        if (lowerAddress.startsWith("http://") || lowerAddress.startsWith("https://")) {
            return new HttpConnection(address, httpHeaders, timeoutMillis);
        }
        if (EBContext.getContext().getProxyType() != null) {
            return new SSLConnection(address, toPort(portText), timeoutMillis, charsetOrDefault());
        }
        String name = protocolName == null ? "" : protocolName.trim().toLowerCase(Locale.ENGLISH);
        switch (name) {
            case "tcp":
                return new TcpConnection(address, toPort(portText), timeoutMillis);
            case "http":
            case "https":
                StringBuilder url = new StringBuilder(name).append("://").append(address);
                if (StringUtils.isNotBlank(portText)) {
                    url.append(':').append(toPort(portText));
                }
                if (path != null) {
                    url.append(path);
                }
                return new HttpConnection(url.toString(), httpHeaders, timeoutMillis);
            default:
                throw EBExceiptionUtil.serviceException("不支持的通讯协议：" + protocolName);
        }
    }

    private static int toPort(String portText) {
        try {
            int value = Integer.parseInt(portText == null ? "" : portText.trim());
            if (value > 0 && value <= 65535) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw EBExceiptionUtil.serviceException("银行前置机端口配置无效：" + portText);
    }

    private String charsetOrDefault() {
        return StringUtils.isEmpty(charset) ? "UTF-8" : charset;
    }
}
