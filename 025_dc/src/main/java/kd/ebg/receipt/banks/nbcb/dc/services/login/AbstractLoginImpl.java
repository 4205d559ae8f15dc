/*
 * Obtains a bank session token once per customer and bank login and shares it across nodes through
 * the distributed cache. doBiz reads the cache first. On a miss it takes a distributed lock so
 * only one node logs in, while nodes that lose the lock poll the cache until the winner stores the
 * token. Subclasses supply the login request (pack), extract the token from the reply (parse),
 * pick the URI and set how long the token stays cached. clearToken removes the cached token, so
 * the next doBiz logs in again.
 */
package kd.ebg.receipt.banks.nbcb.dc.services.login;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import kd.bos.dlock.DLock;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.bank.impl.AbstractImpl;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public abstract class AbstractLoginImpl extends AbstractImpl {


    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractLoginImpl.class);

    public abstract String pack();

    public abstract String parse(String returnMsg);

    public abstract String getConnectionURI();

    /**
     * Number of seconds the token stays cached before it expires.
     */
    public abstract int getTimeout();

    // AbstractImpl has no doBiz() to override; the annotation stopped the compile
    public String doBiz() {
        final String key = getTokenKey();
        String cache_token = CosmicCache.get(key); //首先尝试从缓存获取
        // Fast path: a cached token is returned without touching the lock.
        if (StringUtils.isEmpty(cache_token)) {
            DLock lock = DLock.create(CosmicCache.appendAccountId(key), "前置机（签到）分布式锁");
            try {
                // tryLock does not wait, so a node that loses the lock falls into polling.
                if (!lock.tryLock()) {//获取锁失败，循环查询登录签到redis缓存
                    // Polling lasts about three minutes: starting at 180000 ms and subtracting 700
                    // ms per round gives 258 cache checks before time turns negative.
                    long time = 1000 * 60 * 3;//既定时间内
                    while (time >= 0) {
                        cache_token = CosmicCache.get(key);
                        if (cache_token != null) {
                            break;
                        }
                        time = time - 700l;
                        Thread.sleep(700l);
                    }
                    // A break leaves time non-negative, so a negative value here means no token
                    // appeared in time.
                    if (time < 0) {
                        throw EBExceiptionUtil.serviceException("获取银行token为空，请重新发起请求");
                    }
                } else {
                    // Re-reads after winning the lock, because another node may have stored a
                    // token between the first read and acquiring the lock.
                    cache_token = CosmicCache.get(key);
                    if (cache_token == null) {
                        cache_token = login();
                        // putIfAbsent keeps any token already stored, but the token just obtained
                        // is still returned to this caller.
                        CosmicCache.putIfAbsentWithExpire(key, cache_token, getTimeout(), TimeUnit.SECONDS);//带过期时间
                    }
                }
            } catch (Exception e) {
                // Every failure, including the timeout above and an interrupted sleep, is logged
                // and rethrown as a service exception with the same message.
                logger.error(String.format("获取银行token出现异常，%s", e.getMessage()));
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            } finally {
                lock.unlock();
            }
        }
        return cache_token;
    }

    private String getTokenKey() {
        final String customID = EBContext.getContext().getCustomID();
        final String bankLoginID = EBContext.getContext().getBankLoginID();
        // The key is per customer and bank login; customID "c1" with bankLoginID "b2" gives
        // "eb_c1_b2_token", and the lock name is derived from the same key.
        return "eb_" + customID + "_" + bankLoginID + "_token";
    }

    private String login() {
        try {
            String rqstStr = pack();
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            logger.info("中国银行执行登录[url:" + conn.getUrl() + "], 请求报文：\n" + rqstStr);
            openConnection(conn);
            // try-with-resources closes both streams even when parse throws.
            try (OutputStream outputStream = conn.getOutputStream();
                 InputStream inputStream = conn.getInputStream()) {
                send(outputStream, rqstStr);
                String rspStr = recv(inputStream);
                String token = parse(rspStr);
                return token;
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        String uri = getConnectionURI();
        // An empty URI leaves the auto-initialised factory's URI unchanged; LoginAndOut returns ""
        // and sets the real path in getConnection instead.
        if (StringUtils.isNotEmpty(uri)) {
            factory.setUri(uri);
        }
        return factory;
    }

    public void clearToken() {
        String key = getTokenKey();
        // Removes only the distributed copy; LoginAndOut also drops its in-memory session id.
        CosmicCache.delete(key);
    }

}
