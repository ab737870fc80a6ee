package app.log;

/**
 * A unit of work for TaskQueue.
 */
public interface LogTask {

    void execute();
}
