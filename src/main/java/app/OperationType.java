/*
 * Holds two int constants, implicitly public static final, valued 1 and 2.
 */
package app;

public interface OperationType {
    int TYPE_READ = 1;
    int TYPE_WRITE = 2;
}
