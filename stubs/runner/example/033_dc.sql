-- ZZB_DC (郑州银行直联版): the bank version, one login whose front tool is the ZzbDcServer replacement
-- on 127.0.0.1:19621 (HTTP, UTF-8 XML), two receipt accounts. The tool stores each receipt it is asked
-- to download into its folder <replacement folder>/download/<yyyy-MM-dd>, fetched here through the
-- front-proxy replacement on 127.0.0.1:19622 rooted at the replacement's folder (the download step
-- reads ftp_path in both ways). Load after base.sql:
--   stubs/run host load stubs/runner/example/033_dc.sql
--   stubs/run servers bank ZZB_DC 19621 /tmp/zzb &   stubs/run servers front-proxy 19622 /tmp/zzb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (33001, 'ZZB_DC', '郑州银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (33002, 'ZZB_LOGIN_1', 'ZZB front tool', 33001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (33003, '9330000000001', 'ZZB basic account', 33001, 33002, '1', '1', 'demo', '郑州银行', 'CNY', 'ZZB'),
       (33004, '9330000000002', 'ZZB general account', 33001, 33002, '1', '1', 'demo', '郑州银行', 'CNY', 'ZZB');

-- Login settings: the front tool (the metadata's default ip is 127.0.0.1 and port 8080; here the
-- replacement's port), the user password (the tool's default), and where the downloaded receipts are read.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (33101, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'ip', '127.0.0.1'),
       (33102, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'exchangePort', '19621'),
       (33103, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'exchangeProtocol', 'http'),
       (33104, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'charset', 'UTF-8'),
       (33105, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'userPassword', '111111'),
       (33106, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (33107, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (33108, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'front_proxy_port', '19622'),
       (33109, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (33110, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'ftp_path', '/download'),
       (33111, 'demo', 'ZZB_DC', 'ZZB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (33120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
