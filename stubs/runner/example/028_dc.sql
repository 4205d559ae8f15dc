-- PSBC_DC (中国邮政储蓄银行直联版): base data for tenant "demo" of base.sql (load base.sql first).
-- The bank's front machine is the replacement on 127.0.0.1:19529 (tcp, 10-character head + GBK XML,
-- as PSBC_SRDC):   stubs/run servers bank PSBC_DC 19529 /tmp/banks/psdc
-- 5006 pushes a receipt to /tmp/banks/psdc/push/, which the front-proxy replacement serves
-- (path psdc/push):  stubs/run servers front-proxy 19580 /tmp/banks
-- Receipts (one a transaction): /tmp/banks/psdc/<accNo>/<yyyyMMdd>/<Bank_Serial>_<Amount>.pdf
-- Ids 28001..28999.
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (28001, 'PSBC_DC', '中国邮政储蓄银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (28101, 'PSBC_DC_LOGIN_1', 'PSBC front machine', 28001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (28201, '9280000001', 'PSBC basic account', 28001, 28101, '1', '1', 'demo', '中国邮政储蓄银行', 'CNY', 'PSBC'),
       (28202, '9280000002', 'PSBC general account', 28001, 28101, '1', '1', 'demo', '中国邮政储蓄银行', 'CNY', 'PSBC');

-- Bank login settings: the front machine, the group customer and outside-system codes, and the
-- front proxy that serves the pushed receipts.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (28301, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'ip', '127.0.0.1'),
       (28302, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'exchangePort', '19529'),
       (28303, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (28304, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'charset', 'GBK'),
       (28305, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'groupNum', 'G000002'),
       (28306, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'Outsys_Code', 'KD00002'),
       (28307, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (28308, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (28309, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'front_proxy_port', '19580'),
       (28310, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (28311, 'demo', 'PSBC_DC', 'PSBC_DC_LOGIN_1', 'front_proxy_path', 'psdc/push');

-- System setting: tasks for the last two days.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (28401, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
