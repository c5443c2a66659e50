/*
 * Declares an annotation for parameters and methods that carries a description, a return
 * description and two nullability flags, kept in class files but not readable through reflection
 * at run time; its defaults come from the constants declared inside it.
 */
package markers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.Hint;

@Documented @Target({ElementType.PARAMETER, ElementType.METHOD}) @Retention(RetentionPolicy.CLASS)
public @interface Documentation {

    @Hint String THIS_PARAMETER = "this";
    @Hint String DEFAULT_DESCRIPTION = "The method argument (if parameter was annotated) or this container (if instance method was annotated)";
    @Hint String DEFAULT_RETURN_DESCRIPTION = "This container (if the parameter was annotated) or the return value (if instance method was annotated)";

    @Hint String RETURN_DESCRIPTION = "The return value of this method";
    // Aliases THIS_PARAMETER, so both constants always hold the same value.
    @Hint String THIS_KEYWORD = THIS_PARAMETER;

    String description() default DEFAULT_DESCRIPTION;
    // nullable and notNull are independent flags; nothing here stops both being set.
    boolean nullable() default false;
    boolean notNull() default false;
    String returnDescription() default DEFAULT_RETURN_DESCRIPTION;

}
