/*
 * Marker annotation for fields, with no members and class-file retention.
 */
package meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Hint {
}
