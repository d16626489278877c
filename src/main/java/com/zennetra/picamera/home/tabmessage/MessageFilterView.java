/*
 * Shows a row of filter options, one inflated child per CheckableItem plus an optional leading
 * "All" child, and keeps the selection only as each child's selected flag. Layout attributes
 * choose single or multi selection and the child layout, which must contain R.id.view_type_name or
 * construction throws. setItems builds the children and applies the mode's default selection.
 * Clicks, selectChildAt, resetSelection and setSingleSelectItem change the flags. getSelectedItems
 * maps selected children back to items by index, shifted by one when "All" is present. items is
 * null until setItems runs, so methods that read it must come after.
 */
package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CheckableItem;
import com.zennetra.picamera.view.CommonSettingLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageFilterView<T extends CheckableItem> extends CommonSettingLayout implements View.OnClickListener {

    private static final String TAG = MessageFilterView.class.getSimpleName();
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int MAX_DEFAULT_SELECTION = 16;

    private int childLayoutId = 0;
    private int selectMode;
    private List<T> items;
    private boolean hasAllOption;

    public MessageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MessageFilterView);
        // The select mode defaults to single and the child layout is -1 when missing.
        selectMode = typedArray.getInt(R.styleable.MessageFilterView_filter_select_mode, MODE_SINGLE);
        childLayoutId = typedArray.getResourceId(R.styleable.MessageFilterView_filter_child_layout, -1);
        typedArray.recycle();

        validateChildLayout();
    }

    /**
     * The child layout is inflated once only to check it, and that view is discarded;
     * IllegalArgumentException is thrown when the attribute is missing or the layout has no name
     * view.
     */
    private void validateChildLayout() {
        if (-1 == childLayoutId) {
            throw new IllegalArgumentException("Must be set 'childLayout'");
        } else {
            View childView = inflate(getContext(), childLayoutId, null);
            if (null == childView.findViewById(R.id.view_type_name)) {
                throw new IllegalArgumentException("'childLayout' must be contain view of 'R.id.view_type_name'");
            }
        }
    }

    /**
     * Multi mode clears every child and then applies the default of setSingleSelectItem(null), so
     * a reset selects items rather than leaving none selected; single mode selects the first
     * child, which is "All" when present.
     */
    public void resetSelection() {
        if (MODE_MULTI == selectMode) {
            dispatchSetSelected(false);
            setSingleSelectItem(null);
        } else if (MODE_SINGLE == selectMode) {
            selectChildAt(0);
        }
    }

    /**
     * Positions at or past the child count are ignored. Single mode clears every child first so
     * exactly one ends selected, multi mode adds to the current selection, and any other mode
     * value changes nothing.
     */
    public void selectChildAt(int position) {
        int count = getChildCount();
        if (position < count) {

            if (MODE_SINGLE == selectMode) {
                for (int i = 0; i < count; i++) {
                    getChildAt(i).setSelected(false);
                }
            } else if (MODE_MULTI != selectMode) {
                return;
            }
            getChildAt(position).setSelected(true);
        }
    }

    /**
     * Current children are saved before removal so their views can be reused instead of inflated
     * again; the "All" child, when requested, takes the last cached view and is always added
     * first.
     */
    public void setItems(List<T> items, Class<T> cls, boolean hasAll) {
        List<ViewGroup> viewCache = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            viewCache.add((ViewGroup) getChildAt(i));
        }
        removeAllViews();

        View childView;
        this.hasAllOption = hasAll;
        if (hasAll) {
            if (!viewCache.isEmpty()) {
                childView = viewCache.remove(viewCache.size() - 1);

            } else {
                childView = LayoutInflater.from(getContext()).inflate(childLayoutId, this, false);
            }
            TextView tv = childView.findViewById(R.id.view_type_name);
            tv.setText(R.string.all);
            childView.setOnClickListener(this);
            addView(childView);
        }

        for (int i = 0; i <items.size(); i++) {
            if (i < viewCache.size()) {
                childView = viewCache.remove(i);

            } else {
                childView = LayoutInflater.from(getContext()).inflate(childLayoutId, this, false);
            }
            TextView tv = childView.findViewById(R.id.view_type_name);
            tv.setText(items.get(i).getLabel());
            addView(childView);
            childView.setOnClickListener(this);
        }

        viewCache.clear();
        this.items = items;
        // Every call ends by applying a fresh default selection, so a selection made before
        // setItems is not kept.
        if (MODE_MULTI == selectMode) {
            resetSelection();
        } else if (MODE_SINGLE == selectMode) {
            selectChildAt(0);
        }
    }

    /**
     * Returns a new list, empty when nothing is selected. If "All" is selected the whole items
     * list is returned without checking other children. Otherwise each child's name view is
     * tested; ViewGroup.setSelected passes the flag down to descendants, so the name view mirrors
     * the flag set on its child.
     */
    @NonNull
    public List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<>();
        int count = getChildCount();
        if (hasAllOption) {
            View view = getChildAt(0);
            if (null != view && view.isSelected()) {
                selectedItems.addAll(items);

            } else {
                for (int i = 1; i < count; i++) {
                    view = getChildAt(i);
                    View tv = view.findViewById(R.id.view_type_name);
                    if (tv.isSelected()) {
                        // Child i maps to items index i - 1 because child 0 is "All".
                        selectedItems.add(items.get(i - 1));
                    }
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                View tv = view.findViewById(R.id.view_type_name);
                if (tv.isSelected()) {
                    selectedItems.add(items.get(i));
                }
            }
        }
        return selectedItems;
    }

    @Override
    public void onClick(View view) {
        if (MODE_MULTI == selectMode) {
            if (hasAllOption) {
                int index = indexOfChild(view);
                // Tapping "All" sets every child, itself included, to the opposite of its current
                // state, selecting or clearing everything at once.
                if (index == 0) {
                    if (view.isSelected()) {
                        int count = getChildCount();
                        for (int i = 0; i < count; i++) {
                            getChildAt(i).setSelected(false);
                        }
                    } else {
                        int count = getChildCount();
                        for (int i = 0; i < count; i++) {
                            getChildAt(i).setSelected(true);
                        }
                    }

                } else {
                    // After an item child toggles, "All" ends selected only when every item child
                    // is selected: with three items all selected, clearing one clears "All", and
                    // selecting it again sets "All" back.
                    view.setSelected(!view.isSelected());
                    boolean unselected = true;
                    boolean selectedAll = true;
                    int count = getChildCount();
                    for (int i = 1; i < count; i++) {
                        View child = getChildAt(i);
                        unselected &= !child.isSelected();
                        selectedAll &= child.isSelected();
                    }
                    View first = getChildAt(0);
                    if (unselected || !selectedAll) {
                        first.setSelected(false);
                    } else {
                        first.setSelected(true);
                    }
                }

            } else {
                view.setSelected(!view.isSelected());
            }

        } else if (MODE_SINGLE == selectMode) {
            // Single mode selects the tapped child and clears all others, so tapping the selected
            // child again keeps it selected.
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child == view) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }

        }
    }

    /**
     * Clears every child, then selects the child of the first item equal to selectedItem, one
     * place further on when "All" is present; an item not in the list leaves nothing selected.
     */
    public void setSingleSelectItem(T selectedItem) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.setSelected(false);
        }

        if (null != selectedItem) {
            for (T checkableItem : items) {
                if (checkableItem.equals(selectedItem)) {
                    if (hasAllOption) {
                        int index = items.indexOf(checkableItem) + 1;
                        View item = getChildAt(index);
                        item.setSelected(true);

                        // With "All" and one item there are two children, so selecting that item
                        // means every item is selected and "All" is selected too.
                        if (childCount == 2) {
                            View all = getChildAt(0);
                            all.setSelected(true);
                        }

                    } else {
                        View item = getChildAt(items.indexOf(checkableItem));
                        item.setSelected(true);
                    }
                    break;
                }
            }

        } else {
            // A null item applies the default: at most MAX_DEFAULT_SELECTION items. With "All"
            // and 21 children (20 items), children 1 to 16 are selected and "All" stays
            // unselected.
            if (hasAllOption) {
                // childCount - 1 is the item count; when it is at most MAX_DEFAULT_SELECTION the
                // loop from 0 selects every item and "All" as well.
                if (childCount - 1 <= MAX_DEFAULT_SELECTION) {
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        child.setSelected(true);
                    }
                } else {
                    for (int i = 1; i <= MAX_DEFAULT_SELECTION; i++) {
                        View child = getChildAt(i);
                        child.setSelected(true);
                    }
                }

            } else {
                // Without "All" the first min(childCount, 16) children are selected: 5 children
                // select all 5, while 20 select the first 16.
                int maxSelection = Math.min(childCount, MAX_DEFAULT_SELECTION);
                for (int i = 0; i < maxSelection; i++) {
                    View child = getChildAt(i);
                    child.setSelected(true);
                }
            }
        }
    }
}
