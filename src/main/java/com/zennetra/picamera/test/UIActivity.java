/*
 * Test screen that sends two IoT API requests and shows their JSON replies: one button triggers a
 * picture capture for a fixed id, another queries pictures by id, and a set of helper methods
 * configure demo widgets in the layout. The capture reply's picture id is stored in pictureIds,
 * which the query then sends, so the query's list is non-empty only after a successful capture.
 * Request callbacks report runOnUiThread() as false, so view updates are posted back with
 * Activity.runOnUiThread. Most widget helpers look up a view by id and skip their work when the
 * layout lacks it.
 */
package com.zennetra.picamera.test;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.plan.PictureQueryByIdsRequest;
import com.zennetra.picamera.api.plan.PictureTriggerRequest;
import com.zennetra.picamera.home.tabmessage.MessageFilterView;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.view.CentralFlexView;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UIActivity extends Activity implements View.OnClickListener {
    private static final String TAG = UIActivity.class.getSimpleName();

    private ImageView iconView;
    private View imageInfoView;
    private TextView responseView;
    private View triggerCaptureView;
    /**
     * Fixed id sent as the iot id of both requests; requestDefaultPicture resets it to the same
     * value.
     */
    private String pictureId = "sQnvSOk9FcJuY6nZcE85000100";
    /**
     * Holds at most one picture id, the one from the latest successful capture reply, and stays
     * empty until then.
     */
    private ArrayList<String> pictureIds = new ArrayList<>();

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; both
     * clickable views route to onClick below.
     */
    protected void initViews() {
        triggerCaptureView = findViewById(R.id.view_trigger_capture);
        triggerCaptureView.setOnClickListener(this);

        imageInfoView = findViewById(R.id.view_image_info);
        imageInfoView.setOnClickListener(this);

        iconView = findViewById(R.id.view_icon);
        responseView = findViewById(R.id.view_response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui);

        initViews();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.view_trigger_capture :
                requestPicture(pictureId);
                break;
            case R.id.view_image_info:
                queryImageList(pictureId, pictureIds);
                break;
            default:
                break;

        }
    }

    private void requestPicture(String pictureId) {
        // A new sender is built per call, so each click issues its own independent request.
        RequestSender<PictureTriggerRequest, JsonObject> sender = new RequestSender<>();
        PictureTriggerRequest pictureTriggerRequest = new PictureTriggerRequest();
        pictureTriggerRequest.setIotId(pictureId);
        sender.setRequestInfo(pictureTriggerRequest)
                .send(new RequestCallback<PictureTriggerRequest, JsonObject>() {
                    @Override
                    public void onTimeout(ApiRequest<PictureTriggerRequest> request) {

                    }

                    @Override
                    public void onFailure(ApiRequest<PictureTriggerRequest> request, Exception e) {

                    }

                    @Override
                    public void onResponse(ApiRequest<PictureTriggerRequest> request, IoTResult<JsonObject> result) {
                        // Only a code of 200 updates the screen and the stored id; the raw-data
                        // and message logs below run for every response.
                        if (result.getCode() == 200) {
                            JsonObject jsonObject = result.getData();
                            AppLog.debug(TAG, "onResponse: " + jsonObject);
                            // The TextView is updated through Activity.runOnUiThread because this
                            // callback declares runOnUiThread() as false.
                            UIActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    responseView.setText(jsonObject.toString());
                                }
                            });

                            // The list is replaced rather than appended to, so a later query asks
                            // for just the newest capture; the reply must contain a pictureId
                            // member, or get() returns null here.
                            pictureIds.clear();
                            pictureIds.add(jsonObject.get("pictureId").getAsString());
                        }

                        AppLog.debug(TAG, "onResponse: " + new String(result.getRawData()));
                        AppLog.debug(TAG, "onResponse: " + result.getLocalizedMsg());
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    // Declares JsonObject as the data type carried by IoTResult for this request.
                    @Override
                    public Class<JsonObject> getDataType() {
                        return JsonObject.class;
                    }
                });
    }

    /**
     * Sends the fixed iot id with the given picture id list; with no prior capture the list is
     * empty.
     */
    private void queryImageList(String pictureId, List<String> pictureIds) {
        RequestSender<PictureQueryByIdsRequest, String> sender = new RequestSender<>();
        PictureQueryByIdsRequest pictureTriggerRequest = new PictureQueryByIdsRequest();
        pictureTriggerRequest.setIotId(pictureId);
        pictureTriggerRequest.setPictureIdList(pictureIds);
        sender.setRequestInfo(pictureTriggerRequest)
                .send(new RequestCallback<PictureQueryByIdsRequest, String>() {
                    @Override
                    public void onTimeout(ApiRequest<PictureQueryByIdsRequest> request) {

                    }

                    @Override
                    public void onFailure(ApiRequest<PictureQueryByIdsRequest> request, Exception e) {

                    }

                    @Override
                    public void onResponse(ApiRequest<PictureQueryByIdsRequest> request, IoTResult<String> result) {
                        // As in requestPicture, only code 200 shows the data, while the raw logs
                        // run for every reply.
                        if (result.getCode() == 200) {
                        final String data = result.getData();
                        AppLog.debug(TAG, "onResponse: " + data);
                        UIActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                responseView.setText(data);
                            }
                        });
                        }

                        AppLog.debug(TAG, "onResponse: " + new String(result.getRawData()));
                        AppLog.debug(TAG, "onResponse: " + result.getLocalizedMsg());
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public Class<String> getDataType() {
                        return null;
                    }
                });
    }

    /**
     * Restores pictureId to its initial fixed value before triggering a capture with it.
     */
    private void requestDefaultPicture() {
        pictureId = "sQnvSOk9FcJuY6nZcE85000100";
        requestPicture(pictureId);
    }

    private void initFlexView() {
        CentralFlexView centralFlexView = findViewById(R.id.view_central_flex_view);
        if (centralFlexView != null) {
            centralFlexView.setAdapter(flexAdapter);
        }
    }

    /**
     * Supplies four cells: position 0 shows "0", 1 shows "Hello world.", 2 shows "2" and 3 shows
     * "3".
     */
    private CentralFlexView.Adapter flexAdapter = new CentralFlexView.Adapter() {
        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public void bindView(View view, int position) {
            ((TextView)view).setText(String.valueOf(position));
            // bindView writes the position first and position 1 then overwrites it, so this order
            // matters.
            if (position == 1) {
                ((TextView)view).setText("Hello world.");
            }
        }

        @Override
        public View createView(ViewGroup parent) {
            TextView textView = new TextView(parent.getContext());
            // MATCH_PARENT in both directions, so each item fills the cell it is given.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // setMaxLines(1) keeps longer text such as "Hello world." to a single line inside the
            // cell.
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.GREEN);
            return textView;
        }
    };

    private void initDatePicker() {
        DateArrowPicker dateArrowPicker = findViewById(R.id.view_date);
        if (dateArrowPicker != null) {
            // The two bounds are 259,200,000 ms apart, so the picker allows a span of exactly
            // three days.
            dateArrowPicker.setMinDate(1568792935000L);
            dateArrowPicker.setMaxDate(1569052135000L);
        }
    }

    private void initDialingViews() {
        DialingStateImageView phoneCallView = findViewById(R.id.view_phonecall_mode);
        DialingStateImageView speakView = findViewById(R.id.view_speak_mode);

        // Only the phone-call view is put in the dialing state; it is not null-checked, so a
        // layout without view_phonecall_mode makes this call throw.
        phoneCallView.setDiaLingState(true);
    }

    private void loadCoverImage() {
        ImageView imageView = findViewById(R.id.view_image);
        if (imageView != null) {
            Glide.with(this).load(Uri.parse("file:///android_asset/cover/home_indow_photos02.jpg")).into(imageView);
        }
    }

    private void initEmptyPlaceholder() {
    }

    private void startProgressTimer() {
        final ImageProgressBar progressBar = findViewById(R.id.view_imageprogressbar);
        if (progressBar != null) {
            new IntervalTimer(200, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
                @Override
                public void onFinish(IntervalTimer intervalTimer) {

                }

                @Override
                public void onTick(IntervalTimer intervalTimer, long tickTime) {
                    // Each tick adds 10 while current differs from max; for example, from 0 with a
                    // max of 100, ten ticks reach 100 and later ticks change nothing.
                    if (progressBar.getMaxProgress() != progressBar.getCurrentProgress()) {
                        progressBar.setCurrentProgress(progressBar.getCurrentProgress() + 10);
                    }
                }
            }).start(100000000L);
        }
    }

    private void initMessageFilter() {
        MessageFilterView messageFilterView = findViewById(R.id.view_message_filter);
        if (messageFilterView != null) {
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.motion_detection));
            items.add(getString(R.string.sound_detect));
            // Passes two localized labels, motion detection and sound detection, as String items.
            messageFilterView.setItems(items, String.class, true);
        }
    }

    private void initTimeRulerWithItems() {
        PVRTimeRulerView timeRulerView = findViewById(R.id.view_time_ruler);
        if (timeRulerView != null) {
            long currentTime = System.currentTimeMillis();

            List<TimeRange> itemList = new ArrayList<>();
            // Items are built relative to now: 0 to 40 minutes ahead (40*60*1000 = 2,400,000 ms),
            // 50 to 80 minutes ahead, and one from 250 s to 20 s in the past; the list is not
            // sorted by start time.
            itemList.add(new TimeRange(currentTime, currentTime + 40 * 60 * 1000));
            itemList.add(new TimeRange(currentTime + 50 * 60 * 1000, currentTime + 80* 60 * 1000));
            itemList.add(new TimeRange(currentTime - 250000, currentTime - 20000));
            timeRulerView.setVideoItemList(itemList);

            // The ruler is positioned at the same now, so the first item starts exactly at the
            // current position.
            timeRulerView.setCurrentTimeMillSec(currentTime);
        }
    }

    private void initTimeRuler() {
        PVRTimeRulerView timeRulerView = findViewById(R.id.view_time_ruler);
        if (timeRulerView != null) {
            long currentTime = System.currentTimeMillis();

            List<TimeRange> itemList = new ArrayList<>();
            itemList.add(new TimeRange(currentTime, currentTime + 40 * 60 * 1000));
            itemList.add(new TimeRange(currentTime + 50 * 60 * 1000, currentTime + 80* 60 * 1000));
            itemList.add(new TimeRange(currentTime - 250000, currentTime - 20000));
            // Same three items as initTimeRulerWithItems; this version also shows the selected
            // time as text.
            timeRulerView.setVideoItemList(itemList);
            timeRulerView.setCurrentTimeMillSec(currentTime);
            final TextView timeView = findViewById(R.id.view_time_text);
            timeRulerView.setOnTimeChangeListener(new TimeRulerView.OnTimeChangeListener() {
                // The formatter and the Date belong to the listener and are reused on every
                // change, so no objects are allocated per callback; the formatter uses the
                // device's default locale and time zone.
                private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                private Date date = new Date();

                @Override
                public void onTimeChange(long time) {
                    // Because one Date is reused, setTime must come before format on each call.
                    date.setTime(time);

                    timeView.setText(simpleDateFormat.format(date));
                }
            });
        }
    }
}
