/*
 * Two-way outcome: onSuccess gets typed data, onFailure a string code and message.
 */
package app;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onFailure(String code, String message);
}
