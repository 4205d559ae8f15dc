-- GDB_DC (广发银行直联版): the bank version, one login whose front machine (the bank's signing client)
-- is the GdbDcServer replacement on 127.0.0.1:19321 (plain TCP, GBK XML; today's receipts), two
-- receipt accounts. Past days' receipts are pushed by the bank to <folder>/<account>/<yyyyMMdd>/ and
-- read through the front-proxy replacement on 127.0.0.1:19322 rooted at the same folder. Load after
-- base.sql:
--   stubs/run host load stubs/runner/example/016_dc.sql
--   stubs/run servers bank GDB_DC 19321 /tmp/gdb &   stubs/run servers front-proxy 19322 /tmp/gdb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (16001, 'GDB_DC', '广发银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (16002, 'GDB_LOGIN_1', 'GDB front machine', 16001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (16003, '9550880016001', 'GDB basic account', 16001, 16002, '1', '1', 'demo', '广发银行', 'CNY', 'GDB'),
       (16004, '9550880016002', 'GDB general account', 16001, 16002, '1', '1', 'demo', '广发银行', 'CNY', 'GDB');

-- Login settings: the front machine (tcp, GBK) and the customer, operator and password of every
-- request; today's receipts from the front machine, past days' through the front proxy.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (16101, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'ip', '127.0.0.1'),
       (16102, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'exchangePort', '19321'),
       (16103, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (16104, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'charset', 'GBK'),
       (16105, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'CUST_NO', '1000016001'),
       (16106, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'OPERATOR', 'demo_gdb_operator'),
       (16107, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'PASSWORD', 'demo_gdb_password'),
       (16108, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (16109, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (16110, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'front_proxy_port', '19322'),
       (16111, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (16112, 'demo', 'GDB_DC', 'GDB_LOGIN_1', 'is_support_today_receipt', '是');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (16120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
