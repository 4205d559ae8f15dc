-- ICBC_CMP (中国工商银行推广版): the bank version, one login whose NC secure client is the
-- IcbcCmpServer replacement on 127.0.0.1:19451 (HTTP form, GBK; QHISD transaction details, from which
-- the message receipts are made when the receipt format is XML), two receipt accounts. The bank
-- pushes each day's receipts as zips (pushFileType 总行新版: <CIS>_<yyyyMMdd>_1_<n>.zip holding
-- <acc>_<yyyyMMdd>_<no>_..._.pdf), read here through the front-proxy replacement on 127.0.0.1:19452
-- (folder "icbc"). Load after base.sql:
--   stubs/run host load stubs/runner/example/023_cmp.sql
--   stubs/run servers bank ICBC_CMP 19451 /tmp/icbc &   stubs/run servers front-proxy 19452 /tmp/icbc-push &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (23001, 'ICBC_CMP', '中国工商银行推广版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (23002, 'ICBC_LOGIN_1', 'ICBC NC secure client', 23001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (23003, '8002300000001', 'ICBC basic account', 23001, 23002, '1', '1', 'demo', '中国工商银行', 'CNY', 'ICBC'),
       (23004, '8002300000002', 'ICBC general account', 23001, 23002, '1', '1', 'demo', '中国工商银行', 'CNY', 'ICBC');

-- Login settings: the NC secure client (http, GBK), the group CIS number and certificate id, the
-- pushed zips' format and where they are read; message receipts are asked of the bank each time.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (23101, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'ip', '127.0.0.1'),
       (23102, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'exchangePort', '19451'),
       (23103, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'exchangeProtocol', 'http'),
       (23104, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'exchangeUri', '/servlet/ICBCCMPAPIReqServlet'),
       (23105, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'charset', 'GBK'),
       (23106, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'userID', '0200000000000001'),
       (23107, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'authNo', 'demo_cert'),
       (23108, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'pushFileType', '总行新版'),
       (23109, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'isNSyncDownloadReceipt', '关闭'),
       (23110, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (23111, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (23112, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'front_proxy_port', '19452'),
       (23113, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'front_proxy_protocol', 'http'),
       (23114, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'front_proxy_path', 'icbc'),
       (23115, 'demo', 'ICBC_CMP', 'ICBC_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (23120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
