/*
 * Holds the SPDB_DC version id and the two pushWay option labels.
 */
package kd.ebg.receipt.banks.spdb.dc.constants;

public class SpdbDcConstants {

    public final static String VERSION_ID = "SPDB_DC";
    public final static String PUSH_WAY_SFTP = "SFTP推送或本机获取";
    public final static String PUSH_WAY_API = "API";

}
