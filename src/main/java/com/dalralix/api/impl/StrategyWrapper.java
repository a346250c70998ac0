/*
 * Wraps an IStrategy, given either as a file or as an instance, and builds the display name shown
 * for it. It also offers a one-line error text that points at the owner's own code.
 */
package com.dalralix.api.impl;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IStrategy;

import java.io.File;

public class StrategyWrapper extends JFRunnableWrapper<IStrategy> {

    /**
     * Base for the names of new unsaved strategies; getName appends the new-file index, so
     * "Strategy" with index 3 gives "*Strategy3".
     */
    private String templateName = "Strategy";

    public StrategyWrapper() {
    }

    public StrategyWrapper(File localFile) {
        super(localFile);
    }

    public StrategyWrapper(IStrategy strategy) {
        this.jfRunnable = strategy;
    }

    @Override
    public String getName() {
        if (isNewUnsaved) {
            return "*" + templateName + newFileIndex;
        }
        if (srcFile != null) {
            if (isModified) {
                return "*" + srcFile.getName();
            } else {
                return srcFile.getName();
            }
        }
        if (binFile != null) {
            return binFile.getName();
        }
        if (jfRunnable != null) {
            return jfRunnable.getClass().getSimpleName();
        }
        return null;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public static String representError(Object owner, Throwable ex) {
        // Only one level of cause is unwrapped; a deeper chain is not followed.
        Throwable throwable = null;
        if (ex.getCause() != null) {
            throwable = ex.getCause();
        } else {
            throwable = ex;
        }
        String msg = throwable.toString();
        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements != null && elements.length > 0) {
            StackTraceElement element = elements[0];
            // The first frame whose class name equals the owner's runtime class exactly is
            // preferred, so frames of its nested or anonymous classes do not match. With no match
            // the top frame is kept, giving text like "java.lang.ArithmeticException: / by zero @
            // MyStrategy.onBar(MyStrategy.java:40)".
            for (StackTraceElement stackTraceElement : elements) {
                if (stackTraceElement != null && stackTraceElement.getClassName().equals(owner.getClass().getName())) {
                    element = stackTraceElement;
                    break;
                }
            }
            if (element != null) {
                msg += " @ " + element;
            }
            return msg;
        } else {
            return msg;
        }
    }

}
