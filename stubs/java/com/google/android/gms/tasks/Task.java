// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task), written for this project; only the members the app uses.
package com.google.android.gms.tasks;

/**
 * A finished piece of work: a result or an exception. Tasks.forResult / forException make one.
 */
public class Task<T>
{
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful()
    {
        return exception == null;
    }

    public Exception getException()
    {
        return exception;
    }

    public T getResult()
    {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }
}
