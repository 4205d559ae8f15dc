/*
 * Parses the XML replies of both receipt calls. Each method rejects an empty reply and parses it
 * as UTF-8. It then reads RSPCD and RSPMSG from the root and carries on only when RSPCD equals
 * 000000, ignoring case. Any other code throws ReceiptException carrying both values. detailParser
 * maps each ROW child to a DetailInfo, while receiptParser returns the root's CONTENT text.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt.api;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom.Element;

public class ReponsePars {

    public static List<DetailInfo> detailParser(String response) {
        if (StringUtils.isEmpty(response)) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Element root = JDomExtUtils.str2DocUTF8(response).getRootElement();
        String RSPCD = JDomExtUtils.getUnNullChildText(root, "RSPCD");
        String RSPMSG = JDomExtUtils.getUnNullChildText(root, "RSPMSG");
        if ("000000".equalsIgnoreCase(RSPCD)) {
            // The capacity of 16 is only a starting size, and the list grows to hold any number of
            // rows.
            List<DetailInfo> result = new ArrayList<>(16);

            // Only direct ROW children of the root are read. Rows nested deeper are ignored, and
            // the rows stay in document order.
            List<Element> rows = root.getChildren("ROW");
            rows.forEach(row -> {
                DetailInfo body = new DetailInfo();

                String DRCRFLAG = JDomExtUtils.getUnNullChildText(row, "DRCRFLAG");
                String TRNAMT = JDomExtUtils.getUnNullChildText(row, "TRNAMT");
                // OPPOACCTNO is read with getChildText, while the other four fields use
                // getUnNullChildText.
                String OPPOACCTNO = JDomExtUtils.getChildText(row, "OPPOACCTNO");
                String TRNDT = JDomExtUtils.getUnNullChildText(row, "TRNDT");
                String HOSTSEQNO = JDomExtUtils.getUnNullChildText(row, "HOSTSEQNO");

                body.setDRCRFLAG(DRCRFLAG);
                body.setTRNAMT(TRNAMT);
                body.setOPPOACCTNO(OPPOACCTNO);
                body.setTRNDT(TRNDT);
                body.setHOSTSEQNO(HOSTSEQNO);

                result.add(body);
            });
            return result;
        } else {
            throw new ReceiptException("银行返回错误。响应码：" + RSPCD + "响应消息：" + RSPMSG);
        }
    }

    public static String receiptParser(String response) {
        if (StringUtils.isEmpty(response)) {
            throw new ReceiptException("银行返回响应报文为空");
        }
        Element root = JDomExtUtils.str2DocUTF8(response).getRootElement();
        String RSPCD = JDomExtUtils.getUnNullChildText(root, "RSPCD");
        String RSPMSG = JDomExtUtils.getUnNullChildText(root, "RSPMSG");
        if ("000000".equalsIgnoreCase(RSPCD)) {
            // The reply content is returned as plain text. Any decoding or saving of it is left to
            // the caller.
            String CONTENT = JDomExtUtils.getUnNullChildText(root, "CONTENT");
            return CONTENT;
        } else {
            throw new ReceiptException("银行返回错误。响应码：" + RSPCD + "响应消息：" + RSPMSG);
        }
    }
}
