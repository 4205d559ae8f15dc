-- ZRC_DC (张家港农商行直联版): the bank version, one login whose front machine is the ZrcDcServer
-- replacement on 127.0.0.1:19631 (HTTP, UTF-8 XML), two receipt accounts. Asked to make an account's
-- receipts of a day, the front machine writes them under its folder <replacement folder>/<receiptFilePath>
-- and answers the folder; they are fetched through the front-proxy replacement on 127.0.0.1:19632
-- rooted at the replacement's folder. Load after base.sql:
--   stubs/run host load stubs/runner/example/031_api.sql
--   stubs/run servers bank ZRC_DC 19631 /tmp/zrc &   stubs/run servers front-proxy 19632 /tmp/zrc &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (31001, 'ZRC_DC', '张家港农商行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (31002, 'ZRC_LOGIN_1', 'ZRC front machine', 31001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (31003, '8031000000001', 'ZRC basic account', 31001, 31002, '1', '1', 'demo', '张家港农商行', 'CNY', 'ZRC'),
       (31004, '8031000000002', 'ZRC general account', 31001, 31002, '1', '1', 'demo', '张家港农商行', 'CNY', 'ZRC');

-- Login settings: the front machine, the bank's user id and password, the folder the receipts are
-- made in, and how they are fetched.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (31101, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'ip', '127.0.0.1'),
       (31102, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'exchangePort', '19631'),
       (31103, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'exchangeProtocol', 'http'),
       (31104, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'charset', 'UTF-8'),
       (31105, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'userid', 'demo_zrc_user'),
       (31106, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'user_password', 'demo_zrc_password'),
       (31107, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'receiptFilePath', '/receipt'),
       (31108, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (31109, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (31110, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'front_proxy_port', '19632'),
       (31111, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (31112, 'demo', 'ZRC_DC', 'ZRC_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (31120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
