// Stand-in for the Play Core tasks API (always complete and successful).
package com.google.android.play.core.tasks;

public final class Task<T> {
    public interface OnCompleteListener<T> { void onComplete(Task<T> task); }

    private final T result;

    public Task(T result) { this.result = result; }

    /**
     * Never fails, unlike real Play Core tasks.
     */
    public boolean isSuccessful() { return true; }
    public T getResult() { return result; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
