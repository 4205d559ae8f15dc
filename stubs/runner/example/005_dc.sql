-- BOCOM_DC (交通银行直联版) for tenant "demo" of base.sql (load base.sql first): the bank version, one bank
-- login (bank customer number customNo DEMO0001) whose pushed batches <customNo>_<yyyyMMdd>.zip are read
-- through the front-proxy replacement on 127.0.0.1:19101 (folder "bocom" under its root), and two receipt
-- accounts. No bank message is sent for receipts.
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (5001, 'BOCOM_DC', '中国交通银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (5101, 'BOCOM_DC_LOGIN_1', 'BOCOM pushed batches', 5001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (5201, '310066726018010012345', 'BOCOM basic account', 5001, 5101, '1', '1', 'demo', '交通银行', 'CNY', 'BOCOM'),
       (5202, '310066726018010067890', 'BOCOM general account', 5001, 5101, '1', '1', 'demo', '交通银行', 'CNY', 'BOCOM');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (5301, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'customNo', 'DEMO0001'),
       (5302, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (5303, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (5304, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'front_proxy_port', '19101'),
       (5305, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (5306, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'front_proxy_path', 'bocom'),
       (5307, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'bank_ftp_ip', '127.0.0.1'),
       (5308, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'bank_ftp_port', '19104'),
       (5309, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'ftp_path', '/bocom'),
       (5310, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'ftp_user_name', 'receipt'),
       (5311, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'ftp_password', 'receipt'),
       (5312, 'demo', 'BOCOM_DC', 'BOCOM_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (5399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
