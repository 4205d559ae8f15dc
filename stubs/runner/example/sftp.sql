-- Switches the demo tenant's bank login of base.sql to the SFTP stand-in (127.0.0.1:18022, folder /xmb).
UPDATE t_receipt_ebconfig SET fconfig_value = '远程SFTP获取' WHERE fid = 401;
