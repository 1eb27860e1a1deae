/*
 * A dialog with its own style that collects a star rating and a comment and passes them to the
 * callback on confirm. The layout is inflated in onCreate, which runs on first show, so the views
 * exist only after the dialog has been shown. Both buttons route through onClick by view id.
 */
package com.veltevio.keyueapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltevio.keyueapp.R;

/**
 * Comment dialog: a score of 1-5 stars and a text, handed to the callback on confirm.
 */
public class RecordDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private RecordDialogCallback callback;
	private RatingBar ratingbar;
	private EditText et;
	private TextView cancelBtn;
	private TextView confirmBtn;
	
	public RecordDialog(Context context, RecordDialogCallback callback) {
		super(context, R.style.mydialog);
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	public interface RecordDialogCallback{
		void onConfirm(int score, String text);
	}
	
	private void initView(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.recorddialog_layout, null);
		// The content must be set before the findViewById calls, or they return null.
		setContentView(view);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		et = (EditText) findViewById(R.id.et);
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		confirmBtn = (TextView) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.cancelBtn:
			dismiss();
			break;
		case R.id.confirmBtn:
			// The caller sends the comment and reloads its list; the dialog closes itself.
			dismiss();
			// Casting drops any fraction of the rating, so 3.5 stars is sent as 3.
			callback.onConfirm((int) ratingbar.getRating(), et.getText().toString());
			break;
		default:
			break;
		}
	}
}
