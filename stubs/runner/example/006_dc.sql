-- CBHB_DC (渤海银行直连版) for tenant "demo" of base.sql (load base.sql first): the bank version, one bank
-- login whose front machine is the CbhbDcServer replacement on 127.0.0.1:19106 (tcp, GBK) and whose
-- fetched PDFs come through the front-proxy replacement on 127.0.0.1:19101 (folder "cbhb" under its
-- root, the replacement's folder), and two receipt accounts.
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (6001, 'CBHB_DC', '渤海银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (6101, 'CBHB_DC_LOGIN_1', 'CBHB front machine', 6001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (6201, '2001234567000101', 'CBHB basic account', 6001, 6101, '1', '1', 'demo', '渤海银行', 'CNY', 'CBHB'),
       (6202, '2001234567000202', 'CBHB general account', 6001, 6101, '1', '1', 'demo', '渤海银行', 'CNY', 'CBHB');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (6301, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (6302, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'exchangePort', '19106'),
       (6303, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (6304, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'charset', 'GBK'),
       (6305, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'timeout', '1'),
       (6306, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'CifNo', '2000012345'),
       (6307, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (6308, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (6309, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'front_proxy_port', '19101'),
       (6310, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (6311, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'front_proxy_path', 'cbhb'),
       (6312, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'bank_ftp_ip', '127.0.0.1'),
       (6313, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'bank_ftp_port', '19104'),
       (6314, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'ftp_path', '/cbhb'),
       (6315, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'ftp_user_name', 'receipt'),
       (6316, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'ftp_password', 'receipt'),
       (6317, 'demo', 'CBHB_DC', 'CBHB_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (6399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
