-- Switches CIB_DC of 010_dc.sql to receipts by message: the bank version's RECEIPT_FORMAT is XML (the
-- receipt job's file handlers stand aside) and the login's asynchronous download is off, so the
-- service's receipt query ("service receipt ...") asks the front machine (SCUSTSTMTTRNRQ) directly.
INSERT INTO t_receipt_ebconfig (fid, fcustom_id, fbank_version, fbank_login, fconfig_id, fconfig_value)
VALUES (10321, 'demo', 'CIB_DC', '', 'RECEIPT_FORMAT', 'XML'),
       (10322, 'demo', 'CIB_DC', 'CIB_DC_LOGIN_1', 'isNSyncDownloadReceipt', '关闭');
