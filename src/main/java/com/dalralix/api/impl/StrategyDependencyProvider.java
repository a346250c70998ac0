/*
 * Fills a strategy's public fields marked with JFXInject with the matching service taken from the
 * given context. The field's declared type picks which context getter to use, and IContext fields
 * receive the context itself. Annotated fields of any other type are left untouched. A failure on
 * any field stops the pass and is rethrown as JFException naming that field, so fields visited
 * earlier may already be set.
 */
package com.dalralix.api.impl;

import com.dalralix.api.IAccount;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.IDataService;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IIndicators;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IReportService;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.JFException;
import com.dalralix.api.JFUtils;
import com.dalralix.api.JFXInject;

import java.lang.reflect.Field;

public class StrategyDependencyProvider {
    public static void inject(IJFRunnable strategy, IContext context) throws JFException {
        // getFields returns only public fields, inherited ones included, so an annotated private
        // or protected field is never reached.
        Field[] fields = strategy.getClass().getFields();
        for (Field field : fields) {
            JFXInject jfxInject = field.getAnnotation(JFXInject.class);
            if (jfxInject != null) {
                try {
                    // Matching uses exact class equality, so a field declared as a subtype or
                    // supertype of these interfaces, such as Object, matches no branch and keeps
                    // its value.
                    Class type = field.getType();
                    if (type.equals(IEngine.class)) {
                        field.set(strategy, context.getEngine());
                    }
                    else if (type.equals(IConsole.class)) {
                        field.set(strategy, context.getConsole());
                    }
                    else if (type.equals(IAccount.class)) {
                        field.set(strategy, context.getAccount());
                    }
                    else if (type.equals(IDataService.class)) {
                        field.set(strategy, context.getDataService());
                    }
                    else if (type.equals(IHistory.class)) {
                        field.set(strategy, context.getHistory());
                    }
                    else if (type.equals(IIndicators.class)) {
                        field.set(strategy, context.getIndicators());
                    }
                    else if (type.equals(IReportService.class)) {
                        field.set(strategy, context.getReportService());
                    }
                    else if (type.equals(IUserInterface.class)) {
                        field.set(strategy, context.getUserInterface());
                    }
                    else if (type.equals(JFUtils.class)) {
                        field.set(strategy, context.getUtils());
                    }
                    else if (type.equals(IContext.class)) {
                        field.set(strategy, context);
                    }
                }
                catch (Exception e) {
                    throw new JFException("Error while setting value for the field [" + field.getName() + "]", e);
                }
            }
        }
    }
}
