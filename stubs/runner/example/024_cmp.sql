-- JSB_CMP (江苏银行现金管理平台): base data for tenant "demo" of base.sql (load base.sql first).
-- The bank's front machine is the replacement on 127.0.0.1:19524 (tcp, GBK):
--   stubs/run servers bank JSB_CMP 19524 /tmp/banks/jsb
-- it packs an account's day into /tmp/banks/jsb/push/<accNo>_<yyyyMMdd>.zip, which the front-proxy
-- replacement serves (path jsb/push):  stubs/run servers front-proxy 19580 /tmp/banks
-- Receipts: /tmp/banks/jsb/<accNo>/<yyyyMMdd>/<8 chars><receiptNo>_<yyyyMMdd>_<accNo>.pdf
-- Ids 24001..24999.
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (24001, 'JSB_CMP', '江苏银行现金管理平台', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (24101, 'JSB_LOGIN_1', 'JSB front machine', 24001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (24201, '3240000001', 'JSB basic account', 24001, 24101, '1', '1', 'demo', '江苏银行', 'CNY', 'JSB'),
       (24202, '3240000002', 'JSB general account', 24001, 24101, '1', '1', 'demo', '江苏银行', 'CNY', 'JSB');

-- Bank login settings: the front machine, its customer numbers (JSBDCCommConfig), and the front proxy
-- that serves the pushed zips.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (24301, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'ip', '127.0.0.1'),
       (24302, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'exchangePort', '19524'),
       (24303, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (24304, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'charset', 'GBK'),
       (24305, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'user_no', 'C0001'),
       (24306, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'org_code', 'U0001'),
       (24307, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'cms_corp_no', 'O0001'),
       (24308, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (24309, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (24310, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'front_proxy_port', '19580'),
       (24311, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (24312, 'demo', 'JSB_CMP', 'JSB_LOGIN_1', 'front_proxy_path', 'jsb/push');

-- System setting: tasks for the last two days.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (24401, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
