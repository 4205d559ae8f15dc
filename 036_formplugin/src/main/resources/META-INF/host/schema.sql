-- Tables of the entities and forms only the screens (036_formplugin) use, and the columns the screens
-- read on the framework's tables. Conventions as in 035's schema: entity x is table t_x, field y is
-- column fy, the key is fid, a basedata field holds the referenced row's fid (REFERENCES).
-- Applied after 035's schema when the database is new.

-- The bank-version F7 lists only audited versions ("enable=? and status=?" with "1", "C").
ALTER TABLE t_aqap_bank ADD COLUMN IF NOT EXISTS fstatus VARCHAR(10) DEFAULT 'C';

-- Transaction-detail download state of a task (DetailDownloadStatusEnum id), read by the home card
-- and the task list's filter.
ALTER TABLE t_receipt_download_task ADD COLUMN IF NOT EXISTS fdetail_flag VARCHAR(10);

-- Bank-login (front machine) configuration list of the receipt screens; config_type '0'.
CREATE TABLE IF NOT EXISTS t_receipt_bank_login (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100) NOT NULL,
    fname VARCHAR(255),
    fgroup BIGINT REFERENCES t_aqap_bank(fid),
    fenable VARCHAR(10) DEFAULT '1',
    fconfig_type VARCHAR(10) DEFAULT '0',
    fcustom_id VARCHAR(100)
);

-- Match rules: number 'common' (shared by all banks) or 'define' (one per bank version, by its
-- number); match_rule = the parameters joined by '-'.
CREATE TABLE IF NOT EXISTS t_receipt_bd_match_rule (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(255),
    fbank_version VARCHAR(100),
    fmatch_rule VARCHAR(2000),
    fstatus VARCHAR(10)
);

-- A rule's own parameters: number = parameter, ref_id = id of the rule, its receipt and detail fields.
CREATE TABLE IF NOT EXISTS t_receipt_bd_match_param (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(255),
    fref_id VARCHAR(30),
    freceipt_param VARCHAR(100),
    fdetail_param VARCHAR(100),
    fstatus VARCHAR(10)
);

-- Statistics lists: the plug-ins fill their rows from the tasks (never stored); the reference and
-- date fields are those the lists filter by.
CREATE TABLE IF NOT EXISTS t_receipt_stats_by_ac_day (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    facc_no BIGINT REFERENCES t_aqap_bank_acnt(fid),
    fbank_version_name VARCHAR(255),
    fbank_login_name VARCHAR(100),
    faccno VARCHAR(100),
    ftrans_date DATE,
    freceipt_num INT,
    fdetail_num INT,
    fmatch_num INT,
    fupload_num INT,
    fcomplete_pc DECIMAL(10, 2),
    fmatch_pc DECIMAL(10, 2),
    fupload_pc DECIMAL(10, 2)
);

CREATE TABLE IF NOT EXISTS t_receipt_stats_by_ac_mon (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_login BIGINT REFERENCES t_aqap_bank_login(fid),
    facc_no BIGINT REFERENCES t_aqap_bank_acnt(fid),
    ftrans_date DATE,
    fbank_version_name VARCHAR(255),
    fbank_login_name VARCHAR(100),
    faccno VARCHAR(100),
    ftrans_month VARCHAR(7),
    freceipt_num INT,
    fdetail_num INT,
    fmatch_num INT,
    fupload_num INT,
    fcomplete_pc DECIMAL(10, 2),
    fmatch_pc DECIMAL(10, 2),
    fupload_pc DECIMAL(10, 2)
);

CREATE TABLE IF NOT EXISTS t_receipt_stats_by_bk_day (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    fbank_version_name VARCHAR(255),
    ftrans_date DATE,
    freceipt_num INT,
    fdetail_num INT,
    fmatch_num INT,
    fupload_num INT,
    fcomplete_pc DECIMAL(10, 2),
    fmatch_pc DECIMAL(10, 2),
    fupload_pc DECIMAL(10, 2)
);

CREATE TABLE IF NOT EXISTS t_receipt_stats_by_bk_mon (
    fid BIGINT PRIMARY KEY,
    fbank_version BIGINT REFERENCES t_aqap_bank(fid),
    ftrans_date DATE,
    fbank_version_name VARCHAR(255),
    ftrans_month VARCHAR(7),
    freceipt_num INT,
    fdetail_num INT,
    fmatch_num INT,
    fupload_num INT,
    fcomplete_pc DECIMAL(10, 2),
    fmatch_pc DECIMAL(10, 2),
    fupload_pc DECIMAL(10, 2)
);
