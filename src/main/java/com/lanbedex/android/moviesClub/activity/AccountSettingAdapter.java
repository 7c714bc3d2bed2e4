/*
 * Builds the rows of an account-settings list by reading each position from the wrapper's
 * listener, which is cast to ChannelSource. A record with code -1 becomes a section header. Any
 * other record becomes a checkbox row with a label and a summary. A new view is inflated for every
 * row instead of reusing convertView.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.util.Logger;
import com.lanbedex.app.listener.ChannelSource;
import com.lanbedex.subscription.passcode.PurchaseRecord;

final class AccountSettingAdapter extends MoviesListAdapter {

	private AccountSettingListWrapper wrapper;

	AccountSettingAdapter(AccountSettingListWrapper wrapper, MoviesActivity activity) {
		super(wrapper, activity);
		this.wrapper = wrapper;
	}

	/**
	 * Sets the text only when the view holds a view with that id, so a layout without the field is
	 * skipped without error.
	 */
	private void setTextById(int id, View view, String msg) {

		TextView tv = (TextView)view.findViewById(id);

		if(null != tv) {
			tv.setText(msg);
		}
	}

	@Override
	protected final View getRowView(int position, View convertView, ViewGroup parent) {

		Logger.debug("AccountSettingActivity", "getRowView " + position);

		View view = convertView;
		// If there is no listener, nothing is inflated and the row falls back to convertView,
		// which may be null.
		ChannelSource source = (ChannelSource)wrapper.getListener();

		if(null != source) {
			final PurchaseRecord record = source.getChannel(position);
			Logger.debug("AccountSettingActivity", "getRowView " + position + " c:" + record.code);

			// A code of -1 marks a section header row.
			if(-1 == record.code) {
				view = inflater.inflate(R.layout.twin_list_header, parent, false);
				setTextById(R.id.headerTextView, view, record.text);
			} else {

				// Inflating anew each time means a recycled header view never ends up holding
				// checkbox content.
				view = inflater.inflate(R.layout.setting_checkbox, parent, false);

				// The record's text goes into the label and its label field into the summary, and
				// the checkbox shows the dismissed flag.
				setTextById(R.id.setting_label, view, record.text);
				setTextById(R.id.setting_summary, view, record.label);

				((CheckBox)view.findViewById(R.id.setting_checkbox)).setChecked(record.dismissed);

			}
		}

		return view;
	}
}
