/*
 * Shows one checkable row per CapacityItem in a RecyclerView. Every click and every bind goes
 * through a single map from option key to an "enable" or "disable" status. setData seeds the map
 * from the options' own statuses and then overlays the given privileges. Taps on rows change the
 * map and refresh the views, and getPrivilegeEntries reads the map back as SimplePrivilege
 * objects. A row keyed "all" works as a master switch for the others, and clicks and disableAll
 * keep mandatory options enabled.
 */
package com.zennetra.picamera.friend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.model.SimplePrivilege;
import com.zennetra.picamera.privilege.CapacityItem;
import com.zennetra.picamera.view.CheckSettingItemView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeViewHolder> {
    private static final String TAG = "PrivilegeAdapter";
    private static final String ALL_KEY = "all";
    private List<CapacityItem> options;
    /**
     * Maps option key to status string; it holds keys from both options and privileges, "all"
     * among them, and decides what each row shows.
     */
    private Map<String, String> states;
    private boolean selectAll;

    public PrivilegeAdapter(List<CapacityItem> options, List<SimplePrivilege> privileges) {
        this.states = new HashMap<>();
        setData(options, privileges);
    }

    /**
     * Privileges are applied after options, so for a key present in both the privilege status
     * wins. For example, option x with "disable" and privilege x with "enable" leaves x at
     * "enable". The map is not cleared first, so keys from earlier calls remain in it.
     */
    private void setData(List<CapacityItem> options, List<SimplePrivilege> privileges) {
        this.options = options;
        if (options != null) {
            String key;
            for (CapacityItem option : options) {
                key = option.getKey();
                this.states.put(key, option.getStatus());
            }
        }

        if (privileges != null) {
            String key;
            for (SimplePrivilege privilege : privileges) {
                key = privilege.getKey();
                this.states.put(key, privilege.getStatus());
            }
        }
    }

    public void updateData(List<CapacityItem> options, List<SimplePrivilege> privileges) {
        setData(options, privileges);
    }

    private void selectAllOptions() {
        Set<String> keys = this.states.keySet();
        // Only the values of existing keys are replaced, which is not a structural change to the
        // HashMap, so writing while iterating its keySet does not throw
        // ConcurrentModificationException.
        for (String key : keys) {
            this.states.put(key, "enable");
        }
        notifyDataSetChanged();
    }

    private void onOptionClicked(CapacityItem item, CheckSettingItemView2 settingItemView) {
        // For the "all" row, the view's current selected state decides the action: a checked row
        // turns everything off through disableAll, and an unchecked row turns everything on, "all"
        // included.
        if (TextUtils.equals(item.getKey(), ALL_KEY)) {
            if (settingItemView.isSelected()) {
                disableAll();
            } else {
                selectAllOptions();
            }
        } else {
            if (item.isMandatory()) {
                // mandatory options always stay enabled
                settingItemView.setSelected(true);
                this.states.put(item.getKey(), "enable");
            } else {
                // isChecked is the state before the toggle. For example, a checked row gives
                // isChecked true, so the row becomes unchecked and its key is stored as "disable".
                boolean isChecked = settingItemView.isSelected();
                settingItemView.setSelected(!isChecked);
                String status = "enable";
                if (isChecked) {
                    status = "disable";
                }
                this.states.put(item.getKey(), status);
                if (isChecked) {
                    // unchecking an option also clears "all"
                    this.states.put(ALL_KEY, "disable");
                    // A full refresh is needed so the "all" row, which is bound separately from
                    // this row, redraws as unchecked.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns every option key except "all" with its status; a missing status counts as "disable".
     */
    public List<SimplePrivilege> getPrivilegeEntries() {
        List<SimplePrivilege> options = new ArrayList<>();
        String status;
        // Entries come out in HashMap iteration order, not in row order. They include keys that
        // came only from privileges and have no matching option.
        for (String key : this.states.keySet()) {
            if (TextUtils.equals(key, ALL_KEY)) {
                continue;
            } else {
                status = this.states.get(key);
                if (TextUtils.isEmpty(status)) {
                    status = "disable";
                }
                options.add(new SimplePrivilege(key, status));
            }
        }
        return options;
    }

    /**
     * This flag is held for callers through this getter and setSelectAll; clicks, selectAllOptions
     * and disableAll change states but never this field.
     */
    public boolean isSelectAll() {
        return this.selectAll;
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position) {
        // A new listener is set on each bind because holders are reused; it captures the item at
        // this position, so a recycled row acts on the correct option.
        final CapacityItem item = this.options.get(position);
        holder.permissionView.setMainTitle(item.getTitle());
        holder.permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(item, holder.permissionView);
            }
        });
        // Mandatory rows show as checked even when their stored status is "disable". Any status
        // other than exactly "enable", including a missing key, shows as unchecked.
        if (item.isMandatory() || TextUtils.equals("enable", this.states.get(item.getKey()))) {
            holder.permissionView.setSelected(true);
        } else {
            holder.permissionView.setSelected(false);
        }
    }

    @NonNull
    @Override
    public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_privilege, parent, false);
        return new PrivilegeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.options == null ? 0 : this.options.size();
    }

    /**
     * Every key is first set to "disable", and then mandatory options are set back to "enable", so
     * the result does not depend on the order of the keys.
     */
    public void disableAll() {
        Set<String> keys = this.states.keySet();
        for (String key : keys) {
            this.states.put(key, "disable");
        }
        for (CapacityItem option : this.options) {
            if (option.isMandatory()) {
                this.states.put(option.getKey(), "enable");
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        public CheckSettingItemView2 permissionView;

        public PrivilegeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.permissionView = (CheckSettingItemView2) itemView.findViewById(R.id.view_permission);
        }
    }
}
