/*
 * Queues network requests by priority and feeds them one at a time to a TaskDispatcher. Two
 * handler message ids drive the schedule: 65281 reruns scheduleNext, and 65282 is the 60 s timeout
 * of the current task. submit inserts into pendingTasks and schedules, and scheduleNext may
 * pre-empt the current task when a higher-priority request reaches the head. cancelTasks and
 * recycleTask return dropped requests to a pool that obtainTask draws from.
 */
package com.evsaro.network;

import android.os.Message;

import com.evsaro.util.Logger;

import java.util.Vector;

/**
 * 
 * TaskManager Network Module
 * 
 */

public final class TaskManager {
    private LooperThread thread;
    TaskMessageHandler handler; 
    /**
     * Waiting requests, ordered by priority from high to low, oldest first among equal priorities.
     */
    private Vector pendingTasks = null;
    private Vector recycledTasks = null;    // Task Pool
    /**
     * Request last handed to the dispatcher; cleared here when it is pre-empted or cancelled.
     */
    NetworkRequest currentTask = null;
    /**
     * While true and a current task exists, scheduleNext only reposts itself instead of starting
     * another.
     */
    boolean suspended = false;

    TaskDispatcher dispatcher;
    TaskObserver observer;

    public TaskManager() {
        thread = new LooperThread(this);
        thread.start();

        observer = new TaskResultObserver(this);
        dispatcher = new TaskDispatcher(this, observer);
    }

    public final void finalize() {
        shutdown();
    }

    /**
     * Each step checks for null, so a second call, such as from finalize after an explicit
     * shutdown, does nothing more.
     */
    public final void shutdown() {
        cancelTasks(0); // cancel all

        if (dispatcher != null) {
            dispatcher.stopDispatcher();
            dispatcher = null;
        }

        if (thread != null) {
            thread.quitLooper();            
            thread.interrupt();
            thread = null;
        }

        currentTask = null;
        observer = null;

        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }

        if (recycledTasks != null) {
            recycledTasks.clear();
            recycledTasks = null;
        }
    }

    /**
     * submit a task
     * @param task
     */
    public final boolean submit(final NetworkRequest task) {
        boolean result = false;

        if (task != null) {
            String host = task.getHost();
            // Requests without a host are rejected and never queued.
            if ((host == null) || (host.length() <= 0)) {
                Logger.error("The host address for the task is empty");
                return result;
            }

            if (pendingTasks == null) {
                pendingTasks = new Vector();
            }

            int index = 0;
            int priority = task.getPriority(); // default value: 2
            // Scans from the tail for the last request with priority at least this one's and
            // inserts after it. With queued priorities 3, 2, 2, 1 and a new 2, the scan stops at
            // index 2 and the task goes to index 3, before the 1; if no such request exists it
            // goes to the front.
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                NetworkRequest r = (NetworkRequest)pendingTasks.elementAt(i);
                if ((r != null) && r.getPriority() >= priority) {
                    index = i + 1;
                    break;
                }
            }

            int count = pendingTasks.size();
            if (index >= count) {
                pendingTasks.add(task);
            }
            else {
                pendingTasks.insertElementAt(task, index);
            }
            // Only a front insertion may pre-empt the running task.
            scheduleNext(index == 0);
            return true;
        }

        return result;
    }

    /**
     * Get a task object.
     * 
     * @param host
     *            Address
     * @param port
     *            Port
     * @param type
     *            Task type
     * @param method
     *            HTTP Method
     * @param listener
     *            Callback class
     * @return Task object
     */
    public final synchronized NetworkRequest obtainTask(final String host, int port,
            int type, int method, final DataListener listener) {
        NetworkRequest request = null;
        int size = (recycledTasks != null ? recycledTasks.size(): 0);
        if (size > 0) {
            // Takes the most recently recycled request; reuse resets all its fields and sets mode
            // 1.
            request = (NetworkRequest)recycledTasks.remove(size - 1);
            request.reuse(host, port, type, 1, method, listener);
        } 
        else {
            request = new NetworkRequest(host, port, type, 1, 
                    method, listener);
            // Only newly created requests are marked recyclable, so only they enter the pool on
            // recycling.
            request.markRecyclable();
        }
        return request;
    }

    private synchronized boolean scheduleNext(boolean moveFront) {
        if (dispatcher == null) {
            return false;
        }

        int count = (pendingTasks != null ? pendingTasks.size(): 0);
        boolean clearCurrent = false;
        if (currentTask != null) {
            // Pre-emption needs a strictly higher priority at the head; an equal priority waits.
            if (moveFront && (count > 0)) { // check if need to clear current
                int priority = currentTask.getPriority();
                NetworkRequest r = (NetworkRequest)pendingTasks.elementAt(0);
                if (r.getPriority() > priority) {
                    if (handler != null) {
                        // Drops the replaced task's pending timeout so it can't fire against the
                        // next current task.
                        handler.removeMessages(65282);
                    }
                    currentTask.checkListener();
                    recycleTask(currentTask);
                    currentTask = null;
                    clearCurrent = true;
                }
            }
            if (clearCurrent || suspended) {
                // The rerun message comes back through handleMessage, which calls scheduleNext
                // again.
                sendMessage(65281, false, 0); // delay 0
                return false;
            }
        }

        if (dispatcher.hasPendingTask()) {
            // Reposts instead of waiting; sendMessage skips it if 65281 is already queued, so
            // retries don't pile up.
            sendMessage(65281, false, 0);
            return false; // Already have one task pending
        }
        if (count <= 0) {
            return false;
        }
        currentTask = (NetworkRequest)pendingTasks.remove(0); 
        if (currentTask == null) {
            return false;
        }
        // A 60 s watchdog; replacePending removes any earlier timeout so only the newest task is
        // timed.
        sendMessage(65282, true, 60000);  
        dispatcher.submitTask(currentTask);
        // Wakes any thread waiting on this object's monitor.
        notifyAll();
        return true;
    }   

    /** posts a message to run the next task */
    final void scheduleRun() {
        sendMessage(65281, false, 0);
    }

    /** handles the messages posted through sendMessage */
    final void handleMessage(int what) {
        switch (what) {
        case 65281:
            scheduleNext(false);
            break;
        case 65282: // the current task timed out
            if (currentTask != null) {
                // Only the running request is cancelled; the observer reports it as state 1,
                // recycles it and runs the next queued one.
                NetworkRequest task = currentTask;
                if (dispatcher != null) {
                    dispatcher.cancelByType(task.getMode());
                }
                if (observer != null) {
                    observer.onResult(task, null, 1);
                }
            }
            break;
        default:
            break;
        }
    }

    final void sendMessage(int id, boolean replacePending, int delayMillis) {
        // Nothing is posted until both handler and thread are set.
        if ((handler != null) && (thread != null)) {
            if (replacePending) {
                handler.removeMessages(id);
            }
            // Without replacePending, an id that is already queued is not queued twice.
            boolean pending = handler.hasMessages(id);
            if (!pending) {
                Message message = Message.obtain();
                message.what = id;
                handler.sendMessageDelayed(message, delayMillis);
            }
        }
    }

    public final synchronized void cancelTasks(int type) {
        int count = (pendingTasks != null ? pendingTasks.size(): 0);
        NetworkRequest r = null;
        // Walks backwards so removing an element doesn't shift the ones still to visit.
        for (int i = count - 1; i >= 0; i--) { // clear pending
            r = (NetworkRequest)pendingTasks.elementAt(i);
            if (r != null) {
                if ((type <= 0) || (r.getType() == type)) {
                    pendingTasks.remove(i);
                    recycleTask(r);
                }
            }
        }

        // Type 0 or less matches everything and cancels the dispatcher even with no current task,
        // passing mode 0 then.
        boolean matched = ((type <= 0) || 
                ((currentTask != null) && (currentTask.getType() == type)));
        if (matched) {
            if (dispatcher != null) {
                dispatcher.cancelByType((currentTask != null ? currentTask.getMode(): 0));
            }
            if (currentTask != null) {
                recycleTask(currentTask);
                currentTask = null;
            }
        }
    }

    final synchronized void recycleTask(final NetworkRequest request) {
        if ((request != null) && request.isRecyclable()) {
            int count = (recycledTasks != null ? recycledTasks.size(): 0);
            // The identity scan keeps a request from entering the pool twice, which would hand one
            // object to two callers of obtainTask.
            for (int i = 0; i < count; i++) {
                if (recycledTasks.elementAt(i) == request) { // has been recycled
                    return; // single instance
                }
            }
            request.recycle();
            if (recycledTasks == null) {
                recycledTasks = new Vector();
            }
            recycledTasks.add(request);
        }
    }

}
