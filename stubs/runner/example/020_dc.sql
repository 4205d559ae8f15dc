-- HFB_DC (恒丰银行直联版): the bank version, one login whose receipt server is the HfbDcServer
-- replacement on 127.0.0.1:19421 (HTTP, UTF-8 JSON; the receipt files are fetched from the URLs it
-- answers), two receipt accounts. The sign key is the replacement's -Dstub.hfb.signKey (16 bytes).
-- Load after base.sql:
--   stubs/run host load stubs/runner/example/020_dc.sql
--   JAVA_OPTS=-Dstub.hfb.signKey=demo_hfb_key_016 stubs/run servers bank HFB_DC 19421 /tmp/hfb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (20001, 'HFB_DC', '恒丰银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (20002, 'HFB_LOGIN_1', 'HFB receipt server', 20001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (20003, '8002000000001', 'HFB basic account', 20001, 20002, '1', '1', 'demo', '恒丰银行', 'CNY', 'HFB'),
       (20004, '8002000000002', 'HFB general account', 20001, 20002, '1', '1', 'demo', '恒丰银行', 'CNY', 'HFB');

-- Login settings: the bank's receipt server and the key of the request's sign.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (20101, 'demo', 'HFB_DC', 'HFB_LOGIN_1', 'RECEIPT_IP', '127.0.0.1'),
       (20102, 'demo', 'HFB_DC', 'HFB_LOGIN_1', 'RECEIPT_PORT', '19421'),
       (20103, 'demo', 'HFB_DC', 'HFB_LOGIN_1', 'RECEIPT_URI', '/api/electronReceipt/search'),
       (20104, 'demo', 'HFB_DC', 'HFB_LOGIN_1', 'SIGN_CIPHER', 'demo_hfb_key_016'),
       (20105, 'demo', 'HFB_DC', 'HFB_LOGIN_1', 'is_support_today_receipt', '否');

-- Tasks for the last two days (yesterday and the day before), not only yesterday.
DELETE FROM t_aqap_object_properties WHERE fcustom_id = 'demo' AND fobject_id = 'common_business' AND fattr_key = 'create_task_period';
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (20120, 'create_task_period', '2', 'common_business', 'receipt', 'demo');
