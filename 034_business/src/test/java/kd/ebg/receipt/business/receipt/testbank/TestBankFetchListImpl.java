/*
 * Acts as the list step of the TEST_DC test bank for requests whose task status is PROCESSING.
 * doBiz records the account, counts the call in LISTED and throws for FAILING accounts. Otherwise
 * it returns one detail per file name in FILES, with the link equal to the name. isBreak reads the
 * account kept by the last doBiz, so it must be called after doBiz on the same instance.
 */
package kd.ebg.receipt.business.receipt.testbank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * Lists the account's files of {@link TestBank#FILES} by bare name; fails for the accounts of
 * {@link TestBank#FAILING}, breaks off for those of {@link TestBank#BREAKING}.
 */
public class TestBankFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    /**
     * Written by doBiz and read by isBreak, so it holds the account of the last request this
     * instance handled.
     */
    private String accNo;

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // The null check keeps a request without a status from being matched.
        return request.getTaskStatus() != null && request.getTaskStatus() == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        accNo = request.getAccNo();
        // Counted before the failure check, so failed queries also appear in LISTED.
        TestBank.LISTED.computeIfAbsent(accNo, key -> new AtomicInteger()).incrementAndGet();
        if (TestBank.FAILING.contains(request.getAccNo())) {
            throw new ReceiptException("测试银行：回单列表查询失败");
        }
        List<DownloadListDetail> details = new ArrayList<>(4);
        // An account missing from FILES yields an empty list and still a success response.
        for (String fileName : TestBank.FILES.getOrDefault(request.getAccNo(), Collections.<String>emptyList())) {
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(fileName);
            // The link is the bare name, with no path.
            detail.setFileLink(fileName);
            details.add(detail);
        }
        return BankReceiptResponseEB.success(details);
    }

    @Override
    public boolean isBreak() {
        // Before any doBiz the field is null, and contains on a ConcurrentHashMap key set then
        // throws NullPointerException.
        return TestBank.BREAKING.contains(accNo);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "TEST_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "测试银行回单列表";
    }
}
