/*
 * Runtime field annotation giving length bounds, an exact length and prefix and suffix text that
 * BaseDataBean.fillRandomData hands to its random generators.
 */
package com.brisarix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Randomizer {
    int minLength() default 0;

    int maxLength() default 0;

    int length() default 0;

    String prefix() default "";

    String suffix() default "";
}
