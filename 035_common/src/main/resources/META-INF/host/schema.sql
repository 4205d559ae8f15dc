-- Tables of the entities that the receipt plug-ins read and write through the host ORM.
-- Entity x is table t_x, field y is column fy, the primary key is fid. A basedata (reference)
-- field holds the fid of the referenced row and is declared with REFERENCES. Status, flags,
-- refid and redo are text, as the repositories write them with toString().
-- Plain DDL for H2 in PostgreSQL mode; applied when the database is new.

-- Bank versions (basedata): number = bank version id, e.g. XMB_DC.
CREATE TABLE IF NOT EXISTS t_aqap_bank (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    fname VARCHAR(255),
    fenable VARCHAR(10) DEFAULT '1'
);

-- Bank logins (front machines) of the tenants: number = login id.
CREATE TABLE IF NOT EXISTS t_aqap_bank_login (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    fname VARCHAR(255),
    fgroup BIGINT REFERENCES t_aqap_bank(fid),
    fenable VARCHAR(10) DEFAULT '1',
    fcustom_id VARCHAR(100)
);

-- Bank accounts of the tenants: number = account no, name = account name, group = bank version.
CREATE TABLE IF NOT EXISTS t_aqap_bank_acnt (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    fname VARCHAR(255),
    fgroup BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    fenable VARCHAR(10) DEFAULT '1',
    fhas_receipt VARCHAR(10) DEFAULT '0',
    fcustom_id VARCHAR(100),
    fbank_name VARCHAR(255),
    fbank_address VARCHAR(255),
    farea_code VARCHAR(50),
    facc_dept VARCHAR(255),
    fcountry VARCHAR(100),
    fprovince VARCHAR(100),
    fcity VARCHAR(100),
    fswift_code VARCHAR(50),
    fcurrency VARCHAR(20),
    fbank_short_name VARCHAR(50)
);

-- Receipt download tasks: one per account and transaction date.
CREATE TABLE IF NOT EXISTS t_receipt_download_task (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    facc_no BIGINT REFERENCES t_aqap_bank_acnt(fid),
    ftrans_date DATE,
    fstatus VARCHAR(10),
    fredo VARCHAR(10),
    fupload_flag VARCHAR(10),
    fcustom_id VARCHAR(100),
    fbatch_no VARCHAR(64),
    freceipt_num INT DEFAULT 0,
    fdetail_num INT DEFAULT 0,
    fmatch_num INT DEFAULT 0,
    fupload_num INT DEFAULT 0,
    fexp_msg VARCHAR(2000),
    fcomplete_time TIMESTAMP,
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP
);

-- Reconciliation download tasks.
CREATE TABLE IF NOT EXISTS t_reconcilia_download_task (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    facc_no BIGINT REFERENCES t_aqap_bank_acnt(fid),
    ftrans_date DATE,
    fstatus VARCHAR(10),
    fredo VARCHAR(10),
    fupload_flag VARCHAR(10),
    fcustom_id VARCHAR(100),
    fupload_num INT DEFAULT 0,
    freconcilia_num INT DEFAULT 0,
    fexp_msg VARCHAR(2000),
    fcomplete_time TIMESTAMP,
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP
);

-- Downloaded receipt files; refid = id of the receipt download task.
CREATE TABLE IF NOT EXISTS t_receipt_detail (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    facc_no BIGINT REFERENCES t_aqap_bank_acnt(fid),
    fbank_file_path VARCHAR(1000),
    ffile_name VARCHAR(500),
    fupload_file_name VARCHAR(1000),
    ffile_link VARCHAR(2000),
    fcustom_id VARCHAR(100),
    fcomplete_time TIMESTAMP,
    fupload_time TIMESTAMP,
    fdetail_no VARCHAR(255),
    fmatch_flag VARCHAR(10),
    fdetail_id VARCHAR(255),
    fmd5 VARCHAR(64),
    fquery_flag VARCHAR(10),
    frefid VARCHAR(30),
    fupload_flag VARCHAR(10),
    fupload_redo VARCHAR(10),
    fupload_exp_msg VARCHAR(2000),
    fexp_msg VARCHAR(2000),
    ftrans_date DATE,
    fstatus VARCHAR(10),
    fmodifytime TIMESTAMP,
    fcreatetime TIMESTAMP,
    fofd_json VARCHAR
);

-- Downloaded reconciliation files; refid = id of the reconciliation download task.
CREATE TABLE IF NOT EXISTS t_reconciliation_detail (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    facc_no BIGINT REFERENCES t_aqap_bank_acnt(fid),
    fbank_file_path VARCHAR(1000),
    ffile_name VARCHAR(500),
    fupload_file_name VARCHAR(1000),
    ffile_link VARCHAR(2000),
    fcustom_id VARCHAR(100),
    fcomplete_time TIMESTAMP,
    fupload_time TIMESTAMP,
    frefid VARCHAR(30),
    fupload_flag VARCHAR(10),
    fupload_redo VARCHAR(10),
    fupload_exp_msg VARCHAR(2000),
    fexp_msg VARCHAR(2000),
    ftrans_date DATE,
    fstatus VARCHAR(10),
    fmodifytime TIMESTAMP,
    fcreatetime TIMESTAMP
);

-- Daily receipt statistics: one row per tenant, bank version and transaction date.
CREATE TABLE IF NOT EXISTS t_receipt_info (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    ftrans_date DATE,
    fbatch_no VARCHAR(64),
    freceipt_acnt_num INT DEFAULT 0,
    ftask_num INT DEFAULT 0,
    ffile_num INT DEFAULT 0,
    fcompleted_flag VARCHAR(10),
    fcustom_id VARCHAR(100),
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP
);

-- Receipt JSON per downloaded file; detail_id = id of the receipt_detail row (no reference, the
-- files are deleted before their JSON).
CREATE TABLE IF NOT EXISTS t_receipt_info_json (
    fid BIGINT PRIMARY KEY,
    fdetail_id BIGINT,
    fjson VARCHAR,
    fcustom_id VARCHAR(100),
    fcreatetime TIMESTAMP
);

-- Stored settings: bank-login settings (custom_id, bank_login), system settings
-- (bank_version 'ReceiptSystem', bank_login ''), bank-business settings (bank_version, bank_login or '').
CREATE TABLE IF NOT EXISTS t_receipt_ebconfig (
    fid BIGINT PRIMARY KEY,
    fcustom_id VARCHAR(100),
    fbank_version VARCHAR(100),
    fbank_login VARCHAR(100) DEFAULT '',
    fconfig_id VARCHAR(100),
    fconfig_value VARCHAR(2000)
);

-- Stored property values: object_id = property config id (e.g. a bank version id) or account no.
CREATE TABLE IF NOT EXISTS t_aqap_object_properties (
    fid BIGINT PRIMARY KEY,
    fattr_key VARCHAR(100),
    fattr_value VARCHAR(2000),
    fobject_id VARCHAR(100),
    fobject_name VARCHAR(100),
    fcustom_id VARCHAR(100)
);

-- Tenants; biz_system '2' marks a JDY tenant.
CREATE TABLE IF NOT EXISTS t_receipt_tenant (
    fid BIGINT PRIMARY KEY,
    fcustom_id VARCHAR(100) NOT NULL,
    fname VARCHAR(255),
    fbiz_system VARCHAR(10)
);

-- CA credentials of the tenants (public key base64).
CREATE TABLE IF NOT EXISTS t_receipt_tenant_auth (
    fid BIGINT PRIMARY KEY,
    fcustom_id VARCHAR(100) NOT NULL,
    fpublic_key VARCHAR(4000),
    fexpire_time TIMESTAMP NOT NULL,
    fcommon_name VARCHAR(255),
    forganization VARCHAR(255)
);

-- Connectivity monitors of front-proxy and SFTP addresses.
CREATE TABLE IF NOT EXISTS t_receipt_connect_monitor (
    fid BIGINT PRIMARY KEY,
    freceipt_way VARCHAR(20),
    fip VARCHAR(255),
    fport VARCHAR(10),
    fuser VARCHAR(255),
    fcipher VARCHAR(255),
    fprivate_cert_path VARCHAR(1000),
    fmonitor_status VARCHAR(10),
    ferror_msg VARCHAR(2000),
    fmonitor_time TIMESTAMP
);

-- Alerts sent to users.
CREATE TABLE IF NOT EXISTS t_receipt_alert_message (
    fid BIGINT PRIMARY KEY,
    fmessage_source VARCHAR(255),
    falert_type VARCHAR(50),
    frec_user VARCHAR(255),
    fsend_time TIMESTAMP,
    fcontent VARCHAR(4000),
    fresult VARCHAR(2000),
    fcustom_id VARCHAR(100)
);

-- Records of transaction-detail pulls per account and date.
CREATE TABLE IF NOT EXISTS t_receipt_detail_sync_record (
    fid BIGINT PRIMARY KEY,
    fcustom_id VARCHAR(100),
    facc_no VARCHAR(100),
    fsync_date DATE
);
