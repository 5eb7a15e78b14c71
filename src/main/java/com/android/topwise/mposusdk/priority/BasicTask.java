package com.android.topwise.mposusdk.priority;

/**
 * Base for tasks run by TaskQueue. Tasks of higher priority run first; tasks of equal priority
 * run in the order they were added (lower sequence first).
 */
public abstract class BasicTask implements ITask {

    private Priority mPriority = Priority.DEFAULT;

    private int mSequence;

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(Priority prio) {
        mPriority = prio;
    }

    @Override
    public int getSequence() {
        return mSequence;
    }

    @Override
    public void setSequence(int seq) {
        mSequence = seq;
    }

    /**
     * A negative result puts this task ahead of another in the queue.
     */
    @Override
    public int compareTo(ITask another) {
        Priority mine = getPriority() == null ? Priority.DEFAULT : getPriority();
        Priority theirs = another.getPriority() == null ? Priority.DEFAULT : another.getPriority();
        if (mine == theirs) {
            return Integer.compare(getSequence(), another.getSequence());
        }
        return Integer.compare(theirs.ordinal(), mine.ordinal());
    }
}
