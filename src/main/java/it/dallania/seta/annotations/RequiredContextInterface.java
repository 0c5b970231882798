/*
 * A field-level marker annotation with no elements, kept at runtime so reflection can find it.
 */
package it.dallania.seta.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequiredContextInterface {
}
