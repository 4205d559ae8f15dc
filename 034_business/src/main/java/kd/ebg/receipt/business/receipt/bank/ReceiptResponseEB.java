package kd.ebg.receipt.business.receipt.bank;

import java.util.List;

import kd.ebg.receipt.common.framework.bank.info.EBBankResponse;
import lombok.Getter;
import lombok.Setter;

/**
 * 回单同步查询结果; the fields are those of the query response body they are copied into.
 */
@Getter
@Setter
public class ReceiptResponseEB extends EBBankResponse {

	/**
	 * 完成标志: 1 = the bank answered completely
	 */
	private int completeFlag;
	private String fileFlag;
	private String host;
	private String userName;
	private String port;
	private String proxy;
	private String fileServerUrl;
	private String tcpUrl;
	/**
	 * The bank's failure, handed on to the query response when set.
	 */
	private Exception ebException;
	private List<ReceiptInfo> receiptInfos;
	private int pageNum;
	private int pageSize;
	private int totalCount;
	private boolean lastPage;
}
