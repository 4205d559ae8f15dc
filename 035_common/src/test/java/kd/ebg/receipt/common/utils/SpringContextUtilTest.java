/*
 * Checks that SpringContextUtil hands out a BankBundleManager and a FileParserRegister that
 * already know the two nested types at the end: a bank metadata template for version HDTEST_DC and
 * a file parser for the same version. The first test reads the version's name and login config
 * keys through the manager. The second passes a file name through the register and reads the
 * fields the parser splits out of it.
 */
package kd.ebg.receipt.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.model.BankLoginConfig;

import org.junit.jupiter.api.Test;

/**
 * The context takes in plug-in types without annotations (the collector and parser below) and
 * hands them to BankBundleManager and FileParserRegister.
 */
class SpringContextUtilTest {

    @Test
    void handsOutBankBundleManagerWithScannedCollector() {
        BankBundleManager manager = SpringContextUtil.getBean(BankBundleManager.class);
        assertNotNull(manager);
        // The bean and the static instance are the same object, so code using either one sees the
        // same registered versions.
        assertSame(manager, BankBundleManager.getInstance());

        BankVersion version = manager.getBankVersionInfo("HDTEST_DC");
        assertNotNull(version);
        assertEquals("测试银行直联版", version.getBankVersionName());
        List<String> keys = version.getBankLoginConfigs().stream()
                .map(config -> config.getKey().getBankConfigId()).collect(Collectors.toList());
        // userId comes from TestMetaDataImpl's extra config; the other four keys come from
        // elsewhere. containsAll allows further keys as well.
        assertTrue(keys.containsAll(Lists.newArrayList("ip", "exchangePort", "charset", "userId", "is_support_today_receipt")));
        // An unknown version id gives null, not an exception.
        assertNull(manager.getBankVersionInfo("NO_SUCH_VERSION"));
    }

    @Test
    void handsOutFileParserRegisterWithScannedParser() {
        FileParserRegister register = SpringContextUtil.getBean(FileParserRegister.class);
        assertNotNull(register);
        // Split on _, this name gives 6222, 20240105 and R01; the asserted receipt number R01
        // shows the .pdf extension is dropped in the parsing.
        IFileInfo info = register.getFileInfo("HDTEST_DC", "6222_20240105_R01.pdf");
        assertNotNull(info);
        assertEquals("6222", info.getAccNo());
        assertEquals(LocalDate.of(2024, 1, 5), info.getDate());
        assertEquals("R01", info.getReceiptNo());
    }

    /**
     * The tests never call this class themselves; the manager serves the ids and names set in
     * metaDataInit and the exchange settings set in baseConfigInit.
     */
    public static class TestMetaDataImpl extends FBEMetaDataTemplate {

        @Override
        public void metaDataInit() {
            setBankName("测试银行");
            setBankShortName("HDTEST");
            setBankVersionID("HDTEST_DC");
            setBankVersionName("测试银行直联版");
            setDescription("测试银行");
            setKeyNames(Lists.newArrayList("测试银行"));
        }

        @Override
        public void baseConfigInit() {
            setExchangeProtocol("http");
            setTimeOut(3);
            setCharSet("GBK");
        }

        @Override
        public List<BankLoginConfig> getBankLoginExtraConfig() {
            // The only extra login setting; the manager's list for HDTEST_DC carries it alongside
            // the others.
            return Lists.newArrayList(
                    BankLoginConfigUtil.getBankLoginConfig("userId", "用户号"));
        }
    }

    /**
     * Parses names of the form account_yyyyMMdd_receipt for HDTEST_DC, using the split parts by
     * index.
     */
    public static class TestFileParser extends AbstractFileParser {

        @Override
        public String getFileSplit() {
            return "_";
        }

        @Override
        public String getBankVersion() {
            return "HDTEST_DC";
        }

        @Override
        public LocalDate getDate() {
            // The second part is read as a basic ISO date: 20240105 gives 5 January 2024. A part
            // that is not a valid eight-digit date throws DateTimeParseException.
            return LocalDate.parse(getParsedString(1), DateTimeFormatter.BASIC_ISO_DATE);
        }

        @Override
        public String getAccNo() {
            return getParsedString(0);
        }

        @Override
        public String getReceiptNo() {
            return getParsedString(2);
        }
    }
}
