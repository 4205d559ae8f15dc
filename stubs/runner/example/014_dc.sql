-- CMBC_DC (民生银行直连版): the bank version, one login whose front machine is the CmbcDcServer
-- replacement on 127.0.0.1:19311 (HTTP, GBK XML; receipts listed and downloaded from it), two
-- receipt accounts. Load after base.sql:
--   stubs/run host load stubs/runner/example/014_dc.sql
--   stubs/run servers bank CMBC_DC 19311 /tmp/cmbc &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (14001, 'CMBC_DC', '民生银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (14002, 'CMBC_LOGIN_1', 'CMBC front machine', 14001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (14003, '601401400001', 'CMBC basic account', 14001, 14002, '1', '1', 'demo', '民生银行', 'CNY', 'CMBC'),
       (14004, '601401400002', 'CMBC general account', 14001, 14002, '1', '1', 'demo', '民生银行', 'CNY', 'CMBC');

-- Login settings: the front machine (http, GBK), the credentials of every request, the print state.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (14101, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'ip', '127.0.0.1'),
       (14102, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'exchangePort', '19311'),
       (14103, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'exchangeProtocol', 'http'),
       (14104, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'charset', 'GBK'),
       (14105, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'clientId', '2200001876'),
       (14106, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'userId', 'demo_cmbc_user'),
       (14107, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'userPswd', 'demo_cmbc_password'),
       (14108, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'print_state', '全部'),
       (14109, 'demo', 'CMBC_DC', 'CMBC_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (14120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
