/*
 * Shows the signed-in user's coupons in a pull-to-refresh list. onCreate binds the views through
 * init, reads the stored user id from the first_pref preferences and calls getCoupons once.
 * getCoupons posts a form request whose params field is Base64 JSON, and its success callback
 * copies each returned coupon's fields into the shared list field before handing that list to
 * AdapterYouHuiJuan. The empty-state layout starts hidden and is shown only when the server's data
 * value parses to null. The header button opens YiShiYongJuan and the back area finishes the
 * activity.
 */
package com.alvivel.hudong_meidian.wode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivel.adapter.AdapterYouHuiJuan;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//优惠卷页面
public class YouHuiJuan extends Activity implements View.OnClickListener {

    private PullToRefreshListView li_juan_weishiyong;
    private ImageButton bt_yishiyong;

    String tag = "hudong";

    private SharedPreferences preferences;
    // 当前用户的id
    String id;
    // 数组
    private ArrayList<HashMap<String, Object>> list;
    private RelativeLayout re_fanhui;
    /**
     * Empty-state layout: hidden in onCreate and at the start of every successful response, and
     * shown only when the response carries null data.
     */
    private LinearLayout lin_nojuan;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhuijuan);

        // init must run before getCoupons, because the response callback writes into list and
        // toggles lin_nojuan, and both are assigned there.
        init();
        lin_nojuan.setVisibility(View.GONE);
        // 获取id存储数据的sp
        preferences = this.getSharedPreferences("first_pref", MODE_PRIVATE);
        // When no id is stored, the empty-string default is still sent as u_id; the request is not
        // skipped.
        id = preferences.getString("id", "");
        getCoupons(id);
    }

    // 获取优惠卷的数据
    private void getCoupons(String id) {
        Log.e(tag, "获取用户优惠券");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();
        // 保存 请求参数的
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "YOUR_API_KEY");
        map.put("u_id", id);
        // The body carries two form fields. method names the server action, and params holds the
        // JSON {key, u_id} encoded as Base64 with NO_WRAP, so the value has no line breaks inside
        // the form field.
        JSONObject jsonObj = new JSONObject(map);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "myCoupon"));
        params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
        try {
            rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        rparams.addBodyParameter(params);
        httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(this), rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("youhuiquan", "获取用户优惠券连接失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                lin_nojuan.setVisibility(View.GONE);
                try {
                    JSONObject serverJObj = new JSONObject(responseInfo.result);
                    Log.e(tag, "获取用户优惠券服务器返回的数据："+serverJObj);
                    ArrayList<HashMap<String, Object>> data = new ArrayList<>();
                    // Gson parses the data value only to test it. A JSON null gives data1 == null
                    // and shows the empty view. An empty array gives a non-null empty list, so the
                    // adapter is set with zero rows and the empty view stays hidden.
                    ArrayList<HashMap<String, Object>> data1 = new Gson().fromJson((serverJObj.get("data")).toString(), data.getClass());
                    if (data1 != null) {
                        // The rows are read again with org.json. get throws JSONException for any
                        // coupon that lacks one of the nine keys; the loop then ends in the catch
                        // below, the adapter is not set, and the rows read before it stay in list.
                        JSONArray cpArray = serverJObj.getJSONArray("data");
                        for (int i = 0; i < cpArray.length(); i++) {
                            JSONObject cpObj = cpArray.getJSONObject(i);
                            HashMap<String, Object> cpMap = new HashMap<>();
                            cpMap.put("uc_end", cpObj.get("uc_end"));
                            cpMap.put("uc_price", cpObj.get("uc_price"));
                            cpMap.put("uc_begin", cpObj.get("uc_begin"));
                            cpMap.put("uc_remark", cpObj.get("uc_remark"));
                            cpMap.put("uc_explain", cpObj.get("uc_explain"));
                            cpMap.put("uc_name", cpObj.get("uc_name"));
                            cpMap.put("uc_coupon_code", cpObj.get("uc_coupon_code"));
                            cpMap.put("uc_use_platform", cpObj.get("uc_use_platform"));
                            cpMap.put("uc_type", cpObj.get("uc_type"));
                            // Rows are appended to the field rather than to a fresh list, so each
                            // successful call adds to whatever list already holds.
                            list.add(cpMap);
                        }
                        AdapterYouHuiJuan adapter = new AdapterYouHuiJuan(YouHuiJuan.this, list);
                        li_juan_weishiyong.setAdapter(adapter);
                    }else if (data1==null){
                        Log.e(tag, "无可用优惠券");
                        lin_nojuan.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void init() {
        li_juan_weishiyong = (PullToRefreshListView) findViewById(R.id.li_juan_weishiyong);
        bt_yishiyong = (ImageButton) findViewById(R.id.bt_yishiyong);
        re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
        lin_nojuan = (LinearLayout) findViewById(R.id.lin_nojuan);
        // 监听
        bt_yishiyong.setOnClickListener(this);
        re_fanhui.setOnClickListener(this);
        li_juan_weishiyong.setClickable(false);
        list = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Dispatches on the view id; clicks from any other id are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_yishiyong:
                Intent intent = new Intent(YouHuiJuan.this, YiShiYongJuan.class);
                startActivity(intent);
                break;
            case R.id.re_fanhui:
                finish();
                break;
        }
    }
}
