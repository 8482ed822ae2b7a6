/*
 * Static helpers that look up members by name through reflection and return null whenever anything
 * fails. Every exception is caught and dropped, so callers see only a result or null. checkDigest
 * chains these helpers to reach a byte array, hashes it and compares the lowercase hex form with
 * two expected strings. Member names reach the helpers as Base64 text that decodeString turns into
 * strings. A failure anywhere in checkDigest makes it return true.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ReflectionHelper {
    /**
     * Calls a public no-argument method of the target's runtime class. A null target, a missing
     * method or an exception from the call all give null.
     */
    static Object invokeMethod(Object target, String methodName) {
        Class targetClazz = null;
        Object result = null;
        try {
            targetClazz = target.getClass();
            result = targetClazz.getMethod(methodName).invoke(target);
        } catch (Exception localException) {
        }
        return result;
    }

    static Object invokeMethodWithArg(Object target, String methodName, Object object, Class<?> clazz) {
        Class targetClazz = null;
        Object result = null;
        try {
            targetClazz = target.getClass();
            result = targetClazz.getMethod(methodName, clazz).invoke(target, object);
        } catch (Exception localException) {
        }
        return result;
    }

    /**
     * The given classes choose the overload, so a primitive parameter needs a class like
     * int.class, and the value is boxed for invoke.
     */
    static Object invokeMethodWithTwoArgs(Object target, String methodName, Object object0, Class<?> clazz0, Object object1, Class<?> clazz1) {
        Class targetClazz = null;
        Object result = null;
        try {
            targetClazz = target.getClass();
            result = targetClazz.getMethod(methodName, clazz0, clazz1).invoke(target, object0, object1);
        } catch (Exception localException) {
        }
        return result;
    }

    /**
     * Finds the public constructor that matches the given parameter classes and calls it with
     * args; any failure gives null.
     */
    static Object createInstance(String className, Class[] argsClazz, Object[] args) {
        Object result = null;
        try {
            Class targetClazz = Class.forName(className);
            result = targetClazz.getConstructor(argsClazz).newInstance(args);
        } catch (Exception localException) {
        }
        return result;
    }

    final static String decodeString(String base64String) {
        // The decoded bytes are turned into text with the platform default charset.
        return new String(Base64.decode(base64String, android.util.Base64.DEFAULT));
    }

    /**
     * Hashes data obtained through reflection and compares its hex form with two expected values.
     * Returns true when any step fails.
     */
    static boolean checkDigest(Context context) {
        // Starts as true and becomes false only when a hash is produced and matches neither
        // expected value.
        boolean checkResult = true;
        String hashString = null;
        try {
            Object target = invokeMethod(context, decodeString(""));
            String argument = (String) invokeMethod(context, decodeString(""));
            Object info = invokeMethodWithTwoArgs(target, decodeString(""), argument, String.class, 64, int.class);
            // A null from an earlier step makes the cast or the index throw, and the outer catch
            // then returns true.
            Object entry = ((Object[]) getField2(info, decodeString("")))[0];
            byte[] data = (byte[]) invokeMethod(entry, decodeString(""));
            byte[] hash = digest(data);
            if (hash != null) {
                StringBuilder hexString = new StringBuilder(2 * hash.length);
                // Each byte becomes two lowercase hex digits, high nibble first. Masking handles
                // negative bytes, so 0x3A gives "3a" and -1 gives "ff".
                for (byte b : hash) {
                    hexString.append("0123456789abcdef".charAt((b & 0xf0) >> 4));
                    hexString.append("0123456789abcdef".charAt(b & 0x0f));
                }
                hashString = hexString.toString();
                checkResult = hashString.equals(decodeString("")) || hashString.equals(decodeString(""));
            }
        } catch (Exception e) {
        }
        return checkResult;
    }

    private static Object getField2(Object target, String fieldName) {
        Class targetClazz = null;
        Object result = null;
        try {
            targetClazz = target.getClass();
            // Reads a public field, including inherited ones; any failure gives null.
            result = targetClazz.getField(fieldName).get(target);
        } catch (Exception localException) {
        }
        return result;
    }

    private static byte[] digest(byte[] plainBytes) {
        byte[] result = null;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException ignore) {
        }
        // When the digest algorithm is unavailable, the result stays null and checkDigest keeps
        // returning true.
        if (messageDigest != null) {
            messageDigest.update(plainBytes);
            result = messageDigest.digest();
        }
        return result;
    }
}
