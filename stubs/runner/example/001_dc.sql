-- ABC_DC (中国农业银行公网版) for tenant "demo" of base.sql (load base.sql first): the bank version, one
-- bank login and two receipt accounts (a 17-digit one: region code + 15 digits, and a 19-digit one).
-- Push mode (abcPushMode 是, head-office channel isPushedFromMaster 是): the bank's pushed zips are read
-- through the front-proxy replacement on 127.0.0.1:19101 (folder "abc" under its root). Non-push mode
-- (set abcPushMode to 否): CMRA25 goes to the AbcDcServer replacement on 127.0.0.1:19102 (tcp, GBK),
-- which writes the day's batch into the same folder "abc".
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (1001, 'ABC_DC', '中国农业银行公网版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (1101, 'ABC_DC_LOGIN_1', 'ABC public-network login', 1001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (1201, '11050101040012345', 'ABC basic account', 1001, 1101, '1', '1', 'demo', '中国农业银行', 'CNY', 'ABC'),
       (1202, '1105010104001234567', 'ABC general account', 1001, 1101, '1', '1', 'demo', '中国农业银行', 'CNY', 'ABC');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (1301, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (1302, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'exchangePort', '19102'),
       (1303, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (1304, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'charset', 'GBK'),
       (1305, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'timeout', '1'),
       (1306, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'abcPushMode', '是'),
       (1307, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'isPushedFromMaster', '是'),
       (1308, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'oppAccNo17LengthInDetail', '否'),
       (1309, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'CorpNo', 'DEMOCORP01'),
       (1310, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'OpNo', 'OP001'),
       (1311, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (1312, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (1313, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'front_proxy_port', '19101'),
       (1314, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (1315, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'front_proxy_path', 'abc'),
       (1316, 'demo', 'ABC_DC', 'ABC_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (1399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
