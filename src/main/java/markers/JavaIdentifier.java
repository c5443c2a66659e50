/*
 * Marks text that should be a Java identifier: one start character, then identifier part
 * characters.
 */
package markers;

@RegExpPattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier {}
