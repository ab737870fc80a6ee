package app.log;

import android.util.Log;

import java.util.LinkedList;

/**
 * Runs queued tasks in FIFO order on a separate worker thread.
 */
public class TaskQueue<T extends LogTask> implements Runnable {

    LinkedList<T> tasks;
    Thread worker;
    boolean running = false;

    public void enqueue(T entity) {
        if (null == tasks) {
            tasks = new LinkedList<>();
        }
        // Null tasks are ignored; each accepted task tries to start a worker.
        if (null != entity) {
            Log.i("LogSingleton", "tasks.add(entity);");
            this.tasks.add(entity);
            startWorker();
        }
    }

    public void startWorker() {
        if (!running) {
            worker = new Thread(this);
            worker.start();
        }
    }

    @Override
    public void run() {
        // The worker drains the list until it is empty, then clears running.
        running = true;
        if (null != tasks) {
            while (tasks.size() > 0) {
                tasks.remove().execute();
            }
        }
        running = false;
    }
}
