/*
 * Meta-annotation, placed on annotation types, carrying one string value.
 */
package markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
public @interface RegExpPattern {
    String value();
}
