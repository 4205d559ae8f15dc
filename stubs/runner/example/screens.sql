-- Base data for the screens (036_formplugin), on top of base.sql (ids 36000-36999):
--  * a second bank login of XMB_DC, XMB_LOGIN_2, whose front proxy (127.0.0.1:18089) is not running and
--    which does not retry by itself, so the scheduler's tasks of its account 6200000036 fail;
--  * an account without receipts (6200000037) and a login without accounts (XMB_LOGIN_3);
--  * daily reconciliation statements for XMB_LOGIN_1 (XMB_DC has none, so those tasks fail as well);
--  * the screens' list of bank logins and the common match rule.
-- Load with: stubs/run host load stubs/runner/example/screens.sql

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (36001, 'XMB_LOGIN_2', 'XMB front proxy 2 (not running)', 100, '1', 'demo'),
       (36002, 'XMB_LOGIN_3', 'XMB front proxy 3 (no accounts)', 100, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (36011, '6200000036', 'Demo payroll account', 100, 36001, '1', '1', 'demo', '厦门银行', 'CNY', 'XMB'),
       (36012, '6200000037', 'Demo deposit account (no receipts)', 100, 200, '1', '0', 'demo', '厦门银行', 'CNY', 'XMB');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (36021, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'receipt_achieve_way', '前置机代理获取'),
       (36022, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'front_proxy_ip', '127.0.0.1'),
       (36023, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'front_proxy_port', '18089'),
       (36024, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'front_proxy_protocol', 'http'),
       (36025, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'front_proxy_path', 'xmb2'),
       (36026, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'is_support_today_receipt', '否'),
       (36027, 'demo', 'XMB_DC', 'XMB_LOGIN_2', 'IS_AUTO_RETRY_DOWNLOAD', '否'),
       (36031, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'isSupportReconciliation', '是'),
       (36032, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'isMonthReconciliation', '否');

INSERT INTO t_receipt_bank_login (fid, fnumber, fname, fgroup, fenable, fconfig_type, fcustom_id)
VALUES (36051, 'XMB_LOGIN_1', 'XMB front proxy', 100, '1', '0', 'demo'),
       (36052, 'XMB_LOGIN_2', 'XMB front proxy 2 (not running)', 100, '1', '0', 'demo'),
       (36053, 'XMB_LOGIN_3', 'XMB front proxy 3 (no accounts)', 100, '1', '0', 'demo');

INSERT INTO t_receipt_bd_match_rule (fid, fnumber, fname, fbank_version, fmatch_rule, fstatus)
VALUES (36061, 'common', '通用匹配规则', '', 'accNo-oppAccNo-transDate-amount-cdFlag-receiptNo', 'C');
