// Stand-in for the band SDK's command handler: runs a device's commands one at a time on the main
// looper. Each waits its Command.delay; the next starts when the device reports the current one done.
package com.android.mltcode.blecorelib.imp;

import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.listener.OnReplyCallback;

import java.util.LinkedList;

public abstract class CmdHandler extends Handler {

    /** Each entry: {Command, OnReplyCallback or null}. */
    private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
    private Object[] current;

    protected CmdHandler() {
        super(Looper.getMainLooper());
    }

    /** Starts the GATT operation of a command; false when it cannot start. */
    protected abstract boolean execute(Command command, OnReplyCallback callback);

    /** Called each time the queue runs empty. */
    protected abstract void idle();

    public void add(OnReplyCallback callback, Command command) {
        queue.add(new Object[]{command, callback});
        if (current == null) {
            next();
        }
    }

    public boolean isIdle() {
        return current == null;
    }

    /** The current command's operation ended: error is null on success, result goes to the callback. */
    public void done(Object result, String error) {
        Object[] job = current;
        if (job == null) {
            return;
        }
        OnReplyCallback callback = (OnReplyCallback) job[1];
        if (callback != null) {
            if (error == null) {
                callback.success(this, (Command) job[0], result);
            } else {
                callback.error(this, (Command) job[0], error);
            }
        }
        next();
    }

    /** Forgets the queued commands (the link is gone). */
    public void clear() {
        queue.clear();
        current = null;
    }

    private void next() {
        current = queue.poll();
        if (current == null) {
            idle();
            return;
        }
        final Object[] job = current;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A job cleared while it waited is not sent.
                if (job == current && !execute((Command) job[0], (OnReplyCallback) job[1])) {
                    done(null, "not sent");
                }
            }
        }, ((Command) job[0]).delay);
    }
}
