-- CZCCB_DC (沧州银行直连版): the bank version, one login whose front machine is the CzccbDcServer
-- replacement: the bank service on 127.0.0.1:19331 (plain TCP, GBK, "|"-separated fields with an
-- 8-digit length) and its sign service on 127.0.0.1:19332 (HTTP); two receipt accounts. Load after
-- base.sql:
--   stubs/run host load stubs/runner/example/015_dc.sql
--   stubs/run servers bank CZCCB_DC 19331 /tmp/czccb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (15001, 'CZCCB_DC', '沧州银行直连版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (15002, 'CZCCB_LOGIN_1', 'CZCCB front machine', 15001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (15003, '3101501500001', 'CZCCB basic account', 15001, 15002, '1', '1', 'demo', '沧州银行', 'CNY', 'CZCCB'),
       (15004, '3101501500002', 'CZCCB general account', 15001, 15002, '1', '1', 'demo', '沧州银行', 'CNY', 'CZCCB');

-- Login settings: the front machine, and the bank-business settings of the login (customer, user,
-- certificate number, the sign service's port).
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (15101, 'demo', 'CZCCB_DC', 'CZCCB_LOGIN_1', 'ip', '127.0.0.1'),
       (15102, 'demo', 'CZCCB_DC', 'CZCCB_LOGIN_1', 'exchangePort', '19331'),
       (15103, 'demo', 'CZCCB_DC', 'CZCCB_LOGIN_1', 'customerId', 'C0015001'),
       (15104, 'demo', 'CZCCB_DC', 'CZCCB_LOGIN_1', 'user_id', 'demo_czccb_user'),
       (15105, 'demo', 'CZCCB_DC', 'CZCCB_LOGIN_1', 'certNo', '91130900MA0000001X'),
       (15106, 'demo', 'CZCCB_DC', 'CZCCB_LOGIN_1', 'signPort', '19332');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (15120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
