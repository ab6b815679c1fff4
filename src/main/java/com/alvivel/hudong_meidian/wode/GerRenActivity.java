/*
 * Shows the signed-in user's profile and lets the user change the avatar and gender, keeping the
 * values in the "first_pref" SharedPreferences. onCreate copies id, gender, avatar URL, name and
 * birthday from preferences into fields and views, and onResume rereads id, gender and name. An
 * avatar picked from the camera or the gallery arrives in onActivityResult, is shown, and is
 * posted by uploadMethod, which stores the returned URL. A gender picked in the dialog is posted
 * by getStoreXiuGai and stored on success. The back bar and the back key both finish with
 * RESULT_OK, carrying the current pic and name.
 */
package com.alvivel.hudong_meidian.wode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CustomDialog;
import com.alvivel.utils.Net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*个人详细信息*/
@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
public class GerRenActivity extends Activity {
	/* 视图元素 */
	// 返回键
	private RelativeLayout re_fanhui;
	// 头像
	private ImageView im_yimei_touxiang;
	// 头像布局
	private RelativeLayout re_touxiang_geren;
	// 昵称
	private RelativeLayout re_nicheng_geren;
	// 密码
	private RelativeLayout re_mima_geren;
	// 性别
	private RelativeLayout re_sex_geren;
	// 性别
	private TextView tx_xingbie;
	// 昵称
	private TextView geren_nicheng;
	// 生日
	private TextView tx_birthday;
	/* 程序变量 */
	// 意图
	private Intent intent;
	// 头像图片
	Bitmap bitmap;
	// 头像二进制文件
	File filebitmap;
	// Profile values mirrored from "first_pref"; pic is the avatar URL that is handed back to the
	// caller on exit.
	String id, name, sex, birthday, pic;
	/* 程序方法 */
	// 点击监听
	public MyOnClick myclick;
	// 创建弹出窗口
	private PopupWindow pop = null;
	/* 布局与窗体 */
	// 根布局
	private View parentView;
	// 弹出窗口布局
	private LinearLayout ll_popup;
	// 从相机
	public int XIANGJI = 0;
	// 从图库
	public int TUKU = 1;
	private DatePickerDialog dialog2;

	int REQUESTCODE = 0;
	private int year;
	private int mothOfyear;
	private int dayOfMonth;

	// 性别
	private String[] sexArry = new String[] { "男", "女" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in parentView because the avatar popup needs it as the anchor
		// for showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_geren, null);
		setContentView(parentView);
		initViews();
		initListeners();
		// Every read and write in this screen uses this same preferences file, so the keys id,
		// sex, u_img, name and birthday are shared with the network callbacks below.
		SharedPreferences sp = getSharedPreferences("first_pref", MODE_PRIVATE);//读
		id = sp.getString("id", "");
		sex = sp.getString("sex", "");
		pic=sp.getString("u_img", "");
		tx_xingbie.setText(sex);
		name = sp.getString("name", "");
		// If no birthday is stored, "1992-01-01" is displayed.
		birthday = sp.getString("birthday", "1992-01-01");
		geren_nicheng.setText(name);
		tx_birthday.setText(birthday);
		// Picasso is only asked to load when a URL is stored; an empty value or the literal string
		// "null" keeps the layout's default image, and a failed load shows R.drawable.avatar.
		if(!pic.equals("")&&!pic.equals("null")){
			Picasso.with(this).load(pic).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(im_yimei_touxiang);
		}
	};
	
	/*刷新页面数据*/
	protected void onResume() {
		// Only id, gender and name are reread; pic and birthday keep the values from onCreate or
		// from the upload callback.
		super.onResume();
		SharedPreferences sp = getSharedPreferences("first_pref", MODE_PRIVATE);//读
		id = sp.getString("id", "");
		sex = sp.getString("sex", "");
		tx_xingbie.setText(sex);
		name = sp.getString("name", "");
		geren_nicheng.setText(name);
	}
	/*初始化控件*/
	private void initViews() {
		re_fanhui = (RelativeLayout) findViewById(R.id.re_fanhui);
		im_yimei_touxiang = (ImageView) findViewById(R.id.im_yimei_touxiang);
		re_touxiang_geren = (RelativeLayout) findViewById(R.id.re_touxiang_geren);
		re_nicheng_geren = (RelativeLayout) findViewById(R.id.re_nicheng_geren);
		re_mima_geren = (RelativeLayout) findViewById(R.id.re_mima_geren);
		re_sex_geren = (RelativeLayout) findViewById(R.id.re_sex_geren);
		tx_xingbie = (TextView) findViewById(R.id.tx_xingbie);
		geren_nicheng = (TextView) findViewById(R.id.geren_nicheng);
		tx_birthday = (TextView) findViewById(R.id.tx_birthday);
		// The field is declared further down but must be found here, before initListeners attaches
		// the shared click handler to it.
		re_personalpage = (RelativeLayout) findViewById(R.id.re_personalpage);

	}

	private RelativeLayout re_personalpage;

	// Must run after initViews, since every listener is attached to a view found there.
	private void initListeners() {
		/* 返回键 */
		re_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent();
				// The name is taken from the TextView, so the caller receives whatever is
				// currently displayed.
				name = geren_nicheng.getText().toString();
				intent.putExtra("pic", pic);
				intent.putExtra("name", name);
				// The caller gets the current avatar URL and the nickname as shown on screen.
				setResult(RESULT_OK,intent);		
				finish();
			}
		});

		// 性别
		re_sex_geren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSexChooseDialog();
			}
		});

		// One MyOnClick instance serves five views and dispatches on the view id.
		myclick = new MyOnClick();
		re_touxiang_geren.setOnClickListener(myclick);
		re_nicheng_geren.setOnClickListener(myclick);
		re_mima_geren.setOnClickListener(myclick);
		tx_birthday.setOnClickListener(myclick);
		
		re_personalpage.setOnClickListener(myclick);
	}

	// The birthday row only shows this notice that it cannot be changed yet; no request is sent.
	private void showDialog() {
		CustomDialog dialog = new CustomDialog.Builder(GerRenActivity.this)
				.setTitle("提示信息").setMessage("暂时不能修改哦，期待下个版本哦，亲")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	// Routes taps by view id: personal page, avatar popup, nickname, password and birthday.
	public class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_personalpage:
				// The personal page receives the user id and name; this screen then finishes
				// without setResult, so its caller gets no pic or name extras from this path.
				intent=new Intent(GerRenActivity.this,PersonalPageActivity.class);
				intent.putExtra("bu_id", id);
				intent.putExtra("bu_name", name);
				startActivity(intent);		
				finish();
				break;
			/*
			 * 头像
			 */
			case R.id.re_touxiang_geren:
				// A new popup is built on every tap; the empty BitmapDrawable background together
				// with focusable and outside-touchable lets a touch outside dismiss it.
				pop = new PopupWindow(GerRenActivity.this);
				View view = getLayoutInflater().inflate(
						R.layout.item_popupwindows, null);
				ll_popup = (LinearLayout) v.findViewById(R.id.ll_popup);
				pop.setWidth(LayoutParams.MATCH_PARENT);
				pop.setHeight(LayoutParams.WRAP_CONTENT);
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				pop.setContentView(view);
				RelativeLayout parent = (RelativeLayout) view
						.findViewById(R.id.parent);
				Button bt_camera = (Button) view
						.findViewById(R.id.item_popupwindows_camera);
				Button bt_photo = (Button) view
						.findViewById(R.id.item_popupwindows_Photo);
				Button bt_cancel = (Button) view
						.findViewById(R.id.item_popupwindows_cancel);
				// Tapping the popup's background area dismisses it, like the cancel button.
				parent.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pop.dismiss();
					}
				});
				bt_camera.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent camera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Request code XIANGJI (0) selects the camera branch in onActivityResult;
						// with no output Uri supplied, the camera returns only a small Bitmap in
						// the "data" extra.
						startActivityForResult(camera, XIANGJI);
						pop.dismiss();
					}
				});
				bt_photo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent picture = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code TUKU (1) selects the gallery branch, which receives a
						// content Uri in data.getData().
						startActivityForResult(picture, TUKU);
						pop.dismiss();
					}
				});
				bt_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pop.dismiss();
					}
				});
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			/*
			 * 昵称
			 */
			case R.id.re_nicheng_geren:
				// The nickname screen is opened without finishing this one, so onResume rereads
				// the stored name when the user comes back.
				intent = new Intent(GerRenActivity.this, XiuGaiNiCheng.class);
				startActivity(intent);
			
				break;
			/*
			 * 修改密码
			 */
			case R.id.re_mima_geren:
				// This screen is closed after opening the password screen, so no result is
				// returned to its caller.
				intent=new Intent(GerRenActivity.this,XiuGaiMiMa.class);
				startActivity(intent);		
				finish();
				break;
			/*
			 * 修改生日
			 */
			case R.id.tx_birthday:
				showDialog();
				break;
			}
		}

	}

	// resultCode is not checked; each branch continues only when data is non-null.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filePath;
		// 相机获取的
		if (requestCode == XIANGJI) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				// getCameraImage writes the thumbnail to a JPEG and returns its path; that file is
				// uploaded while the same thumbnail is displayed.
				filePath = getCameraImage(bundle);
				filebitmap = new File(filePath);
				bitmap = (Bitmap) bundle.getParcelable("data");// 获取相机返回的数据，并转换为Bitmap图片格式
				im_yimei_touxiang.setImageBitmap(bitmap);
				uploadMethod(filebitmap);
			}
		}
		// 图库获取的
		if (requestCode == TUKU && data != null) {
			Uri selectedImage = data.getData();// 获取系统返回的照片的Uri
			// The content Uri is turned into a file path through MediaStore's DATA column; a null
			// path stops here with a toast, before anything is decoded or uploaded.
			filePath = getPhoneImage(selectedImage.toString());
			if (filePath == null) {
				Toast.makeText(GerRenActivity.this, "没有文件,请重新选择", Toast.LENGTH_LONG).show();
				return;
			}
			ContentResolver cr = this.getContentResolver();
			bitmap = null;
			// The Bitmap for display is decoded from the content stream; if opening it fails,
			// bitmap stays null and the avatar view is cleared, but the upload still goes ahead
			// with the path.
			try {
				bitmap = BitmapFactory.decodeStream(cr
						.openInputStream(selectedImage));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			filebitmap = new File(filePath);
			im_yimei_touxiang.setImageBitmap(bitmap);
			uploadMethod(filebitmap);
		}

	}

	// Shared scratch value: set by getCameraImage and getPhoneImage, and reset to "null" by
	// uploadMethod.
	public static String fileName = "null";

	@SuppressLint("SdCardPath")
	private String getCameraImage(Bundle bundle) {
		// An unmounted storage state is only logged; writing is still attempted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断SdCard存不存在
			Log.i("TAG", "获取图片失败");
		}
		FileOutputStream out = null;
		Date date = new Date(System.currentTimeMillis());// 获取当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");// 精确到秒
		fileName = format.format(date) + ".jpg";// 文件的名字
		Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
		// 判断文件夹是否存在,如果不存在就创建，否则不创建
		String fileUrl = "/storage/emulated/0/Pictures/Screenshots/";
		File file = new File(fileUrl);
		if (!file.exists()) {
			file.mkdirs();
		}
		fileName = fileUrl + fileName;
		File Imagefile = new File(fileName);
		try {
			out = new FileOutputStream(fileName);
			// Quality 100 is the maximum JPEG setting; if the stream cannot be opened, the error
			// is printed and the path is still returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// flush and close run in finally, so the stream is released even when compression
			// throws.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return fileName;
	}

	/**
	 * 获取选中系统图库中图片的Uri的真实路径
	 * 
	 * @param file_path
	 * @return
	 */
	private String getPhoneImage(String file_path) {// 图库选中
		// select a image from photo
		Uri selectedImage = Uri.parse(file_path);
		String[] filePathColums = { MediaStore.Images.Media.DATA };
		Cursor c = this.getContentResolver().query(selectedImage,
				filePathColums, null, null, null);
		// No cursor, no row or no DATA column gives no path (null).
		if (c == null) {
			return null;
		}
		int columnIndex = c.getColumnIndex(filePathColums[0]);
		fileName = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
		c.close();

		return fileName;
	}

	/* 性别 */
	private void showSexChooseDialog() {
		// The list always starts with index 0 ("男") selected, whatever the current gender is.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(sexArry, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tx_xingbie.setText(sexArry[which]);
						dialog.dismiss();
						// The dialog triggers a server update whenever the choice differs from the
						// stored value, also when none was stored yet.
						if(!sex.equals(tx_xingbie.getText().toString())){
							getStoreXiuGai();
						}
					}
				});
		builder.show();
	}
	
	//修改性别
		private void getStoreXiuGai() {
			HttpUtils httpUtils =new HttpUtils();
			RequestParams rParams=new RequestParams();
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("key", "YOUR_API_KEY");
			map.put("u_id", id);
			map.put("u_sex", tx_xingbie.getText().toString());
			JSONObject jsonObject = new JSONObject(map);
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("method", "updateSex"));
			// NO_WRAP keeps the Base64 text on one line, with no inserted line breaks, in the form
			// value.
			list.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObject.toString().getBytes(),Base64.NO_WRAP)));
			try {
				rParams.setBodyEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			rParams.addBodyParameter(list);
			httpUtils.send(HttpMethod.POST, Net.getIP(GerRenActivity.this), rParams, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				// On a connection failure the new gender stays on screen but is not written to
				// preferences.
				Toast.makeText(GerRenActivity.this, "连接失败", Toast.LENGTH_LONG).show();
				
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("sex", responseInfo.result);
					try {
						JSONObject json=new JSONObject(responseInfo.result);
						String data=json.getString("data");
						// Only the exact reply text "修改失败" counts as failure; any other data value
						// is treated as success, and a reply without "data" throws JSONException
						// and is only printed.
						if(data.equals("修改失败")){
							Dialog dialog = new AlertDialog.Builder(GerRenActivity.this)  
							.setTitle("修改失败")  
							.setMessage("未知错误，重新填写下性别试试")  
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
								public void onClick(DialogInterface dialog, int whichButton) { 
									
								}  

							}).create();  
							dialog.show();
						}else{
							SharedPreferences sp=getSharedPreferences("first_pref", MODE_PRIVATE);//读
							Editor editor=sp.edit();
							// The sex field is not updated here; onResume picks up the stored
							// value the next time it runs.
							editor.putString("sex", tx_xingbie.getText().toString());
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		//修改头像
		private void uploadMethod(File filebitmap) {
			HttpUtils http = new HttpUtils();
			RequestParams rparams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "YOUR_API_KEY");
			map.put("u_id", id);
			fileName = "null";
			JSONObject jsonObject = new JSONObject(map);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("method", "updatePic"));
			list.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObject
					.toString().getBytes(), Base64.NO_WRAP)));
			rparams.addBodyParameter("u_pic", filebitmap, "image/png");
			rparams.addBodyParameter(list);
			http.send(HttpMethod.POST, Net.getIP(GerRenActivity.this), rparams,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// On failure, only a toast is shown; pic and the stored "u_img" keep their
					// previous values.
					Toast.makeText(GerRenActivity.this, "sss=失败", Toast.LENGTH_LONG)
					.show();

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						SharedPreferences sp=getSharedPreferences("first_pref", MODE_PRIVATE);
						Editor editor=sp.edit();
						// The reply's "data" field is taken as the new avatar URL and stored under
						// "u_img", which onCreate reads on the next launch and the back handlers
						// return to the caller; a failed upload keeps the old avatar.
						if (jsonObject.getInt("returnCode") == 200 && !jsonObject.isNull("data")) {
							pic = jsonObject.getString("data");
							editor.putString("u_img", pic);
							editor.commit();
						} else {
							Toast.makeText(GerRenActivity.this, "修改失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

		}
		
		//修改生日
		private void UpLoadBirthday(final String birthday) {
			HttpUtils http = new HttpUtils();
			RequestParams rparams = new RequestParams();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "YOUR_API_KEY");
			map.put("u_id", id);
			JSONObject jsonObject = new JSONObject(map);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("method", "updateSex"));
			list.add(new BasicNameValuePair("params", Base64.encodeToString(jsonObject
					.toString().getBytes(), Base64.NO_WRAP)));
			try {
				rparams.setBodyEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			rparams.addBodyParameter(list);
			http.send(HttpMethod.POST, Net.getIP(GerRenActivity.this), rparams,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(GerRenActivity.this, "sss=失败", Toast.LENGTH_LONG).show();

				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					
				}

				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						   SharedPreferences sp=getSharedPreferences("first_pref", MODE_PRIVATE);//读
						   Editor editor=sp.edit();
							pic = jsonObject.getString("data");
							editor.putString("birthday", birthday);
							editor.commit();
							} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}
		

	/*
	 * 监听回退键，带回头像和昵称后关闭本页面
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same pic and name extras as the back bar; every other key falls
		// through and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent();
			intent.putExtra("pic", pic);
			intent.putExtra("name", name);
			setResult(RESULT_OK,intent);		
			finish();
		}
		return false;
	}
}
