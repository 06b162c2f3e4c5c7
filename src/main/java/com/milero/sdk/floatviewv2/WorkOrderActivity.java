/*
 * Lets a user file a support ticket from a full-screen form. The form has a category radio group,
 * a template spinner that fills in the title and content, an optional gallery image, and a phone
 * number that is checked by SMS code unless the account already has one. On OK, isFormValid runs
 * first. If an image was picked, it is uploaded and the upload response becomes the image URL
 * passed to submitWorkOrder; otherwise submitWorkOrder gets an empty string. submitWorkOrder hands
 * the fields to WorkOrderReporter.createTicket and closes the screen. The flags
 * isPhoneFromAccount, verifyCodeSent and hasGotImage carry state between the listeners and decide
 * which checks and which submit path apply.
 */
package com.milero.sdk.floatviewv2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.milero.sdk.config.UrlConfig;
import com.milero.sdk.cp.SdkCore;
import com.milero.sdk.login.VerifyCodeTimer;
import com.milero.sdk.http.HttpClient;
import com.milero.sdk.http.WorkOrderReporter;
import com.milero.sdk.manager.AccountManager;
import com.milero.sdk.net.HttpListener;
import com.milero.sdk.dialog.LoadingDialog;
import com.milero.sdk.util.LogUtil;
import com.milero.sdk.util.ResourceUtil;
import com.milero.sdk.util.SharePrefUtil;
import com.milero.sdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WorkOrderActivity extends Activity {
    /**
     * Backing list of adapter; loadTemplates clears and refills this same list in place, so the
     * adapter built once keeps pointing at current data.
     */
    public List<String>       templates             = new ArrayList<String>();

    public LoadingDialog progressDialog;
    public ArrayAdapter<String> adapter;
    public EditText           etxPhone;
    public Button             btnSend;
    public EditText           etxVerifyCode;
    /**
     * Set in onCreate when the account already has a phone; it hides the phone input and makes
     * isFormValid skip both verification-code checks.
     */
    public boolean            isPhoneFromAccount    = false;

    /**
     * Lets the first onItemSelected after a template reload pass without overwriting the fields;
     * loadTemplates sets it back to true at its end.
     */
    public  boolean           isFirstTemplateSel = true;
    /**
     * Set only by showImage after a successful decode, and it selects the upload-then-submit path
     * in the OK handler.
     */
    public  boolean           hasGotImage = false;
    public ImageView addImage;
    /**
     * Cleared on every send tap and set again only in the send callback, so validation fails until
     * the latest send reports success.
     */
    public boolean verifyCodeSent = false;
    public VerifyCodeTimer codeTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout, like every view here, is resolved by resource name at runtime rather than
        // through generated R constants.
        setContentView(getResources().getIdentifier("ppa_workorder_activity", "layout", getPackageName()));
        Button btnCancel = (Button) findViewById(ResourceUtil.getId(this, "cancel"));
        Button btnOk = (Button) findViewById(ResourceUtil.getId(this, "ok"));
        etxPhone = (EditText) findViewById(ResourceUtil.getId(this, "user_phone"));
        View phoneLayer = findViewById(ResourceUtil.getId(this, "phone_view"));
        etxVerifyCode = (EditText) findViewById(ResourceUtil.getId(this, "verifycode_edt"));
        // 已经获取手机号了
        if (!TextUtils.isEmpty(AccountManager.get().getUser().getUser_phone())){
            etxPhone.setText(AccountManager.get().getUser().getUser_phone());
            phoneLayer.setVisibility(View.GONE);
            isPhoneFromAccount = true;
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFormValid(WorkOrderActivity.this)) {
                    // The cast requires the image view's drawable to be a BitmapDrawable; the
                    // bitmap is read before hasGotImage is checked.
                    Bitmap bitmapInImageView = ((BitmapDrawable) addImage.getDrawable()).getBitmap();
                    try {
                        if (hasGotImage) {
                            progressDialog = new LoadingDialog(WorkOrderActivity.this, ResourceUtil.getStyleId(WorkOrderActivity.this, "ppa_waite_dialog"));
                            progressDialog.show();
                            // The upload result code decides the path: 0 means success and the
                            // response body is used as the ticket's image URL.
                            HttpClient.uploadImage(WorkOrderActivity.this, UrlConfig.getUploadUrl(), bitmapInImageView, 1, new HttpListener() {
                                @Override
                                public void onSucceed(int what, String url, String response) {
                                    // Posted through runOnUiThread so the dismissal runs on the
                                    // main thread whichever thread delivers the callback.
                                    WorkOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                        }
                                    });

                                    // A nonzero code shows the response text and submits nothing,
                                    // leaving the form open for another try.
                                    if (what != 0) {
                                        SdkCore.get().showToast(response);
                                    } else {
                                        submitWorkOrder(WorkOrderActivity.this, response);
                                    }
                                }

                                @Override
                                public void onFailed(int what, String message) {
                                    // On failure the screen stays open with its input intact, so
                                    // the user can press OK again.
                                    SdkCore.get().showToast(message);
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            // Without a picked image the ticket is sent at once with an empty
                            // image URL and no progress dialog.
                            submitWorkOrder(WorkOrderActivity.this, "");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        RadioGroup rg = (RadioGroup) findViewById(ResourceUtil.getId(this, "rg"));
        // Each category change replaces the template list and clears title and content through
        // loadTemplates.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                loadTemplates(WorkOrderActivity.this, getTicketType(WorkOrderActivity.this, checkedId));
            }
        });

        // Type 0 templates are loaded first, which matches the fallback in getTicketType when
        // nothing is checked.
        loadTemplates(WorkOrderActivity.this, 0);

        addImage = (ImageView) findViewById(ResourceUtil.getId(WorkOrderActivity.this, "add_image"));

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开文件夹获取相应文件
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Request code 2 is the one onActivityResult matches to treat the result as the
                // picked image.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                WorkOrderActivity.this.startActivityForResult(intent, 2);
            }
        });

        btnSend = (Button) findViewById(ResourceUtil.getId(this, "verifycode"));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset before sending so a form submitted while this send is pending fails the
                // code check.
                verifyCodeSent = false;
                sendVerifyCode();
            }
        });
        // The timer is bound to btnSend and is the object that performs the send in
        // sendVerifyCode.
        codeTimer = new VerifyCodeTimer(this, btnSend, "ppa_verifycode_btn_bg_2");

    }

    /**
     * Maps a checked radio button id to a ticket type code: r1 gives 0, r2 gives 1, r3 gives 2 and
     * r4 gives 15. An id of 0 or less, such as the -1 a RadioGroup reports when nothing is
     * checked, or an unmatched button gives 0. For example, checking r4 yields 15, which
     * loadTemplates turns into the two crash/bug templates.
     */
    public final int getTicketType(Context context, int id) {
        if (id > 0) {
            RadioButton rb = (RadioButton) findViewById(id);
            if (rb.getId() == ResourceUtil.getId(context, "r1")) {
                return 0;
            }
            if (rb.getId() == ResourceUtil.getId(context, "r2")) {
                return 1;
            }
            if (rb.getId() == ResourceUtil.getId(context, "r3")) {
                return 2;
            }
            if (rb.getId() == ResourceUtil.getId(context, "r4")) {
                return 15;
            }
        }
        return 0;
    }

    public final void sendVerifyCode() {
        // Sending stops here when Utils.isAllowRegister rejects the device, and a toast about
        // emulators is shown.
        if (!Utils.isAllowRegister(this)) {
            SdkCore.get().showToast("您正在使用模拟器，无法发送注册验证码！");
            return ;
        }

        String phone = etxPhone.getText().toString();
        // On a successful send the number is saved to shared preferences and verifyCodeSent opens
        // the first validation check.
        codeTimer.sendCode(phone, phone, "workorder", new VerifyCodeTimer.SendCallback() {
            @Override
            public void onCodeSent() {
                SharePrefUtil.putPhone(phone);
                verifyCodeSent = true;
            }
        });

    }

    /**
     * Runs the checks in a fixed order; the first failure shows its message as a toast and returns
     * false. Example: the title "ab" passes the empty check but stops at the three-character
     * minimum. When the phone does not come from the account, the final answer is whatever
     * Utils.checkVerifyCode returns for the typed code.
     */
    public final boolean isFormValid(Context context) {
        EditText etxTitle = (EditText) findViewById(ResourceUtil.getId(context, "wo_title"));
        EditText etxContent = (EditText) findViewById(ResourceUtil.getId(context, "wo_content"));
        // This local shadows the field but looks up the same user_phone view.
        EditText etxPhone = (EditText) findViewById(ResourceUtil.getId(context, "user_phone"));
        String title = etxTitle.getText().toString();
        String content = etxContent.getText().toString();
        String phone = etxPhone.getText().toString();
        // Checked before any field content, so without a sent code no other message appears.
        if (!isPhoneFromAccount && !verifyCodeSent) {
            showMessage("未获取验证码");
            return false;
        }

        if (TextUtils.isEmpty(title)) {
            showMessage("未输入标题");
            return false;
        }

        if (TextUtils.isEmpty(content)) {
            showMessage("未输入内容");
            return false;
        }

        if (TextUtils.isEmpty(phone)) {
            showMessage("未输入手机号");
            return false;
        }

        if (etxTitle.getText().toString().length() < 3) {
            showMessage("标题至少3个字");
            return false;
        }

        if (!isPhoneFromAccount && TextUtils.isEmpty(etxPhone.getText().toString())) {
            showMessage("没有手机号");
            return false;
        }

        // Content needs at least five characters, so "abcd" is rejected here even though it passed
        // the empty check.
        if (etxContent.getText().toString().length() < 5) {
            showMessage("内容至少输入5个字");
            return false;
        }

        if (!isPhoneFromAccount) {
            String code = etxVerifyCode.getText().toString();
            return Utils.checkVerifyCode(context, code);
        }

        return true;
    }

    public final void clearTitleAndContent(Context context) {
        EditText etxTitle = (EditText) findViewById(ResourceUtil.getId(context, "wo_title"));
        EditText etxContent = (EditText) findViewById(ResourceUtil.getId(context, "wo_content"));
        etxTitle.setText("");
        etxContent.setText("");
    }

    /**
     * The type values match getTicketType's codes; any other type leaves the list empty.
     */
    public void loadTemplates(final Context context, int type) {
        templates.clear();
        switch (type) {
            case 1:
                templates.add("提示 快速注册失败");
                templates.add("提示 该手机已被注册");
                templates.add("提示 无法注册:err-rest");
                templates.add("提示 该手机已被使用");
                templates.add("提示 超出注册限制");
                templates.add("提示 注册异常");
                templates.add("提示 账号名非法, 请检查是否存在空格或换行符");
                break;
            case 0:
                templates.add("提示 用户不存在");
                templates.add("提示 无法登录:err-rest");
                templates.add("提示 账号不能登录");
                templates.add("提示 登录异常");
                templates.add("忘记密码");
                break;
            case 2:
                templates.add("微信无法拉取充值");
                templates.add("支付宝无法拉取充值");
                templates.add("付款成功了，没到账");
                break;
            case 15:
                templates.add("闪退");
                templates.add("BUG反馈");
                break;
        }
        // Built only on the first call; later calls reuse it and rely on notifyDataSetChanged at
        // the end.
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(context, ResourceUtil.getLayoutId(context, "ppa_wo_template_item"), templates);
        }
        Spinner spinner = (Spinner) findViewById(ResourceUtil.getId(context, "template"));
        spinner.setAdapter(adapter);
        // A new listener replaces the previous one on each reload, capturing the context passed
        // in.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (isFirstTemplateSel) {
                    isFirstTemplateSel = false;
                } else {
                    EditText etxTitle = (EditText) findViewById(ResourceUtil.getId(context, "wo_title"));
                    EditText etxContent = (EditText) findViewById(ResourceUtil.getId(context, "wo_content"));
                    // The chosen template text goes into both title and content.
                    etxTitle.setText(templates.get(position));
                    etxContent.setText(templates.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Fields are cleared and the skip flag re-armed so the selection event from the refreshed
        // list does not refill them.
        clearTitleAndContent(context);
        isFirstTemplateSel = true;
        adapter.notifyDataSetChanged();
    }

    public void submitWorkOrder(Context context, String imgUrl) {
        RadioGroup rg = (RadioGroup) findViewById(ResourceUtil.getId(context, "rg"));
        // Type is read from the radio group at submit time, so it follows the current checked
        // button.
        int type = getTicketType(context, rg.getCheckedRadioButtonId());
        EditText etxTitle = (EditText) findViewById(ResourceUtil.getId(context, "wo_title"));
        EditText etxContent = (EditText) findViewById(ResourceUtil.getId(context, "wo_content"));
        EditText etxPhone = (EditText) findViewById(ResourceUtil.getId(context, "user_phone"));
        EditText etxVerifyCode = (EditText) findViewById(ResourceUtil.getId(context, "verifycode_edt"));
        // Title, content, phone and code are read from their views again at this point, so they
        // reflect what was on screen when submit ran.
        WorkOrderReporter.createTicket(WorkOrderActivity.this, etxTitle.getText().toString(), type, etxContent.getText().toString(), etxPhone.getText().toString(), imgUrl, etxVerifyCode.getText().toString());
        // The screen closes right after createTicket is called, without waiting for any result
        // from it.
        finish();
    }

    /**
     * Decodes the picked image, scales it with factor 2.2 through Utils.scaleBitmap and shows it.
     * The stream closes through try-with-resources, and on an IOException hasGotImage keeps its
     * old value.
     */
    public void showImage(Uri uri) {
        Bitmap bitmap;
        ContentResolver resolver = getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            // 根据图片的比例进行缩放
            bitmap = Utils.scaleBitmap(bitmap, 2.2f);
            addImage.setImageBitmap(bitmap);
            hasGotImage = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:  // 选择图片返回
                // A null intent, as after a cancelled pick, leaves the current image and
                // hasGotImage unchanged.
                if (data != null) {
                    Uri uri = data.getData();
                    LogUtil.e("onActivityResult" + uri.toString());
                    showImage(uri);
                }
                break;
        }
    }

    /**
     * Short toast used for every validation message.
     */
    public final void showMessage(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
