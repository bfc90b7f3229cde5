/*
 * Declares an abstract class with no fields, methods or behaviour of its own.
 */
package androidx.media3.datasource;

public abstract class l0 {
}
