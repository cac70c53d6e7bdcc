/*
 * Class-file-retained marker for methods and constructors, with two free-text strings that default
 * to empty and a pure flag that defaults to false.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NonNls;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface EffectSpec {
    @NonNls String value() default "";

    @NonNls String mutates() default "";

    boolean pure() default false;
}
