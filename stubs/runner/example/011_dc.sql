-- CITIC_DC (中信银行直连版) for tenant "demo" of base.sql (load base.sql first): the bank version, one
-- bank login whose front machine is the CiticDcServer replacement on 127.0.0.1:19211 (http, GBK XML
-- <stream>), and three receipt accounts (the third has no receipts at the bank).
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (11001, 'CITIC_DC', '中信银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (11101, 'CITIC_DC_LOGIN_1', 'CITIC front machine', 11001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (11201, '8110701012300000001', 'CITIC basic account', 11001, 11101, '1', '1', 'demo', '中信银行', 'CNY', 'CITIC'),
       (11202, '8110701012300000002', 'CITIC general account', 11001, 11101, '1', '1', 'demo', '中信银行', 'CNY', 'CITIC'),
       (11203, '8110701012300000003', 'CITIC account without receipts', 11001, 11101, '1', '1', 'demo', '中信银行', 'CNY', 'CITIC');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (11301, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (11302, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'exchangePort', '19211'),
       (11303, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'exchangeProtocol', 'http'),
       (11304, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'charset', 'GBK'),
       (11305, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'timeout', '1'),
       (11306, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'username', 'demo_user'),
       (11307, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'clientId', '7011'),
       (11308, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'userId', 'demo_user'),
       (11309, 'demo', 'CITIC_DC', 'CITIC_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (11399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
