/*
 * A TableRow built in code with a title in column 0, a SeekBar in column 1 and a value label in
 * column 2. When a limit array is set, the seekbar listener clamps each change to lie strictly
 * between the array entries at index-1 and index+1, then stores the result at index. The array
 * must therefore be ordered from largest to smallest, and setLimitArray and setIndex must be
 * called before the user drags.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

public class LevelSeekbar extends TableRow {
    TextView mTextTag;
    TextView mTextValue;
    SeekBar mSeekbar;
    int mMax;
    int mMin;
    Context mContext;
    /**
     * Used by setViewTextValue with the value and the seekbar maximum, e.g. value 3 and max 10
     * show "3 - 10".
     */
    String mLimitsStr = "%d - %d";   // 文本框显示的内容
    int limitMax;
    int limitMin;
    /**
     * Position of this row in limitArray; the listener reads the neighbours at index-1 and index+1
     * and writes its own value here.
     */
    int index;
    int step;
    /**
     * Null disables clamping; the stored reference is the caller's array, which the listener
     * writes into.
     */
    int[] limitArray;
    /**
     * Builds the same child views, with an empty title.
     */
    public LevelSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init("");
    }

    /**
     * The starting value is shown as a plain number, not in the range format.
     */
    public LevelSeekbar(Context context, String title, int curValue) {
        super(context);
        mContext = context;
        init(title);
        setValues(curValue);
    }

    // 文本框上显示的文本内容，通过TextView来显示该拖动条当前的数值及这个拖动条能调节的最大数值
    public void setViewTextValue(int value){
    	int max = getMax();
    	mTextValue.setText(String.format(mLimitsStr, value, max));
    }
    
    public void setLimitArray(int[] array) {
        limitArray = array;
    }
    
    public void setIndex(int value) {
        index = value;
    }
    
    public void setStep(int value) {
        step = value;
    }
    
    public void setLimitMax(int value) {
        limitMax = value;
    }
    
    public void setLimitMin(int value) {
        limitMin = value;
    }
    
    public int getMax() {
        return mSeekbar.getMax();
    }
    
    /**
     * Returns step, not a separately stored minimum.
     */
    public int getMin() {
        return step;
    }
    
    private void setValues(int curValue) {
        String str = String.valueOf(curValue);
        mTextValue.setText(str);
        mSeekbar.setProgress(curValue);
    }

    public void setMaxValue(int value) {
        mSeekbar.setMax(value);
    }

    public void setProgress(int value) {
        String str = String.valueOf(value);
        mTextValue.setText(str);
        mSeekbar.setProgress(value);
    }

    public int getProgress() {
        return mSeekbar.getProgress();
    }

    /**
     * Builds the three cells in column order; only the seekbar is FILL_PARENT, so it takes the
     * width the two labels leave.
     */
    private void init(String title) {
        // title
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            );
        lp.column = 0;
        lp.gravity = Gravity.CENTER;
        lp.setMargins(5, 0, 0, 0);
        mTextTag = new TextView(mContext);
        mTextTag.setTextSize(18);
        mTextTag.setTextColor(Color.BLACK);
        mTextTag.setText(title);
        this.addView(mTextTag, lp);
        
        // seekbar
        TableRow.LayoutParams lp3 = new TableRow.LayoutParams( 
                LayoutParams.FILL_PARENT, 
                LayoutParams.WRAP_CONTENT
            );
        lp3.column = 1;
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.setMargins(5, 5, 5, 5);
        mSeekbar = new SeekBar(mContext);
        mSeekbar.setPadding(10, 0, 10, 0);
        this.addView(mSeekbar, lp3);
        
        // listener
        mSeekbar.setOnSeekBarChangeListener(mSeekbarListener);

        // result
        TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            );
        lp1.column = 2;
        lp1.gravity = Gravity.CENTER;
        lp1.setMargins(0,  0,  5,  0);
        mTextValue = new TextView(mContext);
        mTextValue.setTextSize(18);
        mTextValue.setPadding(mTextValue.getPaddingLeft(), mTextValue.getPaddingTop(), 5, mTextValue.getPaddingBottom());
        mTextValue.setTextColor(Color.BLACK);
        this.addView(mTextValue, lp1);
    }
    
    private SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        // Example with limitArray {80, 50, 20} and index 1: progress 10 becomes 21, and 90 becomes
        // 79. Calling setProgress re-enters this method with the clamped value, which passes both
        // checks unchanged.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            if (limitArray != null) {
                int tmpMax = index + 1;
                int tmpMin = index - 1;
                // The upper neighbour is skipped when index+1 reaches 9 or runs past the array, as
                // for the last row.
                if (tmpMax < 9 && tmpMax < limitArray.length) {
                    int max = limitArray[tmpMax];
                    if (progress <= max) progress = max + 1;
                }
                // Row 0 has no lower neighbour, so only the index+1 bound applies to it.
                if (tmpMin >= 0) {
                    int min = limitArray[tmpMin];
                    if (progress >= min) progress = min - 1;
                }
                seekBar.setProgress(progress);
                String str = String.valueOf(progress);
                mTextValue.setText(str);
                // Writing back updates the bound that neighbouring rows sharing this array will
                // read.
                limitArray[index] = progress;
            }
        }
    };
}
