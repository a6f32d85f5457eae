/*
 * Shows the profile of the member named in the "info" bundle extra. A background thread fetches
 * that member's data with the logged-in user's name and token. A response that is non-null and has
 * none of the listed ";;;;" error prefixes is split on ';' and shown on the UI thread. Tapping
 * info_check opens SingleCheckActivity with the same name under "info_check", which is the key
 * that activity reads.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLogininter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLogininterImp;
import cn.miritix.utility.Tools;

public class SingleInfomationActivity extends Activity{

	private TextView info_name;
	private TextView info_sex;
	private TextView info_nickname;
	private TextView info_note;
	private TextView info_check;
	private ImageView info_pic;
	private String name;
	AppData appData =AppData.getInstance();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_infomation);
		name=getIntent().getBundleExtra("info").getString("name");//获取姓名
		info_name =(TextView)findViewById(R.id.info_title);
		// String.valueOf turns a missing name into the text "null" instead of throwing.
		info_name.setText(new StringBuilder(String.valueOf(name)).append("的个人信息").toString());
		info_nickname=(TextView)findViewById(R.id.info_nickname);
		info_sex=(TextView)findViewById(R.id.info_sex);
		info_note=(TextView)findViewById(R.id.info_note);
		info_pic=(ImageView)findViewById(R.id.info_pic);
		info_check=(TextView)findViewById(R.id.info_check);
		new Thread(){
			public void run(){
				CallWebServiceLogininter c=new CallWebServiceLogininterImp();
				final String s=c.ResponseGetAllMemberInfo(appData.user.name, appData.user.token, name);
				Log.e("-----------------s", "s="+s);
				if(s!=null&&(!s.startsWith(";;;;1"))&&(!s.startsWith(";;;;2"))&&(!s.startsWith(";;;;3"))&&(!s.startsWith(";;;;4"))
						&&(!s.startsWith(";;;;9"))){
				// Fields are nickname, sex code, picture data and note in that order, for example
				// "Tom;1;...;hi". At least four fields are needed.
				final String[] strs=s.split(";");
				runOnUiThread(new Runnable(){
					public void run(){
						info_nickname.setText(strs[0]);
						// Only "1" shows 男; any other code shows 女.
						if("1".equals(strs[1])){
							info_sex.setText("男");
						}
						else{
							info_sex.setText("女");
						}
						info_note.setText(strs[3]);
						// Writes the picture file named after the member first, so the decode on
						// the next line finds it at sdcard/pimsky/location/<name>.jpg.
						Tools.changeStringToPicFile(strs[2],name);
						info_pic.setImageBitmap(BitmapFactory.decodeFile("sdcard/pimsky/location/" +name+".jpg"));//得到用户图片
					}
				});
				}
			}
		}.start();
		
		
		info_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SingleInfomationActivity.this, SingleCheckActivity.class);
				Bundle bundle1 =new Bundle();
				bundle1.putString("name", name);	
				intent.putExtra("info_check", bundle1);
				startActivity(intent);
			}
			
		});
		
		
	}

}
