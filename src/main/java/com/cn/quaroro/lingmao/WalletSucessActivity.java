/*
 * Confirms a submitted withdrawal: reads the Money, Name, Card and Type extras from the launching
 * intent and shows the amount with a masked account and name. Type "1" switches the label to a
 * bank card account and changes how dealStr masks the card. The OK button returns result code 2 to
 * the caller and finishes, while back simply finishes.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WalletSucessActivity extends Activity implements View.OnClickListener{
	private RelativeLayout wallet_sucess_back;
	private TextView wallet_sucess_money,wallet_sucess_name,wallet_sucess_type;
	private View wallet_sucess_ok;
	/**
	 * Set by initData and read by dealStr, so initData must set it before it masks anything.
	 */
	private String _type="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wallet_cash_sucess);
		initLayout();
		initData();
		initLisenning();
	}
	/****
	 * 初始化布局
	 */
	private void initLayout() {
		wallet_sucess_back=(RelativeLayout) findViewById(R.id.wallet_sucess_back);
		wallet_sucess_ok=findViewById(R.id.wallet_sucess_ok);
		wallet_sucess_name=(TextView) findViewById(R.id.wallet_sucess_name);
		wallet_sucess_money=(TextView) findViewById(R.id.wallet_sucess_money);
		wallet_sucess_type=(TextView) findViewById(R.id.wallet_sucess_type);
	}
	/***
	 * 初始化数据
	 */
	private void initData() {
		Intent intent=getIntent();
		String _money=intent.getStringExtra("Money");
		String _name=intent.getStringExtra("Name");
		String _card=intent.getStringExtra("Card");
		_type=intent.getStringExtra("Type");
		if(_type!=null&&_type.equals("1")){
			wallet_sucess_type.setText("银行卡账号");
		}
		wallet_sucess_money.setText("￥"+_money);
		wallet_sucess_name.setText(dealStr(_card, 0)+"("+dealStr(_name, 1)+")");
	}
	/***
	 * 整理字符串
	 */
	private String dealStr(String str, int type) {
		String temp = "";
		if (type == 0) {
			if(_type!=null&&_type.equals("1")){
				if(str.length()>8){
					temp =str.substring(0, 4);
					temp+="***";
					temp+=str.substring(str.length() - 4,str.length());
				}
			}else{
				if(str.indexOf("@")>0){
					String[] c = str.split("@");
					if(c[0].length()>6){
						temp =c[0].substring(0, 3);
						temp+="***";
						temp+=c[0].substring(c[0].length() - 2,c[0].length())+"@";
						temp+=c[1];
					}else{
						temp="***";
						temp+=c[0].substring(c[0].length()-1, c[0].length())+"@";
						temp+=c[1];
					}
				}else{
					if(str.length()>8){
						temp =str.substring(0, 4);
						temp+="***";
						temp+=str.substring(str.length() - 4,str.length());
					}else if(str.length()>4){
						temp="***"+str.substring(str.length() - 4,str.length());
					}
				}
			}			
		}
		if (type == 1) {
			if (str.length() > 2) {
				temp = "*" + str.substring(str.length() - 2, str.length());
			} else {
				temp = "*" + str.substring(str.length() - 1, str.length());
			}
		}
		return temp;
	}
	/****
	 * 初始化鉴听
	 */
	private void initLisenning() {
		wallet_sucess_back.setOnClickListener(this);
		wallet_sucess_ok.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_sucess_back:
			this.finish();
			break;
		case R.id.wallet_sucess_ok:{
			Intent itent = this.getIntent();
			// The caller receives result code 2 together with the launching intent, now carrying
			// "result"="2".
			itent.putExtra("result", "2");
			this.setResult(2, itent);
			this.finish();
			break;
		}
		default:
			break;
		}
	}
}
