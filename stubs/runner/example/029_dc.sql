-- SPDB_DC (浦发银行直联版): the bank version, one login whose bisafe machine (file transfer and sign
-- service on one port) is the SpdbDcServer replacement on 127.0.0.1:19601, two receipt accounts.
-- Past days come through WJ01 (pushWay API), today's receipts through DY47 and WJ12. Load after base.sql:
--   stubs/run host load stubs/runner/example/029_dc.sql
--   stubs/run servers bank SPDB_DC 19601 /tmp/spdb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (29001, 'SPDB_DC', '浦发银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (29002, 'SPDB_LOGIN_1', 'SPDB bisafe', 29001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (29003, '6229000000001', 'SPDB basic account', 29001, 29002, '1', '1', 'demo', '浦发银行', 'CNY', 'SPDB'),
       (29004, '6229000000002', 'SPDB general account', 29001, 29002, '1', '1', 'demo', '浦发银行', 'CNY', 'SPDB');

-- Login settings: the customer number, the API push way, the bisafe file-transfer and sign services,
-- and today's receipts.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (29101, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'ip', '127.0.0.1'),
       (29102, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'exchangePort', '19601'),
       (29103, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'exchangeProtocol', 'http'),
       (29104, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'charset', 'GBK'),
       (29105, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'masterId', '2900000001'),
       (29106, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'pushWay', 'API'),
       (29107, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'biSignIp', '127.0.0.1'),
       (29108, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'biSignPort', '19601'),
       (29109, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'biSafeIP', '127.0.0.1'),
       (29110, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'biSafeFilePort', '19601'),
       (29111, 'demo', 'SPDB_DC', 'SPDB_LOGIN_1', 'is_support_today_receipt', '是');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (29120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
