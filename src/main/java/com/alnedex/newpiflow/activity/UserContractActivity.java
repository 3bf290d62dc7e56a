/*
 * Shows the user agreement and reports acceptance through the app notification center. Agreeing
 * posts "USER_CONTRACT_INTERNAL_AGREED" to the master view receiver and closes the screen. Closing
 * only finishes the activity, so no event is sent when the user does not agree.
 */
package com.alnedex.newpiflow.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.NContext;
import com.alnedex.se.event.Event;

/**
 * 用户协议界面，显示协议详细内容.<br>
 */
public class UserContractActivity extends BaseActivity {

    private Button agreeBtn;
    private Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_contract);
        ActionBar actionBar = getActionBar();
        // getActionBar gives null when the window has no action bar. Any exception from setting
        // the title is ignored so the screen still opens.
        if (null != actionBar) {
            try {
                actionBar.setTitle(R.string.user_contract_title);
            } catch (Exception e) {

            }
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    };

    @Override
    protected void initViews() {
        agreeBtn = (Button) findViewById(R.id.user_contract_agree_btn);
        cancelBtn = (Button) findViewById(R.id.user_contract_close_btn);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 广播通知已同意用户协议
                NContext.getInstance().getNotificationCenter()
                                .postBroadcast(UserContractActivity.this, Event.BROADCAST_RECEIVER_MASTER_VIEW,
                                               "USER_CONTRACT_INTERNAL_AGREED", null);
                // The agreement event is posted before the screen closes.
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initData() {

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

}
