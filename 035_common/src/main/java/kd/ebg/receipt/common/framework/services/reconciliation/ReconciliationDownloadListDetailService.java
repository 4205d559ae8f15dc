package kd.ebg.receipt.common.framework.services.reconciliation;

import java.util.List;

import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;

import org.springframework.stereotype.Service;

/**
 * The downloaded reconciliation files of the tasks (entity reconciliation_detail), over
 * ReconciliationDownloadListDetailRepository.
 */
@Service
public class ReconciliationDownloadListDetailService {

    private final ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;

    public ReconciliationDownloadListDetailService(ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository) {
        this.reconciliationDownloadListDetailRepository = reconciliationDownloadListDetailRepository;
    }

    /**
     * The files of the task with this id.
     */
    public List<ReconciliationDetail> selectByRefId(Long taskId) {
        return reconciliationDownloadListDetailRepository.findByRefid(taskId);
    }

    /**
     * The files of the task whose upload flag is one of those given (UploadStatusEnum ids).
     */
    public List<ReconciliationDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlags) {
        return reconciliationDownloadListDetailRepository.selectByRefidAndUploadFlag(refid, uploadFlags);
    }

    public void deleteAll(List<Long> ids) {
        reconciliationDownloadListDetailRepository.deleteAllByIds(ids);
    }

    public void updateAll(List<ReconciliationDetail> details) {
        reconciliationDownloadListDetailRepository.updateAll(details);
    }

    public void update(ReconciliationDetail detail) {
        reconciliationDownloadListDetailRepository.update(detail);
    }
}
