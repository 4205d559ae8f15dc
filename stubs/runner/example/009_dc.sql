-- CEB_DC (中国光大银行直连版) for tenant "demo" of base.sql (load base.sql first): the bank version and two
-- bank logins whose CsiiProxy front machine is the CebDcServer replacement on 127.0.0.1:19221 (http, GBK
-- XML) and whose handed-down files come through the SFTP replacement on 127.0.0.1:19222 rooted at the
-- same folder (user and password receipt, folder /download). Both take OFD receipts and reconciliation
-- statements: login 1 daily statements (accounts 1, 2 and 3, the third without files at the bank),
-- login 2 monthly statements (account 4). Receipt tasks are made for the last two days
-- (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (9001, 'CEB_DC', '中国光大银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (9101, 'CEB_DC_LOGIN_1', 'CEB CsiiProxy, daily statements', 9001, '1', 'demo'),
       (9102, 'CEB_DC_LOGIN_2', 'CEB CsiiProxy, monthly statements', 9001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (9201, '37910188000000001', 'CEB basic account', 9001, 9101, '1', '1', 'demo', '中国光大银行', 'CNY', 'CEB'),
       (9202, '37910188000000002', 'CEB general account', 9001, 9101, '1', '1', 'demo', '中国光大银行', 'CNY', 'CEB'),
       (9203, '37910188000000003', 'CEB account without files', 9001, 9101, '1', '1', 'demo', '中国光大银行', 'CNY', 'CEB'),
       (9204, '37910188000000004', 'CEB account with monthly statements', 9001, 9102, '1', '1', 'demo', '中国光大银行', 'CNY', 'CEB');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (9301, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (9302, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'exchangePort', '19221'),
       (9303, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'exchangeProtocol', 'http'),
       (9304, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'charset', 'GBK'),
       (9305, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'timeout', '1'),
       (9306, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'UserID', 'DEMO_USER_1'),
       (9307, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'UserPassword', 'demo_password_1'),
       (9308, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'CifNo', '2000000001'),
       (9309, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'receiptFileType', 'OFD'),
       (9310, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'receipt_achieve_way', '远程SFTP获取'),
       (9311, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'bank_ftp_ip', '127.0.0.1'),
       (9312, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'bank_ftp_port', '19222'),
       (9313, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'ftp_user_name', 'receipt'),
       (9314, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'ftp_password', 'receipt'),
       (9315, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'ftp_path', '/download'),
       (9316, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'is_support_today_receipt', '否'),
       (9317, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'isSupportReconciliation', '是'),
       (9318, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_1', 'isMonthReconciliation', '否'),
       (9351, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'ip', '127.0.0.1'),
       (9352, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'exchangePort', '19221'),
       (9353, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'exchangeProtocol', 'http'),
       (9354, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'charset', 'GBK'),
       (9355, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'timeout', '1'),
       (9356, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'UserID', 'DEMO_USER_2'),
       (9357, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'UserPassword', 'demo_password_2'),
       (9358, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'CifNo', '2000000002'),
       (9359, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'receiptFileType', 'OFD'),
       (9360, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'receipt_achieve_way', '远程SFTP获取'),
       (9361, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'bank_ftp_ip', '127.0.0.1'),
       (9362, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'bank_ftp_port', '19222'),
       (9363, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'ftp_user_name', 'receipt'),
       (9364, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'ftp_password', 'receipt'),
       (9365, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'ftp_path', '/download'),
       (9366, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'is_support_today_receipt', '否'),
       (9367, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'isSupportReconciliation', '是'),
       (9368, 'demo', 'CEB_DC', 'CEB_DC_LOGIN_2', 'isMonthReconciliation', '是');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (9399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
