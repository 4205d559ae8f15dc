-- HZYQ_DC (杭州银行财资系统): the bank version, one login whose treasury system is the HzyqDcServer
-- replacement on 127.0.0.1:19441 (HTTP, GBK), two receipt accounts. On BY0010 the bank pushes the
-- day's zip to <replacement folder>/push/9053/<yyyy-MM-dd>/<last four digits>, fetched here through
-- the front-proxy replacement on 127.0.0.1:19442 rooted at the replacement's folder. Load after base.sql:
--   stubs/run host load stubs/runner/example/022_dc.sql
--   stubs/run servers bank HZYQ_DC 19441 /tmp/hzyq &   stubs/run servers front-proxy 19442 /tmp/hzyq &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (22001, 'HZYQ_DC', '杭州银行财资系统', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (22002, 'HZYQ_LOGIN_1', 'HZYQ treasury system', 22001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (22003, '8002200000001', 'HZYQ basic account', 22001, 22002, '1', '1', 'demo', '杭州银行', 'CNY', 'HZYQ'),
       (22004, '8002200000002', 'HZYQ general account', 22001, 22002, '1', '1', 'demo', '杭州银行', 'CNY', 'HZYQ');

-- Login settings: the treasury system (http, GBK), the bank's customer number and ERP code, and
-- where pushed zips are read.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (22101, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'ip', '127.0.0.1'),
       (22102, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'exchangePort', '19441'),
       (22103, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'exchangeProtocol', 'http'),
       (22104, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'charset', 'GBK'),
       (22105, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'custNo', 'demo_hzyq_cust'),
       (22106, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'erpSysCode', 'demo_erp'),
       (22107, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (22108, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (22109, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'front_proxy_port', '19442'),
       (22110, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'front_proxy_protocol', 'http'),
       (22111, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'front_proxy_path', 'push'),
       (22112, 'demo', 'HZYQ_DC', 'HZYQ_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (22120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
