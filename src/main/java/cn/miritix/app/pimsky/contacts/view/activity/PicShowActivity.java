/*
 * Opens the image file named by the `picurl` string in the `checkpic` bundle extra and shows it at
 * twice its width and height. Pressing back closes the screen.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.miritix.app.pimsky.contacts.R;

public class PicShowActivity extends Activity{
	private Bitmap bm;
	private float scaleWidth = 1;
	private float scaleHeight = 1; 
	private ImageView picture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic);
		Intent mIntent = getIntent();    
		Bundle mBundle = mIntent.getBundleExtra("checkpic");  
		String picurl = mBundle.getString("picurl");
		picture = (ImageView)findViewById(R.id.viewpci);
		// `decodeFile` returns null when the path cannot be decoded, and the view is then left
		// empty.
		bm = BitmapFactory.decodeFile(picurl);
		if(bm!=null){
			int widht = bm.getWidth();
			int height = bm.getHeight();
			// Both scales start at 1 and are doubled once, giving 2. For example, a 300×200 image
			// becomes 600×400.
			scaleWidth *=2;
			scaleHeight *=2;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Show the picture at twice its size
			Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, widht, height,
					matrix, true);
			picture.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}
}
