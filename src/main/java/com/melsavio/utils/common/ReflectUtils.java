package com.melsavio.utils.common;

import java.lang.reflect.Method;

/**
 * Calls a static method by class and method name, for example android.os.SystemProperties.get.
 */
public final class ReflectUtils {

    /**
     * Picks the public static method with the given name whose parameter types accept args.
     */
    public static Object invokeStatic(String className, String methodName, Object[] args)
            throws Exception {
        Class<?> clazz = Class.forName(className);
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length; i++) {
                if (args[i] != null && !types[i].isInstance(args[i])) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }
}
