package com.dalralix.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field of a strategy or plug-in as a parameter the user may set before it runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configurable {
    /**
     * The default is the empty string. Runtime retention lets the settings be read by reflection
     * while the program runs.
     */
    String value() default "";

    boolean obligatory() default false;

    boolean readOnly() default false;

    /**
     * Kept with the settings but not shown in the configuration dialog.
     */
    boolean hidden() default false;

    String[] options() default {};
}
