package com.obvelor.lisa.app.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the one implementation of each {@link ModuleHelper} interface. The implementation is the class that the
 * interface's constant HELPER_IMPL_CLASS_NAME names or, where it has none, the interface's own name followed by "Impl".
 */
public final class ModuleUtils
{
    private static final Map<Class<?>, ModuleHelper> HELPERS = new ConcurrentHashMap<Class<?>, ModuleHelper>();

    private ModuleUtils()
    {
    }

    public static <T extends ModuleHelper> T getModuleHelper(Class<T> type)
    {
        return type.cast(HELPERS.computeIfAbsent(type, ModuleUtils::create));
    }

    private static ModuleHelper create(Class<?> type)
    {
        String name = type.getName() + "Impl";
        try {
            name = (String) type.getField("HELPER_IMPL_CLASS_NAME").get(null);
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            // the plain naming applies
        }
        try {
            return (ModuleHelper) Class.forName(name, true, type.getClassLoader()).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no implementation " + name + " of " + type.getName(), e);
        }
    }
}
