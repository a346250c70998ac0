/*
 * Stand-in for the platform toolkit's column annotation: it marks each constant of a column enum
 * with the column's title key, content class and sizing; ValueGetter marks the enum's static
 * method (column, row object) that gives a cell's value.
 */
package com.dalralix.ui.components.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnDescriptor {

    String title();

    Class<?> contentClass() default String.class;

    boolean sortable() default false;

    boolean resizable() default true;

    int width() default -1;

    int maxWidth() default -1;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface ValueGetter {
    }
}
