/*
 * Collects a day's account details across result pages. myDetail sets the current page to "1" and
 * repeats the base class's doBiz until the inherited isLastPage() reports the end, adding each
 * page's records to one list. Within each round, pack and parse read the shared current page.
 * DetailPacker puts that page number in the request, and DetailParser uses it to compute the
 * lastPageKey running parameter it writes after each page. The page counter is instance state, so
 * one instance should serve one request at a time.
 */
package kd.ebg.receipt.banks.adbc.dc.service.detail;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.adbc.dc.constants.Constants;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

public class DetailImpl extends AbstractDetailImpl implements IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return myDetail(request);
    }

    public EBBankDetailResponse myDetail(final BankDetailRequest request) {

        // Starts with capacity 1 and grows as pages arrive.
        List<DetailInfo> detailInfos = new ArrayList<DetailInfo>(1);
        // This must run before the loop, because pack and parse read the current page during every
        // doBiz call.
        setCurrentPage("1");//设置pageTag初始值为1
        while (!isLastPage()) {   // 根据pageTag的值判断本次操作是否是最后一次。
            // doBiz drives this class's pack and parse overrides for the current page.
            EBBankDetailResponse detailResponse = super.doBiz(request);//执行真正的业务逻辑
            detailInfos.addAll(detailResponse.getDetails());//每次获取组装后的detailInfos，并不断叠加。
            // The page is kept as a string and bumped through int, so "1" becomes "2". A
            // non-numeric page would throw here.
            setCurrentPage(String.valueOf((Integer.parseInt(getCurrentPage()) + 1)));// 更新pageTag加一
        }

        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        // Passing the current page makes each loop round request the next page, not page 1 again.
        return new DetailPacker().packDetail(bankDetailRequest, getCurrentPage());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String rspStr) {
        EBBankDetailResponse bankDetailResponse = new EBBankDetailResponse();
        DetailParser detailParser = new DetailParser();
        // The page number lets the parser compute whether this page is the last one.
        List<DetailInfo> detailInfos = detailParser.parseDetail(request, rspStr, getCurrentPage());
        bankDetailResponse.setDetails(detailInfos);

        return bankDetailResponse;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return Constants.BIZ_CODE_DETAIL;
    }

    @Override
    public String getBizDesc() {
        return "当日及历史明细";
    }
}
