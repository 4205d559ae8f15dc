-- ADBC_DC (中国农业发展银行直联版) for tenant "demo" of base.sql (load base.sql first): the bank version, one
-- bank login (企业用户编号 user_id) whose front machine is the AdbcDcServer replacement on 127.0.0.1:19108
-- (tcp, UTF-8) and whose receipt files come through the front-proxy replacement on 127.0.0.1:19101 (folder
-- "adbc" under its root, the replacement's folder), and two receipt accounts.
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (2001, 'ADBC_DC', '中国农业发展银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (2101, 'ADBC_DC_LOGIN_1', 'ADBC front machine', 2001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (2201, '20344000100000010', 'ADBC basic account', 2001, 2101, '1', '1', 'demo', '中国农业发展银行', 'CNY', 'ADBC'),
       (2202, '20344000100000020', 'ADBC general account', 2001, 2101, '1', '1', 'demo', '中国农业发展银行', 'CNY', 'ADBC');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (2301, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (2302, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'exchangePort', '19108'),
       (2303, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (2304, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'charset', 'UTF-8'),
       (2305, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'timeout', '1'),
       (2306, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'user_id', 'DEMOUSER01'),
       (2307, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (2308, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (2309, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'front_proxy_port', '19101'),
       (2310, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (2311, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'front_proxy_path', 'adbc'),
       (2312, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'bank_ftp_ip', '127.0.0.1'),
       (2313, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'bank_ftp_port', '19104'),
       (2314, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'ftp_path', '/adbc'),
       (2315, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'ftp_user_name', 'receipt'),
       (2316, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'ftp_password', 'receipt'),
       (2317, 'demo', 'ADBC_DC', 'ADBC_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (2399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
