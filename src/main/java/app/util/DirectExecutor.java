/*
 * Executor that runs each task inline on the calling thread when mode is 0, and drops the task for
 * any other mode.
 */
package app.util;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable command) {
        switch (mode) {
            case 0:
                command.run();
                break;
        }
    }
}
