-- XMB_DC: a third account of login XMB_LOGIN_1 (base.sql holds the bank, the login and two
-- accounts), one that has no receipts at the bank.
INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (30001, '6200000003', 'Demo account without receipts', 100, 200, '1', '1', 'demo', '厦门银行', 'CNY', 'XMB');
