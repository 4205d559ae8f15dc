/*
 * Sends a warning text to each configured receiver by SMS or by message-centre email, and records
 * one alert entry per receiver. sendAlertMsgToUser reads the channel and the receiver list from
 * the receipt system properties. It calls the matching per-channel sender for each receiver and
 * saves the outcome to the alert repository, so a failure for one receiver does not stop the
 * others.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.model.repository.monitor.AlertMessageRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class MessageToUserUtil {
    EBGLogger logger = EBGLogger.getInstance().getLogger(MessageToUserUtil.class);

    public void sendAlertMsgToUser(ReceiptSystemProperties receiptSystemProperties, String errorMsg, String messageSource) {
        AlertMessageRepository alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
        String alertType = "手机短信";
        String recUser = receiptSystemProperties.getReceiptMobile();
        boolean result = false;
        String title = "回单下载连接监控预警";
        // Message source "4" switches the title. The title only reaches the email path, because
        // SMS carries just the text.
        if(Objects.equals(messageSource,"4")){
            title = "回单缺失报表预警";
        }
        String[] arrays = null;
        // Any alert way other than "mobile" uses the email list and label; if it is not "email"
        // either, no sender runs below and each receiver is saved with result false.
        if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "mobile")) {
            // Receivers are separated by semicolons, and split drops trailing empty pieces, so
            // "a;b;" gives two receivers. An empty setting gives one empty receiver, which the
            // sender rejects by throwing.
            arrays = receiptSystemProperties.getReceiptMobile().split("\\;");
        } else {
            alertType = "邮件";
            arrays = receiptSystemProperties.getReceiptEmail().split("\\;");
        }
        for (String receiver : arrays) {
            result = false;
            try {
                if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "mobile")) {
                    result = sendAlertMobileMsgToUser(errorMsg, receiver);
                }
                if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "email")) {

                    result = sendAlertEmailMsgToUser(receiver, errorMsg, title);
                }

                // The stored text gets a fixed bracketed prefix, and the result is stored as the
                // string "true" or "false".
                alertMessageRepository.save(messageSource, alertType, receiver, new Date(), "【金蝶银企云】" + errorMsg, String.valueOf(result));
            } catch (Exception e) {
                // Exceptions are caught per receiver so the loop continues. The stored text then
                // also carries a formatted exception summary, and the result stays false because
                // the sender never returned.
                alertMessageRepository.save(messageSource, alertType, receiver, new Date(), "【金蝶银企云】" + errorMsg + ";" + ReceiptExceptionUtil.formatException(e, 100), String.valueOf(result));
            }
        }
    }

    /**
     * An empty number throws, and the caller records that as a failed alert. Otherwise the method
     * returns the SMS sender's own success flag.
     */
    public boolean sendAlertMobileMsgToUser(String errorMsg, String mobile) {
        if(StringUtils.isEmpty(mobile)){
            logger.info("预警消息发送完成,发送结果：{}", "手机号为空");
            throw new ReceiptException("预警手机号为空");
        }
        KDSMSSender sender = new KDSMSSender();
        boolean result = sender.sendMessage(mobile, errorMsg, "金蝶银企云");
        logger.info("预警消息发送完成,发送结果：{}", result);
        return result;
    }

    /**
     * Builds a message-centre message limited to the email channel and addressed to one recipient
     * through the "email" parameter. The sender id is parsed from the current request's user id,
     * so a non-numeric id throws NumberFormatException. The method returns true once sendMessage
     * returns without throwing, and no delivery result is read.
     */
    public boolean sendAlertEmailMsgToUser(String email, String errorMsg, String title) {
        if(StringUtils.isEmpty(email)){
            logger.info("预警消息发送完成,发送结果：{}", "收件人邮箱地址为空");
            throw new ReceiptException("预警手机号为空");
        }
        // 发送消息
        MessageInfo message = new MessageInfo();
        ILocaleString titleLocal = new LocaleString();
        titleLocal.setLocaleValue_zh_CN(title);
        ILocaleString contentLocal = new LocaleString();
        contentLocal.setLocaleValue_zh_CN(errorMsg);
        ILocaleString tagLocal = new LocaleString();
        tagLocal.setLocaleValue("预警");
        message.setMessageTitle(titleLocal);
        message.setMessageContent(contentLocal);
        message.setMessageTag(tagLocal);
        message.setSenderId(Long.parseLong(RequestContext.get().getUserId()));
        message.setType("message");
        message.setEntityNumber("bos_wf_greentree");
        message.setOperation("submit");
        message.setTplScene("success");
        StringBuilder notifyType = new StringBuilder();
        notifyType.append(MessageChannels.EMAIL).append(",");
        message.setNotifyType(notifyType.toString());
        List<String> emails = new ArrayList<>(16);
        emails.add(email);
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        params.put("email", emails);
        message.setParams(params);
        MessageCenterServiceHelper.sendMessage(message);
        return true;
    }
}
