/*
 * Annotation carrying one required string value, with class-file retention by default.
 */
package markers;

public @interface Literal {
    String value();
}
