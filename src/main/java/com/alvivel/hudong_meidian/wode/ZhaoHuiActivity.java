/*
 * Resets a forgotten password with two server calls driven by onClick. The send-code button checks
 * the phone field and calls getYanzheng, which posts getForgetPwdCode and, when the server returns
 * its success text, starts a 60-second countdown on that button. The confirm button checks the
 * code and the new password and calls getStoreYanzheng, which posts resetPwd with phone, code and
 * password and finishes the activity when the server reports success. Both requests use the same
 * form layout: a method name plus a Base64 JSON params field. A checkbox toggles whether the new
 * password is shown, and tapping the outer layout hides the keyboard.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CountDownTimerUtils;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//重置密码页面
public class ZhaoHuiActivity extends Activity implements View.OnClickListener {

    private EditText et_jiaoyan_wangji;
    private EditText et_shouji_wangji;
    private EditText et_xinmi_wangji;
    private Button bt_yanzheng_wangji;
    private Button bt_queren_wangji;
    private CheckBox checkbox_wangji;
    private RelativeLayout re_fanhui;
    /**
     * Root container, registered as a click target so that a tap outside the inputs hides the soft
     * keyboard.
     */
    private LinearLayout lin_wangji;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangjimima);

        // initListeners must follow init, because it registers listeners on the views that init
        // looks up.
        init();
        initListeners();

    }


    /**
     * 初始化
     */
    private void init() {
        et_jiaoyan_wangji = (EditText) findViewById(R.id.et_jiaoyan_wangji);
        et_shouji_wangji = (EditText) findViewById(R.id.et_shouji_wangji);
        et_xinmi_wangji = (EditText) findViewById(R.id.et_xinmi_wangji);
        bt_yanzheng_wangji = (Button) findViewById(R.id.bt_yanzheng_wangji);
        bt_queren_wangji = (Button) findViewById(R.id.bt_queren_wangji);
        re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
        checkbox_wangji = (CheckBox) findViewById(R.id.checkbox_wangji);
        lin_wangji = (LinearLayout) findViewById(R.id.lin_wangji);
    }

    /**
     * 监听
     */
    private void initListeners() {
        bt_yanzheng_wangji.setOnClickListener(this);
        bt_queren_wangji.setOnClickListener(this);
        re_fanhui.setOnClickListener(this);
        lin_wangji.setOnClickListener(this);
        checkbox_wangji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the new password is shown as plain text by switching to the
                // visible-password variation.
                if (checkbox_wangji.isChecked()) {
                    et_xinmi_wangji.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_xinmi_wangji.getText();
                    // After the type change the cursor is placed after the last character, for
                    // example at index 6 for a six-character password.
                    Selection.setSelection(etable, etable.length());
                } else {
                    // Masking needs both the text class and the password variation; the visible
                    // branch pairs the text class with the visible-password variation.
                    et_xinmi_wangji.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_xinmi_wangji.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
    }

    String str;

    public void onClick(View view) {
        // All three inputs are read on every click, whichever view was tapped.
        String phone = et_shouji_wangji.getText().toString();
        String code = et_jiaoyan_wangji.getText().toString();
        String newPwd = et_xinmi_wangji.getText().toString();
        switch (view.getId()) {
            case R.id.lin_wangji:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.bt_yanzheng_wangji:
                // The phone is rejected when it is empty or is the literal text null; there is no
                // format or length check, so any other text is sent.
                if ("null".equals(phone)||phone.equals("")) {
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_LONG).show();
                } else {
                    // The label gives feedback while the request runs. getYanzheng later replaces
                    // it with either the countdown or the original label.
                    bt_yanzheng_wangji.setText("正在发送");
                    getYanzheng(phone);
                }
                break;
            case R.id.bt_queren_wangji:
                // The code is also checked against the literal text null, but the new password is
                // rejected only when empty, so a single space passes.
                if ("null".equals(code)||code.equals("")) {
                    Toast.makeText(this,"请输入验证码",Toast.LENGTH_LONG).show();
                } else if ("".equals(newPwd)) {
                    ToastUtils.showToast(this, "请输入新密码");
                } else {
                    bt_queren_wangji.setText("正在修改...");
                    // getStoreYanzheng reads the three fields again itself instead of taking the
                    // values read above.
                    getStoreYanzheng();
                }
                break;
            case R.id.re_fanhui:
                finish();
                break;
        }
    }


    /**
     * 获取接口验证
     */
    private void getYanzheng(String phone) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", "YOUR_API_KEY");
        map.put("u_phone", phone);
        // The JSON {key, u_phone} is Base64-encoded without line wrapping and sent in the params
        // form field next to method=getForgetPwdCode, both form-encoded as UTF-8.
        JSONObject jsonObj = new JSONObject(map);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "getForgetPwdCode"));
        params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
        try {
            rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rparams.addBodyParameter(params);
        httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(ZhaoHuiActivity.this,"连接失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject serverJObj = new JSONObject(responseInfo.result);
                    // Only returnCode 200 is handled; for any other code nothing on screen
                    // changes.
                    if (serverJObj.getInt("returnCode") == 200) {
                        Log.e("hudong", "=========忘记密码获取的数据：" + serverJObj.toString());
                        String str = serverJObj.getString("data");
                        // The countdown starts only when data equals the exact success text; any
                        // other message restores the button label so the user can ask again.
                        if ("成功发送短信".equals(str)){
                            // 按钮倒计时60秒，每秒更新一次
                            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(bt_yanzheng_wangji, 60000, 1000);
                            countDownTimerUtils.start();
                        }else {
                            bt_yanzheng_wangji.setText("获取验证码");
                        }
                        // The server's data text is shown centred in both cases, so the user sees
                        // the server's own success or error message.
                        Toast toast = Toast.makeText(ZhaoHuiActivity.this,serverJObj.getString("data") ,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取重置验证
     */
    private void getStoreYanzheng() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", "YOUR_API_KEY");
        // The values are taken from the fields at send time. onClick has already rejected an empty
        // code and an empty password, but this method does not check them again.
        map.put("u_phone", et_shouji_wangji.getText().toString());
        map.put("u_code", et_jiaoyan_wangji.getText().toString());
        map.put("u_password",et_xinmi_wangji.getText().toString());
        JSONObject jsonObj = new JSONObject(map);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Same body format as getYanzheng, with method resetPwd and the JSON {key, u_phone,
        // u_code, u_password}.
        params.add(new BasicNameValuePair("method", "resetPwd"));
        params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
        try {
            rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rparams.addBodyParameter(params);
        httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed connection restores the button label and tells the user.
                Log.e("zhuceyanzheng", "验证失败");
                bt_queren_wangji.setText("确认修改");
                Toast.makeText(ZhaoHuiActivity.this,"连接失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject serverJObj = null;
                try {
                    serverJObj = new JSONObject(responseInfo.result);
                    Log.e("hudong", "重置密码获取到的数据：" + serverJObj);
                    // Success is decided by the exact data text rather than by returnCode.
                    // getString throws JSONException when data is absent, and the catch below only
                    // logs it, leaving the button on its in-progress label.
                    if (serverJObj.getString("data").equals("成功重置密码")) {
                        bt_queren_wangji.setText("正在修改...");
                        Toast toast = Toast.makeText(ZhaoHuiActivity.this, serverJObj.getString("data"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // finish closes the page right after the toast is shown; the toast stays
                        // visible on its own after the activity ends.
                        finish();
                    } else {
                        // Any other server message restores the button so the user can edit the
                        // inputs and try again.
                        bt_queren_wangji.setText("确认修改");
                        Toast toast = Toast.makeText(ZhaoHuiActivity.this, serverJObj.getString("data"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
