/*
 * Lets a user log in with a phone number and a text-message code. One button asks the server to
 * send the code; the other posts the number and code, saves the returned user to shared
 * preferences and hands it back to the caller as the activity result. Both calls use xUtils
 * HttpUtils for a form POST to Net.getIP, with a "method" field and a "params" field holding the
 * Base64 of a JSON object. The static advertisement field links the two calls: the code reply sets
 * it and the login request sends it back, so it stays null until a code reply has been parsed.
 * After login, the popup built in onCreate shows the server's ad_pic if there is one; otherwise
 * the screen closes at once.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CountDownTimerUtils;
import com.alvivel.utils.MyApplication;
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

/**
 * 快捷登陆界面，就是利用验证码进行的登录
 */
public class KuaiSuActivity extends Activity {
    private RelativeLayout re_fanhui;
    private EditText et_kuaisu_shouji,et_yanzheng_kuaisu;
    private Button bt_yanzheng_denglu_kuaisu,bt_denglu_kuaisu;
    /**
     * Assigned only inside a successful login reply, right before the user fields are written to
     * it.
     */
    public SharedPreferences mPreferences;
    public MyOnClick myonclick;
    private Intent intent;
    /**
     * Static, so it holds the last code sent in a login request for as long as the process lives,
     * not just this screen.
     */
    static String yanzheng;
    private ImageButton im_tishi;
    /**
     * Built in onCreate before any request can run, so the login callback can always show it.
     */
    private PopupWindow pop = null;
    /**
     * Static, so it outlives this activity instance; every code reply that parses overwrites it,
     * whatever its message says.
     */
    static String advertisement;    //从服务器获取到的advertisement
    private  LinearLayout lin_kuaisu;
    /**
     * Root of the inflated layout, kept as the anchor view that showAtLocation needs.
     */
    private View parent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated by hand instead of by layout id so that the root view can be kept in parent.
        parent = LayoutInflater.from(this).inflate(R.layout.activity_kuaisu, null);
        setContentView(parent);
        // initViews must come after setContentView, because findViewById searches the content
        // view; initListeners must come after initViews, because it uses the fields that initViews
        // fills.
        initViews();
        initListeners();

        //登录后展示广告图的弹框
        //1:找到布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_sdts, null);
        // Passing true makes the popup focusable, so it takes key events such as back while it is
        // showing.
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The empty BitmapDrawable gives the window a non-null background, which older platform
        // versions need before a touch outside or the back key can close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setContentView(contentView);
        // Looked up in the popup's own view, not the activity layout, so the login callback loads
        // the ad image straight into the popup.
        im_tishi=(ImageButton) contentView.findViewById(R.id.im_tishi);

        /**
         * 提示图
         *
         */
        im_tishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before finish so that the popup window does not outlive the activity
                // that owns it.
                pop.dismiss();
                finish();

            }
        });

        //点击收起软键盘
        lin_kuaisu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // Uses the tapped layout's window token, which is the same window that holds the
                // text fields; flag 0 means no extra hide conditions.
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });



    }

    //控件的实例化与声明
    private void initViews() {

        re_fanhui=(RelativeLayout) findViewById(R.id.re_fanhui);
        et_kuaisu_shouji=(EditText) findViewById(R.id.et_kuaisu_shouji);
        et_yanzheng_kuaisu=(EditText) findViewById(R.id.et_yanzheng_kuaisu);
        bt_yanzheng_denglu_kuaisu=(Button) findViewById(R.id.bt_yanzheng_denglu_kuaisu);
        bt_denglu_kuaisu=(Button) findViewById(R.id.bt_denglu_kuaisu);
        lin_kuaisu = (LinearLayout) findViewById(R.id.lin_kuaisu);

    }

    //控件的监听等
    private void initListeners() {

        // A single listener serves all three views and picks the action by view id.
        myonclick=new MyOnClick();
        re_fanhui.setOnClickListener(myonclick);
        bt_yanzheng_denglu_kuaisu.setOnClickListener(myonclick);
        bt_denglu_kuaisu.setOnClickListener(myonclick);
    }
    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight(){
        int result = 0;
        // getIdentifier returns 0 when the platform has no such resource, and the result then
        // stays 0; the value is used as the popup's vertical offset.
        int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
        if(resourceId > 0){
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //自定义的监听类
    public class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.re_fanhui:
                    finish();
                    break;
                case R.id.bt_yanzheng_denglu_kuaisu:

                    //从服务器获取验证码，验证码倒计时60s
                    if(et_kuaisu_shouji.getText().toString()!=null&&!et_kuaisu_shouji.getText().toString().equals("")){
                        // The label is restored to "获取验证码" on failure, on a non-success message or
                        // on an unreadable reply.
                        // On success the countdown timer takes it over.
                        bt_yanzheng_denglu_kuaisu.setText("正在发送");
                        getStoreYanZheng();
                    }else {
                        // The button's listener is empty, because an AlertDialog button closes the
                        // dialog by itself.
                        Dialog dialog = new AlertDialog.Builder(KuaiSuActivity.this).
                                setTitle("提示信息").
                                setMessage("请输入手机号").
                                setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                }).create();// 创建对话框
                        dialog.show();
                    }

                    break;
                case R.id.bt_denglu_kuaisu:
                //点击登录，向服务器传入手机号和验证码

                    String code=et_yanzheng_kuaisu.getText().toString();

                    // Only the code field is checked here; the phone number is read again inside
                    // getStoreDengLu.
                    if(code!=null&&!code.equals("")){
                        // The label is restored to "登录" on connection failure, a rejected code or an
                        // unreadable reply.
                        // On success the screen closes or shows the ad, so it stays as is.
                        bt_denglu_kuaisu.setText("正在登录...");
                        getStoreDengLu();
                    }else {
                        Dialog dialog = new AlertDialog.Builder(KuaiSuActivity.this).
                                setTitle("提示信息").
                                setMessage("请输验证码").
                                setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                }).create();// 创建对话框
                        dialog.show();
                    }

                    break;
            }
        }
    }

    //获取验证码的接口
    private void getStoreYanZheng() {
        // 初始化xUtils的HttpUtils对象
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rParams = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        String phone=et_kuaisu_shouji.getText().toString();
        map.put("key", "YOUR_API_KEY");
        map.put("u_phone", phone);    //获得手机号

        //获取自定义位置工具类中的数据
        MyApplication myApplication = (MyApplication) getApplication();
        // The province comes from the location object that the application class holds, as it
        // stands when the button is tapped.
        String address = myApplication.bdLocation.getProvince();    //得到省

        map.put("u_address", address);
        // The map becomes a JSON object, and its text is Base64 encoded with NO_WRAP so that the
        // form value has no line breaks; getBytes uses the platform default charset, which is
        // UTF-8 on Android.
        JSONObject json = new JSONObject(map);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 添加请求的参数
        params.add(new BasicNameValuePair("method", "getCodeLogin"));
        params.add(new BasicNameValuePair("params", Base64.encodeToString(
                json.toString().getBytes(), Base64.NO_WRAP)));

        try {
            // The pairs are URL-encoded as UTF-8 into the body; the checked exception cannot
            // happen for UTF-8, so the catch only logs.
            rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rParams.addBodyParameter(params);

        // 发送网络请求，获取数据
        httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {

                            bt_yanzheng_denglu_kuaisu.setText("获取验证码");
                            Toast.makeText(KuaiSuActivity.this, "连接失败", Toast.LENGTH_LONG).show();


                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {

                            // 解析返回的json
                            JSONObject serverobj = new JSONObject(responseInfo.result);
                            // getJSONObject throws JSONException if "data" is missing or is not an
                            // object; that goes to the catch below, which restores the label.
                            JSONObject data = serverobj.getJSONObject("data");
                            Log.e("kuaisu","快速登录获取验证码得到的数据："+data);
                            // Read before the message is checked, so a reply that failed to send
                            // still replaces the stored advertisement; a missing key throws and
                            // the catch handles it.
                            advertisement = data.getString("advertisement");
                            //获取服务器返回信息，如果返回"成功发送短信"，则开启倒计时
                            String msg=data.getString("message");
                            Log.e("hudong","msg的值："+msg);
                            // Exact string match; any other message, for example a rate-limit
                            // notice, restores the button and is still shown in the toast below.
                            if ("成功发送短信".equals(msg)){
                                // 60000 ms counted in 1000 ms ticks gives 60 ticks, and during
                                // them the timer owns the button's label.
                                CountDownTimerUtils countDownTimerUtils=new CountDownTimerUtils(bt_yanzheng_denglu_kuaisu,60000,1000);
                                countDownTimerUtils.start();

                            }else {
                                bt_yanzheng_denglu_kuaisu.setText("获取验证码");
                            }
                            // The server's message is shown, centred, for both outcomes.
                            Toast toast= Toast.makeText(KuaiSuActivity.this, data.getString("message"),Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0,0);
                            toast.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            bt_yanzheng_denglu_kuaisu.setText("获取验证码");
                            ToastUtils.showToast(KuaiSuActivity.this, "获取验证码失败");
                        }

                    }
                });
    }

    //登录请求的接口
    private void getStoreDengLu() {
        // 初始化xUtils的HttpUtils对象
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rParams = new RequestParams();
        Map<String, Object> map = new HashMap<String, Object>();
        String phone = et_kuaisu_shouji.getText().toString();
        // The entered code is also kept in the static yanzheng field.
        yanzheng = et_yanzheng_kuaisu.getText().toString();
        map.put("key", "YOUR_API_KEY");
        map.put("u_phone", phone);    //获得手机号
        map.put("u_code", yanzheng);
        // Sends back the value stored by the last code reply, or null if there was none.
        map.put("advertisement",advertisement);
        JSONObject json = new JSONObject(map);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 添加请求的参数
        params.add(new BasicNameValuePair("method", "codeLogin"));
        params.add(new BasicNameValuePair("params", Base64.encodeToString(
                json.toString().getBytes(), Base64.NO_WRAP)));

        try {
            rParams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rParams.addBodyParameter(params);

        // 发送网络请求，获取数据
        httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {

                            bt_denglu_kuaisu.setText("登录");
                            Toast.makeText(KuaiSuActivity.this, "连接失败", Toast.LENGTH_LONG).show();


                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {


                        Log.i("denglu", responseInfo.result);
                        try {
                            // 解析返回的json
                            JSONObject serverobj=new JSONObject(responseInfo.result);
                            Log.e("hudong", "快速登录得到的数据：" + serverobj);

                            // getString turns a JSON null into the text "null", so both a JSON
                            // null and the literal string mean the server rejected the login.
                            if(!"null".equals(serverobj.getString("data"))){
                                mPreferences = getSharedPreferences("first_pref",
                                        Context.MODE_PRIVATE);
                                JSONObject serobj=serverobj.getJSONObject("data");
                                // The user record sits one level deeper, under "date" inside
                                // "data".
                                JSONObject obj = serobj.getJSONObject("date");

                                String id = (String) obj.get("u_id");
                                String phone = (String) obj.get("u_phone");

                                String name;
                                // A u_name that is null or the text "null" falls back to the phone
                                // number: with u_name null and u_phone "100", name becomes "100".
                                if (obj.getString("u_name").equals("null")) {
                                    name = (String) obj.get("u_phone");
                                } else {
                                    name = (String) obj.get("u_name");
                                }

                                // isNull is true for a missing key as well as a JSON null, so
                                // either case stores an empty string instead of throwing.
                                String sex = obj.isNull("u_sex") ? "" : obj.getString("u_sex");
                                String pic = obj.isNull("u_pic") ? "" : obj.getString("u_pic");
                                // u_surplus and u_discount go only into the result intent, not
                                // into preferences.
                                String number = (String) obj.get("u_surplus");
                                String u_is = obj.getString("u_is");
                                String code=obj.getString("u_code");

                                // commit writes synchronously, so the preferences are saved before
                                // the result is set or the screen closes.
                                SharedPreferences.Editor editor =mPreferences.edit();
                                editor.putString("user", phone);
                                editor.putString("name", name);
                                editor.putString("sex", sex);
                                editor.putString("id", id);
                                editor.putString("u_img", pic);
                                editor.putString("u_is", u_is);
                                editor.putString("code", code);
                                editor.commit();

                                // Reuses the intent that started this screen as the result data,
                                // so the caller's onActivityResult gets these extras.
                                intent=getIntent();
                                intent.putExtra("id", id);
                                intent.putExtra("name", name);
                                intent.putExtra("pic", pic);
                                intent.putExtra("phone", phone);
                                intent.putExtra("surplus", number);
                                intent.putExtra("u_discount", obj.getString("u_discount"));
                                // Set before either branch below, so the same result reaches the
                                // caller when finish runs now or later from the popup tap.
                                setResult(RESULT_OK,intent);

                                //有广告图则弹出显示，否则直接关闭
                                if("null" .equals(serobj.getString("ad_pic"))){
                                    finish();
                                }else {
                                    String img=serobj.getString("ad_pic");
                                    //获取屏幕的宽高
                                    DisplayMetrics dm = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int screenWidth = dm.widthPixels;
                                    int screenHeight = dm.heightPixels;
                                    // Picasso loads asynchronously and resizes to the full screen
                                    // in pixels, so the popup appears at once and the image fills
                                    // in when it arrives.
                                    Picasso.with(KuaiSuActivity.this).load(img).resize(screenWidth,screenHeight).into(im_tishi);
                                    // Centred in the window, then shifted down by the status bar
                                    // height, or by 0 if that height was not found.
                                    pop.showAtLocation(parent, Gravity.CENTER,0,getStatusBarHeight());
                                }
                            }else {
                                // A null "data" means the code was rejected, so the button becomes
                                // usable again.
                                bt_denglu_kuaisu.setText("登录");
                                //登录失败
                                ToastUtils.showToast(KuaiSuActivity.this, "请检查输入的验证码是否正确");
                            }




                        } catch (JSONException e) {
                            // This catch covers any missing or wrongly typed JSON field along the
                            // way, including ones read after the preferences were saved.
                            e.printStackTrace();
                            bt_denglu_kuaisu.setText("登录");
                            ToastUtils.showToast(KuaiSuActivity.this, "登录失败");
                        }

                    }
                });
    }


}
