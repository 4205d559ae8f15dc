/*
 * Maps rows of receipt_connect_monitor to ReceiptConnectMonitorInfo and back. Every read goes
 * through toInfo, which turns a missing row into null. findById and update both go through
 * selectById, so a null id yields null or no change without any query. update only rewrites a row
 * that already exists and never inserts one, while deleteById removes a row by its id.
 */
package kd.ebg.receipt.common.model.repository.monitor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;

import org.springframework.stereotype.Component;

/**
 * Reads and writes the connectivity monitors of front-proxy and SFTP addresses (entity
 * receipt_connect_monitor).
 */
@Component
public class ReceiptConnectMonitorRepository {

    private static final String MONITOR_ENTITY = "receipt_connect_monitor";

    /**
     * Lists every column that toInfo reads and update writes, so the object loaded in update
     * carries all of them.
     */
    private static final String SELECT_ALL_PROPERTIES = "id,receipt_way,ip,port,user,cipher,private_cert_path,monitor_status," +
            "error_msg,monitor_time";

    /**
     * The monitor of this way, ip and port, or null when there is none.
     */
    public ReceiptConnectMonitorInfo findInfoByWayAndIpAndPort(String way, String ip, String port) {
        // The three values bind to the question marks in order, so way, ip and port must all
        // match.
        QFilter filter = QFilter.of("receipt_way=? and ip=? and port=?", way, ip, port);
        return toInfo(BusinessDataServiceHelper.loadSingle(MONITOR_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray()));
    }

    /**
     * Every monitor, in id order.
     */
    public List<ReceiptConnectMonitorInfo> findAll() {
        List<ReceiptConnectMonitorInfo> infos = new ArrayList<>(16);
        // An empty filter array selects all rows, and the last argument sorts them by id.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(MONITOR_ENTITY, SELECT_ALL_PROPERTIES, new QFilter[0], "id");
        // A null load result gives an empty list rather than null.
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                infos.add(toInfo(dynamicObject));
            }
        }
        return infos;
    }

    public ReceiptConnectMonitorInfo findById(Long id) {
        return toInfo(selectById(id));
    }

    public void deleteById(Long id) {
        // A null id deletes nothing and raises no error.
        if (id != null) {
            DeleteServiceHelper.delete(MONITOR_ENTITY, new QFilter("id", "=", id).toArray());
        }
    }

    /**
     * Writes the info onto its stored row. An id without a row is ignored.
     */
    public void update(ReceiptConnectMonitorInfo info) {
        // The stored row is loaded first and changed in place, so update needs a saved id. Every
        // field below is written, so a null in info clears that column.
        DynamicObject dynamicObject = selectById(info.getId());
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set("receipt_way", info.getReceipt_way());
        dynamicObject.set("ip", info.getIp());
        dynamicObject.set("port", info.getPort());
        dynamicObject.set("user", info.getUser());
        dynamicObject.set("cipher", info.getCipher());
        dynamicObject.set("private_cert_path", info.getPrivate_cert_path());
        dynamicObject.set("monitor_status", info.getMonitor_status());
        dynamicObject.set("error_msg", info.getError_msg());
        // monitor_time is stored as java.util.Date, so LocalDateUtil converts the LocalDateTime.
        dynamicObject.set("monitor_time", LocalDateUtil.localDateTime2Date(info.getMonitor_time()));
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    private DynamicObject selectById(Long id) {
        // A null id returns null without a query, which findById and update rely on.
        if (id == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(MONITOR_ENTITY, SELECT_ALL_PROPERTIES, new QFilter("id", "=", id).toArray());
    }

    /**
     * A null row gives a null result, so lookups that find no row return null.
     */
    private ReceiptConnectMonitorInfo toInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        ReceiptConnectMonitorInfo info = new ReceiptConnectMonitorInfo();
        info.setId(dynamicObject.getLong("id"));
        info.setReceipt_way(dynamicObject.getString("receipt_way"));
        info.setIp(dynamicObject.getString("ip"));
        info.setPort(dynamicObject.getString("port"));
        info.setUser(dynamicObject.getString("user"));
        info.setCipher(dynamicObject.getString("cipher"));
        info.setPrivate_cert_path(dynamicObject.getString("private_cert_path"));
        info.setMonitor_status(dynamicObject.getString("monitor_status"));
        info.setError_msg(dynamicObject.getString("error_msg"));
        info.setMonitor_time(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("monitor_time")));
        return info;
    }
}
