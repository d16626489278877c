/*
 * Holds the NVR grid's page size (1 or 4 cameras per page) and the selected camera position. From
 * these it computes the page index, the offset in the page and the first-page and last-page checks
 * over a SparseArray of cameras. Only pageSize and position are written to a Parcel. The cameras
 * must be set again with setCameras after a restore; until then the count is 0 and isLastPage
 * returns true. position indexes the array by order through keyAt, not by key.
 */
package com.zennetra.picamera.nvr;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;

/**
 * 页面状态类，用于跟踪当前页码和偏移量
 */
public class PageState implements Parcelable {
    /** 单页模式每页显示数量 */
    public static final int SINGLE_PAGE_SIZE = 1;

    /** 四宫格模式每页显示数量 */
    public static final int QUAD_PAGE_SIZE = 4;

    /** 总的可显示项目数量 */
    public static final int MAX_ITEMS = 1000;

    /** 当前页面大小 */
    private int pageSize = QUAD_PAGE_SIZE;

    /** 当前位置 */
    private int position;

    // 摄像头列表
    private SparseArray<CameraInfo> cameras;

    private static final String TAG = PageState.class.getSimpleName();

    public PageState() {
        this.pageSize = QUAD_PAGE_SIZE;
        this.position = 0;
    }

    /**
     * Reads the two ints in the same order that writeToParcel writes them.
     */
    protected PageState(Parcel in) {
        pageSize = in.readInt();
        position = in.readInt();
    }

    /**
     * 判断是否是第一页
     *
     * @return 如果当前页是第一页返回true
     */
    public boolean isFirstPage() {
        // pageSize must not be zero here or in getPageIndex, because setPageSize accepts any
        // value.
        int pageIndex = position / pageSize;
        return pageIndex == 0;
    }

    public int getCameraCount() {
        return (null != cameras ? cameras.size() : 0);
    }

    /**
     * 判断是否是最后一页
     *
     * @return 如果当前页是最后一页返回true
     */
    public boolean isLastPage() {
        if (null == cameras) {
            return true;
        }
        if (isQuadMode()) {
            // Ceiling division. With 6 cameras the remainder is 2, so pageCount is 2, and position
            // 4 gives 4 / 4 + 1 = 2 >= 2, which is the last page.
            int remainder = cameras.size() % QUAD_PAGE_SIZE;
            int pageCount = (remainder == 0) ?
                    cameras.size() / QUAD_PAGE_SIZE :
                    (cameras.size() / QUAD_PAGE_SIZE) + 1;
            return (position / QUAD_PAGE_SIZE + 1 >= pageCount);
        }
        // In single mode the last page is reached at or past the last index. With an empty array,
        // size − 1 is −1, so the result is true.
        return (position >= cameras.size() - 1);
    }

    /**
     * 判断当前是不是四宫格显模式
     *
     * @return if quadMode, return true else false
     */
    public boolean isQuadMode() {
        return pageSize == QUAD_PAGE_SIZE;
    }

    /**
     * 根据前后两个 position 判断是否跨页
     *
     * @param from prev pos
     * @param to   next pos
     * @return 跨页返回true
     */
    public boolean crossesPage(int from, int to) {
        // In quad mode any change of position counts as a page change. In single mode the current
        // position, not from, is shifted by the difference: position 3 with diff 1 gives 4 / 4 − 3
        // / 4 = 1, a crossing, while position 1 with diff 1 gives 0.
        int diff = to - from;
        if (isQuadMode()) {
            return diff != 0;
        } else {
            return (position + diff) / QUAD_PAGE_SIZE - position / QUAD_PAGE_SIZE != 0;
        }
    }

    public static final Creator<PageState> CREATOR = new Creator<PageState>() {
        @Override
        public PageState createFromParcel(Parcel in) {
            return new PageState(in);
        }

        @Override
        public PageState[] newArray(int size) {
            return new PageState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageSize);
        dest.writeInt(position);
    }

    public int getPageIndex() {
        return position / pageSize;
    }

    public int getOffsetInPage() {
        // Always modulo 4 (the quad page size), whatever pageSize is. Position 6 gives 2.
        return position % 4;
    }

    public int getPosition() {
        return position;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCameras(SparseArray<CameraInfo> cameras) {
        this.cameras = cameras;
    }

    public CameraInfo getCurrentCamera() {
        if (null == cameras) {
            return null;
        }
        // Returns null past the end. Otherwise position picks the entry by order through keyAt, so
        // gaps in the keys do not matter.
        if (position >= cameras.size()) {
            return null;
        }
        return cameras.get(cameras.keyAt(position));
    }

    public CommonDevice getCurrentCameraDevice() {
        CameraInfo cameraInfo = getCurrentCamera();
        if (null == cameraInfo || !cameraInfo.isStreamReady()) {
            AppLog.error(TAG, "camera is null or sub device is null");
            return null;
        }
        // A new device object is built on every call; it is null whenever the camera is missing,
        // its stream is not ready or it takes no JCP commands (a Sky camera).
        BaseIotDevice iotDevice = DeviceFactory.createDevice(cameraInfo);
        return iotDevice instanceof CommonDevice ? (CommonDevice) iotDevice : null;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
