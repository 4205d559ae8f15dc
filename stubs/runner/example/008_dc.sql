-- CCB_DC (中国建设银行外联版) for tenant "demo" of base.sql (load base.sql first): the bank version, one
-- bank login whose 外联 front machine is the CcbDcServer replacement on 127.0.0.1:19201 (tcp, GB18030)
-- and whose pulled files (folder CCMSHD) come through the front-proxy replacement on 127.0.0.1:19202
-- rooted at the same folder, and three receipt accounts (the third has no receipts at the bank).
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (8001, 'CCB_DC', '中国建设银行外联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (8101, 'CCB_DC_LOGIN_1', 'CCB 外联 front machine', 8001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (8201, '44050100000001', 'CCB basic account', 8001, 8101, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB'),
       (8202, '44050100000002', 'CCB general account', 8001, 8101, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB'),
       (8203, '44050100000003', 'CCB account without receipts', 8001, 8101, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (8301, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (8302, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'exchangePort', '19201'),
       (8303, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (8304, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'charset', 'GB18030'),
       (8305, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'timeout', '1'),
       (8306, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'CUST_ID', 'DEMO_CUST_01'),
       (8307, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'USER_ID', 'DEMO_OPERATOR'),
       (8308, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'PASSWORD', 'demo_password'),
       (8309, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (8310, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (8311, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'front_proxy_port', '19202'),
       (8312, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (8313, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'front_proxy_path', 'CCMSHD'),
       (8314, 'demo', 'CCB_DC', 'CCB_DC_LOGIN_1', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (8399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
