package com.bradato.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a warning of a static checker as reviewed, with the reason.
 */
@Retention(RetentionPolicy.CLASS)
public @interface SuppressWarnings {
    /**
     * Names of the checker warnings that have been reviewed; empty by default.
     */
    String[] value() default {};

    String justification() default "";
}
