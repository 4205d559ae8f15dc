package kd.ebg.receipt.common.utils;

import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Holds the project's application context, created on first use by scanning kd.ebg.receipt.
 *
 * <p>Besides the annotated components, the scan takes in the plug-in types that carry no
 * annotation: bank metadata collectors, receipt file-name parsers (IFileInfo) and atomic business
 * collectors. Abstract classes and interfaces are never candidates. Beans are named by their
 * fully qualified class name, since plug-ins repeat simple names, and are created on first request.
 */
public class SpringContextUtil {

    private static final String BASE_PACKAGE = "kd.ebg.receipt";

    private static volatile ApplicationContext applicationContext;

    private SpringContextUtil() {
    }

    /**
     * The single bean of the type, or null when there is none.
     */
    public static <T> T getBean(Class<T> clazz) {
        try {
            return getApplicationContext().getBean(clazz);
        } catch (NoUniqueBeanDefinitionException e) {
            throw e;
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }

    private static ApplicationContext getApplicationContext() {
        ApplicationContext context = applicationContext;
        if (context == null) {
            synchronized (SpringContextUtil.class) {
                context = applicationContext;
                if (context == null) {
                    context = createApplicationContext();
                    applicationContext = context;
                }
            }
        }
        return context;
    }

    private static ApplicationContext createApplicationContext() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.setClassLoader(SpringContextUtil.class.getClassLoader());
        ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(context);
        scanner.setResourceLoader(context);
        scanner.setBeanNameGenerator(FullyQualifiedAnnotationBeanNameGenerator.INSTANCE);
        scanner.getBeanDefinitionDefaults().setLazyInit(true);
        scanner.addIncludeFilter(new AssignableTypeFilter(BankMetaDataCollector.class));
        scanner.addIncludeFilter(new AssignableTypeFilter(IFileInfo.class));
        scanner.addIncludeFilter(new AssignableTypeFilter(AtomicBizMetaCollector.class));
        scanner.scan(BASE_PACKAGE);
        context.refresh();
        return context;
    }
}
