/*
 * Field annotation, kept at runtime for reflection, that carries one string key for each field it
 * marks.
 */
package com.obtarex.masdedetv.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SharedPreferencesUser {
    String value();
}
