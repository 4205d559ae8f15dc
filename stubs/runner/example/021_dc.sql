-- HXB_DC (华夏银行直连版本): the bank version, one login whose front machine is the HxbDcServer
-- replacement on 127.0.0.1:19431 (plain TCP, GBK, '#'-delimited text), two receipt accounts. This
-- version has no receipt download job: its receipts are read online by the service's "receipt"
-- query, which reaches the bank when the receipt format is XML (报文) and the asynchronous switch
-- is off. Load after base.sql:
--   stubs/run host load stubs/runner/example/021_dc.sql
--   stubs/run servers bank HXB_DC 19431 /tmp/hxb &
INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (21001, 'HXB_DC', '华夏银行直连版本', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (21002, 'HXB_LOGIN_1', 'HXB front machine', 21001, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (21003, '8002100000001', 'HXB basic account', 21001, 21002, '1', '1', 'demo', '华夏银行', 'CNY', 'HXB'),
       (21004, '8002100000002', 'HXB general account', 21001, 21002, '1', '1', 'demo', '华夏银行', 'CNY', 'HXB');

-- Login settings: the front machine (tcp, GBK), the bank's customer number, receipts queried online.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (21101, 'demo', 'HXB_DC', 'HXB_LOGIN_1', 'ip', '127.0.0.1'),
       (21102, 'demo', 'HXB_DC', 'HXB_LOGIN_1', 'exchangePort', '19431'),
       (21103, 'demo', 'HXB_DC', 'HXB_LOGIN_1', 'exchangeProtocol', 'tcp'),
       (21104, 'demo', 'HXB_DC', 'HXB_LOGIN_1', 'charset', 'GBK'),
       (21105, 'demo', 'HXB_DC', 'HXB_LOGIN_1', 'CUST_NO', 'demo_hxb_cust'),
       (21106, 'demo', 'HXB_DC', 'HXB_LOGIN_1', 'isNSyncDownloadReceipt', '关闭');

-- Bank-business setting of the version (no login): receipts as messages (XML), not files.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (21110, 'demo', 'HXB_DC', '', 'RECEIPT_FORMAT', 'XML');
