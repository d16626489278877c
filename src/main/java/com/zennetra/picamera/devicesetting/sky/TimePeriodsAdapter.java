/*
 * Feeds a RecyclerView of TimePeriodsItemView rows from a mutable list of TimePeriod and provides
 * list edits (add, remove, replace, clear), each of which sends the matching change notice. Each
 * bound row receives the adapter's enabled flag, plus click and check handlers that report the
 * row's position and period to the listeners set here. The overlap and conflict checks compare a
 * candidate period against every row except one given position, using TimePeriod's own overlap
 * methods. isAllDay recognises a week of seven 00:00 to 23:59:59 periods.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimePeriodsAdapter extends RecyclerView.Adapter<TimePeriodsAdapter.ViewHolder> {

    private static final String TAG = "TimePeriodsAdapter";
    private static final int SECONDS_PER_DAY = 60 * 60 * 24; // 每日秒数
    private static final com.zennetra.picamera.bean.alarm.TimePeriod[] EMPTY_PERIODS =
            new com.zennetra.picamera.bean.alarm.TimePeriod[0]; // 空TimePeriod数组用于toArray()

    /**
     * When passed in through the constructor or setPeriods, this is the caller's list, so edits
     * made outside change the rows without any notice.
     */
    private List<com.zennetra.picamera.bean.alarm.TimePeriod> periods;
    private boolean enabled = true;
    private OnItemClickListener itemClickListener;
    private OnCheckChangedListener checkChangedListener;

    public TimePeriodsAdapter() {
        periods = new ArrayList<>();
    }

    /**
     * 构造一个滚动列表, 输入的列表将作为滚动列表的数据源
     *
     * @param items 滚动列表的数据源
     */
    public TimePeriodsAdapter(List<com.zennetra.picamera.bean.alarm.TimePeriod> items) {
        // Uses the given list itself; the add and remove methods then change it in place.
        periods = items;
    }

    /**
     * 整周全天的时间段为7个时间段, 每个时间段的开始时刻为0, 结束时刻为86399(即23:59:59)
     *
     * @param periods 要判断的时间段
     * @return 是否全天时间段
     */
    public static boolean isAllDay(com.zennetra.picamera.bean.alarm.TimePeriod[] periods) {
        if (periods != null && periods.length == 7) {
            for (com.zennetra.picamera.bean.alarm.TimePeriod p : periods) {
                // Example: a period 0..86399 passes, while 0..86340 (ending 23:59:00) fails, as
                // does any array whose length is not 7.
                if (p.getBeginTime() != 0 || p.getEndTime() != SECONDS_PER_DAY - 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 添加一个时间段
     *
     * @param period 要添加的时间段
     * @return 始终返回true
     */
    public boolean addPeriod(com.zennetra.picamera.bean.alarm.TimePeriod period) {
        periods.add(period);
        // Notifies the position that indexOf finds, which is the end of the list for a period not
        // already present.
        notifyItemInserted(periods.indexOf(period));
        return true;
    }

    /**
     * 添加多个时间段
     *
     * @param periods 要添加的多个时间段
     * @return 始终返回true
     */
    public boolean addPeriods(com.zennetra.picamera.bean.alarm.TimePeriod[] periods) {
        if (periods != null) {
            // The old size is the first new position: with 3 rows, adding 2 inserts positions 3
            // and 4.
            int offset = this.periods.size();
            this.periods.addAll(Arrays.asList(periods));
            notifyItemRangeInserted(offset, periods.length);
        }
        return true;
    }

    /**
     * 删除一个时间段
     *
     * @param position 要删除的时间段在列表中的位置
     */
    public void removePeriod(int position) {
        periods.remove(position);
        notifyItemRemoved(position);
        // Later rows shift up and their click handlers hold their old position, so all of them are
        // rebound. Removing position 1 of 4 leaves 3 rows and rebinds positions 1 and 2.
        notifyItemRangeChanged(position, periods.size() - position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        if (periods != null) {
            return periods.size();
        } else {
            return 0;
        }
    }

    /**
     * 获取列表数据, 得到列表中所有的时间段
     *
     * @return 列表中所有的时间段
     */
    public List<com.zennetra.picamera.bean.alarm.TimePeriod> getPeriods() {
        return periods;
    }

    /**
     * 以数组形式得到列表中所有的时间段
     *
     * @return 列表中所有的时间段
     */
    public com.zennetra.picamera.bean.alarm.TimePeriod[] getPeriodsArray() {
        // A zero-length array makes toArray allocate a new TimePeriod array of the list's size.
        return periods.toArray(EMPTY_PERIODS);
    }

    /**
     * 判断一个时间段是否与列表中其他位置的时间段重叠
     *
     * @param position 不参与比较的位置
     * @param period   要判断的时间段
     * @return 有重叠返回true, 否则返回false
     */
    public boolean isOverlapping(int position, com.zennetra.picamera.bean.alarm.TimePeriod period) {
        for (int i = 0; i < periods.size(); i++) {
            // A position outside the list, such as the -1 used by isOverlappingAny, skips nothing,
            // so every row is compared.
            if (position == i) continue; // 自己不与自己比较
            if (periods.get(i).overlapsWith(period)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 与 isOverlapping(int, TimePeriod) 相比此函数不需要提供位置参数, 与列表中所有时间段比较
     *
     * @param period 要判断的时间段
     * @return 有重叠返回true, 否则返回false
     */
    public boolean isOverlappingAny(com.zennetra.picamera.bean.alarm.TimePeriod period) {
        return isOverlapping(-1, period);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 判断一个时间段是否与列表中其他位置的时间段冲突
     *
     * @param position 不参与比较的位置
     * @param p        要判断的时间段
     * @return 冲突返回true, 否则返回false
     */
    public boolean isConflicting(int position, com.zennetra.picamera.bean.alarm.TimePeriod p, int interval) {
        // interval is passed unchanged to each row's overlapsWithOffset.
        for (int j = 0; j < periods.size(); j++) {
            if (position == j) continue; // 自己不与自己比较
            if (periods.get(j).overlapsWithOffset(p, interval)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder holder,
            final int position
    ) {
        TimePeriodsItemView view = (TimePeriodsItemView) holder.itemView;
        view.bind(periods.get(position));
        view.setEnabled(enabled);
        // The handler keeps the position from bind time; it stays correct only while the notify
        // calls rebind every row whose index changed.
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, periods.get(position));
            }
        });
        view.setOnCheckChangedListener((v, isChecked) -> {
            if (checkChangedListener != null) {
                checkChangedListener.onCheckChanged(isChecked, position, periods.get(position));
            }
        });
        AppLog.debug(TAG, "onBindViewHolder: " + enabled);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        TimePeriodsItemView itemView = new TimePeriodsItemView(parent.getContext());
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_160));
        itemView.setLayoutParams(params);
        return new ViewHolder(itemView);
    }

    /**
     * 清除列表中所有数据
     */
    public void clearPeriods() {
        periods.clear();
        notifyDataSetChanged();
    }

    /**
     * 直接替换列表中的时间段
     *
     * @param position 替换的位置
     * @param period   要覆盖的时间段
     * @return 始终返回true
     */
    public boolean replacePeriod(int position, com.zennetra.picamera.bean.alarm.TimePeriod period) {
        AppLog.debug(TAG, "directReplace: " + position);
        periods.set(position, period);
        notifyItemChanged(position);
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Rebinds every row so each receives setEnabled with the new value in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 重设列表数据源
     *
     * @param items 列表数据源
     */
    public void setPeriods(List<com.zennetra.picamera.bean.alarm.TimePeriod> items) {
        // Swaps the list reference only, and sends no change notice.
        this.periods = items;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(
                boolean isChecked,
                int position,
                com.zennetra.picamera.bean.alarm.TimePeriod period
        );
    }

    public interface OnItemClickListener {
        void onItemClick(
                int position,
                com.zennetra.picamera.bean.alarm.TimePeriod period
        );
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
