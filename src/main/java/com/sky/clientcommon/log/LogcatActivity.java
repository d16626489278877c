/*
 * Lists the files in the directory from LogFileUtil.getLogWritePath and lets the user read or
 * delete them. loadLogList fills two parallel lists: logFiles holds the File objects and logItems
 * holds the labels that back the list adapter. Tapping a row reads that file, renders it as
 * escaped HTML in the WebView and swaps the file-list layout for the viewer layout. The back key
 * swaps the layouts back while the viewer is visible. The clean button asks for confirmation,
 * deletes every entry in the directory and reloads the list.
 */
package com.sky.clientcommon.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sky.clientcommon.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays log files list.
 */
public class LogcatActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = TaggedLogger.getCallerSimpleName();
    private static final TaggedLogger logger = new TaggedLogger(TAG);

    private View showLogFilesLayout = null;
    private View displayLogcatLayout = null;

    private ListView logListView = null;
    private WebView logWebView = null;

    /**
     * Indices match logItems only when real files were found. Otherwise logItems holds a single
     * message row while logFiles is empty, which is why onItemClick checks bounds.
     */
    private List<File> logFiles = new ArrayList<File>();
    private List<String> logItems = new ArrayList<String>();
    private BaseAdapter logAdapter = null;


    /**
     * Launch the activity.
     */
    static public void launch(Context context) {
        Intent intent = new Intent(context, LogcatActivity.class);
        context.startActivity(intent);
    }


    /**
     * Delete log files.
     */
    private void deleteLogFiles(){
        // Each entry is deleted individually and failures are only logged, so a non-empty
        // subdirectory stays and appears again after the reload.
        String logWritePath = LogFileUtil.getLogWritePath(this);
        File storageDir = new File(logWritePath);
        if (storageDir.exists() && storageDir.canWrite()) {
            File[] fileNames = storageDir.listFiles();
            if (fileNames == null)
                return;
            for (File f : fileNames) {
                if (!f.delete()) {
                    Log.e(TAG, "deleteLogFiles delete file: \"" + f.getAbsolutePath() + "\" failed.");
                }
            }
            loadLogList();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        setContentView(R.layout.activity_logcat);
        // initViews must run first because loadLogList calls notifyDataSetChanged on logAdapter,
        // which initViews creates.
        initViews();
        loadLogList();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are examined. Back while the viewer is visible is consumed and
        // returns to the list; otherwise default handling applies.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        //用户点击返回按钮
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && displayLogcatLayout.getVisibility() == View.VISIBLE) {
            displayLogcatLayout.setVisibility(View.INVISIBLE);
            showLogFilesLayout.setVisibility(View.VISIBLE);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Click the log item of logListView.
     * @param parent AdapterView contains the list view.
     * @param view The item of list view.
     * @param position The position of the click item.
     * @param id The id of the click item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This covers tapping the message row when no files exist: with 0 files and position 0, 0
        // - 1 < 0 holds. The text goes into the WebView, but the viewer layout is not made
        // visible.
        if (logFiles.size() - 1 < position) {
            String outOfBound = "out of bound, mLogFiles size: " + logFiles.size() + ", position: " + position;
            logWebView.loadData(outOfBound, "text/html", "utf-8");
            return;
        }

        File logFile = logFiles.get(position);
        if (!logFile.exists()) {
            return;
        }

        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        String logContent = null;
        try {
            fileInputStream = new FileInputStream(logFile);
            inputStreamReader = new InputStreamReader(fileInputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // Each pass appends nextPrefix before reading, so the first pass opens the document
            // and later passes close the previous paragraph. Lines "a","b" give
            // <html><body><p>a</p><p>b</p></body></html>; an empty file gives
            // <html><body></body></html>.
            String nextPrefix = "<html><body>";
            StringBuilder sb = new StringBuilder();
            while (true) {
                sb.append(nextPrefix);
                line = bufferedReader.readLine();
                if (line == null)
                    break;

                sb.append("<p>");
                // Escaping keeps characters such as < and & in log lines shown as text instead of
                // parsed as markup.
                sb.append(TextUtils.htmlEncode(line));
                nextPrefix = "</p>";
            }
            sb.append("</body></html>");
            logContent = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On a read error the viewer still opens, showing a blank page.
        if (logContent == null) {
            logContent = "";
        }

        //在WebView上显示日志文件内容
        logWebView.loadDataWithBaseURL(null, logContent, "text/html", "utf-8", null);

        displayLogcatLayout.setVisibility(View.VISIBLE);
        showLogFilesLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        // The send button only logs, and the third button calls onUmengMetaClick.
        if (v.getId() == R.id.btn_clean_files) {
            // 清除崩溃日志
            logger.debug("clean logs");
            showDeleteDialog();
        } else if (v.getId() == R.id.btn_sendlog) {
            logger.debug("send log");
        } else if (v.getId() == R.id.btn_umeng_meta) {
            onUmengMetaClick();
        }


    }


    /**
     * Initialize the views.
     */
    private void initViews() {


        logListView = (ListView) findViewById(R.id.lv_logcats);
        logAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logItems);
        logListView.setAdapter(logAdapter);
        logListView.setOnItemClickListener(this);

        logWebView = (WebView) findViewById(R.id.wv_display_logcat);

        showLogFilesLayout = findViewById(R.id.layout_show_logfiles);
        displayLogcatLayout = findViewById(R.id.layout_display_logcat);

        findViewById(R.id.btn_clean_files).setOnClickListener(this);
        findViewById(R.id.btn_sendlog).setOnClickListener(this);
        findViewById(R.id.btn_umeng_meta).setOnClickListener(this);

    }


    /**
     * Show dialog for deleting files.
     */
    private void showDeleteDialog() {
        // Positive button deletes and reloads; negative only dismisses, leaving files untouched.
        AlertDialog.Builder confirmDeleteAlert = new AlertDialog.Builder(this);
        confirmDeleteAlert.setTitle("提示");
        confirmDeleteAlert.setMessage("是否删除崩溃日志?");
        confirmDeleteAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteLogFiles();
            }
        });
        confirmDeleteAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDeleteAlert.create().show();
    }


    /**
     * Find log files and load it to the log list.
     */
    private void loadLogList() {
        // Both lists are cleared together so their indices stay aligned after the rebuild.
        logFiles.clear();
        logItems.clear();

        // 找到路径path对应的文件
        String path = LogFileUtil.getLogWritePath(this);
        File f = new File(path);
        // A missing or unwritable directory yields one message row and no files.
        if (!f.exists() || !f.canWrite()) {
            // 没有崩溃文件或文件不可写
            logItems.add("没有发现崩溃日志目录");
        } else {
            // 该目录下的日志文件
            File[] files = f.listFiles();
            // listFiles returns null on an I/O error, which is shown as a failure message row.
            if (files == null) {
                // 没有日志文件或发生IO错误
                logItems.add("获取崩溃日志文件列表失败");
            } else {
                // 得到日志文件列表
                int logCount = files.length; // 日志文件的存储数量
                if (logCount == 0) {
                    // 没有崩溃文件
                    logItems.add("崩溃文件存储数量: " + logCount);
                } else {
                    for (int i = 0; i < logCount; ++i) {
                        File file = files[i];

                        // Inserting at index 0 reverses listFiles order and numbers rows 1..n from
                        // the top. With 3 files, i=0 puts "3 f0", i=1 puts "2 f1" above it and i=2
                        // puts "1 f2" on top; row p maps to files[n-1-p].
                        logFiles.add(0, file);
                        logItems.add(0, logCount - i + "  " + file.getAbsolutePath());
                    }
                }
            }
        }//end deal with files.

        // logItems is the adapter's backing list, so the ListView redraws only after this
        // notification.
        logAdapter.notifyDataSetChanged();
    }

    private void onUmengMetaClick(){

    }
}
