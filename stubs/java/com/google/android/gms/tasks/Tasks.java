// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Tasks), written for this project; only the members the app uses.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks
{
    private Tasks()
    {
    }

    public static <T> Task<T> forResult(T result)
    {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception e)
    {
        return new Task<T>(null, e);
    }

    /** Tasks here are finished when made, so there is never anything to wait for. */
    public static <T> T await(Task<T> task, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException
    {
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
