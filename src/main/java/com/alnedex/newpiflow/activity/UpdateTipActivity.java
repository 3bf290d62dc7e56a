/*
 * Shows update notes from the launching Intent in a dialog-styled screen and, on confirmation,
 * starts DownloadService with the download URL and id. init calls initMembers, initViews and
 * initData in that order, because initData writes into msgTv, which initViews looks up. Every
 * button press closes the screen; only the negative button also starts the download.
 */
package com.alnedex.newpiflow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.se.model.Const;
import com.alnedex.se.tools.StringTools;

/**
 * 版本更新提示说明页 .<br>
 */
public class UpdateTipActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /** 内容消息 **/
    private TextView msgTv;
    /** 标题 **/
    private TextView msgTitle;
    /** 确定按钮 **/
    private Button positiveBtn;
    /** 取消按钮 **/
    private Button negativeBtn;

    /** 版本文案 **/
    private String content;
    /** 下载链接 **/
    private String apkUrl;
    /** 下载ID */
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version_update_alertdilog);

        init();
    }

    @Override
    protected void initViews() {
        msgTv = (TextView) findViewById(R.id.version_dialog_message);
        msgTitle = (TextView) findViewById(R.id.version_dialog_title);
        positiveBtn = (Button) findViewById(R.id.version_dialog_positiveButton);
        negativeBtn = (Button) findViewById(R.id.version_dialog_negativeButton);

        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);

        // The title is the version_up text followed by "(", the current_version text, ":V",
        // Const.VERSION and ")".
        String title = getResources().getString(R.string.version_up) + "(" + getResources()
                        .getString(R.string.current_version) + ":V" + Const.VERSION + ")";
        msgTitle.setText(title);
        // The positive button carries the cancel label and the negative button the ok label,
        // matching onClick, where the negative button starts the download.
        positiveBtn.setText(R.string.version_update_cancel);
        negativeBtn.setText(R.string.version_update_ok);
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        content = it.getStringExtra("content");
        // With no content the screen closes without reading the URL or id.
        if (StringTools.isEmpty(content)) {
            finish();
        } else {
            apkUrl = it.getStringExtra("apkurl");
            id = it.getStringExtra("id");
            msgTv.setText(content);
        }
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void init() {
        initMembers();
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the negative button starts the download; finish runs for every click.
        if (v.getId() == R.id.version_dialog_negativeButton) {// 版本更新
            startDownload(this, id, getResources().getString(com.alnedex.se.R.string.app_name), apkUrl);
        }
        finish();
    };

    /**
     * 启动下载App安装包服务.<br>
     */
    private void startDownload(Context mContext, String id, String appName, String cpApk) {
        // The extras are download_task 4 for a direct URL, hardAdUrl with the URL, appName with
        // the package name, and id.
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("download_task", 4);// 直接传递下载URL
        intent.putExtra("hardAdUrl", cpApk);
        intent.putExtra("appName", mContext.getPackageName());
        intent.putExtra("id", id);
        mContext.startService(intent);
    }
}
