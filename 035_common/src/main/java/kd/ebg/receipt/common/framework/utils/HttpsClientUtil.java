/*
 * Builds one shared Apache HttpClient that presents a client certificate over TLS, then posts
 * string bodies through it. Each init overload loads a keystore, either from a file or from
 * streams kept in static fields, and optionally a truststore. From these it builds an SSLContext,
 * wraps it in a socket factory with default hostname verification and stores the client in a
 * static field. The client is static and is built only when that field is null, so the first init
 * in the JVM fixes the key material for every instance until close() clears it. sendDataUseSSL
 * needs a prior init and otherwise throws.
 */
package kd.ebg.receipt.common.framework.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * Https客户端
 */
public class HttpsClientUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HttpsClientUtil.class);

    /**
     * Shared by every instance, with null meaning not initialised; sendData checks it and close()
     * resets it.
     */
    private static HttpClient httpClient = null;

    /**
     * Kept only for the stream-based init and read by createSSLClient(String, String) while it
     * builds the client.
     */
    private static InputStream keyMaterialStream;
    private static InputStream trustMaterialStream;

    public void init(File keyMaterial, String keyPass, File trustMaterial, String trustPass)
            throws HttpsException {
        // Once a client exists, later calls with other files are ignored until close() nulls the
        // field.
        if (httpClient == null) {
            httpClient = createSSLClient(keyMaterial, keyPass, trustMaterial, trustPass);
        }
    }


    public void init(InputStream keyMaterial, String keyPass, InputStream trustMaterial, String trustPass)
            throws HttpsException {
        // The streams are stored even when a client already exists, but they are read only when a
        // new client is built.
        keyMaterialStream = keyMaterial;
        trustMaterialStream = trustMaterial;
        if (httpClient == null) {
            httpClient = createSSLClient(keyPass, trustPass);
        }
    }

    /**
     * The trust password picks the branch: blank or null means the JVM default truststore,
     * otherwise the supplied truststore stream is used.
     */
    private HttpClient createSSLClient(String keyPass, String trustPass) throws HttpsException {
        SSLContext sc = null;
        try {
            // 1.使用传入的信任库验证服务器端：private_key + password + public_key(cert)；
            // 2. 未传入信任库密码时，cert不使用，服务器端证书由JVM默认信任库验证。

            if (trustPass == null || trustPass.trim().length() == 0) // 未配置公钥密码，则用JVM默认信任库
            {
                // Only the key material is loaded here, and its stream must be set by init
                // beforehand.
                KeyStore keyStore = KeyStore
                        .getInstance(KeyStore.getDefaultType());
                if (null == keyMaterialStream) {
                    throw new HttpsException("私钥内容为空");
                }
                // A null keyPass throws NullPointerException here, which the outer catch rethrows
                // as HttpsException.
                keyStore.load(keyMaterialStream, keyPass.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keyStore, keyPass.toCharArray());

                // This branch fixes TLSv1.2, whereas the file-based branch asks for generic "TLS"
                // and both custom branches use "SSL".
                sc = SSLContext.getInstance("TLSv1.2");
                // Passing null trust managers makes the JSSE context fall back to the default
                // trust managers, i.e. the JVM truststore.
                sc.init(kmf.getKeyManagers(), null, new SecureRandom());
            } else {
                KeyStore keyStore = KeyStore
                        .getInstance(KeyStore.getDefaultType());
                if (null == keyMaterialStream) {
                    throw new HttpsException("私钥内容为空");
                }
                keyStore.load(keyMaterialStream,
                        keyPass.toCharArray());
                // The trust stream is required only in this branch, because a trust password was
                // given.
                if (null == trustMaterialStream) {
                    throw new HttpsException("公钥内容为空");
                }
                KeyStore trustStore = KeyStore
                        .getInstance(KeyStore.getDefaultType());
                // Load errors get their own message here, but the outer catch wraps this
                // HttpsException again as the channel-creation failure, keeping it as the cause.
                try {
                    trustStore.load(trustMaterialStream,
                            trustPass.toCharArray());
                } catch (Exception e) {
                    throw new HttpsException("公钥初始化加载出错：", e);
                }

                // 使用传入的信任库
                sc = SSLContexts.custom()
                        .loadKeyMaterial(keyStore, keyPass.toCharArray())
                        .loadTrustMaterial(trustStore, null).useProtocol("SSL")
                        .build();
            }

            // 添加 Hostname验证
            SSLConnectionSocketFactory s = new SSLConnectionSocketFactory(sc, new DefaultHostnameVerifier());

            // The socket factory carries both the key material and hostname verification, so every
            // request made through this client uses them.
            return HttpClients.custom().setSSLSocketFactory(s).build();
        } catch (Exception e) {
            // Every failure above, including the HttpsExceptions thrown inside the try, ends up
            // wrapped in this one message with the original exception as cause.
            throw new HttpsException("创建通道失败", e);
        }
    }

    /**
     * Unlike the stream variant, the branch is chosen by whether the truststore file is null, not
     * by the password.
     */
    private HttpClient createSSLClient(File keyMaterial, String keyPass, File trustMaterial, String trustPass)
            throws HttpsException {
        SSLContext sc = null;
        try {
            // 未传入信任库时，服务器端证书由JVM默认信任库验证
            if (trustMaterial == null) {
                // try-with-resources closes the keystore file once it has been loaded, including
                // on failure.
                try (FileInputStream inputStream = new FileInputStream(keyMaterial)) {
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(inputStream, keyPass.toCharArray());

                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                    kmf.init(keyStore, keyPass.toCharArray());

                    sc = SSLContext.getInstance("TLS");
                    sc.init(kmf.getKeyManagers(), null, new SecureRandom());
                }
            } else {
                // 双向验证，需要客户端验证服务器端
                try (FileInputStream inputStream = new FileInputStream(keyMaterial)) {
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(inputStream, keyPass.toCharArray());

                    // Here the truststore is read straight from the file, so a null trustPass
                    // throws NullPointerException, which is wrapped below.
                    sc = SSLContexts.custom()
                            .loadKeyMaterial(keyStore, keyPass.toCharArray())
                            .loadTrustMaterial(trustMaterial, trustPass.toCharArray())
                            .useProtocol("SSL").build();
                }
            }

            // 此处采用默认的hostname验证方式
            SSLConnectionSocketFactory s = new SSLConnectionSocketFactory(sc, new DefaultHostnameVerifier());

            return HttpClients.custom().setSSLSocketFactory(s).build();
        } catch (Exception e) {
            throw new HttpsException("创建通道失败", e);
        }
    }

    // 创建TrustManager
    private static class TrustAnyTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }


    public String sendDataUseSSL(String url, String data, String charset) throws HttpsException {
        return sendData(url, data, charset);
    }

    public String sendDataUseSSL(String url, String data) throws HttpsException {
        return sendData(url, data, "utf-8");
    }

    /**
     * The same charset encodes the request bytes and decodes a 200 response body; an unsupported
     * charset surfaces as HttpsException from getBytes.
     */
    private String sendData(String url, String data, String charset) throws HttpsException {
        if (httpClient == null) {
            throw new HttpsException("未初始化");
        }

        // Connect, pool-lease and read each time out after 3000 ms, so a slow bank endpoint fails
        // with an exception rather than blocking.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(3000)
                .setConnectionRequestTimeout(3000)
                .setSocketTimeout(3000)
                .setRedirectsEnabled(true)
                .build();//设置请求和传输超时时间
        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(requestConfig);
        // Asks the server to close the connection after this exchange instead of keeping it alive.
        httpPost.setHeader("Connection", "close");
        try {
            httpPost.setEntity(new ByteArrayEntity(data.getBytes(charset)));
            HttpResponse result = httpClient.execute(httpPost);
            // Returns a fixed message instead of throwing, so callers must tell it apart from a
            // real body by its content.
            if (result == null) {
                return "请求失败，服务器无响应";
            }
            String sb = null;
            if (result.getStatusLine().getStatusCode() == 200) {
                sb = EntityUtils.toString(result.getEntity(), charset);
                return sb;
            } else {
                // Non-200 responses are drained so the connection is released, and the status line
                // is returned as text instead of being thrown.
                EntityUtils.consume(result.getEntity());
                sb = "Error Response: " + result.getStatusLine().toString();
                return sb;
            }
        } catch (Exception e) {
            throw new HttpsException("请求失败:" + e.getMessage(), e);
        }
    }

    /**
     * The HttpClient interface does not extend Closeable, so the instanceof check guards the cast;
     * the client built by HttpClients.custom() is closeable.
     */
    public static void close() {
        if (httpClient instanceof Closeable) {
            try {
                ((Closeable) httpClient).close();
            } catch (IOException ignored) {
            }
        }
        // Nulled even if close failed, so the next init builds a fresh client.
        httpClient = null;
    }
}
