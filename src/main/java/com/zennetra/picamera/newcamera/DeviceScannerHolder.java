/*
 * Shows one DiscoveredDevice as a RecyclerView row and forwards taps on its bind button. bind
 * stores the position and device, shows the device name as the serial number, and then starts a
 * two-step chain of requests. Product info is fetched on the io scheduler, followed by product
 * detail, and each result is handled on the main thread. The localized name and the icon are shown
 * only when both requests succeed. Subscriptions are added to the CompositeDisposable given
 * through setDisposables, so the owner can dispose of them. When no CompositeDisposable has been
 * set, they are not tracked.
 */
package com.zennetra.picamera.newcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.ProductDetail;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class DeviceScannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String LOG_TAG = "DiscoveryDeviceHolder";

    private ImageView iconView;
    private TextView deviceNameView;
    private TextView serialNumberView;
    private TextView bindButton;

    /**
     * Set by the owner and possibly shared with other holders. While it is null, the subscriptions
     * below are not added anywhere.
     */
    private CompositeDisposable disposables;

    private String serialNumber;
    private DiscoveredDevice device;

    private DeviceScannerAdapter.OnItemClickListener listener;
    private int position;

    public DeviceScannerHolder(@NonNull View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        iconView = itemView.findViewById(R.id.view_icon);
        deviceNameView = itemView.findViewById(R.id.view_device_name);
        serialNumberView = itemView.findViewById(R.id.view_serialize_number);
        bindButton = itemView.findViewById(R.id.view_bind_device);
        bindButton.setOnClickListener(this);
    }

    /**
     * This is step one of the chain, keyed by the device's product key and device name. A failed
     * result is only logged and an error is only printed, so the row keeps its earlier name text
     * and icon.
     */
    private void fetchProductInfo() {
        ProductInfoManager.getInstance()
                .fetchProductInfo(device.getProductKey(), device.getDeviceName(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResult<ProductInfo> result) {
                        if (!result.isSuccess()) {
                            AppLog.warn(LOG_TAG, "retrieveProductInfo failed. " +
                                    device.getProductKey() + " response --> " + result);
                        }
                        // Only a successful result moves on to the product detail request.
                        if (result.isSuccess()) {
                            fetchProductDetail(result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void showProductDetail(@NonNull ProductInfo productInfo, @NonNull ProductDetail detail) {
        final String localLanguage = Locale.getDefault().getLanguage();
        // CHINESE, CHINA and TRADITIONAL_CHINESE all share the language code "zh", so any Chinese
        // locale picks the Chinese name. Every other locale gets the English name.
        if (localLanguage.equals(Locale.CHINESE.getLanguage()) ||
                localLanguage.equals(Locale.CHINA.getLanguage()) ||
                localLanguage.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
            deviceNameView.setText(detail.getZhName());
        } else {
            deviceNameView.setText(detail.getEnName());
        }
        // The detail holds an icon key, not a URL. The real URL is looked up in the product info's
        // file URL map, which is why productInfo is passed down the chain.
        String fileUrl = productInfo.getFileUrlMap().get(detail.getIcon());
        Context context = iconView.getContext();
        // Glide must not be started for a destroyed activity
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(iconView).asDrawable();
            // The placeholder image is shown until the loaded image replaces it.
            requestBuilder.placeholder(R.drawable.public_list_img).load(fileUrl).into(iconView);
        }
    }

    /**
     * This is step two, which runs only after a successful product info result. productInfo is
     * captured so that showProductDetail can resolve the icon URL.
     */
    private void fetchProductDetail(final @NonNull ProductInfo productInfo) {
        productInfo.retrieveProductDetail()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<ProductDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (disposables != null) {
                            disposables.add(d);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResult<ProductDetail> result) {
                        if (!result.isSuccess()) {
                            AppLog.warn(LOG_TAG, "retrieveProductDetail failed." +
                                    device.getProductKey() + " response: " + result);
                        }
                        if (result.isSuccess()) {
                            showProductDetail(productInfo, result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * position and device are kept for the click callback. The detail requests update the name and
     * icon later, on the main thread.
     */
    public void bind(int position, DiscoveredDevice device) {
        this.position = position;
        this.device = device;

        serialNumber = device.getDeviceName();

        serialNumberView.setText(serialNumber);
        fetchProductInfo();
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * Must be called before bind, because subscriptions made earlier are not added afterwards.
     */
    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void setListener(DeviceScannerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // This holder is registered as a click listener only on the bind button (in initViews).
        // For that reason any other view id throws.
        switch (v.getId()) {
            case R.id.view_bind_device:
                if (listener != null) {
                    listener.onItemClick(itemView, position, device);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }
}
