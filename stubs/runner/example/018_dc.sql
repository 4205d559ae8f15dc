-- GZRCB_DC (广州农商银行直连版): the bank version, one login whose front machine is the GzrcbDcServer
-- replacement on 127.0.0.1:19401 (plain TCP), two receipt accounts. The bank pushes each receipt
-- to the front machine's folder <replacement folder>/push, fetched here through the front-proxy
-- replacement on 127.0.0.1:19402 rooted at the replacement's folder. Load after base.sql:
--   stubs/run host load stubs/runner/example/018_dc.sql
--   stubs/run servers bank GZRCB_DC 19401 /tmp/gzrcb &   stubs/run servers front-proxy 19402 /tmp/gzrcb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (18001, 'GZRCB_DC', '广州农商银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (18002, 'GZRCB_LOGIN_1', 'GZRCB front machine', 18001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (18003, '8001800000001', 'GZRCB basic account', 18001, 18002, '1', '1', 'demo', '广州农商银行', 'CNY', 'GZRCB'),
       (18004, '8001800000002', 'GZRCB general account', 18001, 18002, '1', '1', 'demo', '广州农商银行', 'CNY', 'GZRCB');

-- Login settings: the front machine (tcp, UTF-8), the bank's user id, and where pushed receipts are read.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (18101, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'ip', '127.0.0.1'),
       (18102, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'exchangePort', '19401'),
       (18103, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (18104, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'charset', 'UTF-8'),
       (18105, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'USERID', 'demo_gzrcb_user'),
       (18106, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (18107, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (18108, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'front_proxy_port', '19402'),
       (18109, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (18110, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'front_proxy_path', 'push'),
       (18111, 'demo', 'GZRCB_DC', 'GZRCB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (18120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
