-- ZSB_DC (浙商银行直联版): the bank version, one login whose front machine is the ZsbDcServer replacement
-- on 127.0.0.1:19611 (plain TCP, GBK), two receipt accounts. The front machine puts each day's receipt
-- files into its folder <replacement folder>/push, fetched here through the front-proxy replacement on
-- 127.0.0.1:19612 rooted at the replacement's folder. Load after base.sql:
--   stubs/run host load stubs/runner/example/032_dc.sql
--   stubs/run servers bank ZSB_DC 19611 /tmp/zsb &   stubs/run servers front-proxy 19612 /tmp/zsb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (32001, 'ZSB_DC', '浙商银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (32002, 'ZSB_LOGIN_1', 'ZSB front machine', 32001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (32003, '3320000000001', 'ZSB basic account', 32001, 32002, '1', '1', 'demo', '浙商银行', 'CNY', 'ZSB'),
       (32004, '3320000000002', 'ZSB general account', 32001, 32002, '1', '1', 'demo', '浙商银行', 'CNY', 'ZSB');

-- Login settings: the front machine (the metadata's default ip is 127.0.0.1 and port 8080; here the
-- replacement's port), the customer number, and where the pushed receipt files are read.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (32101, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'ip', '127.0.0.1'),
       (32102, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'exchangePort', '19611'),
       (32103, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'charset', 'GBK'),
       (32104, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'CORP_NO', '3200000001'),
       (32105, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (32106, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (32107, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'front_proxy_port', '19612'),
       (32108, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (32109, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'front_proxy_path', 'push'),
       (32110, 'demo', 'ZSB_DC', 'ZSB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (32120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
