/*
 * Runs queued tasks in FIFO order on a background thread started on demand; the thread ends when
 * the queue drains, and a later enqueue starts a new one.
 */
package app.log;

import android.util.Log;

import java.util.LinkedList;

public class TaskQueue<T extends LogTask> implements Runnable {

    LinkedList<T> tasks;
    Thread worker;
    boolean running = false;

    public synchronized void enqueue(T entity) {
        if (null == tasks) {
            tasks = new LinkedList<>();
        }
        if (null != entity) {
            Log.i("LogSingleton", "tasks.add(entity);");
            this.tasks.add(entity);
            startWorker();
        }
    }

    public synchronized void startWorker() {
        if (!running) {
            running = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    @Override
    public void run() {
        T task;
        while ((task = next()) != null) {
            task.execute();
        }
    }

    /**
     * Clearing running under the same lock as enqueue means a task added after the empty check
     * starts a fresh worker instead of being stranded.
     */
    private synchronized T next() {
        if (null == tasks || tasks.isEmpty()) {
            running = false;
            return null;
        }
        return tasks.remove();
    }
}
