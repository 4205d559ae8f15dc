/*
 * Loads a customer's CA authentication record through Spring-managed repositories and turns it
 * into a CustomerInfo carrying the Base64-decoded public key. Both lookups first ask isJDY which
 * records to query: all TenantAuth records for a JDY tenant, otherwise those matching the customer
 * ID. Only the first record returned is used. getCustomerInfoByID throws SecurityUnhandleException
 * when no record exists or it has expired. getCustomerInfoByCustomID skips the expiry check and
 * returns an unfilled CustomerInfo when nothing is found.
 */
package kd.ebg.receipt.common.front.api.impl.ebimpl;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.receipt.common.front.api.biz.ICustomerInfoProvider;
import kd.ebg.receipt.common.front.api.domain.CustomerInfo;
import kd.ebg.receipt.common.model.TenantAuth;
import kd.ebg.receipt.common.model.Tenants;
import kd.ebg.receipt.common.model.repository.TenantAuthRepository;
import kd.ebg.receipt.common.model.repository.TenantRespository;
import kd.ebg.receipt.common.security.exception.SecurityUnhandleException;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.bouncycastle.util.encoders.Base64;

public class DataBaseCustomerInfoProvider implements ICustomerInfoProvider {
    /**
     * Filled from the Spring context on every isJDY call rather than injected.
     */
    private TenantRespository tenantRespository;
    @Override
    public CustomerInfo getCustomerInfoByID(String customerID) {
        CustomerInfo info = new CustomerInfo();
        TenantAuthRepository authRepository = SpringContextUtil.getBean(TenantAuthRepository.class);
        List<TenantAuth> tenantAuths = null;
        if(isJDY(customerID)){
            // JDY 租户：取全部认证信息
            tenantAuths = authRepository.findAll();
        }else{
            // 来自客户定制化平台
            tenantAuths = authRepository.findByCustomID(customerID);
        }

        if(tenantAuths.size() >0) {
            TenantAuth tenantAuth = tenantAuths.get(0);
            // isBefore is strict, so a record expiring at this exact instant still passes.
            if(tenantAuth.getExpireTime().isBefore(LocalDateTime.now())){
               throw new SecurityUnhandleException("银企服务云客户认证信息（CA证书）已过期");
            }
            info.setCustomerID(customerID);
            // 公钥为base64格式，这里需要decode一下
            info.setPublicKey(Base64.decode(tenantAuth.getPublicKey()));
            info.setExpireDate(tenantAuth.getExpireTime());
            info.setCommonName(tenantAuth.getCommonName());
            info.setOrganizationalUnit(tenantAuth.getOrganization());
            return info;
        }
        throw new SecurityUnhandleException("银企服务云客户认证信息（CA证书）不存在");
    }

    public CustomerInfo getCustomerInfoByCustomID(String customerID) {
        CustomerInfo info = new CustomerInfo();
        TenantAuthRepository authRepository = SpringContextUtil.getBean(TenantAuthRepository.class);
        List<TenantAuth> tenantAuths = null;
        if(isJDY(customerID)){
            // JDY 租户：取全部认证信息
            tenantAuths = authRepository.findAll();
        }else{
            // 来自客户定制化平台
            tenantAuths = authRepository.findByCustomID(customerID);
        }
        if(tenantAuths.size() >0) {
            TenantAuth tenantAuth = tenantAuths.get(0);
            info.setCustomerID(customerID);
            // 公钥为base64格式，这里需要decode一下
            info.setPublicKey(Base64.decode(tenantAuth.getPublicKey()));
            info.setExpireDate(tenantAuth.getExpireTime());
            info.setCommonName(tenantAuth.getCommonName());
            info.setOrganizationalUnit(tenantAuth.getOrganization());
        }
        // Returned even when no record matched, with every field left at its default.
        return info;
    }

    /**
     * A Tenants row for the ID takes precedence: with a row, JDY means bizSystem equals "2". Only
     * when no row exists does the JDY prefix decide; for example, "JDY123" with no row counts as
     * JDY.
     */
    private boolean isJDY(String customerID){
        tenantRespository = SpringContextUtil.getBean(TenantRespository.class);
        Tenants tenant = tenantRespository.findByCustomNo(customerID);
        if(tenant != null){
            return "2".equals(tenant.getBizSystem());
        }
        //否则根据customerID前缀
        if(!customerID.startsWith("JDY")){
            return false;
        }
        return true;
    }
}
