package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the host platform's type container: loads a class by name and keeps one instance of
 * it (made with its no-argument constructor) for every later request of the same name.
 */
public class TypesContainer {

    private static final Map<String, Object> SINGLETONS = new HashMap<>();

    private TypesContainer() {
    }

    public static synchronized Object getOrRegisterSingletonInstance(String className) {
        Object instance = SINGLETONS.get(className);
        if (instance == null) {
            instance = newInstance(className);
            SINGLETONS.put(className, instance);
        }
        return instance;
    }

    private static Object newInstance(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = TypesContainer.class.getClassLoader();
            }
            Class<?> type = Class.forName(className, true, loader);
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an instance of " + className + ": " + e, e);
        }
    }
}
