-- HBB_DC (河北银行直连版): the bank version, one login whose front machine (the bank's signing
-- gateway) is the HbbDcServer replacement on 127.0.0.1:19411 (HTTP, UTF-8 XML), two receipt
-- accounts. On ReceiptApply the bank pushes the day's zip to <replacement folder>/push, fetched here
-- through the front-proxy replacement on 127.0.0.1:19412 rooted at the replacement's folder.
-- Load after base.sql:
--   stubs/run host load stubs/runner/example/019_dc.sql
--   stubs/run servers bank HBB_DC 19411 /tmp/hbb &   stubs/run servers front-proxy 19412 /tmp/hbb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (19001, 'HBB_DC', '河北银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (19002, 'HBB_LOGIN_1', 'HBB front machine', 19001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (19003, '8001900000001', 'HBB basic account', 19001, 19002, '1', '1', 'demo', '河北银行', 'CNY', 'HBB'),
       (19004, '8001900000002', 'HBB general account', 19001, 19002, '1', '1', 'demo', '河北银行', 'CNY', 'HBB');

-- Login settings: the gateway (http, UTF-8), the user password it takes, and where pushed zips are read.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (19101, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'ip', '127.0.0.1'),
       (19102, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'exchangePort', '19411'),
       (19103, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'exchangeProtocol', 'http'),
       (19104, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'charset', 'UTF-8'),
       (19105, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'userPassword', 'demo_hbb_password'),
       (19106, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (19107, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (19108, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'front_proxy_port', '19412'),
       (19109, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (19110, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'front_proxy_path', 'push'),
       (19111, 'demo', 'HBB_DC', 'HBB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (19120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
