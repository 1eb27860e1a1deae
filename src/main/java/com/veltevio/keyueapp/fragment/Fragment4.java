/*
 * Profile screen that shows the signed-in user's avatar, nickname and points from MainLogic and
 * opens a screen for each tapped entry. onCreateView binds six clickable rows, onResume refreshes
 * the header every time the fragment comes back, and onClick starts each screen with
 * startActivityForResult and one shared request code. When any of those screens returns the
 * RELOGIN result, onActivityResult clears the session and moves the user to the login screen.
 */
package com.veltevio.keyueapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.EditActivity;
import com.veltevio.keyueapp.act.FavoriteActivity;
import com.veltevio.keyueapp.act.IntgeralActivity;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.MyBackActivity;
import com.veltevio.keyueapp.act.MyIntgeralAcitivity;
import com.veltevio.keyueapp.act.MyOrderActivity;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.CircleTransform;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

public class Fragment4 extends Fragment implements View.OnClickListener{
    private Context context;
    private ImageView headImg;
    private TextView nameTv,countTv;
    private LinearLayout btn1,btn2,btn3,btn4;
    private LinearLayout line1,line2;
    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for Picasso, intents and the login redirect; the fragment is attached to its
        // activity by onCreate.
        context=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_my, null);
        initView(view);
        return view;
    }
    /**
     * 刷新头像、昵称和积分显示
     */
    @Override
    public void onResume() {
        // Runs on every resume, so edits made in another screen appear on return; the views exist
        // because onCreateView runs before onResume.
        if(!StringUtil.isStringEmpty(MainLogic.getIns().getUserInfo().getHeadImg())){
            // A non-empty avatar URL is loaded by Picasso and shaped by CircleTransform; an empty
            // one falls back to the head_bg drawable.
            Picasso.with(context).load(Uri.parse(MainLogic.getIns().getUserInfo().getHeadImg())).transform(new CircleTransform()).into(headImg);
        }else{
            headImg.setImageResource(R.drawable.head_bg);
        }
        nameTv.setText(MainLogic.getIns().getUserInfo().getNickname());
        // Prefixing an empty string turns the integral value into text for setText.
        countTv.setText(""+MainLogic.getIns().getUserInfo().getIntegral());
        super.onResume();
    }

    /**
     * 初始化view
     * @param view
     */
    private void initView(View view){
        headImg=(ImageView)view.findViewById(R.id.headImg);
        nameTv=(TextView)view.findViewById(R.id.nameTv);
        countTv=(TextView)view.findViewById(R.id.countTv);
        btn1=(LinearLayout)view.findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn2=(LinearLayout)view.findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn3=(LinearLayout)view.findViewById(R.id.btn3);
        btn3.setOnClickListener(this);
        btn4=(LinearLayout)view.findViewById(R.id.btn4);
        btn4.setOnClickListener(this);
        line1=(LinearLayout)view.findViewById(R.id.line1);
        line1.setOnClickListener(this);
        line2=(LinearLayout)view.findViewById(R.id.line2);
        // Each of the six rows routes to onClick, which picks the target screen by view id.
        line2.setOnClickListener(this);
    }
    /**
     * Shared by onClick and onActivityResult; it only ever holds the most recently built intent.
     */
    private Intent intent;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                intent=new Intent(context,MyOrderActivity.class);
                // All six entries use Constant.REQUEST_CODE.REQUEST, so onActivityResult treats a
                // result from any of them the same way.
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
                break;
            case R.id.btn2:
                intent=new Intent(context,FavoriteActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
                break;
            case R.id.btn3:
                intent=new Intent(context,MyIntgeralAcitivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
                break;
            case R.id.btn4:
                intent=new Intent(context,MyBackActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
                break;
            case R.id.line1:
                intent=new Intent(context,IntgeralActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
                break;
            case R.id.line2:
                intent=new Intent(context,EditActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a RELOGIN result under another request code is ignored.
        if(resultCode==Constant.RESULT_CODE.RELOGIN && requestCode==Constant.REQUEST_CODE.REQUEST){
            // Session data is wiped in memory and in shared preferences before LoginActivity
            // starts, and the host activity is then finished so back does not return here.
            MainLogic.clear();
            ConfigApp.clearSharePreferences();
            intent=new Intent(context,LoginActivity.class);
            startActivity(intent);
            this.getActivity().finish();
        }
    }
}
