/*
 * Binds a list of question strings to rows that each have a checkbox, reusing row views through a
 * holder kept in the view tag. Checkbox clicks go to one outside listener set by
 * setCheckClickListener, which finds the row from the checkbox tag holding its position.
 */
package com.dallatro.smarthomecellphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class QuestionChoiceAdapter extends BaseAdapter {

	class QuestionItemHolder {
		TextView questionText;
		CheckBox checkBox;
	}

	private ArrayList<String> questions;
	private View inflatedView;
	public LinkedList<String> selectedQuestions;
	private Context context;
	private View.OnClickListener checkClickListener;

	public QuestionChoiceAdapter(Context context, ArrayList<String> questions) {
		this.questions = questions;
		this.context = context;
		inflatedView = LayoutInflater.from(context).inflate(
				R.layout.adapter_music_message, null);

		selectedQuestions = new LinkedList<String>();
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		QuestionItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_choosequestion_item, null);
			holder = new QuestionItemHolder();
			holder.questionText = (TextView) convertView
					.findViewById(R.id.question_txt);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checked_cb);
			holder.checkBox.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (QuestionItemHolder) convertView.getTag();
		}
		holder.questionText.setText(questions.get(position));

		// setChecked below does not call an OnClickListener, so clearing the box does not report a
		// click.
		holder.checkBox.setOnClickListener(checkClickListener);

		holder.checkBox.setTag(position);
		// Every bind clears the box, so ticks are not restored when a row is bound again or
		// recycled.
		holder.checkBox.setChecked(false);
		return convertView;
	}

	/**
	 * Applies only to rows bound after this call, because getView attaches the listener on each
	 * bind.
	 */
	public void setCheckClickListener(View.OnClickListener click) {
		checkClickListener = click;
	}
}
