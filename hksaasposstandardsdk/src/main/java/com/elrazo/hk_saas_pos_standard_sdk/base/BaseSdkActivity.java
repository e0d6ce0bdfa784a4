/*
 * A base Activity that every SDK screen extends. It loads a shared layout with a title bar and
 * puts the subclass's own layout into a content frame, or a waiting view with a countdown and
 * spinner when the subclass returns layout id 0. Subclasses supply the layout and their own finish
 * logic, and both the back key and the title-bar back button go to that logic. It also offers a
 * loading dialog that can be shown from any thread and reports errors through the SDK's static
 * callback.
 */
package com.elrazo.hk_saas_pos_standard_sdk.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.activity.LandscapeActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.LandscapeBeforeActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.ShowErrorActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.ShowSuccessActivity;
import com.elrazo.hk_saas_pos_standard_sdk.controller.SunmiController;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.view.CountDownTextView;
import com.elrazo.hk_saas_pos_standard_sdk.view.LoadingDialog;
import com.elrazo.hk_saas_pos_standard_sdk.view.TitleBarView;

/**
 * 描述: 基类
 */

public abstract class BaseSdkActivity extends Activity {

    private TitleBarView mTitleView;
    private FrameLayout mChildViewContent;

    private Handler mWaitingHandler = new Handler();
    private CountDownTextView timeTv;
    /**
     * Both fields are copied from static fields when the activity is constructed, so a later
     * change to those statics does not reach an activity that already exists.
     */
    protected HkSdkCallback callback = BaseController.hkSdkCallback;
    protected BaseController controller = SunmiController.sunmiController;
    private LoadingDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //竖排 横排 xml 设置
        if (!(this instanceof LandscapeActivity)) {
            // Every screen except LandscapeActivity is forced to portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);
        initBaseView();

    }

    private void initBaseView() {
        mTitleView = findViewById(R.id.top_content_view);
        // These four screens have no title bar, so setTopTitle only changes a hidden view there.
        if (this instanceof LandscapeActivity || this instanceof LandscapeBeforeActivity
                || this instanceof ShowSuccessActivity || this instanceof ShowErrorActivity) {
            mTitleView.setVisibility(View.GONE);
        }
        mChildViewContent = findViewById(R.id.viewContent);
        // A layout id of 0 means the subclass has no layout, and the waiting view is shown
        // instead.
        if (getContentView() != 0) {
            LayoutInflater.from(this).inflate(getContentView(), mChildViewContent);
        } else {
            switchToWaitingView();
        }
        findViewById(R.id.left_btn).setOnClickListener(v -> onClickBack());


    }

    public void switchToWaitingView() {
        // The Handler is created with the activity on the main thread, so the posted inflation
        // runs on the UI thread and this can be called from a background thread.
        mWaitingHandler.post(() -> {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_waiting_resp, mChildViewContent);
            timeTv = view.findViewById(R.id.time);
            timeTv.startCount();
            ProgressBar progressBar = view.findViewById(R.id.loading);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_drawable));
            progressBar.setIndeterminate(false);
        });
    }

    /***
     * 子类设置自己的视图
     * @return
     */
    protected abstract int getContentView();

    /**
     * 结束页面，返回控制台
     */
    protected abstract void finishActivity();

    /**
     * 设置顶部标题，外部调用
     *
     * @param title
     */
    protected void setTopTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mTitleView.setTitleText(title);
    }


    /**
     * 处理返回事件
     */
    private void onClickBack() {
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never runs and
        // finishActivity() alone decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped only if the waiting view was shown. The dialog is dismissed
        // before super.onDestroy so it does not outlive the window.
        if (timeTv != null) {
            timeTv.endCount();
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * 处理callback
     *
     * @param sdkErrorTypeEnum
     */
    protected void handleCallBack(SDKErrorTypeEnum sdkErrorTypeEnum) {
        callback.onError(sdkErrorTypeEnum.errorCode(), sdkErrorTypeEnum.errorMsg());
    }


    /**
     * 子线程中显示正在加载对话框
     *
     * @param msg 提示信息
     */
    protected void showLoadingDialog(final String msg) {
        // Moves the call to the UI thread, so worker threads can show the dialog.
        runOnUiThread(() -> _showLoadingDialog(msg));
    }

    /**
     * 在主线程中显示正在加载对话框
     *
     * @param msg 提示信息
     */
    protected void _showLoadingDialog(final String msg) {
        // One dialog is reused: later calls only change its message, and show() is skipped while
        // it is already visible.
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(BaseSdkActivity.this, msg);
        } else {
            loadDialog.setMessage(msg);
        }
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    /**
     * 取消加载对话框的显示
     */
    protected void dismissLoadingDialog() {

        // Runs on the UI thread; nothing happens if the dialog was never created or is already
        // hidden.
        runOnUiThread(() -> {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        });
    }
}
