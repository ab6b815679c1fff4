/*
 * Shows one store's detail page: it loads the store from the server, fills the header, picture
 * count, rating, address and goods list, and lets the user call, open a route map, share the store
 * or toggle it as a favourite. Every server call posts a "method" name plus a Base64-encoded JSON
 * "params" object to the address from Net.getIP. The store fields live in the storeDetailInfo map,
 * which the click handlers, the share and the favourite requests all read. The favourite state is
 * held both in that map under "st_isCollect" and in if_collect, and it is refreshed in onResume
 * once the store has loaded.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.alvivel.adapter.StoreServiceAdapter;
import com.alvivel.bean.CarouselImages;
import com.alvivel.bean.Goods;
import com.alvivel.hudong_meidian.wode.DengLuActivity;
import com.alvivel.mylistview.UsualListViewForScroll;
import com.alvivel.myview.CustomDialog;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;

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

public class StoreDetailActivity extends Activity implements View.OnClickListener {
    ImageView img_storeimgs;
    RelativeLayout in_par;
    ImageButton img_sd_docall;
    TextView tv_sd_name, tv_sd_address, tv_route, tv_stimg_num;
    RatingBar store_rt;
    /**
     * Store fields copied from the detail response, keyed by server names such as "st_id",
     * "st_tell" and "st_isCollect"; an absent "st_id" means the details have not loaded yet.
     */
    HashMap<String, Object> storeDetailInfo;
    UsualListViewForScroll listview__storeservdetail;
    StoreServiceAdapter adapter;
    private CarouselImages carouselImages;
    private LayoutInflater mInflater;
    private String storeId, storeTel;
    private ViewPager vp_storeimgs;
    private RelativeLayout rl_tomap;
    private List<View> list;
    /**
     * Goods of this store in server order; the list adapter and the item click both index into
     * this same list.
     */
    List<Goods> goodsList;
    private double longitude, latitude;
    private String tag = "hudong";
    GeoCoder mSearch;
    LatLng point;
    /**
     * Request key from Net.getKeyParam, sent as "key" in the detail request; the other requests
     * fetch it again themselves.
     */
    private String key = "";
    /**
     * The "first_pref" store, whose "user" entry is read as the login check and sent as the phone,
     * and whose "id" entry is sent as the user id.
     */
    SharedPreferences preferences;
    ImageButton imgbtn_sdetail_tomain, imgbtn_share_st;
    ImageView imgbtn_rv_collect;
    ArrayList<String> storeImgsList;
    private ImageView[] storeImgView;
    boolean if_collect = false;// 判断此商铺是否被当前用户收藏，默认false，未收藏
    /**
     * Request code used to start the login screen from doCollection, and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before in_par is made visible because it looks that view up, and
        // getStoreDetail runs last because it needs both key and storeId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storedetail);
        key = Net.getKeyParam(this);
        init();
        in_par.setVisibility(View.VISIBLE);
        Intent storeIntent = getIntent();
        storeId = storeIntent.getStringExtra("id");
        // A missing coordinate extra reads as 0; these values are only passed on to the service
        // detail screen and are never replaced by the store's own coordinates.
        longitude = storeIntent.getDoubleExtra("longitude", 0);
        latitude = storeIntent.getDoubleExtra("latitude", 0);
        getStoreDetail();
    }

    /**
     * Picks the heart icon: a filled heart only when a user is logged in and "st_isCollect" holds
     * a value, and an empty heart in every other case, including every logged-out case.
     */
    private void showCollect() {
        String user = preferences.getString("user", "");
        if (user != null && !"".equals(user)) {
            Object ifCollect = storeDetailInfo.get("st_isCollect");
            if (ifCollect == null) {
                imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart0));
            } else {
                imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            }
        } else {
            imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart0));
        }
    }

    /**
     * Called only after a successful detail response, so the map already holds the keys read here;
     * a missing key would make toString throw inside that response handler.
     */
    private void initData() {
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // Only the first picture is shown here, and the count label gives the full number of
        // pictures, e.g. 3 URLs give "3张"; a store without pictures shows none and "0张".
        if (!storeImgsList.isEmpty()) {
            bitmapUtils.display(img_storeimgs, storeImgsList.get(0));
        }
        tv_stimg_num.setText(String.valueOf(storeImgsList.size()) + "张");
        tv_sd_name.setText(storeDetailInfo.get("st_name").toString());
        // The level comes back as any JSON value and is parsed from its text, e.g. "4.5" gives 4.5
        // stars; non-numeric text throws and is caught by the caller.
        store_rt.setRating(Float.parseFloat(storeDetailInfo.get("st_level").toString()));
        tv_sd_address.setText(storeDetailInfo.get("st_address").toString());
        // Kept in a field because the call dialog and the service item click read the phone number
        // later.
        storeTel = storeDetailInfo.get("st_tell").toString();
    }

    /**
     * Looks up the views and wires their clicks to onClick, then creates the empty map and lists
     * so that clicks made before the response arrives find empty data rather than null.
     */
    private void init() {
        img_storeimgs = (ImageView) findViewById(R.id.img_storeimgs);
        img_storeimgs.setOnClickListener(this);
        tv_stimg_num = (TextView) findViewById(R.id.tv_stimg_num);
        imgbtn_rv_collect = (ImageView) findViewById(R.id.imgbtn_rv_collect);
        imgbtn_rv_collect.setOnClickListener(this);
        imgbtn_share_st = (ImageButton) findViewById(R.id.imgbtn_share_st);
        imgbtn_share_st.setOnClickListener(this);
        imgbtn_sdetail_tomain = (ImageButton) findViewById(R.id.imgbtn_sdetail_tomain);
        tv_sd_name = (TextView) findViewById(R.id.tv_sd_name);
        store_rt = (RatingBar) findViewById(R.id.store_rt);
        tv_sd_address = (TextView) findViewById(R.id.tv_sd_address);
        img_sd_docall = (ImageButton) findViewById(R.id.img_sd_docall);
        tv_route = (TextView) findViewById(R.id.tv_route);
        rl_tomap = (RelativeLayout) findViewById(R.id.rl_tomap);
        in_par = (RelativeLayout) findViewById(R.id.in_par);

        imgbtn_sdetail_tomain.setOnClickListener(this);
        img_sd_docall.setOnClickListener(this);
        tv_route.setOnClickListener(this);
        rl_tomap.setOnClickListener(this);
        listview__storeservdetail = (UsualListViewForScroll) findViewById(R.id.listview__storeservdetail);
        listview__storeservdetail.setFocusable(false);

        // Later responses fill these same objects, so the adapter and the picture screen see
        // whatever has arrived so far.
        storeDetailInfo = new HashMap<>();
        storeImgsList = new ArrayList<>();
        goodsList = new ArrayList<>();
        preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
    }

    /**
     * Attaches the adapter to goodsList and opens the service detail for a tapped row.
     */
    public void showStoreService() {
        adapter = new StoreServiceAdapter(StoreDetailActivity.this, goodsList);
        listview__storeservdetail.setAdapter(adapter);
        listview__storeservdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent serviceIntent = new Intent(StoreDetailActivity.this, ServiceDetailActivity.class);
                // 传给商品详情的ID
                serviceIntent.putExtra("id", goodsList.get(position).getGs_id());
                // These are the coordinates this screen was launched with, not the store
                // coordinates from the server.
                serviceIntent.putExtra("longitude", longitude);
                serviceIntent.putExtra("latitude", latitude);
                serviceIntent.putExtra("storeTel", storeTel);
                Log.e(tag, "==========传给服务详情的电话：" + storeTel);
                serviceIntent.putExtra("stId", storeDetailInfo.get("st_id").toString());
                startActivity(serviceIntent);
            }
        });
    }

    // 获取商家详情信息
    private void getStoreDetail() {
        // Fetches the store with the "service" method; the JSON carries key, st_id and u_id, so
        // the server can also report whether this user has saved the store.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();

        // An empty u_id is sent when no user id is saved, i.e. when the user is logged out.
        String u_id = getSharedPreferences("first_pref", MODE_PRIVATE).getString("id", "");

        HashMap<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("st_id", storeId);
        map.put("u_id", u_id);// 查询收藏状态的商家的用户ID
        JSONObject jsonObj = new JSONObject(map);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "service"));
        // The map becomes JSON text, its bytes are encoded as Base64 without line breaks, and the
        // result is sent as the single "params" value.
        params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(), Base64.NO_WRAP)));
        try {
            rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        rparams.addBodyParameter(params);
        String webPath = Net.getIP(this);
        // The request runs asynchronously; the page stays behind the in_par view until onSuccess
        // finishes.
        httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed connection is only logged, so in_par stays visible and storeDetailInfo
                // stays empty.
                Log.e(tag, "获取商家详情，连接服务器失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject serverJObj = new JSONObject(responseInfo.result);
                    // Any returnCode other than 200 leaves the page in its loading state, the same
                    // as a failure.
                    if (serverJObj.getInt("returnCode") == 200) {
                        JSONObject storeJobj = serverJObj.getJSONObject("data");
                        storeDetailInfo.put("st_id", storeJobj.get("st_id"));
                        storeDetailInfo.put("st_name", storeJobj.get("st_name"));
                        storeDetailInfo.put("st_tell", storeJobj.get("st_tell"));
                        storeDetailInfo.put("st_address", storeJobj.get("st_address"));
                        storeDetailInfo.put("st_level", storeJobj.get("st_level"));

                        String u_collect = new String();
                        // A JSON null prints as the text "null", which Gson turns into a null
                        // String, so an uncollected store is stored as null and a saved store
                        // keeps its raw value.
                        String u_collect1 = new Gson().fromJson(storeJobj.get("st_isCollect").toString(), u_collect.getClass());
                        if (u_collect1 == null) {
                            storeDetailInfo.put("st_isCollect", null);
                        } else {
                            storeDetailInfo.put("st_isCollect", storeJobj.get("st_isCollect"));
                        }

                        storeDetailInfo.put("st_latitude", storeJobj.get("st_latitude"));
                        storeDetailInfo.put("st_longitude", storeJobj.get("st_longitude"));

                        // A missing "st_pic" array throws here and skips the rest of the step
                        // through the catch below.
                        JSONArray storeImgJarr = storeJobj.getJSONArray("st_pic");
                        // Image URLs are appended to the list built in init; initData and doShare
                        // use the first one when there is one.
                        for (int i = 0; i < storeImgJarr.length(); i++) {
                            storeImgsList.add(storeImgJarr.getString(i));
                        }

                        ArrayList<Goods> mgoodsList = new ArrayList<>();
                        // Gson is used only to test the goods array: "null" gives null and "[]"
                        // gives size 0, and in both cases no goods are added.
                        ArrayList<Goods> mgoodsList1 = new Gson().fromJson(storeJobj.get("st_goods").toString(),
                                mgoodsList.getClass());
                        if (mgoodsList1 != null && mgoodsList1.size() > 0) {
                            JSONArray goodsJarr = storeJobj.getJSONArray("st_goods");
                            // Each goods object is read by hand; getInt and getString throw on a
                            // missing or non-numeric field, which stops the loop part-way through.
                            for (int j = 0; j < goodsJarr.length(); j++) {
                                Goods goods = new Goods();
                                JSONObject goodsJobj = goodsJarr.getJSONObject(j);
                                goods.setGs_count(goodsJobj.get("gs_count"));
                                Log.e(tag, "count数量：" + goodsJobj.get("gs_count"));
                                goods.setGs_id(goodsJobj.getInt("gs_id"));
                                goods.setGs_name(goodsJobj.getString("gs_name"));
                                goods.setGs_num(goodsJobj.get("gs_num"));
                                goods.setGs_pic(goodsJobj.getString("gs_pic"));
                                goods.setGs_pri(goodsJobj.getInt("gs_pri"));
                                goods.setGs_price(goodsJobj.getInt("gs_price"));
                                goods.setGs_st_id(goodsJobj.getInt("gs_st_id"));

                                goodsList.add(goods);
                            }
                        }
                        // initData runs first so that storeTel and the header are set before the
                        // list and the heart become usable, and in_par is hidden only after that.
                        initData();
                        in_par.setVisibility(View.GONE);
                        showStoreService();
                        showCollect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view registered in init, and view ids choose the
        // action.
        switch (view.getId()) {
        case R.id.imgbtn_sdetail_tomain:
            finish();
            break;
        case R.id.imgbtn_share_st:
            // The share is built from the store details, so it waits for them to load.
            if (storeDetailInfo.get("st_id") != null) {
                doShare();
            }
            break;
        case R.id.img_storeimgs:
            // Opens the picture grid with the whole URL list; before the details load, that list
            // is empty.
            Intent allImgIntent = new Intent(StoreDetailActivity.this, StoreImgs_Gridview.class);
            allImgIntent.putStringArrayListExtra("storeImgsList", storeImgsList);
            startActivity(allImgIntent);
            break;
        case R.id.imgbtn_rv_collect:
            // doCollection checks the login first, so this case also works as the entry point to
            // the login screen.
            doCollection();
            break;
        case R.id.img_sd_docall:
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            // Asks for confirmation first, showing the stored number as the message.
            builder.setMessage(storeTel).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL starts the call straight away instead of opening the dialler,
                    // which on Android needs the call-phone permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + storeTel));
                    startActivity(callIntent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            break;
        case R.id.rl_tomap:
        // Both the map area and the route label open the same route screen.
        case R.id.tv_route:
            Intent routeIntent = new Intent(StoreDetailActivity.this, GoShopActivity.class);
            // The store's place is passed on once its details have loaded; before that, or after
            // a failed detail request, the map opens without it.
            if (storeDetailInfo.get("st_id") != null) {
                // The coordinates come back as JSON values and are parsed from their text, e.g.
                // "116.40" gives 116.4.
                routeIntent.putExtra("longitude", Double.parseDouble(storeDetailInfo.get("st_longitude").toString()));
                routeIntent.putExtra("latitude", Double.parseDouble(storeDetailInfo.get("st_latitude").toString()));
                routeIntent.putExtra("st_name", storeDetailInfo.get("st_name").toString());
                routeIntent.putExtra("st_address", storeDetailInfo.get("st_address").toString());
            }
            startActivity(routeIntent);
            break;
        }
    }

    private void doShare() {
        // Offers five share targets; the order of this array is the order the share panel
        // receives.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
        // The first store picture is used as the share image; a store without pictures is shared
        // without one.
        UMImage image = storeImgsList.isEmpty() ? null : new UMImage(this, storeImgsList.get(0));
        // Gets the share API instance for this activity before the share panel opens.
        UMShareAPI.get(StoreDetailActivity.this);
        // 回调
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                // 友盟回调分享，成功后的方法
                Log.e(tag, "分享，分享成功了");
                Toast.makeText(StoreDetailActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
                // Points are requested only when a share succeeds, not when it fails or is
                // cancelled.
                addIntegralForUser();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(StoreDetailActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(StoreDetailActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };
        // The text, title and target URL are all built from the loaded store details, which onClick
        // waits for.
        new ShareAction(StoreDetailActivity.this)
                .setDisplayList(displaylist)
                .withText(
                        storeDetailInfo.get("st_name").toString() + "-" + storeDetailInfo.get("st_address").toString()
                                + ",你想要的好店，尽在互动美店")
                .withTitle(
                        storeDetailInfo.get("st_name").toString() + "-" + storeDetailInfo.get("st_address").toString())
                .withTargetUrl(
                        "http://shop.example/storedetail.html?st_id=" + storeDetailInfo.get("st_id"))
                .withMedia(image).setListenerList(umShareListener).open();
    }

    // 给用户添加分享积分
    protected void addIntegralForUser() {
        // Asks the server, with the "addIntegral" method, to credit the saved phone with 10 points
        // for a share; unlike the detail request, it sets no URL-encoded body entity.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();

        HashMap<String, Object> map = new HashMap<>();
        map.put("key", Net.getKeyParam(this));
        // The logged-in phone from "first_pref"; if no user is logged in, it is sent empty.
        map.put("u_phone", preferences.getString("user", ""));
        map.put("gold", "10");
        map.put("doing", "分享");
        JSONObject jsonObj = new JSONObject(map);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("method", "addIntegral"));
        paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),
                Base64.NO_WRAP)));
        rparams.addBodyParameter(paramList);

        String webPath = Net.getIP(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(tag, "添加积分，连接服务器失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    Log.e(tag, "添加积分返回的数据：" + data);
                    // The toast shows only for returnCode 200; other codes, connection failures
                    // and JSON errors are only logged or printed.
                    if (data.getInt("returnCode") == 200) {
                        ToastUtils.showToast(StoreDetailActivity.this, "分享成功，已获得积分");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 对用户进行收藏或取消收藏操作
    private void doCollection() {
        // Toggles the favourite for a logged-in user, or else opens the login screen for a result.
        String user = preferences.getString("user", "");
        if (user != null && !"".equals(user)) {
            // The heart stays unclickable until the add or cancel request calls back, so a second
            // tap cannot send a second request in the meantime.
            imgbtn_rv_collect.setClickable(false);
            // A favourite is added only when both the map value and if_collect say it is unsaved;
            // if either one says saved, the favourite is cancelled instead.
            if (storeDetailInfo.get("st_isCollect") == null && !if_collect) {// 如果为null,说明未收藏--->添加收藏
                Log.e(tag, "====为null,表示未收藏");
                userAddCollect();
            } else {// 不为null，说明已收藏--->取消收藏
                Log.e(tag, "===不为null,已收藏");
                userCancelCollect();
            }
        } else {
            // A logged-out user always sees the empty heart, whatever the map holds.
            imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart0));
            Log.e(tag, "未登录");
            // 进入登陆页面
            final Intent loginIntent = new Intent(StoreDetailActivity.this, DengLuActivity.class);
            startActivityForResult(loginIntent, REQUEST_CODE);
        }
    }

    // 取消商家收藏
    private void userCancelCollect() {
        // Removes the favourite with the "deleteCollect" method, using the value stored under
        // "st_isCollect" as the uc_id.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", Net.getKeyParam(this));
        map.put("uc_id", storeDetailInfo.get("st_isCollect").toString());
        JSONObject jsonObj = new JSONObject(map);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("method", "deleteCollect"));
        paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),
                Base64.NO_WRAP)));
        rparams.addBodyParameter(paramList);

        String webPath = Net.getIP(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure and success both make the heart clickable again, which undoes the lock
                // set in doCollection.
                imgbtn_rv_collect.setClickable(true);
                Log.e(tag, "取消收藏，连接服务器失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                imgbtn_rv_collect.setClickable(true);
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    Log.e(tag, "取消收藏返回的数据：" + data);
                    // The state changes only when the code is 200 and the data text is exactly the
                    // expected success message; any other reply leaves the heart and the map as
                    // they were.
                    if (data.getInt("returnCode") == 200 && "取消收藏成功".equals(data.getString("data"))) {
                        if_collect = false;
                        // Clearing both markers lets the next tap take the add branch of
                        // doCollection.
                        storeDetailInfo.put("st_isCollect", null);
                        imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart0));
                        ToastUtils.showToast(StoreDetailActivity.this, "取消收藏成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 添加商家收藏
    private void userAddCollect() {
        // Saves the store for the user with the "addCollect" method; st_id must already be loaded,
        // which doCollection relies on through the loaded map.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", Net.getKeyParam(this));
        map.put("st_id", storeDetailInfo.get("st_id").toString());
        map.put("u_id", preferences.getString("id", ""));
        JSONObject jsonObj = new JSONObject(map);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("method", "addCollect"));
        paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),
                Base64.NO_WRAP)));
        rparams.addBodyParameter(paramList);

        String webPath = Net.getIP(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                imgbtn_rv_collect.setClickable(true);
                Log.e(tag, "添加收藏，连接服务器失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                imgbtn_rv_collect.setClickable(true);
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    Log.e(tag, "添加收藏返回的数据：" + data);
                    if (data.getInt("returnCode") == 200) {
                        // The returned "st_isCollect" value is kept as text and later serves as
                        // the uc_id for a cancel request.
                        String scollect = data.getJSONObject("data").get("st_isCollect").toString();
                        Log.e(tag, "收藏后解析的一部分数据：" + scollect);
                        storeDetailInfo.put("st_isCollect", scollect);
                        if_collect = true;
                        imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart));
                        ToastUtils.showToast(StoreDetailActivity.this, "收藏成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 从登陆页返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the return from login; refreshing the heart is left to onResume, which runs
        // afterwards.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
            case REQUEST_CODE:
                Log.e(tag, "=========这是登录回调方法");
                break;
            }
        }
    }

    // 查询用户是否已收藏本商家---用于进行登陆操作后，刷新是否收藏图标
    private void getCollect() {
        // Asks the server, with the "isCollect" method, whether the saved user id has this store
        // as a favourite, then sets the heart, the map and if_collect to match.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams rparams = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();

        map.put("key", Net.getKeyParam(this));
        map.put("st_id", storeDetailInfo.get("st_id").toString());
        map.put("u_id", preferences.getString("id", ""));
        JSONObject jsonObj = new JSONObject(map);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("method", "isCollect"));
        paramList.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj.toString().getBytes(),
                Base64.NO_WRAP)));
        rparams.addBodyParameter(paramList);
        String webPath = Net.getIP(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, webPath, rparams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(tag, "查询收藏，连接服务器失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject data = new JSONObject(responseInfo.result);
                    Log.e(tag, "查询收藏返回的数据：" + data);
                    if (data.getInt("returnCode") == 200) {
                        String c_data = new String();
                        // Reads data.st_isCollect.uc_id; a JSON null becomes a null String through
                        // Gson, while a missing object throws and is caught below.
                        String c_data1 = new Gson().fromJson(data.getJSONObject("data").getJSONObject("st_isCollect")
                                .get("uc_id").toString(), c_data.getClass());
                        // A non-null id means the store is saved and is stored for a later cancel;
                        // null resets everything to unsaved.
                        if (c_data1 != null) {
                            if_collect = true;
                            storeDetailInfo.put("st_isCollect", c_data1);
                            imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart));
                        } else {
                            if_collect = false;
                            storeDetailInfo.put("st_isCollect", null);
                            imgbtn_rv_collect.setImageDrawable(getResources().getDrawable(R.drawable.heart0));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, while st_id is still absent, so the check first
        // takes effect on later resumes, such as the return from login, when a user id is saved.
        if (storeDetailInfo.get("st_id") != null && !preferences.getString("id", "").equals("")) {
            getCollect();
        }
    }
}
