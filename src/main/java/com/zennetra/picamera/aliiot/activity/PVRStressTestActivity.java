/*
 * Plays back a camera's recorded video segments for one chosen day and can keep seeking to random
 * positions to stress playback. launch parks the device entity in TimedObjectCache and passes only
 * its key, which onPrepare pops to build a CameraSettingsClient. requestDeviceModel then fetches
 * the device properties off the main thread to set the camera time zone, and chains into
 * requestRecordList, which fills records, refreshes the list and plays the first segment.
 * currentRecord and player are shared by the seek bar, the progress timer and the seek test, whose
 * messages on the weak handler keep rescheduling themselves. onStop cancels requests, the timer,
 * playback and pending messages.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.pvr.TimeRange;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.RecordListResponse;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.IntervalTimer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements WeakHandler.MessageListener so that messages posted through handler reach
 * handleMessage, which drives the random seek loop.
 */
public class PVRStressTestActivity extends BaseActivity implements WeakHandler.MessageListener {
    private static final String TAG = PVRStressTestActivity.class.getSimpleName();

    /**
     * The extra carries the id returned by TimedObjectCache.put, not the DeviceEntity itself.
     */
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    /**
     * views
     */
    private TextureView playerView = null;
    private TextView stateText = null;
    private TextView itemInfoText = null;
    private TextView currentTimeText = null;
    private TextView currentDateText = null;
    private Button previousDateButton = null;
    private Button nextDateButton = null;
    private Button seekTestButton = null;
    private AppCompatSeekBar seekBar = null;

    private RecyclerView recordList = null;
    private VodPlayer player = null;
    private DeviceEntity deviceInfo = null;
    private CameraSettingsClient device = null;
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
            .setExclusionStrategies(new JsonOrmExclusionStrategy())
            .create();

    private DeviceProperties deviceModel = null;

    /**
     * These three formatters start in the phone's default zone; showRecordInfo and
     * requestRecordList later switch them to the camera zone.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set to the default zone in onPrepare, but showRecordInfo moves it to the camera zone, so
     * date text shown after the first playback uses camera time.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * An instant inside the selected day; prevDateOnClick and nextDateOnClick step it by
     * 86,400,000 ms.
     */
    private long currentDateMillis = 0;
    /**
     * Stays null until requestDeviceModel receives properties; it is a fixed-offset zone built
     * from the camera's reported offset.
     */
    private TimeZone timeZone = null;
    /**
     * Backs the adapter; it is cleared and refilled only in requestRecordList's main-thread
     * callback, followed by notifyDataSetChanged.
     */
    private List<TimeRange> records = new ArrayList<>();
    /**
     * The segment being played; seek bar progress and seek offsets are milliseconds counted from
     * its start time.
     */
    private TimeRange currentRecord = null;
    /**
     * Replaced by a fresh instance in initViews2 before it is attached to the RecyclerView.
     */
    private MyAdapter adapter = new MyAdapter();
    private Random random = new Random();
    /**
     * Weak handler carrying MSG_SEEK_TEST messages for the seek stress loop.
     */
    private WeakHandler handler = new WeakHandler(this);

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * One Date and one formatter are reused across every bind to avoid allocating them per
         * row.
         */
        private Date date = new Date();
        private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pvr_stress_test_record_info, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            TimeRange record = records.get(position);
            TextView textView = holder.itemView.findViewById(R.id.view_time_info);
            // The zone is set on each bind because timeZone is only known after the device
            // properties arrive.
            dateTimeFormat.setTimeZone(timeZone);
            date.setTime(record.getStartTime());
            String startTime = dateTimeFormat.format(date);
            date.setTime(record.getEndTime());
            String endTime = dateTimeFormat.format(date);
            // Duration is the millisecond span cast to int and then divided as an integer, so a
            // span of 125,400 ms shows as 125s.
            textView.setText("[" + position + "] -> " + "start: " + startTime + ", "
                    + "end: " + endTime + ", "
                    + "duration: " + (int)(record.getEndTime() - record.getStartTime())/1000 + "s");

            holder.itemView.setClickable(true);
            // A new listener per bind ties the click to whichever record is bound to this row at
            // the moment.
            holder.itemView.setOnClickListener(new RecordClickListener(record));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class RecordClickListener implements View.OnClickListener  {
            TimeRange record;

            RecordClickListener(TimeRange record) {
                this.record = record;
            }

            @Override
            public void onClick(View v) {
                AppLog.debug(TAG, "LocalOnClickListener::onClick()");
                playRecord(record);
            }
        }
    }

    /**
     * Updates the seek bar and the current time every 1000 ms
     */
    IntervalTimer progressTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        // Reused across ticks; the formatter's zone is reset on each tick since timeZone can
        // change after startup.
        private Date date = new Date();
        private DateFormat format = new SimpleDateFormat("HH:mm:ss");
        @Override
        public void onTick(IntervalTimer timer, long ticks) {
            // Skips updates while the user drags the thumb, so the timer does not pull it away
            // from the user's finger.
            if (seekBar.isPressed()) {
                return;
            }
            if (player == null) {
                return ;
            }
            // Progress is only refreshed in player state 3, the same state seekToOffset requires
            // before seeking.
            if (3 == player.getPlayState()) {
                AppLog.debug(TAG, "currentPosition: " + player.getCurrentPosition());
                seekBar.setProgress((int)player.getCurrentPosition());
                // Position plus segment start gives wall time, e.g. a start of 10:00:00 plus
                // 65,000 ms shows 10:01:05 in the camera zone.
                date.setTime(player.getCurrentPosition() + currentRecord.getStartTime());
                format.setTimeZone(timeZone);
                currentTimeText.setText("current: " + format.format(date));
            }
        }

        @Override
        public void onFinish(IntervalTimer timer) {
        }
    });

    private void initPlayer() {
        // A single player is created here and reused for every record; playRecord swaps its data
        // source.
        player = new VodPlayer();
        player.setTextureView(playerView);
        player.setVideoScalingMode(1);

        player.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                AppLog.debug(TAG, "onRenderedFirstFrame");
                // The first rendered frame hides the overlay that showed loading or seek text.
                stateText.setVisibility(View.INVISIBLE);
            }
        });

        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                AppLog.debug(TAG, "onCompletion");
                stateText.setText(R.string.play_complete);
                stateText.setVisibility(View.VISIBLE);
                // Completion drops any queued seek-test message, ending the stress loop, and
                // re-enables the button so a new test can start.
                handler.removeCallbacksAndMessages(null);
                seekTestButton.setEnabled(true);
            }
        });

        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) {
                AppLog.debug(TAG, "state: " + state);

                // On reaching state 3 the overlay is hidden and the seek bar jumps to the current
                // position at once, without waiting for the next timer tick.
                if (3 == state) {
                    stateText.setVisibility(View.INVISIBLE);
                    seekBar.setProgress((int)player.getCurrentPosition());
                }
            }
        });

        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(PlayerException e) {
                AppLog.debug(TAG, "PlayerException. code: " + e.getCode()
                        + ", subCode: " + e.getSubCode()
                        + ", message: " + e.getMessage()
                        + ", localizedMessage: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        });

        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                AppLog.debug(TAG, "try player.start()");
                // playRecord only calls prepare, so playback actually begins here once the player
                // reports it is prepared.
                player.start();
                player.setVolume(1f);
            }
        });
    }


    private void initSeekBar() {
        seekBar = findViewById(R.id.view_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by the timer or playRecord is ignored; only user drags with a
                // record loaded preview the target time.
                if (fromUser == false || Objects.isNull(currentRecord)) {
                    return ;
                }

                // Previews the absolute time the drag points at, using a millisecond offset from
                // the record start.
                Date date = new Date(currentRecord.getStartTime() + progress);
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                format.setTimeZone(timeZone);
                stateText.setText(format.format(date));
                stateText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is issued once, when the finger lifts, instead of on every progress
                // change.
                seekToOffset(seekBar.getProgress());
            }
        });
    }

    private void playRecord(TimeRange record) {
        // Set before the source changes so the timer, the seek bar and seekToOffset already work
        // with the new record.
        currentRecord = record;
        showRecordInfo(record);

        // Start and end are truncated to whole seconds for the player API, while the seek bar
        // keeps millisecond precision.
        int beginTimeInS = (int)(record.getStartTime()/1000);
        int endTimeInS = (int)(record.getEndTime()/1000);
        int seekToPositionInMs = 0;
        int encryptType = 0;

        AppLog.debug(TAG, "beginTimeInS: " + beginTimeInS
                + ", endTimeInS: " + endTimeInS
                + ", encryptType: " + encryptType
                + ", seekToPositionInMs: " + seekToPositionInMs
                + ", player state: " + player.getPlayState());

        // The max equals the segment length in ms, so each progress unit is one millisecond of
        // offset, e.g. a 5-minute segment gives a max of 300,000.
        seekBar.setMax((int)(record.getEndTime()-record.getStartTime()));
        // A player in state 2 or 3 is stopped before its data source is replaced.
        if (2 == player.getPlayState()
                || 3 == player.getPlayState()) {
            player.stop();
        }

        // Requests the camera's recording for this time range by the device iot id, starting at
        // offset 0.
        player.setDataSourceByIPCRecordTime(deviceInfo.getIotIdValue(), beginTimeInS, endTimeInS,
                true, encryptType, seekToPositionInMs);
        player.prepare();
    }

    private void scheduleSeekTest() {
        if (Objects.isNull(currentRecord)) {
            return;
        }
        int duration = (int)(currentRecord.getEndTime() - currentRecord.getStartTime());
        // Picks a random offset in [0, duration), e.g. 0 to 299,999 for a 5-minute segment;
        // nextInt needs a positive duration and throws IllegalArgumentException otherwise.
        int toSeek = random.nextInt(duration);
        // Pending messages are removed first so that only one seek-test message is queued at a
        // time.
        handler.removeCallbacksAndMessages(null);
        Message message = handler.obtainMessage(MSG_SEEK_TEST);
        message.arg1 = toSeek;
        // The seek fires 10 seconds later, leaving playback time to resume before the next jump.
        handler.sendMessageDelayed(message, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvr_stress_test);
        // Seeding with the current time gives a different seek sequence on each run.
        random.setSeed(System.currentTimeMillis());
        initPlayer();
        // onPrepare reads currentDateText and stateText, so initViews2 must have bound the views
        // before this call.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The texture view is detached before release so the player no longer renders into it.
        player.clearTextureView();
        player.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Started on every onStart and stopped in onStop, so ticks only run while the activity is
        // visible.
        progressTimer.start(Long.MAX_VALUE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the in-flight property and record requests so their callbacks do not update views
        // after the activity stops.
        disposables.clear();
        progressTimer.stop();
        if (2 == player.getPlayState()
                || 3 == player.getPlayState()) {
            player.stop();
        }
        // Also drops a queued seek message, which stops the stress loop while the activity is
        // stopped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        String key = getIntent().getStringExtra(EXTRA_DEVICE_INFO);
        // pop takes the entity out of the cache by key; a null result finishes the activity
        // because there is no device to play.
        deviceInfo = (DeviceEntity)TimedObjectCache.getInstance().pop(key);
        if (deviceInfo == null) {
            finish();
            return;
        }
        device = (CameraSettingsClient) DeviceFactory.getDeviceByKey(deviceInfo.getProductKeyValue(), deviceInfo.getIotIdValue());

        currentDateMillis = System.currentTimeMillis();
        Date date = new Date(currentDateMillis);
        // The camera zone is not known yet, so the first date label uses the phone's zone.
        dateFormat.setTimeZone(TimeZone.getDefault());
        currentDateText.setText(dateFormat.format(date));
        // Starts the chain: properties first, then the record list, then playback.
        requestDeviceModel();
    }

    @Override
    protected void initViews2() {
        initSeekBar();

        playerView = findViewById(R.id.view_player);
        stateText = findViewById(R.id.view_player_state);
        itemInfoText = findViewById(R.id.view_player_item_info);
        currentTimeText = findViewById(R.id.view_player_current_time);
        currentDateText = findViewById(R.id.view_current_date);
        previousDateButton = findViewById(R.id.view_previous_date);
        nextDateButton = findViewById(R.id.view_next_date);
        seekTestButton = findViewById(R.id.view_test_seekto);

        // These buttons stay disabled until requestDeviceModel receives properties, because dates
        // and seeks need the camera time zone.
        previousDateButton.setEnabled(false);
        nextDateButton.setEnabled(false);
        seekTestButton.setEnabled(false);

        stateText.setVisibility(View.INVISIBLE);

        recordList = findViewById(R.id.view_record_list);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(manager);
        adapter = new MyAdapter();
        recordList.setAdapter(adapter);
    }

    public static void launch(Context context, DeviceEntity deviceInfo) {
        // The entity travels through the in-memory cache and the intent holds only the returned
        // id.
        String id = TimedObjectCache.getInstance().put(deviceInfo);
        Intent intent = new Intent(context, PVRStressTestActivity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, id);
        context.startActivity(intent);
    }

    private void requestDeviceModel() {
        AppLog.debug(TAG, "requestDevicePropertyValue");
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.get_device_model_property);

        Observable.create(new ObservableOnSubscribe<DeviceProperties>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceProperties> emitter) throws Exception {
                // A blocking call made on the io scheduler; the result is delivered to the main
                // thread for view updates.
                emitter.onNext((DeviceProperties) device.getPropertiesSync());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceProperties>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(DeviceProperties response) {
                if (Objects.isNull(response)) {
                    return;
                }

                previousDateButton.setEnabled(true);
                nextDateButton.setEnabled(true);
                seekTestButton.setEnabled(true);
                deviceModel = response;
                // Builds a fixed-offset zone named IPCTimeZone from the offset the device reports.
                timeZone = new SimpleTimeZone(deviceModel.getNewTimeZone().getValue().getOffset(), "IPCTimeZone");

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                // Today's date is formatted in the phone's zone, then requestRecordList parses it
                // in the camera zone.
                String filterDate = dateFormat.format(new Date(currentDateMillis));
                requestRecordList(filterDate);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void requestRecordList(final String dateText) {
        AppLog.debug(TAG, "requestRecordList dateText: " + dateText);
        // Parsing in the camera zone makes the query start at midnight of that day on the camera's
        // clock.
        compactDateFormat.setTimeZone(timeZone);
        compactDateFormat.setTimeZone(timeZone);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(getString(R.string.request_device_list) + dateText);

        Date date;
        long startTime;
        long endTime;

        try {
            date = compactDateFormat.parse(dateText);
            startTime = date.getTime();
            // The window covers exactly 24 hours, 86,400,000 ms, starting from that midnight.
            endTime = startTime + 24 * 3600 * 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse ends the request here, leaving the overlay with the request
            // message.
            return ;
        }

        Observable.create(new ObservableOnSubscribe<BaseResponse<RecordListResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse<RecordListResponse>> emitter) throws Exception {
                emitter.onNext(device.queryRecordListAllSync(startTime, endTime, 2));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<RecordListResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<RecordListResponse> response) {
                // A code other than 200 is ignored, so the list keeps showing the previous day's
                // records.
                if (200 != response.getCode()) {
                    return;
                }

                RecordListResponse result = response.getData();
                if (Objects.isNull(result.getRecords())) {
                    return;
                }

                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(timeZone);

                Date date = new Date();
                Date date2 = new Date();

                // The old list is cleared only after a successful response with a non-null record
                // list.
                records.clear();
                AppLog.debug(TAG, "getRecordVideoList size: " + result.getRecords().size());
                for (RecordListResponse.Record record: result.getRecords()) {
                    TimeRange timeRange = new TimeRange(record);
                    records.add(timeRange);
                    date.setTime(timeRange.getStartTime());
                    date2.setTime(timeRange.getEndTime());

                    AppLog.debug(TAG, "item startTime: " + format.format(date)
                            + ", endTime: " + format.format(date2));
                }

                adapter.notifyDataSetChanged();
                if (records.isEmpty()) {
                    stateText.setText(getString(R.string.no_video_list) + dateText);
                    stateText.setVisibility(View.VISIBLE);
                } else {
                    // Playing the first segment by default means the timer and seek test have a
                    // currentRecord as soon as records exist.
                    playRecord(records.get(0));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showRecordInfo(TimeRange record) {
        // Both formatters take the camera zone so the info line matches the list entries.
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        Date date = new Date(record.getStartTime());
        String date1 = dateFormat.format(date);
        String time1 = timeFormat.format(date);

        // Resets the time label until the timer reports a real position.
        currentTimeText.setText("00:00:00");
        stateText.setText(getString(R.string.play_video) + dateFormat.format(date));
        stateText.setVisibility(View.VISIBLE);

        date.setTime(record.getEndTime());
        String date2 = dateFormat.format(date);
        String time2 = timeFormat.format(date);

        itemInfoText.setText("start: " + date1 + " " + time1 + ", end: " + date2 + " " + time2);
    }

    public void prevDateOnClick(View view) {
        // Steps one day back; the dashes are stripped to give the yyyyMMdd text that
        // requestRecordList parses.
        currentDateMillis += - 24 * 3600 * 1000;

        Date date = new Date(currentDateMillis);
        currentDateText.setText(dateFormat.format(date));
        requestRecordList(dateFormat.format(date).replace("-", ""));
    }

    public void nextDateOnClick(View view) {
        // Steps one day forward, formatted and queried the same way as prevDateOnClick.
        currentDateMillis += 24 * 3600 * 1000;

        Date date = new Date(currentDateMillis);
        currentDateText.setText(dateFormat.format(date));
        requestRecordList(dateFormat.format(date).replace("-", ""));
    }

    private void seekToOffset(int offset) {

        // Seeks outside state 3 are dropped silently, but handleMessage still schedules the next
        // one.
        if (3 == player.getPlayState()) {
            AppLog.debug(TAG, "seekTo offset: " + offset);
            player.seekTo(offset);

            // The overlay shows the absolute target time, and onRenderedFirstFrame or state 3
            // hides it again.
            Date date = new Date(currentRecord.getStartTime() + offset);
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            format.setTimeZone(timeZone);
            stateText.setText("seek " + format.format(date));
            stateText.setVisibility(View.VISIBLE);
        }

    }

    private static final int MSG_SEEK_TEST = 1;

    @Override
    public void handleMessage(Message msg) {
        if (MSG_SEEK_TEST == msg.what) {
            int offset = msg.arg1;
            seekToOffset(offset);
            // Each handled seek queues the next random seek, so the loop runs until completion,
            // onStop, or a new schedule clears it.
            scheduleSeekTest();
        }
    }

    public void testSeekToOnClick(View view) {
        if (Objects.isNull(currentRecord)) {
            return;
        }
        scheduleSeekTest();
        // The button stays disabled while the loop runs; only onCompletion enables it again.
        seekTestButton.setEnabled(false);
    }
}
