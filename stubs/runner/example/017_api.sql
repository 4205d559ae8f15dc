-- GHB_DC (华兴银行直联版): the bank version, one login whose gateway is the GhbDcServer replacement on
-- 127.0.0.1:19341 (HTTP, UTF-8 XML; receipts listed and downloaded from it), two receipt accounts.
-- Load after base.sql:
--   stubs/run host load stubs/runner/example/017_api.sql
--   stubs/run servers bank GHB_DC 19341 /tmp/ghb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (17001, 'GHB_DC', '华兴银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (17002, 'GHB_LOGIN_1', 'GHB gateway', 17001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (17003, '8017000170001', 'GHB basic account', 17001, 17002, '1', '1', 'demo', '华兴银行', 'CNY', 'GHB'),
       (17004, '8017000170002', 'GHB general account', 17001, 17002, '1', '1', 'demo', '华兴银行', 'CNY', 'GHB');

-- Login settings: the gateway (http, UTF-8) and the customer and user of every request.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (17101, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'ip', '127.0.0.1'),
       (17102, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'exchangePort', '19341'),
       (17103, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'exchangeProtocol', 'http'),
       (17104, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'charset', 'UTF-8'),
       (17105, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'CUSTNO', 'C0017001'),
       (17106, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'USERID', 'demo_ghb_user'),
       (17107, 'demo', 'GHB_DC', 'GHB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (17120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
