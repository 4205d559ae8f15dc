/*
 * Spring service that turns the bank version list from InfoService into lists of bank version IDs.
 */
package kd.ebg.receipt.formplugin.service;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.receipt.formplugin.service.info.InfoService;

import org.springframework.stereotype.Service;

@Service
public class CommonService {

    /**
     * Looks up InfoService from the Spring context on each call and collects every version's ID in
     * list order, keeping duplicates and nulls; an empty info list gives an empty result.
     */
    public List<String> getImplBankVersionIdList() {
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        List<String> bankVersionIDList = new ArrayList<>(16);
        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            bankVersionIDList.add(bankVersionInfo.getBankVersionID());
        }
        return bankVersionIDList;
    }


    /**
     * Same walk as above, but keeps only the versions whose isSupportReconciliation flag is true.
     */
    public List<String> getReconciliationBankVersionIdList() {
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        List<BankVersionInfo> bankVersionList = infoService.getBankVersionInfoList();
        List<String> bankVersionIDList = new ArrayList<>(16);
        for (BankVersionInfo bankVersionInfo : bankVersionList) {
            if(bankVersionInfo.isSupportReconciliation()){
                bankVersionIDList.add(bankVersionInfo.getBankVersionID());
            }
        }
        return bankVersionIDList;
    }

}
