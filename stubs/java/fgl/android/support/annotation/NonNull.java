package fgl.android.support.annotation;

/**
 * Stand-in for the Enhance SDK's copy of the support library's NonNull annotation: marks a value
 * that is never null. It has no effect at run time.
 */
public @interface NonNull {
}
