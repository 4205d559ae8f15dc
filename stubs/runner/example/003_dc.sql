-- BCS_DC (长沙银行直联版) for tenant "demo" of base.sql (load base.sql first): the bank version, one bank
-- login whose front machine is the BcsDcServer replacement on 127.0.0.1:19107 (tcp, GBK) and whose receipt
-- files come through the front-proxy replacement on 127.0.0.1:19101 (folder "bcs" under its root, the
-- replacement's folder), and two receipt accounts.
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (3001, 'BCS_DC', '长沙银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (3101, 'BCS_DC_LOGIN_1', 'BCS front machine', 3001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (3201, '800012345678901', 'BCS basic account', 3001, 3101, '1', '1', 'demo', '长沙银行', 'CNY', 'BCS'),
       (3202, '800012345678902', 'BCS general account', 3001, 3101, '1', '1', 'demo', '长沙银行', 'CNY', 'BCS');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (3301, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (3302, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'exchangePort', '19107'),
       (3303, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (3304, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'charset', 'GBK'),
       (3305, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'timeout', '1'),
       (3306, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (3307, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (3308, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'front_proxy_port', '19101'),
       (3309, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (3310, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'front_proxy_path', 'bcs'),
       (3311, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'bank_ftp_ip', '127.0.0.1'),
       (3312, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'bank_ftp_port', '19104'),
       (3313, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'ftp_path', '/bcs'),
       (3314, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'ftp_user_name', 'receipt'),
       (3315, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'ftp_password', 'receipt'),
       (3316, 'demo', 'BCS_DC', 'BCS_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (3399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
