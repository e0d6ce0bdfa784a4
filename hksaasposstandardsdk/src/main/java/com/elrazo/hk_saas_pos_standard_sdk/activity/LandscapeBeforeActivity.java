/*
 * Shows a transaction receipt built from the JSON in the "resultDesc" extra, then uploads the
 * receipt image and moves on to ShowSuccessActivity. initData parses the JSON into tranDetail
 * before initView fills the text fields and starts a three-second timer. The upload starts on a
 * button tap or when the timer ends, and isPrinting lets only the first of these run. Each upload
 * Base64-encodes the displayed bitmap, overlays the waiting layout, posts through HttpManager and
 * writes a PNG copy to external storage. The HTTP result decides whether the success page opens or
 * an error goes to handleCallBack.
 */
package com.elrazo.hk_saas_pos_standard_sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.elrazo.hk_saas_pos_standard_sdk.R;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseSdkActivity;
import com.elrazo.hk_saas_pos_standard_sdk.http.HttpManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.ParamConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.UrlConfig;
import com.elrazo.hk_saas_pos_standard_sdk.http.thirdpart.HttpCallback;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SDKErrorTypeEnum;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;
import com.elrazo.hk_saas_pos_standard_sdk.utils.TranDetail;
import com.elrazo.hk_saas_pos_standard_sdk.view.CountDownTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LandscapeBeforeActivity extends BaseSdkActivity {
    private Button b_print;
    private ImageView img2;
    private String strTxt = "";
    private String resultDesc;
    private ConstraintLayout cl_root;
    /**
     * A Handler created without a Looper argument binds to the thread that constructs the
     * activity, so switchToWaitingView's posts run on that thread.
     */
    private Handler mWaitingHandler = new Handler();
    private CountDownTextView timeTv;
    private CountDownTimer timer;
    private SharedPreferencesHelper SPInstance;
    private TranDetail tranDetail;
    /**
     * Set once an upload starts; both the button and the timer check it, so the image is posted at
     * most once per activity instance.
     */
    private boolean isPrinting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before initView, which reads MERCH_NO, MERCH_NAME and PN from it.
        SPInstance = SharedPreferencesHelper.getInstance(this);

        // initData must run first because initView reads tranDetail for every text field and for
        // the trade id sent with the upload.
        initData();
        initView();
    }

    /**
     * 数据解析，参数初始化
     */
    private void initData() {
        // The raw JSON is kept as well as parsed so it can be forwarded unchanged to
        // ShowSuccessActivity.
        resultDesc = getIntent().getStringExtra("resultDesc");

        Gson gson = new Gson();
        tranDetail = gson.fromJson(resultDesc, TranDetail.class);
    }

    private void initView() {
        b_print = findViewById(R.id.b_print);
        img2 = findViewById(R.id.img2);


        BitmapFactory.Options options = new BitmapFactory.Options();
        // The displayed bitmap is read from path1 + imageName + ".jpg"; this same bitmap is later
        // re-encoded and uploaded.
        Bitmap bm = BitmapFactory.decodeFile(UrlConfig.path1 + ParamConfig.imageName + ".jpg", options);
        img2.setImageBitmap(bm);
        cl_root = findViewById(R.id.cl_root);
        b_print.setOnClickListener(view -> {
            if (!isPrinting) {
                // Disabling the button and then setting isPrinting stop a second tap from starting
                // another upload; the "L=" text shows the Base64 length, which includes the line
                // breaks Base64.DEFAULT inserts.
                b_print.setClickable(false);
                Bitmap viewBitmap = ((BitmapDrawable) (img2.getDrawable())).getBitmap();
                strTxt = Bitmap2StrByBase64(viewBitmap);
                b_print.setText("L=" + strTxt.length());
                switchToWaitingView();
                postPng(tranDetail.getTradeId(), strTxt);
                // The PNG copy is written as aaa.png under path1 on the main thread after postPng
                // returns.
                savePhotoToSDCard(viewBitmap, UrlConfig.path1, "aaa");
                isPrinting = true;
            }
        });

        //计时器
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 2999 ms remaining shows (2).
                b_print.setText("上传 倒计时(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // This check keeps a tap made during the countdown from being followed by a second
                // upload here.
                if (!isPrinting) {
                    b_print.setText("上传中");
                    b_print.setClickable(false);
                    Bitmap viewBitmap = ((BitmapDrawable) (img2.getDrawable())).getBitmap();
                    strTxt = Bitmap2StrByBase64(viewBitmap);
                    b_print.setText("L=" + strTxt.length());
                    switchToWaitingView();
                    postPng(tranDetail.getTradeId(), strTxt);
                    savePhotoToSDCard(viewBitmap, UrlConfig.path1, "aaa");
                    isPrinting = true;
                }
            }
        };
        timer.start();

        //交易信息展示
        TextView tv_tradidno = findViewById(R.id.tv_tradidno);
        TextView tv_merchno = findViewById(R.id.tv_merchno);
        TextView tv_merchname = findViewById(R.id.tv_merchname);
        TextView tv_union = findViewById(R.id.tv_union);
        TextView tv_pn = findViewById(R.id.tv_pn);
        TextView tv_cardno = findViewById(R.id.tv_cardno);
        TextView tv_bankname = findViewById(R.id.tv_bankname);
        TextView tv_acquiringbank = findViewById(R.id.tv_acquiringbank);
        TextView tv_tradetype = findViewById(R.id.tv_tradetype);
        TextView tv_expdata = findViewById(R.id.tv_expdata);
        TextView tv_f38 = findViewById(R.id.tv_f38);
        TextView tv_batchno = findViewById(R.id.tv_batchno);
        TextView tv_f61 = findViewById(R.id.tv_f61);
        TextView tv_f11 = findViewById(R.id.tv_f11);
        TextView tv_terminaltxno = findViewById(R.id.tv_terminaltxno);
        TextView tv_tradebegintime = findViewById(R.id.tv_tradebegintime);
        TextView tv_amount = findViewById(R.id.tv_amount);

        tv_tradidno.setText(tranDetail.getTradeId());
        // Merchant number, name and PN come from shared preferences rather than the transaction
        // JSON, defaulting to empty strings.
        tv_merchno.setText(SPInstance.get("MERCH_NO", ""));
        tv_merchname.setText(SPInstance.get("MERCH_NAME", ""));
        tv_union.setText(tranDetail.getUnionPayCode());
        tv_pn.setText(SPInstance.get("PN", ""));
        tv_cardno.setText(tranDetail.getCardNo());
        tv_bankname.setText(tranDetail.getBankName());
        tv_acquiringbank.setText(tranDetail.getAcquiringBank());
        tv_tradetype.setText(tranDetail.getTradeType());
        tv_expdata.setText(tranDetail.getExpDate());
        tv_f38.setText(tranDetail.getF38());
        tv_batchno.setText(tranDetail.getBatchNo());
        tv_f61.setText(tranDetail.getF61());
        tv_f11.setText(tranDetail.getF11());
        tv_terminaltxno.setText(tranDetail.getTerminalTxNo());
        tv_tradebegintime.setText(tranDetail.getTradeBeginTime());
        tv_amount.setText(tranDetail.getAmount());


    }

    @Override
    public void switchToWaitingView() {
        mWaitingHandler.post(() -> {
            // With cl_root as root the waiting layout is attached on top of the receipt and
            // inflate returns cl_root, so the lookups below search the combined tree.
            View inflate = LayoutInflater.from(this).inflate(R.layout.activity_waiting_resp, cl_root);
            timeTv = inflate.findViewById(R.id.time);
            // timeTv is only assigned here, which is why onDestroy null-checks it.
            timeTv.startCount();

            ProgressBar progressBar = inflate.findViewById(R.id.loading);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_drawable));
            progressBar.setIndeterminate(false);
        });
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_landscape_before;
    }

    @Override
    protected void finishActivity() {
        finish();
    }

    /**
     * 上传回单图片，成功后跳转结果页
     *
     * @param tradeno     交易号
     * @param imagebase64 回单图片的 Base64 编码
     */
    private void postPng(String tradeno, String imagebase64) {
        HttpManager.getInstance(this).postImageasync(tradeno, imagebase64, new HttpCallback() {
            @Override
            public void onSuccess(String resultdesc) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultdesc);
                    // getString throws JSONException when return_code is missing, which leads to
                    // the catch below.
                    String return_code = jsonObject.getString("return_code");
                    //若返回码不为10000，处理
                    if (!return_code.equals("10000")) {
                        // A non-10000 code reports TICKET_UPLOAD_ERROR but, unlike the catch and
                        // onFailure paths, does not finish the activity.
                        jsonObject.getString("return_msg");
                        handleCallBack(SDKErrorTypeEnum.TICKET_UPLOAD_ERROR);
                    } else {
                        callback.onTicketUploadSuccess();
                        System.out.println("跳转页面");
                        // Copying the incoming intent carries over all its extras before the
                        // target class is switched.
                        Intent intentConsume = new Intent(getIntent());
                        intentConsume.setClass(LandscapeBeforeActivity.this, ShowSuccessActivity.class);
                        intentConsume.putExtra("resultDesc", resultDesc);
                        intentConsume.putExtra("deviceType", getIntent().getStringExtra("deviceType"));
                        startActivity(intentConsume);
                        // Finishing removes this page from the back stack, so leaving the success
                        // page does not return to the receipt.
                        LandscapeBeforeActivity.this.finishActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleCallBack(SDKErrorTypeEnum.TICKET_UPLOAD_ERROR);
                    LandscapeBeforeActivity.this.finishActivity();
                }
            }


            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                handleCallBack(SDKErrorTypeEnum.SDK_SYSTEM_ERROR);
                LandscapeBeforeActivity.this.finishActivity();
            }
        });
    }

    /**
     * 保存图片到手机中
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        // Nothing is written when external storage is not mounted; the method just returns.
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // FileOutputStream overwrites an existing file of this name rather than appending.
            File photoFile = new File(path, photoName + ".png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // A null bitmap leaves an empty file behind, since opening the stream already
                // created it.
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                    }

                }
            } catch (FileNotFoundException e) {
                // Deleting on failure avoids leaving a partial PNG.
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including when compress returned false.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查SD卡是否可用
     */
    public static boolean checkSDCardAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    //Bitmap——>String（Base64）
    public String Bitmap2StrByBase64(Bitmap bit) {
        // Encoding to JPEG in memory means the upload carries JPEG bytes, while savePhotoToSDCard
        // writes PNG.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, so the string is longer than the
        // unwrapped encoding.
        return Base64.encodeToString(bytes, Base64.DEFAULT);


    }

    @Override
    protected void onDestroy() {
        if (timeTv != null) {
            timeTv.endCount();
        }
        // Cancelling stops onFinish from starting an upload after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 页面强制变竖屏
     */
    @Override
    protected void onResume() {
        // Portrait is requested on every resume, before super.onResume runs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }


}
