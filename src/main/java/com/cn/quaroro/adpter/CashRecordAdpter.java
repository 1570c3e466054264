/*
 * Supplies list rows from the EntityCashRecord list passed in, keeping the caller's list reference
 * rather than a copy. getCount and getItem read that list directly. getView inflates
 * item_cash_record only when no recycled row is given, then fills six text fields from the record
 * at that position.
 */
package com.cn.quaroro.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.quaroro.entity.EntityCashRecord;
import com.cn.quaroro.lingmao.R;

import java.util.List;

public class CashRecordAdpter extends BaseAdapter{
	private List<EntityCashRecord> list;
	private Context context;
	public CashRecordAdpter(Context context,List<EntityCashRecord> list) {
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return  list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityCashRecord temp=list.get(position);
		// A recycled row is reused as it is, and all six fields are set again below, so no text
		// from its earlier record is left behind.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_cash_record, null);
		}
		TextView item_cash_time=(TextView) convertView.findViewById(R.id.item_cash_time);
		TextView item_cash_name=(TextView) convertView.findViewById(R.id.item_cash_name);
		TextView item_cash_money=(TextView) convertView.findViewById(R.id.item_cash_money);
		TextView item_cash_statue=(TextView) convertView.findViewById(R.id.item_cash_statue);
		TextView item_cash_type=(TextView) convertView.findViewById(R.id.item_cash_type);
		TextView item_cash_card=(TextView) convertView.findViewById(R.id.item_cash_card);
		item_cash_time.setText(temp.getCommitTime());
		item_cash_name.setText(temp.getName());
		item_cash_money.setText(temp.getMoney());
		item_cash_card.setText(temp.getCard());
		// State "1" shows as arrived; any other value shows as pending review.
		if(temp.getState().equals("1")){
			item_cash_statue.setText("已到账");
		}else{
			item_cash_statue.setText("待审核");
		}
		// Type "1" shows as a bank-card transfer; every other value shows the Alipay label.
		if(temp.getType().equals("1")){
			item_cash_type.setText("转入银行卡");
		}else{
			item_cash_type.setText("转入支付宝");
		}
		return convertView;
	}

}
