-- PSBC_SRDC (中国邮政储蓄银行直联2.0系统): base data for tenant "demo" of base.sql (load base.sql first).
-- The bank's front machine is the replacement on 127.0.0.1:19528 (tcp, 10-character head + GBK XML):
--   stubs/run servers bank PSBC_SRDC 19528 /tmp/banks/psbc
-- 5006 pushes a receipt to /tmp/banks/psbc/push/, which the front-proxy replacement serves
-- (path psbc/push):  stubs/run servers front-proxy 19580 /tmp/banks
-- Receipts (one a transaction): /tmp/banks/psbc/<accNo>/<yyyyMMdd>/<Bank_Serial>_<Amount>.pdf
-- Ids 27001..27999.
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (27001, 'PSBC_SRDC', '中国邮政储蓄银行直联2.0系统', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (27101, 'PSBC_SRDC_LOGIN_1', 'PSBC front machine', 27001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (27201, '9270000001', 'PSBC basic account', 27001, 27101, '1', '1', 'demo', '中国邮政储蓄银行', 'CNY', 'PSBC'),
       (27202, '9270000002', 'PSBC general account', 27001, 27101, '1', '1', 'demo', '中国邮政储蓄银行', 'CNY', 'PSBC');

-- Bank login settings: the front machine, the group customer and outside-system codes, and the
-- front proxy that serves the pushed receipts.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (27301, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'ip', '127.0.0.1'),
       (27302, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'exchangePort', '19528'),
       (27303, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (27304, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'charset', 'GBK'),
       (27305, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'groupNum', 'G000001'),
       (27306, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'Outsys_Code', 'KD00001'),
       (27307, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (27308, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (27309, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'front_proxy_port', '19580'),
       (27310, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (27311, 'demo', 'PSBC_SRDC', 'PSBC_SRDC_LOGIN_1', 'front_proxy_path', 'psbc/push');

-- System setting: tasks for the last two days.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (27401, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
