package task;

/**
 * A task that carries the index it was created for (a page), to compare when it runs.
 */
public abstract class IndexedTask implements Runnable {
    protected int index;

    public IndexedTask(int index) {
        this.index = index;
    }
}
