/*
 * Shows a splash screen for two seconds, then opens the login screen if the privacy policy was
 * already accepted, or shows the policy popup otherwise. The timer task runs off the main thread,
 * so the popup is requested through a Handler message handled on the main thread. Agreeing saves
 * the flag and navigates; disagreeing saves false and closes this screen.
 */
package com.zennevio.shnorthvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lxj.xpopup.XPopup;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.atmos_util.SPUtils;
import com.zennevio.shnorthvideo.widget.PolicyPopup;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

    private Boolean isPolicy=false;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Read once at creation; a false or missing value leads to the popup.
        isPolicy = SPUtils.getBoolean(this, SPKey.POLICY, false);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isPolicy) {
                    pushActivity();
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        };
        timer = new Timer();
        // One-shot delay of 2000 ms; cancelled if the screen is closed before it fires.
        timer.schedule(timerTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * The saved flag decides on the next launch whether the popup appears again.
     */
    private PolicyPopup.OnPolicyClickListener onPolicyClickListener=new PolicyPopup.OnPolicyClickListener() {
        @Override
        public void onPolicyAgree() {
          SPUtils.put(WelcomeActivity.this,SPKey.POLICY,true);
          pushActivity();
        }

        @Override
        public void onPolicyDisagree() {
            SPUtils.put(WelcomeActivity.this,SPKey.POLICY,false);
            finish();
        }
    };

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there, where
     * the popup can be shown.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                showPolicyPop();
            }
        }
    };

    /**
     * The finish() call here also applies the exit animation set in the overridden finish.
     */
    public void pushActivity(){
        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class)); //导航至登录页
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        finish();
    }

    public void showPolicyPop(){
        // Touches outside cannot dismiss the popup, so the user must pick agree or disagree.
        new XPopup.Builder(this).moveUpToKeyboard(false).enableDrag(true).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                .asCustom(new PolicyPopup(this,onPolicyClickListener))
                .show();
    }
}
