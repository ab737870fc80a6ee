/*
 * Runnable that stores the strings given to its constructor and passes them to the abstract
 * run(String...) when executed; the no-arg constructor leaves them null.
 */
package com.melnelix.peiyinkuangjapanese.base;

public abstract class ParamTask implements Runnable {

    private String[] params;

    public abstract void run(String... params);

    public ParamTask() {
    }

    public ParamTask(String... params) {
        this.params = params;
    }

    @Override
    public void run() {
        run(params);
    }
}
