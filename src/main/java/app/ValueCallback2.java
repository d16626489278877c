/*
 * Same shape as ResultCallback but a distinct type, so neither substitutes for the other.
 */
package app;

public interface ValueCallback2<T> {
    void onSuccess(T data);
    void onFailure(String code, String message);
}
