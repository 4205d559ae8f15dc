/*
 * Books one account's reconciliation statements through b2e004032. It builds its own request body
 * but reuses the receipt booking component's reply parsing and connection setup. pack takes seqNo
 * from the params map and reads the login's reconciliation properties to choose the end date. It
 * then assembles the XML with OFDPacker. toReceiptRequest converts a reconciliation request into a
 * receipt request and is shared with the query and download classes in this package.
 */
package kd.ebg.receipt.banks.ceb.dc.service.reconciliation.api;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

import kd.ebg.receipt.banks.ceb.dc.service.receipt.api.ofd.BankReceiptFileAppointmentImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.util.ofd.OFDPacker;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * OFD对账单预约请求(b2e004032，文件类型为对账单)：日对账单预约任务日期当天，月度对账单预约任务日期所在的整月。
 * 应答与URI同回单预约（BankReceiptFileAppointmentImpl）。
 */
public class BankReconciliationFileAppointmentImpl extends AbstractBankReconciliationImpl implements IBankReconciliation {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationFileAppointmentImpl.class);

    private final BankReceiptFileAppointmentImpl receiptAppointment = new BankReceiptFileAppointmentImpl();

    @Override
    public String pack(BankReconciliationRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // The caller must put seqNo in the params map. It becomes the BatchID, and with "0001"
        // appended it becomes the ClientPatchID: a seqNo of S gives S0001.
        String seqNo = (String) request.getParamsMap().get("seqNo");
        String clientPatchID = seqNo + "0001";
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The properties are looked up by the login held in the context rather than by anything in
        // the request.
        BankReconciliationProperties properties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
        // 月度对账单：任务日期为该月1日，预约整月
        LocalDate endDate = Objects.equals(properties.getIsMonthReconciliation(), "是")
                ? transDate.withDayOfMonth(transDate.lengthOfMonth()) : transDate;

        String requestToXml = OFDPacker.requestToXml(OFDPacker.buildSystemHead(), OFDPacker.buildHead("b2e004032", seqNo),
                OFDPacker.buildB2e004032TransContent(clientPatchID, accNo, transDate, endDate, OFDPacker.FILE_TYPE_RECONCILIATION));
        // The whole request XML is logged along with the account and date.
        logger.info("CEB_DC-对账单-b2e004032-{}-{}-请求报文：\n{}", accNo, LocalDateUtil.formatDate(transDate), requestToXml);
        return requestToXml;
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest request, String responseStr) {
        // The receipt booking's parser reads the reply, and only its data is carried over into the
        // reconciliation response.
        return BankReconciliationResponseEB.success(receiptAppointment.parse(toReceiptRequest(request), responseStr).getData());
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "b2e004032";
    }

    @Override
    public String getBizDesc() {
        return "光大银行对账单文件预约请求";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sharing the factory setup makes reconciliation bookings connect the same way as receipt
        // bookings.
        receiptAppointment.configFactory(factory);
    }

    /**
     * The same params map object is handed to the builder, so seqNo and any other parameters reach
     * the receipt components.
     */
    static BankReceiptRequest toReceiptRequest(BankReconciliationRequest request) {
        Map<String, Object> paramsMap = request.getParamsMap();
        return BankReceiptRequest.builder().accNo(request.getAccNo()).transDate(request.getTransDate())
                .paramsMap(paramsMap).build();
    }
}
