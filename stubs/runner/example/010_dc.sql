-- CIB_DC (兴业银行直连版) for tenant "demo" of base.sql (load base.sql first): the bank version, one bank
-- login whose front machine is the CibDcServer replacement on 127.0.0.1:19231 (http, GBK FOX XML; its
-- push-file port is the same port), and three receipt accounts (the third has no receipts at the bank).
-- Receipt files are received into fileReceivePath (create the folder first: mkdir -p target/host/cib_receive)
-- and copied into the backup folder. Tasks are made for the last two days (create_task_period 2).
-- 010_dc_xml.sql switches the bank to receipts by message (the service's receipt query).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (10001, 'CIB_DC', '兴业银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (10101, 'CIB_DC_LOGIN_1', 'CIB front machine', 10001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (10201, '117010100100000001', 'CIB basic account', 10001, 10101, '1', '1', 'demo', '兴业银行', 'CNY', 'CIB_DC'),
       (10202, '117010100100000002', 'CIB general account', 10001, 10101, '1', '1', 'demo', '兴业银行', 'CNY', 'CIB_DC'),
       (10203, '117010100100000003', 'CIB account without receipts', 10001, 10101, '1', '1', 'demo', '兴业银行', 'CNY', 'CIB_DC');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (10301, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (10302, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'exchangePort', '19231'),
       (10303, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'exchangeProtocol', 'http'),
       (10304, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'charset', 'GBK'),
       (10305, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'timeout', '1'),
       (10306, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'CID', '1100000001'),
       (10307, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'OpNo', 'demo_operator'),
       (10308, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'pwd', 'demo_password'),
       (10309, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'receiptDownloadPort', '19231'),
       (10310, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'fileReceivePath', 'target/host/cib_receive'),
       (10311, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (10399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
