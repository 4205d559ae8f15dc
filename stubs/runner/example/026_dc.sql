-- PAB_DC (平安银行直联版): base data for tenant "demo" of base.sql (load base.sql first).
-- The bank's front machine is the replacement on 127.0.0.1:19527 (tcp, 222-byte head + GBK XML):
--   stubs/run servers bank PAB_DC 19527 /tmp/banks/pab
-- FILE03 delivers the listed zip to /tmp/banks/pab/push/, which the front-proxy replacement serves
-- (path pab/push):  stubs/run servers front-proxy 19580 /tmp/banks
-- Receipts: /tmp/banks/pab/<accNo>/<yyyyMMdd>/<file>.pdf
-- Ids 26001..26999.
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (26001, 'PAB_DC', '平安银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (26101, 'PAB_LOGIN_1', 'PAB front machine', 26001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (26201, '1526000001', 'PAB basic account', 26001, 26101, '1', '1', 'demo', '平安银行', 'CNY', 'PAB'),
       (26202, '1526000002', 'PAB general account', 26001, 26101, '1', '1', 'demo', '平安银行', 'CNY', 'PAB');

-- Bank login settings: the front machine, the enterprise and operator codes, the receipt query
-- (ELC002: one zip a day) and the front proxy that serves the delivered zips.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (26301, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'ip', '127.0.0.1'),
       (26302, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'exchangePort', '19527'),
       (26303, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (26304, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'charset', 'GBK'),
       (26305, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'EnterpriseCode', '00901079800000018000'),
       (26306, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'OperatorCode', '00001'),
       (26307, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'queryReceiptInt', 'ELC002'),
       (26308, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (26309, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (26310, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'front_proxy_port', '19580'),
       (26311, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (26312, 'demo', 'PAB_DC', 'PAB_LOGIN_1', 'front_proxy_path', 'pab/push');

-- System setting: tasks for the last two days.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (26401, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
