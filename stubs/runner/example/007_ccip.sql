-- CCB_CCIP (中国建设银行企业现金管理直连版) for tenant "demo" of base.sql (load base.sql first): the bank
-- version and two bank logins of the front machine replaced by CcbCcipServer on 127.0.0.1:19241 (http,
-- UTF-8 XML) whose file port is the front-proxy replacement on 127.0.0.1:19242 rooted at the same folder.
-- Login 1 asks for receipts (P1CCMS006) for accounts 1, 2 and 3 (the third has none at the bank);
-- login 2 has them pushed (ccipPushMode 是) into the folder "push" of that front proxy, for account 4.
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (7001, 'CCB_CCIP', '中国建设银行企业现金管理直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (7101, 'CCB_CCIP_LOGIN_1', 'CCB CCIP front machine', 7001, '1', 'demo'),
       (7102, 'CCB_CCIP_LOGIN_2', 'CCB CCIP pushed receipts', 7001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (7201, '31050161000000001', 'CCIP basic account', 7001, 7101, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB'),
       (7202, '31050161000000002', 'CCIP general account', 7001, 7101, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB'),
       (7203, '31050161000000003', 'CCIP account without receipts', 7001, 7101, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB'),
       (7204, '31050161000000004', 'CCIP account with pushed receipts', 7001, 7102, '1', '1', 'demo', '中国建设银行', 'CNY', 'CCB');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (7301, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'ip', '127.0.0.1'),
       (7302, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'exchangePort', '19241'),
       (7303, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'frontProxy_Port', '19242'),
       (7304, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'exchangeProtocol', 'http'),
       (7305, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'charset', 'UTF-8'),
       (7306, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'timeout', '1'),
       (7307, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'custid', '310000000000000000000000000001'),
       (7308, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'cusopr', 'DEMO_OPR'),
       (7309, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'cstid', 'DEMO_CST'),
       (7310, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'ccsttrid', 'DEMO_TREE'),
       (7311, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'ccsttrnddid', 'DEMO_NODE'),
       (7312, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'downloadReceiptMod', 'P1CCMS006'),
       (7313, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'ccipPushMode', '否'),
       (7314, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_1', 'is_support_today_receipt', '否'),
       (7351, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'ip', '127.0.0.1'),
       (7352, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'exchangePort', '19241'),
       (7353, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'frontProxy_Port', '19242'),
       (7354, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'exchangeProtocol', 'http'),
       (7355, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'charset', 'UTF-8'),
       (7356, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'timeout', '1'),
       (7357, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'custid', '310000000000000000000000000002'),
       (7358, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'cusopr', 'DEMO_OPR'),
       (7359, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'cstid', 'DEMO_CST'),
       (7360, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'ccsttrid', 'DEMO_TREE'),
       (7361, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'ccsttrnddid', 'DEMO_NODE'),
       (7362, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'ccipPushMode', '是'),
       (7363, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'receipt_achieve_way', '前置机代理获取'),
       (7364, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'front_proxy_ip', '127.0.0.1'),
       (7365, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'front_proxy_port', '19242'),
       (7366, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'front_proxy_protocol', 'http'),
       (7367, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'front_proxy_path', 'push'),
       (7368, 'demo', 'CCB_CCIP', 'CCB_CCIP_LOGIN_2', 'is_support_today_receipt', '否');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (7399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
