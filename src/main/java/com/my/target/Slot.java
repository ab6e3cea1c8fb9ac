/*
 * Named generic holder for a value plus an index and a count. All of these are mutable except the
 * name. setValue and getValue are not final, so a subclass can change how the value is stored or
 * produced.
 */
package com.my.target;

public abstract class Slot<T> {
    protected int index;
    protected int count;
    private T value;
    protected final String name;

    protected Slot(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public T getValue() {
        return this.value;
    }
}
