package com.dalralix.dds2.greed.util;

import com.dalralix.api.util.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides with utility methods for processing and composing {@link String}s
 */
public final class StringUtils {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(StringUtils.class);
    private static String COLLECTION_SEPARATOR = ",";
    public static final char FILE_EXTENSION_SEPARATOR = '.';

    private StringUtils() {

    }
    
    /**
     * Represents <code>Object</code> as <code>String</code>
     * 
     * @param object represented object
     * @return represented <code>Object</code> as <code>String</code>
     */
    public static String toString(Object object) {
        // The object must not be null, because its runtime class is read before the two-argument
        // overload can print "null".
        return StringUtils.toString(object, object.getClass());
    }
    
    /**
     * Represents <code>Object</code> with predefined <code>Class</code> as <code>String</code>
     * 
     * @param object represented object
     * @param objectClass represented {@link Class}
     * @return represented <code>Object</code> as <code>String</code>
     */
    public static String toString(Object object, Class<?> objectClass) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (object != null) {
            stringBuilder.append("[").append(objectClass.getSimpleName()).append("] : <");
            // Only fields declared directly on objectClass are listed, not inherited ones. Passing
            // a supertype class prints just that type's fields.
            final Field[] fields = objectClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                try {
                    // Static fields are skipped, so the output reflects only per-instance state.
                    if (Modifier.isStatic(field.getModifiers()))
                        continue;
                    // This is needed to read private fields. Any reflection or cast failure for a
                    // field is caught below and printed as "access error" in place of its value.
                    field.setAccessible(true);
                    stringBuilder.append(field.getName()).append("=");
                    final Class<?> fieldClass = field.getType();
                    final Object fieldValue = field.get(object);
                    if (fieldClass.isArray()) {
                        stringBuilder.append(StringUtils.toString((Object[]) fieldValue));
                    } else if (Collection.class.isAssignableFrom(fieldClass)) {
                        Collection<?> coll = (Collection<?>)fieldValue;
                        if (ObjectUtils.isNullOrEmpty(coll)) {
                            stringBuilder.append("{}");
                        } else if (coll.iterator().next().getClass().equals(objectClass)) {
                            stringBuilder.append(String.format(
                                "[ %s instances of %s ]", coll.size(), objectClass.getSimpleName()
                            ));
                        } else {
                            stringBuilder.append(toString((Collection<?>)fieldValue, "[", "]"));
                        }
                    } else {
                        stringBuilder.append(String.valueOf(fieldValue));
                    }
                } catch(Exception ex) {
                    stringBuilder.append("access error");
                }
                if (i < fields.length - 1) {
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append(">");
        } else {
            stringBuilder.append("null");
        }
        return stringBuilder.toString();
    }

    /**
     * Represents <code>Collection</code> as <code>String</code> using {@link #toString()} 
     * on every element of collection
     * 
     * @param collection <code>Collection</code> to represent
     * @return <code>Collection</code> as <code>String</code>
     */
    public static String toString(final Collection<?> collection) {
        return toString(collection, null, null);
    }
    
    /**
     * Represents <code>Collection</code> as <code>String</code> using {@link #toString()} 
     * on every element of collection, using given <code>prefix</code> and <code>postfix</code> 
     * for starting and ending of result <code>String</code>
     * 
     * @param collection <code>Collection</code> to represent
     * @param prefix <code>String</code> to append to start of result.
     * @param postfix <code>String</code> to append to end of result.
     * @return <code>Collection</code> as <code>String</code>
     */
    public static String toString(final Collection<?> collection, String prefix, String postfix) {
        final StringBuilder result = new StringBuilder();
        if (prefix != null) {
            result.append(prefix);
        }
        if (collection != null) {
            final Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final Object value = iterator.next();
                // Elements must not be null, since toString() is called on each one directly.
                result.append(value.toString());
                if (iterator.hasNext()) {
                    // A bare comma with no space: elements "a" and "b" with prefix "[" and postfix
                    // "]" give "[a,b]".
                    result.append(COLLECTION_SEPARATOR);
                }
            }
        }
        if (postfix != null) {
            result.append(postfix);
        }
        return result.toString();
    }
    
    /**
     * Represents <code>Object</code> array as <code>String</code>
     * 
     * @param objects <code>Object</code> array to represent
     * @return <code>Object</code> array as <code>String</code>
     */
    public static String toString(final Object[] objects) {
        // {"a","b"} gives "{\n\ta\n\tb\n}", and a null array gives "{\nnull\n}".
        final StringBuilder stringBuilder = new StringBuilder("{\n");
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                stringBuilder.append("\t").append(objects[i]);
                if (i < objects.length - 1) {
                    stringBuilder.append("\n");
                }
            }
        } else {
            stringBuilder.append("null");
        }
        return stringBuilder.append("\n}").toString();
    }
    
    /**
     * Represents given {@link Throwable} instance (or its cause, if present) as <code>String</code> by calling 
     * {@link Throwable#toString()} and appending the first stack trace element of the given object's class,
     * or the top stack trace element if there is none
     * 
     * @param object <code>Object</code> to represent occurred error
     * @param ex occurred error
     * @return representing <code>String</code> line
     */
    public static String representError(Object object, Throwable ex) {
        final Throwable throwable;
        // The cause is reported in preference to the wrapper, and only one level deep.
        if (ex.getCause() != null) {
            throwable = ex.getCause();
        } else {
            throwable = ex;
        }
        final String msg = throwable.toString();
        final StackTraceElement[] elements = throwable.getStackTrace();
        if (elements != null && elements.length > 0) {
            StackTraceElement element = elements[0];
            // Picks the first frame whose class name equals the runtime class of object, which
            // must not be null. Without such a frame, the top frame is kept.
            for (final StackTraceElement stackTraceElement : elements) {
                if (stackTraceElement != null
                        && stackTraceElement.getClassName().equals(object.getClass().getName())) {
                    element = stackTraceElement;
                    break;
                }
            }
            // This is null only when the top frame itself is null. Then just the message is
            // returned.
            if (element != null) {
                return msg + " @ " + element;
            }
            return msg;
        }
        return msg;
    }
    
    /**
     * Removes extension from file name
     * @param fileName name of file
     * @return if the fileName contains extension than cutted name without extension is returned
     * otherwise fileName is returned.
     */
    public static String removeExtension(String fileName) {
        if (!ObjectUtils.isNullOrEmpty(fileName)) {
            // Only the last dot counts, wherever it appears: "archive.tar.gz" gives "archive.tar".
            // A name without a dot is returned unchanged.
            int extensionPos = fileName.lastIndexOf(FILE_EXTENSION_SEPARATOR);
            if (extensionPos != -1) {
                fileName = fileName.substring(0, extensionPos);
            }
        }
        
        return fileName;
    }
    
    /**
     * Changes extension of file to a new one. If fileName contains extension it will be replaced with the new, 
     * otherwise a new will be appended to fileName 
     * @param fileName name of file
     * @param newExtension new extension of file
     * @return changed file name
     */
    public static String changeExtension(String fileName, String newExtension) {
        // The new extension must carry its own dot: ("a.txt", ".csv") gives "a.csv", but "csv"
        // gives "acsv". fileName must not be null.
        return removeExtension(fileName).concat(newExtension);
    }
    
    /**
     * Cuts file name (without extension) from path
     * @param path 
     * @return file name, starting with the last path separator if there is one
     */
    public static String cutFileNameFromPath(String path) {
        // path must not be null. The extension is removed after the file name is cut out.
        String name = path;
        
        // Backslash takes priority. Forward slashes are looked for only when no backslash is
        // present.
        int startIndex = name.lastIndexOf("\\");
        
        if(startIndex < 0) {
            startIndex = name.lastIndexOf("/");
        }
        
        // A separator at index 0 is not treated as a split point, so "/file" comes back whole.
        if(startIndex > 0) {
            if (startIndex == name.length()-1) {
                // drop the trailing separator and look again
                return cutFileNameFromPath(name.substring(0, startIndex));
            }
            // The leading separator is kept: "C:\\dir\\file.txt" gives "\\file", and "a/b/"
            // recurses to "a/b" and gives "/b".
            return removeExtension(name.substring(startIndex));
        }else {
            return removeExtension(name);
        }
    }
    
    /**
     * Gets file extension form fileName
     * @param fileName
     * @return if fileName is not null and contains extension than extension is returned 
     * even if it is empty string, else empty string "" is returned
     */
    public static String getExtension(String fileName) {
        String result = "";
        
        if (!ObjectUtils.isNullOrEmpty(fileName)) {
            int extensionPos = fileName.lastIndexOf(FILE_EXTENSION_SEPARATOR);
            if (extensionPos != -1 && extensionPos < fileName.length() + 1) {
                // "a.tar.gz" gives "gz", and "name." gives an empty string.
                result = fileName.substring(extensionPos + 1);
            }
        }
        
        return result;
    }

    /**
     * @see #getterComparisonString(Object, Object, String, String...)
     */
    public static <E, V extends E> String getterComparisonString(E o1, V o2) {
        return getterComparisonString(o1, o2, "\t");
    }
    
    /**
     * @see #getterComparisonString(Object, Object, String, String...)
     */
    public static <E, V extends E> String getterComparisonString(E o1, V o2, String prefix) {
        return getterComparisonString(o1, o2, prefix, new String[0]);
    }
    
    /**
     * Compares the values returned by all public no-argument getters of two objects and returns a line
     * for every getter whose values differ. Getters whose names are listed in <code>ignorable</code> are skipped.
     * If any object is <code>null</code> than the appropriate message string is returned 
     * @param o1
     * @param o2
     * @param prefix
     * @param ignorable getter names that should be ignored
     * @return differing values, one per line
     */
    public static <E, V extends E> String getterComparisonString(E o1, V o2, String prefix, String... ignorable) {
        if (o1 == null) {
            return "first object is null";
        }
        
        if(o2 == null) {
            return "second object is null";
        }
        List<String> ignore = new ArrayList<String>(Arrays.asList(ignorable));

        StringBuilder sb = new StringBuilder();
        
        Method[] methods1 = o1.getClass().getMethods();
        
        // getMethods returns methods in no particular order. Sorting by name keeps the output
        // order stable between runs.
        Arrays.sort(methods1, new Comparator<Method>() {
          @Override
          public int compare(Method o1, Method o2) {
            return o1.getName().compareTo(o2.getName());
          }
        });
        
        for (Method method1 : methods1) {
            // Any public no-argument method starting with "get" qualifies, getClass included.
            // Entries in ignorable are matched against the full method name, e.g. "getPrice".
            if (method1.getName().startsWith("get") && method1.getParameterTypes().length <= 0
                    && !ignore.contains(method1.getName())) {
                try {
                    Method method2 = null;
                    // The counterpart is looked up by name on the runtime class of o2. When it has
                    // none, the string "null" stands in for its value and is compared as such.
                    for (Method m : o2.getClass().getMethods()) {
                        if (m.getName().equals(method1.getName())
                                && m.getParameterTypes().length == 0) {
                            method2 = m;
                            break;
                        }
                    }
                    Object result1 = method1.invoke(o1);
                    Object result2 = method2 == null ? "null" : method2.invoke(o2);
                    if (!ObjectUtils.isEqual(result1, result2)) {
                        // With prefix "\t" and getPrice returning 1 and 2, this writes "\tPrice:
                        // 1!=2".
                        sb.append(String.format("%s%s: %s!=%s", prefix, method1.getName().substring(3),
                                getResultString(result1), getResultString(result2)));
                        sb.append("\n");
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // Exceptions thrown by a getter arrive wrapped in InvocationTargetException
                    // and become one line of output. The comparison goes on with the next getter.
                    sb.append(String.format("%s%s call of %s caused exception %s\n", prefix, method1.getName(),
                            o1.getClass(), e.getMessage()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Gets object returns its values string. Every property values string has prefix <code>prefix</code>.
     * Every properties string ends with separator newline character 
     * @param o
     * @return object properties separated by newline 
     */
    public static String getterString(Object o) {
        return getterString(o, "\t");
    }

    /**
     * Gets object returns its values string. Every property values string has prefix <code>prefix</code>.
     * Every properties string ends with separator newline character 
     * @param o
     * @param prefix 
     * @return object properties separated by newline 
     */
    public static String getterString(Object o, String prefix) {
        return getterString(o, prefix, "\n");
    }
    
    /**
     * Gets object returns its values string. Every property values string has prefix <code>prefix</code>.
     * Every property string ends with <code>separator</code>
     * @param o
     * @param prefix
     * @param separtor
     * @return object properties separated by <code>separator</code> 
     */
    public static String getterString(Object o, String prefix, String separtor) {
        StringBuilder sb = new StringBuilder();
        // o must not be null. Getters are sorted by name, as in getterComparisonString, for a
        // stable order.
        Method[] methods = o.getClass().getMethods();
        
        Arrays.sort(methods, new Comparator<Method>() {
          @Override
          public int compare(Method o1, Method o2) {
            return o1.getName().compareTo(o2.getName());
          }
        });
        
        for (Method method : methods) {
            if (method.getName().startsWith("get") && method.getParameterTypes().length <= 0) {
                try {
                    Object result = method.invoke(o);
                    // The separator follows every entry, including the last one.
                    sb.append(prefix).append(method.getName().substring(3))
                        .append("=").append(getResultString(result))
                        .append(separtor);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    sb.append(String.format("%s%s call of %s caused exception %s\n", prefix, method.getName(),
                            o.getClass(), e.getMessage()));
                }
            }
        }
        return sb.toString();
    }
    
    private static String getResultString(Object result1) {
        if(result1 == null) {
            return "null";
        }else if (result1.getClass().equals(Long.TYPE) || result1 instanceof Long) {
            return String.format("%s (%s)", DateUtils.format(((Long)result1).longValue()), result1);
        } else {
            return result1.toString();
        }
    }

    public static boolean isBlank(String str) {
        int strLen;
        // Null, empty and whitespace-only strings all count as blank, by Character.isWhitespace.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static String defaultStringWithWarning(String value, String field) {
        // A warning is logged for null, empty or whitespace-only input. Only null is replaced,
        // with an empty string. Blank non-null values are returned as they are.
        if (org.apache.commons.lang3.StringUtils.isBlank(value)) {
            LOGGER.warn("\"{}\" value is blank", field);
        }

        return org.apache.commons.lang3.StringUtils.defaultString(value);
    }
    
    public static String getMaxVersion(String version1, String version2) {
        if (version1 == null) {
            if (version2 != null) {
                return version2;
            } else {
                // Two null versions cannot be ordered and are rejected.
                throw new IllegalStateException("Unresolvable situation. What is the max: " + version1 + " " + version2);
            }
        } else if (version2 == null) {
            return version1;
        }
        if (version1.equals(version2)) {
            return version1;
        }
        //v 1.1 vs v 1.1.2
        for (int i = 0; i < Math.min(version1.length(), version2.length()); i++) {
            char c1 = version1.charAt(i);
            char c2 = version2.charAt(i);
            if (c1 != c2) {
                if (Character.isDigit(c1) && Character.isDigit(c2)) {
                    int end1 = i;
                    int end2 = i;
                    while (end1 < version1.length() && Character.isDigit(version1.charAt(end1))) {
                        end1++;
                    }
                    while (end2 < version2.length() && Character.isDigit(version2.charAt(end2))) {
                        end2++;
                    }
                    if (end1 != end2) {
                        return end1 > end2 ? version1 : version2;
                    }
                }
                return c1 > c2 ? version1 : version2;
            }
        }
        // When one version is a prefix of the other, the longer one wins: "1.1" against "1.1.2"
        // gives "1.1.2".
        if (version1.length() != version2.length()) {
            return version1.length() > version2.length() ? version1 : version2;
        } else {
            throw new IllegalStateException("Unresolvable situation. What is the max: " + version1 + " " + version2);
        }
    }

}
