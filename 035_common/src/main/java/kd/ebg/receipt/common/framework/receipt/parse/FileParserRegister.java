/*
 * Spring passes every IFileInfo bean to the constructor. getFileInfo takes the first bean whose
 * bank version equals the argument, builds a new object of that bean's class through its no-arg
 * constructor, sets the file name and returns it. It returns null when no bean matches.
 */
package kd.ebg.receipt.common.framework.receipt.parse;

import java.util.List;
import java.util.Optional;

import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;

import org.springframework.stereotype.Component;

/**
 * 使用spring框架自动注册各行回单解析器，避免静态配置。
 */
@Component//注册到spring容器中去
public class FileParserRegister {
    private List<IFileInfo> fileInfos;

    public FileParserRegister(List<IFileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public IFileInfo getFileInfo(String bankVersion, String fileName) {
        AbstractFileParser parser;
        // Calling equals on bankVersion means a null argument throws NullPointerException. When
        // several beans share a version, the first one in list order is used.
        Optional<IFileInfo> info = fileInfos.stream().filter(fileInfo -> bankVersion.equals(fileInfo.getBankVersion())).findFirst();

        if (info.isPresent()){
            parser = (AbstractFileParser) info.get();

            try {
                //每次新建解析器实例，避免共用注册的实例
                parser = (AbstractFileParser)parser.getClass().newInstance();
                parser.setFileName(fileName);
            }catch (Exception e){
            }

            return parser;
        }else{
            return null;
        }
    }
}
