/*
 * Wraps one AsyncTask and forwards its four callbacks to the abstract methods. It records in
 * status whether the load has not started, is running or has ended.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A load that runs onPreExecute() on the main thread, doInBackground() on a background thread and
 * then onPostExecute(result), or onCancelled(), on the main thread. Loads run one after another in
 * the order they were started.
 */
public abstract class BaseLoadTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Volatile, so a read from any thread sees the latest step. FINISHED is set before the
     * subclass callback runs, so that callback already sees it.
     */
    public volatile Status status = Status.PENDING;

    private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
        @Override
        protected void onPreExecute() {
            BaseLoadTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Runs off the main thread; the returned object is passed unchanged to onPostExecute.
            return BaseLoadTask.this.doInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            status = BaseLoadTask.Status.FINISHED;
            BaseLoadTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            status = BaseLoadTask.Status.FINISHED;
            BaseLoadTask.this.onCancelled();
        }
    };

    public final void execute() {
        status = Status.RUNNING;
        // Call once per instance: the wrapped AsyncTask can run only once, and a second call
        // throws IllegalStateException.
        task.execute();
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
