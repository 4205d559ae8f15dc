/*
 * Decides from a detail response whether the page just fetched is the last one. It compares the
 * records requested so far, page number times page size, with the bank's TotalNumber; a
 * non-success response code also counts as the last page.
 */
package kd.ebg.receipt.banks.adbc.dc.service.detail;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

import org.jdom.Element;

/**
 * @description
 * 账户明细辅助类，用于辅助解析响应报文
 */
public class DetailHelper {

    /**
     *
     * @param bankData 响应报文body体
     * @param pageNum 请求查询的页数
     * @param pageSize 每页显示多少交易流水
     * @return 是否最后一页（超过每页笔数时分页查询）
     */
    public static boolean isLastPage(Element bankData,
                                     String pageNum,
                                     int pageSize) {
        try {
            // For example, page "2" with size 50 gives 100. If TotalNumber is 120 the result is
            // false and more pages follow; if it is 100 the result is true.
            Integer total = Integer.parseInt(pageNum) * pageSize;//根据请求查询的页数，迭代出请求总笔数，如果总笔数不小于实际总笔数，说明已经查询过，需要结束
            Element RspnInfo = bankData.getChild("RspnInfo");//子节点
            String processCode = RspnInfo.getChildTextTrim("ProcessCode");//响应码
            // Treats any code other than S0000 as the last page. Missing GiroInfo or TotalRecord
            // nodes, or non-numeric values, are rethrown as a service exception.
            if (!"S0000".equals(processCode)) {
                return true;
            }
            Element GiroInfo = bankData.getChild("GiroInfo");//子节点
            Element totalRecord = GiroInfo.getChild("TotalRecord");//子节点
            String totalNumber = totalRecord.getChildTextTrim("TotalNumber");//实际总笔数
            if (total < Integer.parseInt(totalNumber)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("判断页数失败", e);
        }
    }

}
