/*
 * Shows a dish's name, optional picture, unit price and ordered count in a styled dialog, and lets
 * the user raise or lower the count, reporting each change to the callback given at construction.
 * The layout is inflated and bound in onCreate, so the views exist only once the dialog has been
 * created. onClick updates the count field and its label before notifying.
 */
package com.veltevio.keyueapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

public class DishDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private String name;
	private String imgUrl;
	private double price;
	private int count;
	private DishDialogCallBack callback;
	private TextView nameTv;
	private ImageView img;
	private TextView priceTv;
	private ImageView jia;
	private ImageView jian;
	private TextView countTv;
	private TextView closeBtn;
	
	public DishDialog(Context context, String name, String imgUrl, double price, int count, DishDialogCallBack callback) {
		super(context, R.style.mydialog);
		this.context = context;
		this.name = name;
		this.imgUrl = imgUrl;
		this.price = price;
		this.count = count;
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * Both methods receive the new total after the change, not a delta.
	 */
	public interface  DishDialogCallBack{
		void onjia(int count);
		void onjian(int count);
	}
	
	private void initView(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.showdishdialog_layout, null);
		setContentView(view);
		nameTv = (TextView) findViewById(R.id.name);
		closeBtn = (TextView) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		priceTv = (TextView) findViewById(R.id.price);
		jia = (ImageView) findViewById(R.id.jia);
		jia.setOnClickListener(this);
		jian = (ImageView) findViewById(R.id.jian);
		jian.setOnClickListener(this);
		countTv = (TextView) findViewById(R.id.count);
		nameTv.setText(name);
		if(!StringUtil.isStringEmpty(imgUrl)){
			// Picasso loads asynchronously into the view; with a null or empty URL the image view
			// keeps what the layout gives it.
			Picasso.with(context).load(imgUrl).into(img);
		}
		// Price and count carry the same fixed suffix, and onClick rebuilds the count label the
		// same way.
		priceTv.setText(price+"/\u4efd");
		countTv.setText(count+"\u4efd");
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.jia:
			count++;
			countTv.setText(count+"\u4efd");
			callback.onjia(count);
			break;
		case R.id.jian:
			// The count never drops below zero: at 0 a decrease does nothing and no callback
			// fires, while increases have no upper bound.
			if(count > 0){
				count--;
				countTv.setText(count+"\u4efd");
				callback.onjian(count);
			}
			break;
		case R.id.closeBtn:
			dismiss();
			break;
		}
	}
}
