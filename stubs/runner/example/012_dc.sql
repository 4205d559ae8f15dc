-- CMB_DC (招商银行直联版): the bank version, one login whose front machine is the CmbDcServer
-- replacement on 127.0.0.1:19301 (HTTP, GBK XML), two receipt accounts. On the print order the bank
-- pushes the receipts to the front machine's folder <replacement folder>/push, read here through the
-- front-proxy replacement on 127.0.0.1:19302 rooted at the replacement's folder. Load after base.sql:
--   stubs/run host load stubs/runner/example/012_dc.sql
--   stubs/run servers bank CMB_DC 19301 /tmp/cmb &   stubs/run servers front-proxy 19302 /tmp/cmb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (12001, 'CMB_DC', '招商银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (12002, 'CMB_LOGIN_1', 'CMB front machine', 12001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (12003, '755901200001', 'CMB basic account', 12001, 12002, '1', '1', 'demo', '招商银行', 'CNY', 'CMB'),
       (12004, '755901200002', 'CMB general account', 12001, 12002, '1', '1', 'demo', '招商银行', 'CNY', 'CMB');

-- Login settings: the front machine (http, GBK), the login name of the print order, and where the
-- pushed receipts are read (receiptTypeList empty: one print order for all receipt types).
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (12101, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'ip', '127.0.0.1'),
       (12102, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'exchangePort', '19301'),
       (12103, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'exchangeProtocol', 'http'),
       (12104, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'charset', 'GBK'),
       (12105, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'LGNNAM', 'demo_cmb_user'),
       (12106, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'receiptBankClientUserName', 'demo_cmb_user'),
       (12107, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'receiptTypeList', ''),
       (12108, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (12109, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (12110, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'front_proxy_port', '19302'),
       (12111, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (12112, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'front_proxy_path', 'push'),
       (12113, 'demo', 'CMB_DC', 'CMB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (12120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
