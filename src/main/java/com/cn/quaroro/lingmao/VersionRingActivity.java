package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.quaroro.adpter.QuestionListAdpter;
import com.cn.quaroro.entity.EntityQuestion;
import com.cn.quaroro.network.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionRingActivity extends Activity implements OnClickListener {
	private Button version_back;// 设置的返回按钮
	private RelativeLayout version_back_ly;// 设计的返回布局
	private TextView tv;// 显示的文本
	private String str = "某某网络科技有限公司对其发行的或与合作公司共同发行的包括但不限于产品或服务的全部内容及某某网站上的材料拥有版权等知识产权，受法律保护。\n\n未经本公司书面许可，任何单位及个人不得以任何方式或理由对上述产品、服务、信息、材料的任何部分进行使用、复制、修改、抄录、传播或与其它产品捆绑使用、销售。\n\n凡侵犯本公司版权等知识产权的，本公司必依法追究其法律责任。\n\n本公司法律事务部受本公司指示，特此郑重法律声明 。";
	private ListView question_list;
	private TextView version_titles;
	/**
	 * This relative path is appended to the host in getHttpData.
	 */
	private String url="mobile/app_index.php?";
	private List<EntityQuestion> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity);
		initLayout();
		initData();
	}

	protected void setListData() {
		QuestionListAdpter adm=new QuestionListAdpter(list, VersionRingActivity.this);
		question_list.setAdapter(adm);
	}

	private void initData() {
		String title=getIntent().getStringExtra("Title");
		version_titles.setText(title);
		// The "Title" extra must be present, because equals is called on it. The title decides
		// which of the two views stays visible.
		if(title.equals("常见问题")){
			tv.setVisibility(View.GONE);
			getHttpData();
		}else{
			tv.setText(str);
			question_list.setVisibility(View.GONE);
		}
	}

	private void initLayout() {
		tv = (TextView) findViewById(R.id.version_text);
		version_titles = (TextView) findViewById(R.id.version_titles);
		version_back = (Button) findViewById(R.id.version_back);
		version_back_ly = (RelativeLayout) findViewById(R.id.version_back_ly);
		question_list=(ListView)findViewById(R.id.question_list);
		version_back.setOnClickListener(this);
		version_back_ly.setOnClickListener(this);
		listItmeLisen();
	}

	private void listItmeLisen() {
		question_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Each item's url is relative to the mobile/ path. Any exception while
					// building the intent is swallowed, so the tap then does nothing.
					String item_url="http://www.shop.example/mobile/"+list.get(position).getUrl();
					Intent itent=new Intent();
					itent.setClass(getApplicationContext(),WebViewActivity.class);
					itent.putExtra("TITLE", list.get(position).getName());
					itent.putExtra("URL", item_url);
					itent.putExtra("isClick", "1");
					startActivity(itent);
				} catch (Exception e) {
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Both back views end up here; the fields are nulled before finish.
		tv = null;
		version_back_ly = null;
		version_back = null;
		str = null;
		finish();
	}
	private void showDialog() {
		// The failure message can arrive after the user has left, so no dialog is shown on a
		// finishing activity.
		if (isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.show_alertdialog);
		Button cancel = (Button) dialog.getWindow().findViewById(R.id.alertdialog_cancel);
		Button ok = (Button) dialog.getWindow().findViewById(R.id.alertdialog_ok);
		TextView titlie= (TextView) dialog.getWindow().findViewById(R.id.alertdialog_title);
		TextView tv= (TextView) dialog.getWindow().findViewById(R.id.alertdialog_content);
		titlie.setText("警告");
		tv.setText("网络链接失败？");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private Handler mhandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// -1 means failure, which covers an empty response, a status below 1, or a JSON parse
			// error. 1 means list has been filled.
			case -1:
				//显示对话框
				showDialog();
				break;
			case 1:
				//显示列表数据
				setListData();
				break;
			}
		}
	};
	private void getHttpData(){
		// list is created before the thread starts and is only handed to an adapter after message
		// 1. This means the adapter always receives a list whose loop has completed.
		list=new ArrayList<EntityQuestion>();
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> httpData = new ArrayList<NameValuePair>();
				httpData.add(new BasicNameValuePair("m", "get_question"));
				MyHttpRequest request=new MyHttpRequest();
				String result=request.httpRequestes("http://www.shop.example/"+url, httpData);
				// An empty response string is treated as a network failure.
				if(result.isEmpty()){
					mhandle.sendEmptyMessage(-1);
				}else{
					try {
						JSONObject jsonObject=new JSONObject(result);
						// A status of 1 or more counts as success. Each entry supplies short_title
						// as the item name and url as its relative path, and optString returns ""
						// for a missing key.
						if(jsonObject.optInt("status")>=1){
							JSONArray arr=jsonObject.optJSONArray("content");
							for(int i=0;i<arr.length();i++){
								String title=arr.getJSONObject(i).optString("short_title");
								String url=arr.getJSONObject(i).optString("url");
								EntityQuestion enty=new EntityQuestion();
								enty.setName(title);
								enty.setUrl(url);
								list.add(enty);
							}
							mhandle.sendEmptyMessage(1);
						}else{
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
}
