/*
 * Shows one service item passed in by Intent extras, works out what the customer pays, lets them
 * pick an appointment date and time in popup wheels, and posts the order to the server. onCreate
 * reads the "u_is" flag from the "first_pref" preferences: "0" starts the first-order reduction
 * query, and any other value starts the usable-coupon query, with initData possibly also setting a
 * member-discount price. The async callbacks fill the shared fields free_data, free_price,
 * dis_price, cp_free_price and cpMap, which addOrder reads later. Every request POSTs a "method"
 * name and a Base64-encoded JSON "params" value to Net.getIP. A successful addOrder sets "u_is" to
 * "1" and hands the amount to PayDemoActivity.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alvivel.hudongmeidian.zhifu.PayDemoActivity;
import com.alvivel.utils.Net;
import com.alvivel.utils.ToastUtils;
import com.alvivel.widget.NumericWheelAdapter;
import com.alvivel.widget.OnWheelScrollListener;
import com.alvivel.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderActivity extends Activity implements OnClickListener {
	ImageView img_return_addorder;
	Button btn_submit_order;
	Intent intent;
	TextView tv_addorder_gsname, tv_order_pri, tv_order_tel, tv_order_countpri,
			tv_free_countpri, tv_cptext;
	EditText tv_show_time, tv_show_time2;
	String tag = "hudong";
	/**
	 * u_is is "0" for a first order. dis_price is the member-discount price, or the full price
	 * when there is no coupon and no discount; it stays null until one of those is set. free_price
	 * is the first-order price formatted with df.
	 */
	String u_is, dis_price, free_price;
	/**
	 * Holds the coupon amount formatted with df. It stays empty when no coupon was found, and
	 * addOrder and its callback use that emptiness to choose the no-coupon path.
	 */
	String cp_free_price = "";
	/**
	 * Holds the first-order reduction from the server. It stays empty until getFirstFree succeeds,
	 * and addOrder refuses to submit while it is empty.
	 */
	String free_data = new String();
	SharedPreferences preferences;
	DecimalFormat df;
	RelativeLayout rl_freepri;
	/**
	 * Filled from the coupon response with "uc_price" and "uc_id"; addOrder sends the stored
	 * "uc_id".
	 */
	HashMap<String, Object> cpMap = new HashMap<String, Object>();
	/**
	 * initView makes this layout visible and initData hides it again once the fields are filled.
	 */
	RelativeLayout in_par;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addorder_now);
		// Must be set before either picker is opened, because getTimePick and getDatePick inflate
		// through it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		intent = getIntent();

		// Views must be bound first, since initData and both server callbacks write into them.
		initView();

		// df is created before any request is started and before initData, because both format
		// prices with it.
		df = new DecimalFormat("0.00");
		preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		u_is = preferences.getString("u_is", "0");
		Log.e(tag, "u_is的值1：" + u_is);

		if (u_is.equals("0")) {// 判断是不是新用户，0是首单，1是不是首单
			Log.e(tag, "查询减免金额");
			getFirstFree();
		} else {
			getUsableCoupon();
		}
		initData();

	}

	/**
	 * Asks the server ("useTheCoupon") for a coupon usable at this price. If there is one, it
	 * shows the coupon amount and the reduced total; if not, it shows the discount price or the
	 * full price.
	 */
	private void getUsableCoupon() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(AddOrderActivity.this));
		map.put("u_id", preferences.getString("id", ""));
		Log.e(tag, "我的id：" + preferences.getString("id", ""));
		map.put("gs_price", intent.getStringExtra("o_price"));
		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "useTheCoupon"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		String webPath = Net.getIP(AddOrderActivity.this);

		httpUtils.send(HttpMethod.POST, webPath, rparams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

						Log.e(tag, "获取可用优惠券，连接服务器失败");

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						JSONObject data;
						try {
							data = new JSONObject(result);
							Log.e(tag, "获取可用优惠券返回的数据：" + data);
							int returnCode = data.getInt("returnCode");
							if (returnCode == 200) {
								JSONObject cpJObj = new JSONObject();
								// Gson turns the "data" value into a JSONObject only to test for
								// absence: a JSON null comes back as null and leads to the
								// no-coupon branch. The real object is then read again with
								// getJSONObject.
								JSONObject cpJObj1 = new Gson().fromJson(""
										+ data.get("data"), cpJObj.getClass());

								if (cpJObj1 != null) {
									cpJObj1 = data.getJSONObject("data");
									Log.e(tag, "有有有优惠券");
									cpMap.put("uc_price",
											cpJObj1.get("uc_price"));
									cpMap.put("uc_id", cpJObj1.get("uc_id"));
									rl_freepri.setVisibility(View.VISIBLE);
									Log.e(tag, "这里应该显示优惠信息");
									double dfree_cp = Double
											.parseDouble(cpJObj1
													.get("uc_price").toString());
									cp_free_price = df.format(dfree_cp);
									tv_free_countpri.setText("- ¥"
											+ cp_free_price);
									// With o_price "100" and uc_price 20 this gives 80.0, which is
									// shown as "¥80.0" because it is not passed through df.
									double now_price = Double
											.parseDouble(intent
													.getStringExtra("o_price"))
											- Double.parseDouble(cp_free_price);
									tv_order_countpri.setText("¥" + now_price);
								} else {
									// 没有优惠券给一个空的
									rl_freepri.setVisibility(View.GONE);
									double dprice = Double
											.parseDouble(intent
													.getStringExtra("o_price"));
									free_price = df.format(dprice);
									// Keeps a member-discount price that initData may already have
									// set. Otherwise the full price, e.g. "100" becomes "100.00",
									// serves as dis_price so addOrder can submit.
									if (dis_price == null) {
										dis_price = free_price;
									}
									tv_order_countpri.setText("¥" + dis_price);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * Fills the name, price and phone from the extras, applies any stored member discount, and
	 * sets the default appointment to tomorrow at 10:00.
	 */
	private void initData() {
		tv_addorder_gsname.setText(intent.getStringExtra("gs_name"));
		tv_order_pri.setText("¥" + intent.getStringExtra("o_price"));
		tv_order_tel.setText(intent.getStringExtra("user"));
		if (!u_is.equals("0")) {
			String u_discount = preferences.getString("u_discount", "");
			if (!u_discount.equals("")) {
				// u_discount is read as tenths of the price, e.g. "8" with price "100" gives 0.8 ×
				// 100 = "80.00".
				float disc = Float.parseFloat(u_discount);
				float price = Float.parseFloat(intent
						.getStringExtra("o_price"));
				dis_price = df
						.format((disc / 10) * (price));
				Log.e(tag, "折扣价：" + dis_price + "  原价：" + price + " 折扣："
						+ disc);
				tv_order_countpri.setText("¥" + dis_price);
			}

		}
		// 设置当前时间
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);// 默认预约明天
		int curYear = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence +1. The date text is not zero padded, so March 7 shows
		// as "-3-7".
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);
		tv_show_time.setText(curYear + "-" + curMonth + "-" + curDate);
		tv_show_time2.setText("10:00");
		in_par.setVisibility(View.GONE);
	}

	private void initView() {
		img_return_addorder = (ImageView) findViewById(R.id.img_return_addorder);
		tv_addorder_gsname = (TextView) findViewById(R.id.tv_addorder_gsname);
		tv_order_pri = (TextView) findViewById(R.id.tv_order_pri);
		tv_order_tel = (TextView) findViewById(R.id.tv_order_tel);
		tv_order_countpri = (TextView) findViewById(R.id.tv_order_countpri);
		rl_freepri = (RelativeLayout) findViewById(R.id.rl_freepri);
		tv_cptext = (TextView) findViewById(R.id.tv_cptext);
		tv_free_countpri = (TextView) findViewById(R.id.tv_free_countpri);
		tv_show_time = (EditText) findViewById(R.id.tv_show_time);
		tv_show_time2 = (EditText) findViewById(R.id.tv_show_time2);
		btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
		in_par = (RelativeLayout) findViewById(R.id.in_par);
		in_par.setVisibility(View.VISIBLE);

		img_return_addorder.setOnClickListener(this);
		btn_submit_order.setOnClickListener(this);
		tv_show_time.setOnClickListener(this);
		tv_show_time2.setOnClickListener(this);
	}

	/**
	 * Builds the order from the extras and the price state, which depends on whether this is a
	 * first order and whether a coupon was found. It then POSTs "addOrder" and, when the server
	 * returns an order number, opens payment.
	 */
	private void addOrder() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		// This local preferences shadows the field with the same file, so the lookup result is the
		// same.
		SharedPreferences preferences = getSharedPreferences("first_pref",
				Context.MODE_PRIVATE);
		String id = preferences.getString("id", "");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(AddOrderActivity.this));
		map.put("u_id", id);
		map.put("gs_id", intent.getStringExtra("gs_id"));
		map.put("gs_name", intent.getStringExtra("gs_name"));
		map.put("gs_pic", intent.getStringExtra("gs_pic"));
		map.put("st_id", intent.getStringExtra("st_id"));
		map.put("st_name", intent.getStringExtra("st_name"));
		map.put("gs_pri", intent.getStringExtra("o_price"));
		// First order: for example, o_price "100" with free_data "15" sends o_discount "15" and
		// o_price "85.00" with an empty uc_id.
		if (u_is.equals("0")) {
			if ("".equals(free_data)) {// 首单减免金额还没有取到
				ToastUtils.showToast(AddOrderActivity.this, "连接失败");
				return;
			}
			map.put("o_discount", free_data);
			double f_price = Double.parseDouble(intent
					.getStringExtra("o_price"))
					- Double.parseDouble(free_data);
			Log.e(tag, "首单减免之后的价格：" + df.format(f_price));
			map.put("o_price", df.format(f_price) + "");
			map.put("uc_id", "");

		} else {
			// No coupon. dis_price is null only while neither initData nor the coupon callback has
			// set it, so the user gets a toast instead of an order with no price.
			if ("".equals(cp_free_price)) {
				if (dis_price == null) {// 优惠券查询还没有结果
					ToastUtils.showToast(AddOrderActivity.this, "连接失败");
					return;
				}
				map.put("o_discount", "0");
				map.put("o_price", dis_price);
				Log.e(tag, "无首单无优惠：" + dis_price);
				map.put("uc_id", "");
			} else {
				map.put("o_discount", cp_free_price);
				double now_price = Double.parseDouble(intent
						.getStringExtra("o_price"))
						- Double.parseDouble(cp_free_price);
				map.put("o_price", df.format(now_price) + "");
				map.put("uc_id", cpMap.get("uc_id") + "");
				Log.e(tag, "使用优惠券之后应付款：" + now_price);

			}
		}
		// The appointment is sent as the date field text, a space, and the time field text, e.g.
		// "Y-M-D 10:00".
		map.put("o_ydt", tv_show_time.getText() + " "
				+ tv_show_time2.getText());
		JSONObject jsonObj = new JSONObject(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "addOrder"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		try {
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		rparams.addBodyParameter(params);
		String webPath = Net.getIP(AddOrderActivity.this);
		httpUtils.send(HttpMethod.POST, webPath, rparams,
				new RequestCallBack<String>() {

					// A failed connection only ends the request; the screen stays as it is and
					// shows no message.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;

						try {
							JSONObject serverJObj = new JSONObject(result);
							int returnCode = serverJObj.getInt("returnCode");
							if (returnCode == 200) {
								String data = new String();

								// An order number comes back as a String. A JSON null "data"
								// parses to null, and then nothing happens.
								String data1 = new Gson().fromJson(String
										.valueOf(serverJObj.get("data")),
										data.getClass());
								if (data1 != null) {
									Intent i = new Intent(AddOrderActivity.this,PayDemoActivity.class);
									i.putExtra("shangpin",
											intent.getStringExtra("gs_name"));
									i.putExtra("dingdanhao", data1);
									// u_is is still the value read in onCreate here, so the amount
									// comes from the same branch that priced the order.
									if (u_is.equals("0")) {
										i.putExtra("money", free_price);
									} else {
										if ("".equals(cp_free_price)) {
											i.putExtra("money", dis_price);
											Log.e(tag, dis_price + "");
										} else {
											double now_price = Double
													.parseDouble(intent
															.getStringExtra("o_price"))
													- Double.parseDouble(cp_free_price);
											Log.e(tag, "使用优惠券后应付：" + now_price);
											i.putExtra("money",
													df.format(now_price));
										}

									}
									// After an order is accepted the user is no longer treated as
									// a first-order user, so the next order screen queries coupons
									// instead.
									Editor u_editor = preferences.edit();
									u_editor.putString("u_is", "1");
									u_editor.commit();

									startActivity(i);
									finish();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Routes the back icon, the two time fields and the submit button; the date and time fields
	 * open a picker popup instead of the keyboard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return_addorder:
			finish();
			break;
		case R.id.tv_show_time:
			showPopwindow(getDatePick());
			break;
		case R.id.tv_show_time2:
			showPopwindow(getTimePick());
			break;
		case R.id.btn_submit_order:
			addOrder();
			break;
		default:
			break;
		}

	}

	// 查询首单减免金额
	private void getFirstFree() {
		// Asks the server ("firstSingleReduction") for the first-order reduction at this price and
		// shows the reduced total.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		/* 传递参数 */
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", Net.getKeyParam(this));
		map.put("gs_price", intent.getStringExtra("o_price"));
		Log.e(tag, "===1027服务项目原价：" + intent.getStringExtra("o_price"));

		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("method", "firstSingleReduction"));
		paramList.add(new BasicNameValuePair("params", Base64.encodeToString(
				jsonObj.toString().getBytes(), Base64.NO_WRAP)));
		rparams.addBodyParameter(paramList);
		String webPath = Net.getIP(AddOrderActivity.this);

		httpUtils.send(HttpMethod.POST, webPath, rparams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(tag, "查询首单减免金额，连接服务器失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						JSONObject data;
						try {
							data = new JSONObject(result);
							Log.e(tag, "查询首单减免金额返回的数据：" + data);
							int returnCode = data.getInt("returnCode");
							if (returnCode == 200) {
								Log.e(tag, "====这是在查询首单减免金额" + data);
								// Reads data.fsr_price as a String. A missing "data" object or
								// fsr_price key throws JSONException, which is only printed, and
								// free_data then stays empty.
								free_data = new Gson()
										.fromJson(data.getJSONObject("data")
												.get("fsr_price").toString(),
												free_data.getClass());
								Log.e(tag, "减免金额：" + free_data);
								// The null check comes first so parseDouble never sees null. A
								// zero reduction is stored as "0" so addOrder still submits, with
								// the full price.
								if (free_data == null || Double.parseDouble(free_data)==0) {// 当减免金额为空或为0
									free_data = "0";
									rl_freepri.setVisibility(View.GONE);
									double dprice = Double
											.parseDouble(intent
													.getStringExtra("o_price"));
									free_price = df.format(dprice);
									tv_order_countpri.setText("¥" + free_price);
									Log.e(tag, "减免金额：0");

								} else {
									Log.e(tag, "===1027减免金额：" + free_data);
									rl_freepri.setVisibility(View.VISIBLE);
									// For example, o_price "100" and fsr_price "15" show "-
									// ¥15.00" and a total of "¥85.00".
									double dfree_p = Double
											.parseDouble(free_data);
									String free_pri = df.format(dfree_p);
									tv_free_countpri.setText("- ¥" + free_pri);
									double dfree_price = Double
											.parseDouble(intent
													.getStringExtra("o_price"))
											- dfree_p;
									free_price = df.format(dfree_price);
									Log.e(tag, "首单减免之后的价格：" + free_price);
									tv_order_countpri.setText("¥" + free_price);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	PopupWindow menuWindow;
	private LayoutInflater inflater = null;

	/**
	 * Shows the given picker view full width. The popup is focusable and has a background
	 * drawable, so pressing back or touching outside can close it.
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.END, 0, 0);
		menuWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						// Dropping the reference means menuWindow is non-null only while a popup
						// is showing.
						menuWindow = null;
					}
				});
	}

	private WheelView hour, mins;

	/**
	 * Builds a time picker with cyclic hour (0–23) and minute (0–59) wheels, preset to 10:00 to
	 * match the default text.
	 */
	private View getTimePick() {
		View view = inflater.inflate(R.layout.timepick, null);
		hour = (WheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("时");
		hour.setCyclic(true);
		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);

		hour.setCurrentItem(10);
		mins.setCurrentItem(0);
		Button set = (Button) view.findViewById(R.id.set);
		set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = null;
				if (mins.getCurrentItem() < 10) {
					mins.setCurrentItem(Integer.parseInt("0")
							+ mins.getCurrentItem());

					// Concatenation runs left to right after ":", so the int 0 is added as text:
					// hour 9, minute 5 gives "9:05". Hours are not padded.
					time = hour.getCurrentItem() + ":" + Integer.parseInt("0")
							+ mins.getCurrentItem();
				} else {
					time = hour.getCurrentItem() + ":" + mins.getCurrentItem();
				}
				tv_show_time2.setText(time);
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * Shared by the year and month wheels. When either stops scrolling, the day wheel is rebuilt
	 * with that month's length.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// The year wheel index is an offset from the current year, e.g. index 1 with month
			// index 1 means next year's February.
			int n_year = year.getCurrentItem() + Calendar.getInstance().get(Calendar.YEAR);// 年
			int n_month = month.getCurrentItem() + 1;// 月

			initDay(n_year, n_month);

		}
	};
	private WheelView year, month, day;

	/**
	 * Builds a date picker preset to tomorrow. Its year wheel runs from the current year to ten
	 * years on, and its day wheel is sized for the current month.
	 */
	private View getDatePick() {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE) + 1;
		View view = inflater.inflate(R.layout.datapick, null);
		year = (WheelView) view.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(curYear, curYear + 10));
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);
		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		day = (WheelView) view.findViewById(R.id.day);
		// The day wheel needs an adapter before its current item is set below.
		initDay(curYear, curMonth);
		day.setLabel("日");
		day.setCyclic(true);
		year.setCurrentItem(0);// 年轮从今年开始
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		Button set = (Button) view.findViewById(R.id.set);
		set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// curYear and the year index are both ints and are added before the first string,
				// e.g. curYear + 2 gives the year two years on; month and day indexes get +1 to
				// become calendar numbers.
				String date = curYear + year.getCurrentItem() + "-"
						+ (month.getCurrentItem() + 1) + "-"
						+ (day.getCurrentItem() + 1);
				tv_show_time.setText(date);
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * Returns the days in a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 28 or 29 for month 2,
	 * and 30 otherwise. A year counts as leap whenever it is divisible by 4.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean leapYear = false;
		switch (year % 4) {
		case 0:
			leapYear = true;
			break;
		default:
			leapYear = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = leapYear ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int year, int month) {

		// Day labels use "%02d", so they show as 01 to 28–31.
		day.setAdapter(new NumericWheelAdapter(1, getDay(year, month), "%02d"));
	}
}
