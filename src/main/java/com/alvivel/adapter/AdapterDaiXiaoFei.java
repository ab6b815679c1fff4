/*
 * Binds order maps to rows of the item_xiaofei layout for orders not yet consumed. Each row shows
 * product, prices and times from fixed map keys. The adapter is itself the click listener of every
 * row's consume button. It forwards each click to the MyClickListener passed in, and the button's
 * tag carries the row position. A private method posts an "affirmConsumption" request. That
 * request sends a JSON map, Base64-encoded into the form field "params", to the address from
 * Net.getIP. On returnCode 200 with data present, it shows a toast and either stays put or starts
 * MainActivity.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.MainActivity;
import com.alvivel.hudong_meidian.R;
import com.alvivel.utils.Net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one adapter instance serve as the listener for all rows'
 * buttons.
 */
public class AdapterDaiXiaoFei extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Receives every button click. It is called without a null check, so constructing with null
	 * makes any click throw.
	 */
	private MyClickListener mListener;
	/**
	 * Sent as "key" inside the request JSON. It is a separate field from Constants.key.
	 */
	private final static String key = "YOUR_API_KEY";

	// 点击事件传值
	public interface MyClickListener {
		/**
		 * The receiver gets the clicked button and can read its row position with getTag(), an
		 * Integer.
		 */
		void clickListener(View v);
	}

	// 构造器
	public AdapterDaiXiaoFei(Context context, List<Map<String, Object>> list,
			MyClickListener listener) {
		this.context = context;
		this.list = list;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_xiaofei,
					null);
			// Holder fields are bound once per inflated row and reused when the view is recycled.
			holder.im_shangpin_xiaofei = (ImageView) view
					.findViewById(R.id.im_shangpin_xiaofei);
			holder.tx_time_xiaofei = (TextView) view
					.findViewById(R.id.tx_time_xiaofei);
			holder.tx_dianming_xiaofei = (TextView) view
					.findViewById(R.id.tx_dianming_xiaofei);
			holder.tx_shangpin_xiaofei = (TextView) view
					.findViewById(R.id.tx_shangpin_xiaofei);
			holder.tx_xianjia = (TextView) view.findViewById(R.id.tx_xianjia);
			holder.tx_yuanjia = (TextView) view.findViewById(R.id.tx_yuanjia);
			holder.tx_yuyuetime = (TextView) view.findViewById(R.id.tx_yuyuetime);
			holder.tx_money = (TextView) view.findViewById(R.id.tx_money);
			holder.bt_xiaofei = (Button) view.findViewById(R.id.bt_xiaofei);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The row map must hold every key read below. An absent key makes toString() throw
		// NullPointerException.
		if (list.size() == 0) {
			Toast.makeText(context, "亲，快去下单吧", Toast.LENGTH_LONG).show();
		} else {
			holder.tx_dianming_xiaofei.setText(list.get(index).get("dianming")
					.toString());
			String img = list.get(index).get("img").toString();
			// An unspecified measure yields the view's own size, which is passed to Picasso's
			// resize.
			holder.im_shangpin_xiaofei.measure(0, 0);
			int width = holder.im_shangpin_xiaofei.getMeasuredWidth();
			int height = holder.im_shangpin_xiaofei.getMeasuredHeight();
			Picasso.with(context).load(img)
					.resize(width, height).placeholder(R.drawable.avatar)
					.error(R.drawable.avatar).into(holder.im_shangpin_xiaofei);

			holder.tx_time_xiaofei.setText(list.get(index).get("xiadantime")
					.toString());
			holder.tx_shangpin_xiaofei
					.setText(list.get(index).get("shangpin").toString());
			holder.tx_xianjia.setText("¥"
					+ list.get(index).get("xianjia").toString());
			holder.tx_yuanjia.setText("¥"
					+ list.get(index).get("yuanjia").toString());
			holder.tx_yuanjia.getPaint().setFlags(
					holder.tx_yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tx_yuyuetime.setText(list.get(index).get("yuyuetime")
					.toString());
			holder.tx_money.setText("合计:"
					+ list.get(index).get("xianjia").toString());

			// Each of these reads also throws if its key is absent from the row map.
			String dingdan = list.get(index).get("dingdan").toString();
			String s_id = list.get(index).get("s_id").toString();// 商家ID
			String g_id = list.get(index).get("g_id").toString();// 商品ID
			String money = list.get(index).get("xianjia").toString();
			// The tag is set after the listener on every bind, so a recycled button always carries
			// its current position, for example 4 for the fifth row.
			holder.bt_xiaofei.setOnClickListener(this);
			// 将position保存在当前button的tag中
			holder.bt_xiaofei.setTag(index);

		}
		return view;
	}

	@Override
	public void onClick(View v) {// 在onClick回调方法中调用监听器接口中的clickListener方法
		// All row buttons reach here. Rows are told apart only by the Integer position in v's tag.
		mListener.clickListener(v);
	}

	/*
	 * http 请求
	 */
	private void affirmConsumption(final String code) {
		// The request goes out asynchronously. The callbacks run later, after this method has
		// returned.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams rparams = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("o_code", code);
		// o_state is sent as the string "3", not as a number.
		map.put("o_state", "3");
		map.put("o_st_id", code);
		map.put("o_gs_id", code);
		map.put("o_gs_price", code);
		// The JSON text is encoded with getBytes() in the platform default charset. NO_WRAP keeps
		// line breaks out of the Base64 form value.
		JSONObject jsonObj = new JSONObject(map);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "affirmConsumption"));
		params.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObj
				.toString().getBytes(), Base64.NO_WRAP)));
		try {
			// The UTF-8 form entity holds the "method" and "params" pairs. An encoding failure is
			// only printed and the request is still sent.
			rparams.setBodyEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		rparams.addBodyParameter(params);

		httpUtils.send(HttpRequest.HttpMethod.POST, Net.getIP(context), rparams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						// A connection failure is only logged, and the user sees nothing.
						Log.e("daixiaofei", "连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("daixiaofei", "服务器返回的数据：" + responseInfo.result);
						JSONObject serverJObj;
						try {
							serverJObj = new JSONObject(responseInfo.result);
							// getInt throws JSONException if returnCode is absent or not numeric.
							// That case is caught below and only printed. Any code other than 200
							// does nothing.
							int returnCode = serverJObj.getInt("returnCode");
							if (returnCode == 200) {
								String data = serverJObj.getString("data");
								if (data != null) {
									// An empty-string "data" means the customer has no order and
									// shows a toast. Any other value confirms consumption and
									// opens MainActivity.
									if (serverJObj.get("data").equals("")) {
										Toast.makeText(context, "该客户没有订单", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(context, "已确认消费", Toast.LENGTH_LONG)
												.show();
										Intent intent = new Intent(
												context,MainActivity.class);
										context.startActivity(intent);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Caches one row's child views, stored in the row's tag.
	 */
	class ViewHolder {
		ImageView im_shangpin_xiaofei;
		TextView tx_dianming_xiaofei, tx_shangpin_xiaofei;
		TextView tx_time_xiaofei, tx_xianjia, tx_yuanjia;
		TextView tx_yuyuetime, tx_money;
		Button bt_xiaofei;
	}
}
