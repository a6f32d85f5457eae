/*
 * Lays out a horizontal bar of equally weighted items, each found by the id given when it is
 * added. An item counts as selected when its background is the shared mSelectDraw drawable.
 * getSelcetId finds the selected item by comparing backgrounds to that drawable. ItemTouchListener
 * highlights an item on press and notifies the listener on release. In the default mode the
 * highlight is cleared on release. In select mode it stays on until another item is pressed.
 * setChildSelected, highlightChild and setChildUnSelect change the highlight in code, and only
 * setChildSelected notifies the listener.
 */
package cn.miritix.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;

/**
 * Toolbar
 *
 */
public class Toolbar extends LinearLayout {

	/**
	 * The listener receives the item view that was released after a touch or that was passed by id
	 * to setChildSelected.
	 */
	public interface IOnToolsItemChangeListener {

		void OnToolsItemChange(View v);
	};

	Context mContext;
	/**
	 * This is true only while ACTION_UP handling runs the listener. Touches that arrive during
	 * that time are ignored.
	 */
	boolean isManaging;
	/**
	 * All selected items share this one instance. Selection is detected with equals against it,
	 * never through a separate flag.
	 */
	Drawable mSelectDraw;
	/**
	 * In select mode the highlight stays on after release and pressing another item clears the
	 * rest. Otherwise an item is highlighted only while it is pressed.
	 */
	private boolean isSelectMode = false;

	IOnToolsItemChangeListener listener;

	public Toolbar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setBackground(int resid) {
		this.setBackgroundResource(resid);
	}
	
	private void init() {

		setOrientation(HORIZONTAL);

		setBackgroundResource(R.drawable.toolbar_bottom);

		// The drawable is loaded once, so every item highlighted later holds the same object that
		// the equals checks compare against.
		mSelectDraw = mContext.getResources().getDrawable(R.drawable.bottom_sel_0);

		setFocusable(true);

		isManaging = false;

	}

	/**
	 * The id parameter is not read here. The caller sets the id on the returned view.
	 */
	private View getChild(int id, int imgId) {
		RelativeLayout viewRoot = new RelativeLayout(mContext); // 创建根部ViewGroup
		ImageView image = new ImageView(mContext);
	
		image.setBackgroundResource(imgId); // 建立iamge

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL); // 居中, 对应属性为
														// layout_centerHorizontal
		lp.addRule(RelativeLayout.CENTER_VERTICAL); // 居中, layout_centerVertical
		viewRoot.addView(image, lp);

		return viewRoot;
	}
	
	/**
	 * Inflates tool_item1 with an icon and a title. It differs from getChildH only in the layout
	 * used.
	 */
	private View getChildV(int id, int imgId, String title) {
		RelativeLayout viewRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tool_item1, null);
		ImageView image = (ImageView) viewRoot.findViewById(R.id.toolbar_icon);
		TextView textView = (TextView)viewRoot.findViewById(R.id.toolbar_title);
		image.setBackgroundResource(imgId); // 建立iamge
		textView.setText(title);

		return viewRoot;
	}
	
	/**
	 * The plain-float setTextSize overload treats size as scaled pixels.
	 */
	private View getChildV(int id, int imgId, String title, int size) {
		RelativeLayout viewRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tool_item1, null);
		ImageView image = (ImageView) viewRoot.findViewById(R.id.toolbar_icon);
		TextView textView = (TextView)viewRoot.findViewById(R.id.toolbar_title);
		image.setBackgroundResource(imgId); // 建立iamge
		textView.setTextSize(size);
		textView.setText(title);

		return viewRoot;
	}
	
	private View getChildH(int id, int imgId, String title) {
		RelativeLayout viewRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tool_item2, null);
		ImageView image = (ImageView) viewRoot.findViewById(R.id.toolbar_icon);
		TextView textView = (TextView)viewRoot.findViewById(R.id.toolbar_title);
		image.setBackgroundResource(imgId); // 建立iamge
		textView.setText(title);

		return viewRoot;
	}
	
	private View getChildH(int id, int imgId, String title, int size) {
		RelativeLayout viewRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tool_item2, null);
		ImageView image = (ImageView) viewRoot.findViewById(R.id.toolbar_icon);
		TextView textView = (TextView)viewRoot.findViewById(R.id.toolbar_title);
		image.setBackgroundResource(imgId); // 建立iamge
		textView.setTextSize(size);
		textView.setText(title);

		return viewRoot;
	}
	
	
	public void setOnItemChangeListener(IOnToolsItemChangeListener listener) {

		this.listener = listener;
	}

	/**
	 * 添加
	 * @param id
	 * @param imgId
	 */
	public void addView(int id, int imgId) {
		// Each item has weight 1 and fill size, so n items split the bar's width equally.
		View child = getChild(id, imgId);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		// Selection and visibility look children up by this id. With duplicate ids,
		// setChildSelected highlights and notifies for each match, while highlightChild and
		// setChildUnSelect stop at the first.
		child.setId(id); // 这是设置View的ID，当之后在panel中选中View时，可以获得该值

		child.setFocusable(true);

		child.setOnTouchListener(new ItemTouchListener());

		super.addView(child, lp);
	}
	
	
	/**
	 * The four titled variants differ from addView only in which builder makes the item and
	 * whether a text size is set.
	 */
	public void addViewV(int id, int imgId, String title) {
		View child = getChildV(id, imgId, title);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		child.setId(id); // 这是设置View的ID，当之后在panel中选中View时，可以获得该值

		child.setFocusable(true);

		child.setOnTouchListener(new ItemTouchListener());

		super.addView(child, lp);
	}
	
	public void addViewH(int id, int imgId, String title) {
		View child = getChildH(id, imgId, title);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		child.setId(id); // 这是设置View的ID，当之后在panel中选中View时，可以获得该值

		child.setFocusable(true);

		child.setOnTouchListener(new ItemTouchListener());

		super.addView(child, lp);
	}
	
	public void addViewV(int id, int imgId, String title, int size) {
		View child = getChildV(id, imgId, title, size);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		child.setId(id); // 这是设置View的ID，当之后在panel中选中View时，可以获得该值

		child.setFocusable(true);

		child.setOnTouchListener(new ItemTouchListener());

		super.addView(child, lp);
	}
	
	public void addViewH(int id, int imgId, String title, int size) {
		View child = getChildH(id, imgId, title, size);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		child.setId(id); // 这是设置View的ID，当之后在panel中选中View时，可以获得该值

		child.setFocusable(true);

		child.setOnTouchListener(new ItemTouchListener());

		super.addView(child, lp);
	}
	
	/**
	 * <strong>Set View visiable<strong>
	 * @param id
	 * @param visibility
	 */
	public void setChildVisiable(int id, int visibility) {

		// Every child with a matching id is changed. If no child matches, nothing happens.
		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = this.getChildAt(i);

			if (view.getId() == id) {
				view.setVisibility(visibility);
			}

		}
	}
	
	
	/**
	 * <strong>Set View unselect<strong>
	 */
	private void setChildsNoSelect() {
		// This sets every child's background to null, so any non-selection background on an item
		// is lost too.
		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = this.getChildAt(i);
			view.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * <strong>Set select mode<strong>
	 * @param v
	 */
	public void setSelectMode(boolean v){
		// Switching the mode does not touch the current highlights. It only changes how later
		// touches behave.
		isSelectMode = v;
	}
	
	/**
	 * 选中指定按钮并通知监听器
	 * @param id
	 */
	public void setChildSelected(int id) {

		// With no matching id, every item is cleared and the listener is never called. This runs
		// even while isManaging is true.
		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);

			if (view.getId() == id) {
				view.setBackgroundDrawable(mSelectDraw);

				if (listener != null) {
					listener.OnToolsItemChange(view);
				}
			}

			else {
				view.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Set View select
	 * @param id
	 */
	public void highlightChild(int id){
		// Other items are left as they are, so several items can end up highlighted at once. The
		// listener is not called.
		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);

			if (view.getId() == id) {
				view.setBackgroundDrawable(mSelectDraw);
				break;
			}
		}
	}
	
	/**
	 * <strong>Set View unselect <strong>
	 * @param id
	 */
	public void setChildUnSelect(int id) {

		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = this.getChildAt(i);

			if (view.getId() == id) {

				view.setBackgroundDrawable(null);
				break;
			}
		}
	}
	
	/**
	 * 获取当前选中按钮ID
	 * @return
	 */
	public int getSelcetId() {

		// Returns the id of the first item whose background equals mSelectDraw, or -1 if there is
		// none. In the default mode the highlight is cleared before the listener runs, so a call
		// made from inside that callback does not return the released item.
		int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = this.getChildAt(i);

			Drawable bg = view.getBackground();
			
			if (mSelectDraw.equals(bg)) {
				return view.getId();
			}
		}

		return -1;
	}
	
	class ItemTouchListener implements OnTouchListener {

		public boolean onTouch(final View v, MotionEvent event) {
			// Returning false here leaves the event unhandled for as long as the listener is
			// running.
			if (isManaging) {
				return false;
			}

			int action = event.getAction();

			// Example: in select mode with A highlighted, pressing B clears A and highlights B.
			// Pressing an item that is already highlighted changes nothing.
			if (action == MotionEvent.ACTION_DOWN) {
				Drawable bg = v.getBackground();
				if (!mSelectDraw.equals(bg)) {
					if (isSelectMode) {
						setChildsNoSelect();
					}
					v.setBackgroundDrawable(mSelectDraw);

				}
			}

			else if (action == MotionEvent.ACTION_CANCEL) {
				// In select mode a cancelled touch keeps its highlight, and the listener is not
				// called.
				if (!isSelectMode)
					v.setBackgroundDrawable(null);
			}

			else if (action == MotionEvent.ACTION_UP) {
				// The flag is set before the callback so reentrant touches are dropped. The
				// finally block resets it even if the listener throws.
				isManaging = true;

				try {

					// The highlight is cleared before the listener runs, so in the default mode
					// the listener sees v without it.
					if(!isSelectMode)
						v.setBackgroundDrawable(null);
					
					if (listener != null) {
						listener.OnToolsItemChange(v);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isManaging = false;
				}

			}

			// Returning true consumes the whole gesture, moves included, so this child keeps
			// receiving the UP or CANCEL event.
			return true;

		}
	}

}
