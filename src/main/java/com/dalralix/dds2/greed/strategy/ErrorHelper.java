/*
 * Builds a one-line error description: the toString of the exception's direct cause, or of the
 * exception if it has none, followed by " @ " and a stack frame.
 */
package com.dalralix.dds2.greed.strategy;

public class ErrorHelper
{
    public static String representError(
        Object source, Throwable exception)
    {
        String msg = "";
        Throwable throwable = null;
        if (exception.getCause() != null)
            throwable = exception.getCause();
        else
            throwable = exception;
        msg = throwable.toString();
        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements != null && elements.length > 0)
        {
            StackTraceElement e = elements[0];
            // With a source, the first frame whose class name equals the source's runtime class is
            // used; otherwise, or when none matches, the top frame.
            if (source != null)
            {
                // prefer the first frame belonging to the source's class
                for (StackTraceElement se : elements)
                {
                    if (se != null)
                        if (se.getClassName().equals(
                            source.getClass().getName()))
                        {
                            e = se;
                            break;
                        }
                }
            }
            // A null top frame adds no location.
            if (e != null)
                msg += " @ " + e;
        }
        return msg;
    }
}
