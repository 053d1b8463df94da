/*
 * Stand-in for ACRA's report settings annotation: a() is the form key, t() the logcat arguments.
 */
package org.acra.c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface a {
    String a();

    String[] t();
}
