/*
 * Passes each call straight to DownloadListDetailRepository, with no filtering, conversion or
 * checks of its own. The rules on empty lists, nulls and missing rows are therefore the
 * repository's. Callers get the same models the repository builds.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.repository.receipt.DownloadListDetailRepository;

import org.springframework.stereotype.Service;

/**
 * The downloaded receipt files of the tasks (entity receipt_detail), over
 * DownloadListDetailRepository.
 */
@Service
public class DownloadListDetailService {

    private final DownloadListDetailRepository downloadListDetailRepository;

    public DownloadListDetailService(DownloadListDetailRepository downloadListDetailRepository) {
        this.downloadListDetailRepository = downloadListDetailRepository;
    }

    /**
     * The files of the task with this id.
     */
    public List<DownloadListDetail> selectByRefId(Long taskId) {
        return downloadListDetailRepository.findByRefid(taskId);
    }

    /**
     * Selects files by tenant, bank version and transaction date rather than by task, so the
     * result can span the tasks of several accounts.
     */
    public List<DownloadListDetail> findByCustomIdAndBankVersionAndTransDate(String customId, String bankVersion, LocalDate transDate) {
        return downloadListDetailRepository.findByCustomIdAndBankVersionAndTransDate(customId, bankVersion, transDate);
    }

    /**
     * The files of the task whose upload flag is one of those given (UploadStatusEnum ids).
     */
    public List<DownloadListDetail> selectByRefidAndUploadFlag(String refid, List<Integer> uploadFlags) {
        return downloadListDetailRepository.selectByRefidAndUploadFlag(refid, uploadFlags);
    }

    /**
     * The list goes to the repository unchanged in one call.
     */
    public void deleteAll(List<Long> ids) {
        downloadListDetailRepository.deleteAllByIds(ids);
    }

    /**
     * Writes a batch of files in one repository call; update below writes a single file.
     */
    public void updateAll(List<DownloadListDetail> downloadListDetails) {
        downloadListDetailRepository.updateAll(downloadListDetails);
    }

    public void update(DownloadListDetail downloadListDetail) {
        downloadListDetailRepository.update(downloadListDetail);
    }
}
