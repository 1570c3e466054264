/*
 * Backs a ListView of FAQ entries, where each row inflates item_question and shows the entry's
 * name in its item_questions text. Every call reads the list the caller passed in, so the count,
 * the items and the rows all follow that one list.
 */
package com.cn.quaroro.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.quaroro.entity.EntityQuestion;
import com.cn.quaroro.lingmao.R;

import java.util.List;

/**
 * Adapter for the FAQ list: one row a question, showing its name.
 */
public class QuestionListAdpter extends BaseAdapter{
	private List<EntityQuestion> list;
	private Context context;
	/**
	 * The list is kept by reference, so it is read again on each adapter call.
	 */
	public QuestionListAdpter(List<EntityQuestion> list,Context context) {
		this.list=list;
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the ListView has none to recycle. A recycled row is reused
		// as it is, and only its text is reset.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_question, null);
		}
		TextView item_questions=(TextView) convertView.findViewById(R.id.item_questions);
		item_questions.setText(list.get(position).getName());
		return convertView;
	}

}
