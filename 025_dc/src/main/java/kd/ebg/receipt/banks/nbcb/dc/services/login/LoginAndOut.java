/*
 * getLoginAndOut lazily creates one shared instance that keeps the NBCB session id in memory, on
 * top of the token cache inherited from AbstractLoginImpl. Both loginSessionId methods reuse the
 * held id for up to ten minutes and then call doBiz. doBiz returns the distributed token if it is
 * still live (tokens are cached for 30 minutes) and logs in only otherwise, so a refresh may
 * return the same id. setNeedNewLoginSession clears both layers to force a real login. State
 * changes run in synchronized methods.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.login;

import java.util.Date;

import kd.ebg.receipt.banks.nbcb.dc.services.NBCBEBankDataHelper;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class LoginAndOut extends AbstractLoginImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAndOut.class);
    private static LoginAndOut loginAndOut = null;
    private String loginSessionId = null;
    private Date lastLoginTime;

    /**
     * Ten minutes in milliseconds (600000).
     */
    private long sessionTime = 10 * 60 * 1000;

    @Override
    public String pack() {
        // Each login request carries a newly generated sequence number.
        String sequenceComm = Sequence.gen16Sequence();
        String loginMsg = LoginAndOutPacker.packLoginMsg(sequenceComm);
        return loginMsg;
    }

    @Override
    public String parse(String s) {
        String sequenceComm = Sequence.gen16Sequence();
        return LoginAndOutParser.parserSessionId(s, sequenceComm);
    }

    @Override
    public String getConnectionURI() {
        // Empty, so the base factory keeps its own URI; the real path is set in getConnection.
        return "";
    }

    @Override
    public int getTimeout() {
        // 1800 seconds, so the distributed token expires after 30 minutes.
        return 30 * 60;
    }

    public static synchronized LoginAndOut getLoginAndOut() {
        if (null == loginAndOut) {
            loginAndOut = new LoginAndOut();
        }
        return loginAndOut;
    }


    public synchronized void setNeedNewLoginSession() {
        this.loginSessionId = null;
        clearToken();
    }

    /**
     * 回传 sessionId
     */
    public synchronized String loginSessionId4Pay() throws EBServiceException {
        Date now = new Date();
        // The null check short-circuits, so lastLoginTime is never read before the first login
        // sets it.
        if (null == loginSessionId || now.getTime() - lastLoginTime.getTime() > sessionTime) {
            this.loginSessionId = getNewLoginSession();
            // The timestamp is taken after the login completes, so the ten minutes count from when
            // the id arrived.
            lastLoginTime = new Date();
        }
        return loginSessionId;
    }

    /**
     * 超时近10分钟重新登陆
     */
    public synchronized String loginSessionId4Query() throws EBServiceException {
        Date now = new Date();
        if (null == loginSessionId || now.getTime() - this.lastLoginTime.getTime() > sessionTime) {
            this.loginSessionId = getNewLoginSession();
            // Unlike the pay variant, this uses the time taken before login, so the ten minutes
            // include the login's own duration.
            lastLoginTime = now;
        }
        return loginSessionId;
    }

    private String getNewLoginSession() throws EBServiceException {
        return super.doBiz();
    }

    /**
     * 请求报文配置
     */
    @Override
    public IConnection getConnection(ConnectionFactory factory) {
        // Sets the /directlink/httpAccess path and the content-type header on the factory before
        // the base class builds the connection.
        NBCBEBankDataHelper.configConnection(factory);
        return super.getConnection(factory);
    }
}
