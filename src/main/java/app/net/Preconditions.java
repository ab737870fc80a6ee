/*
 * Static argument checks that throw NullPointerException or IllegalArgumentException on failure;
 * the requireNonNull forms return their argument, so a check and an assignment fit in one
 * expression.
 */
package app.net;

import java.util.Objects;

public final class Preconditions {

    public static void requireAllNonNull(Object... args) {
        // Stops at the first null.
        for (Object a : args) {
            Objects.requireNonNull(a);
        }
    }

    static void checkArgument(boolean cases) {
        if (!cases) {
            throw new IllegalArgumentException();
        }
    }

    static void checkArgument(boolean cases, String msg) {
        if (!cases) {
            throw new IllegalArgumentException(msg);
        }
    }

    public static <T> T requireNonNull(T arg) {
        Objects.requireNonNull(arg);
        return arg;
    }

    public static <T> T requireNonNull(T arg, String msg) {
        Objects.requireNonNull(arg, msg);
        return arg;
    }
}
