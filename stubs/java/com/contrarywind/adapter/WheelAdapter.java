// Stand-in for contrarywind WheelView's WheelAdapter (com.contrarywind:wheelview, not served).
package com.contrarywind.adapter;

/** The items of a WheelView. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
