/*
 * Displays one string, given at construction, in a dialog with the shared mydialog style; the text
 * is set once in onCreate after inflating the layout, and no method changes it afterwards.
 */
package com.veltevio.keyueapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltevio.keyueapp.R;

public class PassDialog extends Dialog{
	private Context context;
	private TextView passTv;
	private String pass;
	
	public PassDialog(Context context, String pass) {
		super(context, R.style.mydialog);
		this.context = context;
		this.pass = pass;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	public interface RecordDialogCallback{
		void onConfirm(int count, String type);
	}
	
	private void initView(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.passdialog_layout, null);
		setContentView(view);
		passTv = (TextView) findViewById(R.id.passTv);
		passTv.setText(pass);
	}
}
