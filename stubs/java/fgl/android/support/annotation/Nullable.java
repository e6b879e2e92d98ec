package fgl.android.support.annotation;

/**
 * Stand-in for the Enhance SDK's copy of the support library's Nullable annotation: marks a value
 * that may be null. It has no effect at run time.
 */
public @interface Nullable {
}
