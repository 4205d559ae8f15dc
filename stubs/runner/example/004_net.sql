-- BOC_NET (中国银行直联版) for tenant "demo" of base.sql (load base.sql first): the bank version, one bank
-- login (customer number, operator, password) whose front machine is the BocNetServer replacement on
-- 127.0.0.1:19109 (http, UTF-8; sign-on, then b2e0500 or b2e0377), and two receipt accounts.
-- Bank settings (t_aqap_object_properties, object BOC_NET): receipt interface 0500 (0377 the other),
-- receipt mode false = the files come with the list (true = fetched one by one), 5 s between calls.
-- Tasks are made for the last two days (create_task_period 2).

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (4001, 'BOC_NET', '中国银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (4101, 'BOC_NET_LOGIN_1', 'BOC front machine', 4001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (4201, '456712345678', 'BOC basic account', 4001, 4101, '1', '1', 'demo', '中国银行', 'CNY', 'BOC'),
       (4202, '456787654321', 'BOC general account', 4001, 4101, '1', '1', 'demo', '中国银行', 'CNY', 'BOC');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (4301, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'ip', '127.0.0.1'),
       (4302, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'exchangePort', '19109'),
       (4303, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'exchangeProtocol', 'http'),
       (4304, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'charset', 'UTF-8'),
       (4305, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'timeout', '1'),
       (4306, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'custid', '88880001'),
       (4307, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'cusopr', 'OPR01'),
       (4308, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'oprpwd', 'demo_password'),
       (4309, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'termid', 'E127000000001'),
       (4310, 'demo', 'BOC_NET', 'BOC_NET_LOGIN_1', 'is_support_today_receipt', '否');

INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (4401, 'BOC_NET_RECEIPT_INTERFACE', '0500', 'BOC_NET', 'receipt', 'demo'),
       (4402, 'BOC_NET_RECEIPT_MODE', 'false', 'BOC_NET', 'receipt', 'demo'),
       (4403, 'BOC_NET_has_5s_interval', 'true', 'BOC_NET', 'receipt', 'demo');

-- System setting: tasks for yesterday and the day before (one row, whichever bank file sets it).
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (4399, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
