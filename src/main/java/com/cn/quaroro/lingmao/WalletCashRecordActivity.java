/*
 * Shows the logged-in user's cash withdrawal records in a list, or a no-records text when there
 * are none. onCreate binds the views and the back listener, then calls initData, which prefixes
 * the wallet base URL and starts getHttpData on a background thread. That thread sends a signed
 * request built by JSonData. It turns each returned record into an EntityCashRecord added to the
 * shared list, then sends message 1 so the main-thread handler redraws the list through
 * setTextView.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.quaroro.adpter.CashRecordAdpter;
import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.entity.EntityCashRecord;
import com.cn.quaroro.network.KeyBase64;
import com.cn.quaroro.network.MD5;
import com.cn.quaroro.network.MyHttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletCashRecordActivity extends Activity implements View.OnClickListener{
	private RelativeLayout getcash_record_back;
	private ListView getcash_record_list;
	private CashRecordAdpter adpter;
	private TextView getcash_record_noinfo;
	/**
	 * Relative path; initData prefixes UntilComment.BASE_WALLET_URL onto it, so each further call
	 * of initData would add the prefix again.
	 */
	private String url="es_refund/api/apply/getbyuid";
	private ArrayList<EntityCashRecord> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.getcash_record_activity);
		initLayout();
		initLisenning();
		initData();
	}
	/**
	 * Only message 1 does anything; failures send -1, which falls to default and leaves the views
	 * as setTextView last set them.
	 */
	private Handler mhandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reSetData();
				break;

			default:
				break;
			}
		}
	};
	/***
	 * 重新加载数据
	 */
	protected void reSetData() {
		setTextView();
	}
	/****
	 * 初始化布局
	 */
	private void initLayout() {
		getcash_record_back=(RelativeLayout) findViewById(R.id.getcash_record_back);
		getcash_record_list=(ListView) findViewById(R.id.getcash_record_list);
		getcash_record_noinfo=(TextView) findViewById(R.id.getcash_record_noinfo);
	}
	/****
	 * 初始化数据数据
	 */
	private void initData() {
		url=UntilComment.BASE_WALLET_URL+url;
		list=new ArrayList<>();
		getHttpData();
		// The request runs asynchronously, so the list is still empty here and the no-records text
		// shows until message 1 arrives.
		setTextView();
		getcash_record_list.setAdapter(adpter);
	}
	/**
	 * Chooses list or empty-text visibility from the list size; a new CashRecordAdpter is built
	 * only when records exist, otherwise the previous adapter (null before any data) is set again.
	 */
	private void setTextView() {
		if(list!=null&&list.size()!=0){
			getcash_record_list.setVisibility(View.VISIBLE);
			getcash_record_noinfo.setVisibility(View.INVISIBLE);
			adpter=new CashRecordAdpter(this, list);
		}else{
			getcash_record_list.setVisibility(View.INVISIBLE);
			getcash_record_noinfo.setVisibility(View.VISIBLE);
		}
	    getcash_record_list.setAdapter(adpter);	
	}
	/****
	 * 初始化监听器
	 */
	private void initLisenning() {
		getcash_record_back.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcash_record_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	/****
	 * 获取网络网络数据
	 */
	private void getHttpData() {
		Thread t = new Thread(new Runnable() {	
			@Override
			public void run() {
				String paraStr =JSonData();
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("paraStr", paraStr));
				MyHttpRequest request = new MyHttpRequest();
				String result = request.httpRequestes(url, pairs);
				// An empty response is handled like a failed request.
				if (result.isEmpty()) {
					mhandle.sendEmptyMessage(-1);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						// Only code "0" counts as success; content holds the JSON array as a
						// string, hence the second parse.
						if (object.optString("code").equals("0")) {
							String temp = object.getString("content");
							JSONArray content=new JSONArray(temp);
							for(int i=0;i<content.length();i++){
							    String _datetime=content.optJSONObject(i).optString("datetime");
							    String _type=content.optJSONObject(i).optString("remark");
							    String _status=content.optJSONObject(i).optString("status");
							    String _name=content.optJSONObject(i).optString("username");
							    String _meney=content.optJSONObject(i).optString("amount");
							    String _card=content.optJSONObject(i).optString("alipay");
							    // datetime is read as milliseconds since the epoch, which is what
							    // getCashTime passes to Date.
							    long _time=Long.parseLong(_datetime);							   
							    EntityCashRecord enty=new EntityCashRecord();
							    enty.setCard(_card);
							    enty.setCommitTime(getCashTime(_time));
							    enty.setMoney(_meney);
							    enty.setName(_name);
							    enty.setState(_status);
							    enty.setType(_type);
							    list.add(enty);
							}								
							// Sent only after every record is added, so the handler redraws with
							// the complete list.
							mhandle.sendEmptyMessage(1);
						} else {
							mhandle.sendEmptyMessage(-1);
						}
					} catch (JSONException e) {
						mhandle.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}
	/****
	 * 整理引索接口传值
	 */
	private String JSonData() {
		String result="";
		try {			
			String tem="{'userid':'"+UntilComment.user_id+"'}";
			String content="info"+KeyBase64.encoded(tem);
			String data=KeyBase64.encoded(content);	
			String sign=MD5.getMD5(content);
			int rand=new Random().nextInt();
	        JSONObject json=new JSONObject();
			json.put("module","APPLY_GET");
			json.put("data",data );
			json.put("sign",sign);
			json.put("rand", rand+"");
			result=json.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	/*****
	 * 时间换算
	 */
	public String getCashTime(long time) {
		 SimpleDateFormat  sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");							
		 return sdf.format(new Date(time));
	}
}
