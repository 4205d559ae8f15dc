-- The connection monitor's rows (t_receipt_connect_monitor), as the host's page that keeps them would
-- store them for base.sql (load base.sql first): the front proxy of XMB_LOGIN_1 (127.0.0.1:18080), the
-- SFTP address of XMB_LOGIN_1's SFTP settings (127.0.0.1:18022, used when sftp.sql is loaded), the front
-- proxy of one more login, XMB_LOGIN_4 (no accounts), on 127.0.0.1:18088 where no server is started, and
-- an address no login refers to any more (18087), which the job drops.
INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)
VALUES (37001, 'XMB_LOGIN_4', 'XMB front proxy 4 (not started)', 100, '1', 'demo');

INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (37011, 'demo', 'XMB_DC', 'XMB_LOGIN_4', 'receipt_achieve_way', '前置机代理获取'),
       (37012, 'demo', 'XMB_DC', 'XMB_LOGIN_4', 'front_proxy_ip', '127.0.0.1'),
       (37013, 'demo', 'XMB_DC', 'XMB_LOGIN_4', 'front_proxy_port', '18088');

INSERT INTO t_receipt_connect_monitor (fid, freceipt_way, fip, fport, fuser, fcipher)
VALUES (37101, 'bank_login', '127.0.0.1', '18080', NULL, NULL),
       (37102, 'sftp', '127.0.0.1', '18022', 'receipt', 'receipt'),
       (37103, 'bank_login', '127.0.0.1', '18088', NULL, NULL),
       (37104, 'bank_login', '127.0.0.1', '18087', NULL, NULL);
