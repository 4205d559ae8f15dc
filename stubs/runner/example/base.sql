-- Base data for one tenant of the host stand-in (stands in for what the host platform's screens would
-- have stored): tenant "demo" (host.tenant), bank version XMB_DC, one bank login whose receipts come
-- through the front-proxy stand-in on 127.0.0.1:18080 (folder "xmb"), two receipt accounts, and the
-- system settings that point the upload at the open-API stand-in on 127.0.0.1:18081.
-- Load with: stubs/run host load stubs/runner/example/base.sql   (ids stay below 1,000,000,000)

INSERT INTO t_receipt_tenant (fid, fcustom_id, fname, fbiz_system) VALUES (1, 'demo', 'Demo tenant', '1');

INSERT INTO t_aqap_bank (fid, fnumber, fname, fenable) VALUES (100, 'XMB_DC', '厦门银行直联版', '1');

INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (200, 'XMB_LOGIN_1', 'XMB front proxy', 100, '1', 'demo');

INSERT INTO t_aqap_bank_acnt (fid, fnumber, fname, fgroup, fbank_login, fenable, fhas_receipt, fcustom_id,
                              fbank_name, fcurrency, fbank_short_name)
VALUES (301, '6200000001', 'Demo basic account', 100, 200, '1', '1', 'demo', '厦门银行', 'CNY', 'XMB'),
       (302, '6200000002', 'Demo general account', 100, 200, '1', '1', 'demo', '厦门银行', 'CNY', 'XMB');

-- Settings of the bank login: receipts through the front-proxy stand-in; the SFTP settings are used
-- when receipt_achieve_way is 远程SFTP获取 (SFTP stand-in on 127.0.0.1:18022).
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (401, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'receipt_achieve_way', '前置机代理获取'),
       (402, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'front_proxy_ip', '127.0.0.1'),
       (403, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'front_proxy_port', '18080'),
       (404, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'front_proxy_protocol', 'http'),
       (405, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'front_proxy_path', 'xmb'),
       (406, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'is_support_today_receipt', '否'),
       (407, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'bank_ftp_ip', '127.0.0.1'),
       (408, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'bank_ftp_port', '18022'),
       (409, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'ftp_path', '/xmb'),
       (410, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'ftp_user_name', 'receipt'),
       (411, 'demo', 'XMB_DC', 'XMB_LOGIN_1', 'ftp_password', 'receipt');

-- System settings, stored as the business-settings screen stores them (t_aqap_object_properties,
-- object common_business): upload to the open-API stand-in, alerts by SMS.
INSERT INTO t_aqap_object_properties (fid, fattr_key, fattr_value, fobject_id, fobject_name, fcustom_id)
VALUES (501, 'receipt_file_upload_way', '苍穹文件服务', 'common_business', 'receipt', 'demo'),
       (502, 'cosmic_api_url', 'http://127.0.0.1:18081', 'common_business', 'receipt', 'demo'),
       (503, 'cosmic_app_id', 'demo_app', 'common_business', 'receipt', 'demo'),
       (504, 'cosmic_app_securet', 'demo_secret', 'common_business', 'receipt', 'demo'),
       (505, 'cosmic_user_name', 'demo_user', 'common_business', 'receipt', 'demo'),
       (506, 'receiptAlert', 'mobile', 'common_business', 'receipt', 'demo'),
       (507, 'receiptMobile', '13800000000', 'common_business', 'receipt', 'demo');
