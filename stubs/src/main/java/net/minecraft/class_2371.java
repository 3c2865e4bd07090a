// Stand-in for Minecraft's DefaultedList (class_2371): a plain growable list.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate = new ArrayList<>();

    public static <E> class_2371<E> of() {
        return new class_2371<>();
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    /**
     * Null elements are accepted, and set and remove throw UnsupportedOperationException, unlike
     * in Minecraft's list.
     */
    @Override
    public void add(int index, E element) {
        delegate.add(index, element);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
