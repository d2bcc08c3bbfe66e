/*
 * Runtime field annotation pairing a name with a locator string, both required, readable through
 * reflection.
 */
package com.brisarix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FindBy {
    String name();
    String locator();
}
