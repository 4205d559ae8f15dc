/*
 * Base for bank-communication implementations that write a request string to a connection and read
 * the response. A proxy type in the request context switches send, recv and stream closing to the
 * SSLConnection that openConnection stored in the context, so openConnection must run before send
 * and recv. Without a proxy, overridable hooks decide whether the request goes out as raw text, a
 * URL-encoded form field or a multipart file part. An XML file in the working directory's logs
 * folder turns on a test mode: send writes nothing and recv returns the file's text.
 */
package kd.ebg.receipt.common.framework.bank.impl;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.communication.SSLConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.utils.IOUtils;
import kd.ebg.receipt.common.utils.CleanPathUtil;
import kd.ebg.receipt.common.utils.StrUtil;

public class AbstractImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractImpl.class);
    private static final String defaultFormKey = "key";

    private static final String defaultFileName = "upload.txt";

    /**
     * Overridable hook: true makes send wrap the request as a URL-encoded form field, unless
     * isFormFile is also true, which takes precedence.
     */
    public boolean isForm() {
        return false;
    }

    /**
     * When true and no proxy is in use, send writes the request as a single multipart file part.
     */
    public boolean isFormFile() {
        return false;
    }

    /**
     * True whenever the current context has any proxy type set; this switches send, recv and both
     * close-stream methods to proxy behaviour.
     */
    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    /**
     * A null or empty key makes send fall back to "key".
     */
    public String getFormKey() {
        return null;
    }

    /**
     * A null or empty name makes send fall back to "upload.txt".
     */
    public String fileName() {
        return null;
    }

    //【测试模板调试】如果在logs目录下存在测试模板文件，则不需要发送请求，跳过发送请求阶段
    private boolean isExistTestTemplate() {//检查当前logs目录是否存在测试模板xml文件（文件名含银行版本号和业务名）
        String path = System.getProperty("user.dir") + "/logs";
        String bankVersion = EBContext.getContext().getBankVersionID();
        String bizName = EBContext.getContext().getBizName();
        if (path.contains("logs")) {
            String newPath = kd.ebg.receipt.common.utils.CleanPathUtil.cleanString(path);
            File directory = new File(newPath);
            if (directory.exists()) {
                File[] files = null;
                // When both bank version and business name are present, a file counts only if it
                // is XML and its name contains the upper-cased version (version "bv1" must appear
                // as "BV1") and the exact business name. If either value is missing, any XML file
                // counts.
                if (!EBGStringUtils.isEmpty(bankVersion) && !EBGStringUtils.isEmpty(bizName)) {
                    files = directory.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(".xml") && pathname.getName().contains(bankVersion.toUpperCase(Locale.ENGLISH)) && pathname.getName().contains(bizName);
                        }
                    });
                } else {
                    files = directory.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(".xml");
                        }
                    });
                }
                // A match is enough here even if the file is empty, while recv uses the template
                // only when its content is non-empty.
                if (files != null && files.length > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Repeats the file selection of isExistTestTemplate and reads the first file listed.
     * File.listFiles gives no ordering guarantee, so with several matches which one is read is not
     * fixed.
     */
    private String readTestTemplate() {
        String path = System.getProperty("user.dir") + "/logs";
        String bankVersion = EBContext.getContext().getBankVersionID();
        String bizName = EBContext.getContext().getBizName();
        if (path.contains("logs")) {
            String newPath = kd.ebg.receipt.common.utils.CleanPathUtil.cleanString(path);
            File directory = new File(newPath);
            if (directory.exists()) {
                File[] files = null;
                if (!EBGStringUtils.isEmpty(bankVersion) && !EBGStringUtils.isEmpty(bizName)) {
                    files = directory.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(".xml") && pathname.getName().contains(bankVersion.toUpperCase(Locale.ENGLISH)) && pathname.getName().contains(bizName);
                        }
                    });
                } else {
                    files = directory.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(".xml");
                        }
                    });
                }
                if (files != null && files.length > 0) {
                    String tempStr = "";//定义一个临时字符串
                    StringBuilder sb = new StringBuilder();//创建一个StringBuilder接收读取的字符串
                    try (FileReader fileReader = new FileReader(files[0]);
                         BufferedReader reader = new BufferedReader(fileReader)) {
                        // Lines are joined with CRLF. Reading stops at end of file or at the first
                        // empty line, so text after a blank line is not returned.
                        while (!EBGStringUtils.isEmpty(tempStr = reader.readLine())) {//循环读取拼接tempStr
                            sb.append(tempStr);
                            sb.append("\r\n");
                        }
                    } catch (Exception e) {
                        // A read failure is only logged, and the lines read so far are still
                        // returned.
                        logger.error(e.getMessage());
                    }
                    return sb.toString();
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * A non-empty test template replaces the whole read.
     */
    public String recv(java.io.InputStream inputStream) {
        String testContent = readTestTemplate();
        if (!EBGStringUtils.isEmpty(testContent)) {
            logger.info("测试模板文件内容：");
            logger.info("\r\n" + testContent);
            return testContent;
        }
        if (isSSLProxyConnection()) {
            try {
                // Relies on openConnection having put an SSLConnection into the context; any other
                // connection type fails the cast and is rewrapped below.
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                return connection.getResponse(inputStream);
            } catch (Exception e) {
                // Rewraps failures as service exceptions: a missing message gets a generic one, an
                // existing service exception keeps its error code, and anything else keeps its
                // message.
                if (EBGStringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException("获取输入流异常", e);
                } else {
                    if (e instanceof EBServiceException) {
                        throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);
                    } else {
                        throw EBExceiptionUtil.serviceException(e.getMessage(), e);
                    }
                }
            }
        } else {
            return IOUtils.readFully(inputStream);
        }
    }

    public InputStream getInputStream(IConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("获取输入流异常", e);
        }
    }

    /**
     * Writes nothing when a test template exists, so that recv can return the template.
     */
    public void send(java.io.OutputStream outputStream, String requestStr) {
        if (isExistTestTemplate()) {
            logger.info("当前logs目录下存在测试模板文件，跳过发送银行业务请求");
            return;
        }
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            // File-form is checked before plain form, so an implementation returning true from
            // both sends multipart.
            if (isFormFile()) {
                sendFileForm(outputStream, requestStr, EBGStringUtils.isEmpty(getFormKey()) ? defaultFormKey : getFormKey(), EBGStringUtils.isEmpty(fileName()) ? defaultFileName : fileName());
            } else if (isForm()) {
                sendForm(outputStream, requestStr, EBGStringUtils.isEmpty(getFormKey()) ? defaultFormKey : getFormKey());
            } else {
                IOUtils.sendFully(outputStream, requestStr);
            }
        }
    }

    /**
     * Example: key "key" and request "a b&c" produce "key=a+b%26c", encoded with the request
     * context's charset. An unsupported charset becomes a service exception.
     */
    public void sendForm(java.io.OutputStream outputStream, String rqstStr, String formKey) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(formKey).append("=").append(URLEncoder.encode(rqstStr, RequestContextUtils.getCharset()));
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("form 表单格式转换失败", e);
        }
        IOUtils.sendFully(outputStream, sb.toString());
    }

    public static String end = "\r\n";
    public static String twoHyphens = "--";
    public static String BOUNDARY = "*****formdata";

    /**
     * Writes one multipart part delimited by the fixed BOUNDARY. It holds an opening boundary
     * line, Content-Disposition with the form key and file name, and a Content-Type guessed from
     * the extension ("upload.txt" gives text/plain). A blank line, the request and the closing
     * boundary follow. The HTTP Content-Type header must name the same boundary for the receiver
     * to split the body.
     */
    public void sendFileForm(java.io.OutputStream outputStream, String rqstStr, String formKey, String fileName) {
        final String CONTENT_DISPOSITION_FILE_TEMPLATE = "Content-Disposition: form-data; name=\"{}\"; filename=\"{}\"\r\n";
        final String CONTENT_TYPE_FILE_TEMPLATE = "Content-Type: {}\r\n\r\n";
        StringBuilder builder = StrUtil.builder().append("--").append(BOUNDARY).append("\r\n");
        builder.append(StrUtil.format(CONTENT_DISPOSITION_FILE_TEMPLATE, formKey, fileName));
        String contentType = java.net.URLConnection.guessContentTypeFromName(fileName);
        builder.append(StrUtil.format(CONTENT_TYPE_FILE_TEMPLATE, contentType));
        builder.append(rqstStr).append("\r\n");
        builder.append(StrUtil.format("--{}--\r\n", BOUNDARY));
        IOUtils.sendFully(outputStream, builder.toString());
    }

    public OutputStream getOutputStream(IConnection connection) {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("获取输出流异常", e);
        }
    }

    /**
     * Stores the connection in the context before opening it, which lets send, recv and the close
     * methods find the SSLConnection in proxy mode. An open failure becomes a service exception
     * carrying the IO message.
     */
    public void openConnection(IConnection connection) {
        try {
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException("打开连接异常：" + e.getMessage(), e);
        }
    }

    /**
     * Closes the connection only in proxy mode and does nothing otherwise.
     */
    public void closeConnection(IConnection connection) {
        if (isSSLProxyConnection()) {
            connection.closeConnection();
        }
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public IConnection getSignConnection(ConnectionFactory factory) {
        return factory.createSignConnection();
    }

    public IConnection getFrontProxyConnection(ConnectionFactory factory) {
        return factory.createFrontProxyConnection();
    }

    /**
     * Gets the auto-initialised factory and passes it through the empty configFactory hook, so
     * subclasses can adjust it before any connection is created.
     */
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    public void configFactory(ConnectionFactory factory) {

    }

    /**
     * Output stream whose close is deferred in proxy mode until closeInputStreamQuietly runs.
     */
    private OutputStream outputStream = null;

    /**
     * In proxy mode the output stream is only remembered, not closed, so the response can still be
     * read; call this before closeInputStreamQuietly, which closes it.
     */
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        if (isSSLProxyConnection()) {
            this.outputStream = outputStream;
        } else {
            IOUtils.closeOutputStreamQuietly(outputStream);
        }

    }

    /**
     * In proxy mode this first closes the output stream remembered by closeOutputStreamQuietly,
     * then always closes the input stream.
     */
    public void closeInputStreamQuietly(InputStream inputStream) {
        if (isSSLProxyConnection()) {
            IOUtils.closeOutputStreamQuietly(outputStream);
        }
        IOUtils.closeInputStreamQuietly(inputStream);
    }
}
