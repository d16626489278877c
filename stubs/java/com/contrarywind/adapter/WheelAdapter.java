// Stand-in for Android-PickerView's wheel adapter (com.contrarywind, not served by the registry).
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
