/*
 * Builds three kinds of pick-one list dialogs from the selectpay_dialog layout: a pay dialog over
 * salary or daily-wage ranges, a state dialog over Common.states, and a brand dialog over strings
 * the caller supplies. Each factory makes a new dialog and keeps it and its adapter in static
 * fields. The pay and state dialogs report the tapped row's text and position to listeners held in
 * static fields and then dismiss. The brand dialog reports to the listener passed in and stays
 * open. A pay or state listener must be set before a row is tapped.
 */
package com.talnelin.ytb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.SelectAdapter;
import com.talnelin.ytb.util.Common;

public class SelectDialog extends Dialog {
	private static SelectDialog payDialog;// 待遇对话框
	private static SelectDialog stateDialog;// 状态对话框
	private static SelectDialog brandDialog;// 品牌对话框
	private static SelectAdapter adapter = null;
	private static SelectAdapter stateAdapter = null;
	private static SelectAdapter brandAdapter = null;
	/**
	 * One listener is shared by all pay dialogs. setListener, although an instance method,
	 * replaces it for every one.
	 */
	private static SelectListener listener;
	private static SelectListener statelistener;// 状态选择器

	public SelectDialog(Context context) {
		super(context);
	}

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SelectDialog creatDialog(Context context, int code) {
		payDialog = new SelectDialog(context, R.style.AppDialog);
		payDialog.setContentView(R.layout.selectpay_dialog);
		ListView lv = (ListView) payDialog.findViewById(R.id.lv);
		// CODE_Q lists salary ranges and CODE_D daily wage ranges. Any other code leaves the
		// adapter unchanged, or null if none was made yet.
		if (code == PublishHireActivity.CODE_Q) {
			adapter = new SelectAdapter(context, Common.salaryRanges);
		} else if (code == PublishHireActivity.CODE_D) {
			adapter = new SelectAdapter(context, Common.dailyWageRanges);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The text comes from the row's own R.id.tv view, so the listener gets what is
				// displayed, plus the zero-based position.
				TextView tv = (TextView) view.findViewById(R.id.tv);
				listener.select(tv.getText().toString(), position);
				payDialog.dismiss();
			}
		});
		return payDialog;
	}

	public void setListener(SelectListener listener) {
		SelectDialog.listener = listener;
	}

	/**
	 * Changes the data of the static adapter, which belongs to the last pay dialog built. Codes
	 * other than CODE_Q and CODE_D change nothing.
	 */
	public void setData(int code) {
		if (code == PublishHireActivity.CODE_Q) {
			adapter.setData(Common.salaryRanges);
		} else if (code == PublishHireActivity.CODE_D) {
			adapter.setData(Common.dailyWageRanges);
		}

	}

	public static SelectDialog creatStateDialog(Context context) {
		stateDialog = new SelectDialog(context, R.style.AppDialog);
		stateDialog.setContentView(R.layout.selectpay_dialog);
		ListView lv = (ListView) stateDialog.findViewById(R.id.lv);
		stateAdapter = new SelectAdapter(context, Common.states);
		lv.setAdapter(stateAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv);
				statelistener.select(tv.getText().toString(), position);
				stateDialog.dismiss();
			}
		});

		return stateDialog;
	}

	/**
	 * Static, unlike setListener. It applies to whichever state dialog is tapped.
	 */
	public static void setStatelistener(SelectListener statelistener) {
		SelectDialog.statelistener = statelistener;
	}

	public static SelectDialog creatBrandDialog(Context context, final String[] strs,
			final SelectListener brandListener) {
		brandDialog = new SelectDialog(context, R.style.AppDialog);
		brandDialog.setContentView(R.layout.selectpay_dialog);
		ListView lv = (ListView) brandDialog.findViewById(R.id.lv);
		brandAdapter = new SelectAdapter(context, strs);
		lv.setAdapter(brandAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Text is taken from strs by position rather than from the row view. The dialog is
				// not dismissed here, so the caller has to close it.
				brandListener.select(strs[position], position);
			}
		});
		return brandDialog;
	}

	/**
	 * position is the zero-based row index in the list.
	 */
	public interface SelectListener {
		public void select(String text, int position);
	}
}
