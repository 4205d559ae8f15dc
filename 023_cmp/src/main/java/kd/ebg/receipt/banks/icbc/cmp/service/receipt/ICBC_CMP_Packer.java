/*
 * Builds the request messages sent to the bank's client. createICBCCMPRoot makes the CMS/eb/pub
 * XML skeleton with the transaction code, the group and certificate IDs from the bank parameters,
 * the current date and time and a sequence number; callers then add their parameters under eb.
 * createMessageWithHead wraps the serialized XML in a URL-encoded form body together with the same
 * IDs. Both read the IDs through parameter, so the XML header and the form fields carry identical
 * trimmed values.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.receipt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.receipt.banks.icbc.cmp.IcbcCmpMetaDataImpl;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 工行推广版请求报文（发往部署 NCSafeClient 的服务器，本模块所定义的格式）。
 * <p>
 * 报文体 XML：CMS/eb/pub{TransCode, CIS（集团CIS号 userID）, ID（证书ID authNo）, TranDate yyyyMMdd,
 * TranTime HHmmssSSS, fSeqno（请求流水号）}，交易参数由调用方加在 eb/in 下。
 * <p>
 * 发送的报文为表单（application/x-www-form-urlencoded，值按前置机字符集 URL 编码）：
 * Version=版本号&amp;TransCode=交易码&amp;userID=集团CIS号&amp;authNo=证书ID&amp;reqData=XML。
 */
public class ICBC_CMP_Packer {

    /**
     * 根节点 CMS，含 eb 与填好的 eb/pub
     */
    public static Element createICBCCMPRoot(String transCode) {
        // Date and time come from one captured instant, so TranDate and TranTime cannot straddle
        // midnight.
        LocalDateTime now = LocalDateTime.now();
        Element root = new Element("CMS");
        Element eb = JDomUtils.addChild(root, "eb");
        Element pub = JDomUtils.addChild(eb, "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        JDomUtils.addChild(pub, "CIS", parameter(IcbcCmpMetaDataImpl.USER_ID));
        JDomUtils.addChild(pub, "ID", parameter(IcbcCmpMetaDataImpl.AUTH_NO));
        JDomUtils.addChild(pub, "TranDate", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        // HHmmssSSS runs from hour to millisecond, e.g. 10:15:30.042 becomes 101530042.
        JDomUtils.addChild(pub, "TranTime", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        JDomUtils.addChild(pub, "fSeqno", Sequence.gen18Sequence());
        return root;
    }

    /**
     * 加上表单报文头的请求报文
     */
    public static String createMessageWithHead(String xml, String transCode, String version) {
        // The charset comes from the request context; an unsupported charset name surfaces as a
        // service exception that names it.
        String charset = RequestContextUtils.getCharset();
        try {
            // Every value, the XML included, is URL-encoded so that an & or = inside reqData
            // cannot split the form fields; e.g. a space becomes + and '<' becomes %3C.
            return "Version=" + URLEncoder.encode(version, charset)
                    + "&TransCode=" + URLEncoder.encode(transCode, charset)
                    + "&userID=" + URLEncoder.encode(parameter(IcbcCmpMetaDataImpl.USER_ID), charset)
                    + "&authNo=" + URLEncoder.encode(parameter(IcbcCmpMetaDataImpl.AUTH_NO), charset)
                    + "&reqData=" + URLEncoder.encode(xml, charset);
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("不支持的字符集：" + charset, e);
        }
    }

    /**
     * A missing parameter becomes an empty string, because URLEncoder.encode rejects null; present
     * values are trimmed.
     */
    private static String parameter(String key) {
        String value = RequestContextUtils.getBankParameterValue(key);
        return value == null ? "" : value.trim();
    }
}
