/*
 * Marker annotation for methods; with SOURCE retention it is discarded at compile time.
 */
package com.prinorio.fancy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target( { ElementType.METHOD })
public @interface JNI {

}
