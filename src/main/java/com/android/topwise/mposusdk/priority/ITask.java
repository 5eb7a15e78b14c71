/*
 * Contract for queued work: runnable, comparable for ordering, with settable priority and
 * sequence.
 */
package com.android.topwise.mposusdk.priority;

public interface ITask extends Comparable<ITask> {

    void run();

    Priority getPriority();

    void setPriority(Priority prio);

    int getSequence();

    void setSequence(int seq);

}
