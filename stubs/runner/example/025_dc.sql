-- NBCB_DC (宁波银行直联版): base data for tenant "demo" of base.sql (load base.sql first).
-- The bank's front machine (http, UTF-8) and its sign server (tcp, GBK, the next port) are the
-- replacement on 127.0.0.1:19525 and 19526:   stubs/run servers bank NBCB_DC 19525 /tmp/banks/nbcb
-- Receipts: /tmp/banks/nbcb/<accNo>/<yyyyMMdd>/<receiptNo>_<amount>.pdf; the receipt packages are
-- downloaded from urlPre (the same replacement).
-- Ids 25001..25999.
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (25001, 'NBCB_DC', '宁波银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (25101, 'NBCB_LOGIN_1', 'NBCB front machine', 25001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (25201, '7250000001', 'NBCB basic account', 25001, 25101, '1', '1', 'demo', '宁波银行', 'CNY', 'NBCB'),
       (25202, '7250000002', 'NBCB general account', 25001, 25101, '1', '1', 'demo', '宁波银行', 'CNY', 'NBCB');

-- Bank login settings: the front machine, its user, the sign port and the download prefix.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (25301, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'ip', '127.0.0.1'),
       (25302, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'exchangePort', '19525'),
       (25303, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'exchangeProtocol', 'http'),
       (25304, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'charset', 'UTF-8'),
       (25305, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'customerId', 'NB0001'),
       (25306, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'userID', 'nbuser01'),
       (25307, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'userPWD', 'nbpass01'),
       (25308, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'signPort', '19526'),
       (25309, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'signProtocol', 'tcp'),
       (25310, 'demo', 'NBCB_DC', 'NBCB_LOGIN_1', 'urlPre', 'http://127.0.0.1:19525/');

-- System setting: tasks for the last two days.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (25401, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
