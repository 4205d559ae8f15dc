-- CMB_OPA (招商银行开放平台版): the bank version, one login whose gateway is the CmbOpaServer replacement
-- on 127.0.0.1:19351 (HTTP, UTF-8 JSON, AES-encrypted and RSA-signed), two receipt accounts. The
-- settings point ip, exchangePort and exchangeProtocol at the replacement, never at the bank's test
-- gateway that the code names. The keys below are demo keys made for the replacement only: the login
-- holds the AES key and the RSA private key (PKCS#8, Base64); the replacement is given the user, the
-- AES key and the matching public key. Load after base.sql:
--   stubs/run host load stubs/runner/example/013_opa.sql
--   JAVA_OPTS="-Dstub.cmbopa.user=N0013001 -Dstub.cmbopa.aesKey=demo-aes-key-013 \
--     -Dstub.cmbopa.publicKey=MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxUsONcMzYAKTizEpoMMiCF1udoOjHQgp11u1oJ/kIWCMqy15mRd4fnUaLYrbuKPcRNGIQnxo1XtlnxEKrjVdbz68gccYiNtCbHSXIEIp5f/8D6omBmzn/OaupcrOIwmHX3WHXmWlCfkMArQMu9pvxL11ETG0VJKWC0i1E/X2Zv5pWIwxXJdBlG1I6bQmuoZEeqintpvIa64QWpDKz1B7D/CrBKsXSM9uerMY+TwBmj9tArNsxNitOACrQc5dDv+b7/HJKcp+53tbofAQK0QKVQZF7vS/3lzxqCN9Mx8DEKCir4j13VbkIUWp+uBEl+MplzZ5HL4lDYhQKEnDrxBm7QIDAQAB" \
--     stubs/run servers bank CMB_OPA 19351 /tmp/cmbopa &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (13001, 'CMB_OPA', '招商银行开放平台版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (13002, 'CMB_OPA_LOGIN_1', 'CMB open gateway', 13001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (13003, '755901300001', 'CMB OPA basic account', 13001, 13002, '1', '1', 'demo', '招商银行', 'CNY', 'CMB'),
       (13004, '755901300002', 'CMB OPA general account', 13001, 13002, '1', '1', 'demo', '招商银行', 'CNY', 'CMB');

-- Login settings: the gateway on 127.0.0.1 (http), the user name, and the keys (sign_type AES).
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (13101, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'ip', '127.0.0.1'),
       (13102, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'exchangePort', '19351'),
       (13103, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'exchangeProtocol', 'http'),
       (13104, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'exchangeUri', '/cdcserver/api/v2'),
       (13105, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'charset', 'UTF-8'),
       (13106, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'CLOUD_TYPE', 'SAAS'),
       (13107, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'lgnnam', 'N0013001'),
       (13108, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'sign_type', 'AES'),
       (13109, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'aes_key', 'demo-aes-key-013'),
       (13110, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'rsa_key',
        'MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDFSw41wzNgApOLMSmgwyIIXW52g6MdCCnXW7Wgn+QhYIyrLXmZF3h+dRotitu4o9xE0YhCfGjVe2WfEQquNV1vPryBxxiI20JsdJcgQinl//wPqiYGbOf85q6lys4jCYdfdYdeZaUJ+QwCtAy72m/EvXURMbRUkpYLSLUT9fZm/mlYjDFcl0GUbUjptCa6hkR6qKe2m8hrrhBakMrPUHsP8KsEqxdIz256sxj5PAGaP20Cs2zE2K04AKtBzl0O/5vv8ckpyn7ne1uh8BArRApVBkXu9L/eXPGoI30zHwMQoKKviPXdVuQhRan64ESX4ymXNnkcviUNiFAoScOvEGbtAgMBAAECggEASk3uv6PRVQ8TV4CAD5p+Vk0t/betNpFtBL13BdRCPKnawNuDKPvUdzgOUGm0P/GC025g1b16VDDBwKtP7PWPR4cGww/jdyOw/BzbEByrIAMNgS7RXGkm5DJTQ4DCqyJ7GCIxBgXdJwjjk58RDq0BnETIct3X72Q3228aN7bSgs4UMXRxo6+rsNqxfUaSqI7OnLHQ/KeWQoOAkSnpFuwFYIcVTh+TEVX37MrNcbVRy5oQs4sUcsV0URUsdIUl3tm06u8m8zQgYIqlTF5kL8Pz0Nonu1XZqauS3rT4ps1nRnt3349K21qYi5a+iC9aFLxiOdghltVM4Bm5mEkKRBinpwKBgQDavTlqAVhf8Wh02HXWxxI22Ovs+qZOyks77oN9lm65F0hQc+uFhnwDh3FTcs8tJKggIb1a1vGUai2NmIxzpNIlwflxYTXhoHiif+Bph4/6zeGNLt3JvNApTA2yWMxA5sCnylyBAhFkloHsi+4wfcbP/3bB9ijTwqPcrZi0ek3M7wKBgQDm5p2NfG6SZDLUHpn+auOlYWL50gzFWR5Nj+Lw38b64WTvI1/kuTFz70LuRoWvisGGj1kxUiQngBa2kcZaxxYvSZLeABGFKVDwH68dlf7ln3x126gpDlV4SCxOQScznFMHpZ6FNL5duR+J8ELtsyVWZAbPIBTTSEhpZdkn66VB4wKBgQCegg7P7WegJuzd91n1KM7fJfRZBw1q/RbluCJa6J8Vy3RgsI/Uc678U7LgmMre2LhoiGqSID5xoTufZxMoXiDWsajT63DDLqkcgHQbpNvGEFlJGNQpc4SY2H74ZXal9VFYhcDgz6HQ9WvzATe6tfpTEbl6NqpBQcPCj52f8xzbywKBgEu+3XJ7nl5Bpnb1bvkKIZGwJ+LiKDRZLtqs1/rCviiw5gaY6S1EH1fz5lX6JoLWlvPIdK78TkXy/AB6Q8Klyr5KeXaAOT8gtZ+AFVc0TIERV6fmHf0R6bHioz4sm2qP3qEEkMML8WMXhqQegCYv/ZCgkadC0/IXpUGGGr3AzN6XAoGBAJDMbnoOvX5lAA9LvLJEbCT6b/dZUUrWnU68wcrrmC1aZfqEfl6TbNXZ3lhd08yqRSLqI19H3Xe0dt0qYssnA4+El3tNpLRCwmChGLPgmYFMLDOqh64OGdJfsN3AMMKhYwnCT2bLRw6od3+J/VSmqFxDbYacMdG/A3T8qZA1qa6v'),
       (13111, 'demo', 'CMB_OPA', 'CMB_OPA_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (13120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
