/*
 * A vertical LinearLayout that arranges CompoundButtons in rows of lineNum and makes them act as a
 * single-choice group. Checking any button unchecks every other button in the checks set, and
 * every change, to checked or to unchecked, is forwarded to the optional listener. Buttons built
 * by initView and CompoundButtons added directly through addView both register this group as their
 * change listener. Each generated button's id is its index in the label array, so check(id) and
 * the listener's id refer to those indices.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.HashSet;

/**
 * 选择框管理类
 */
public class CancelCheckGrop extends LinearLayout implements CompoundButton.OnCheckedChangeListener{
    /**
     * A hash set, so iteration order does not follow row order, and adding the same button twice
     * has no effect.
     */
    private HashSet<CompoundButton> checks = new HashSet<CompoundButton>();//按钮监听列表
    private CancelOnCheckChangeListener mListener;                          //响应监听
    /**
     * Read only by initView, so it must be set before that call; rows already built keep their
     * layout.
     */
    private int lineNum = 3;                                                //每行按钮数
    private int rightMarg = 0;                                              //按钮右边距
    private int lineHeight = 0;                                             //行高
    private int topMarg = 0;                                                //按钮顶部边距

    public CancelCheckGrop(Context context) {
        this(context,null);
    }

    public CancelCheckGrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are converted from dp to px here; values passed to the setters are used
        // directly as pixels.
        rightMarg = ViewUtils.dipTopx(getContext(),11);
        lineHeight = ViewUtils.dipTopx(getContext(), 34);
        topMarg = ViewUtils.dipTopx(getContext(), 16);
    }

    public CancelCheckGrop(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public void setRightMarg(int rightMarg) {
        this.rightMarg = rightMarg;
    }

    public int getRightMarg() {
        return rightMarg;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setmListener(CancelOnCheckChangeListener mListener) {
        this.mListener = mListener;
    }

    public void initView(String[] fileds, int layout){
        // Ceiling division: 7 labels with lineNum 3 gives (7+2)/3 = 3 rows. An empty array builds
        // no rows, and lineNum must be positive.
        int lineCount = (fileds.length + lineNum - 1) / lineNum;
        for(int i =0 ;i<lineCount;i++){
            setOrientation(VERTICAL);
            LinearLayout rg = new LinearLayout(getContext());
            rg.setGravity(Gravity.CENTER_HORIZONTAL);
            rg.setOrientation(LinearLayout.HORIZONTAL);
            // Rows using radiobtmarg10 wrap their content; all other layouts get the fixed
            // lineHeight.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,layout==R.layout.radiobtmarg10?LayoutParams.WRAP_CONTENT:lineHeight);
            if(i!=0){
                params.setMargins(0, topMarg, 0, 0);
            }
            for(int k = 0 ;k<lineNum;k++){
                // Index across all rows: with lineNum 3, row 1 column 2 gives 3*1+2 = 5.
                int num = lineNum * i + k;
                CompoundButton rb = (CompoundButton) inflate(getContext(),layout,null);
                LayoutParams rbParams = new LayoutParams(LayoutParams.WRAP_CONTENT,layout==R.layout.radiobtmarg10?LayoutParams.WRAP_CONTENT:lineHeight);
                rb.setId(num);
                if(num<=fileds.length-1){
                    rb.setId(num);
                    // The length filter also applies to setText, so labels longer than four
                    // characters are cut.
                    rb.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
                    rb.setText(fileds[num]);
                }else{
                    // 占位按钮，保持每行宽度一致
                    rb.setText(fileds[0]);
                    // GONE lets a radiobtmarg10 row collapse. INVISIBLE keeps the filler's
                    // weighted space, so the last row's buttons stay in line with the columns
                    // above. The filler still joins checks and has an id at or beyond
                    // fileds.length.
                    rb.setVisibility(layout==R.layout.radiobtmarg10?GONE:INVISIBLE);
                }
                // Weight 1 with wrap-content width splits the row's leftover width equally among
                // the buttons.
                rbParams.weight = 1;
                //水平方向控制左右边距
                if(k<lineNum-1) {
                    rbParams.setMargins(0, 0, rightMarg, 0);
                }
                // This calls the inner row's own addView, not this class's override, so the button
                // is registered explicitly on the next two lines.
                rg.addView(rb,rbParams);
                checks.add(rb);
                rb.setOnCheckedChangeListener(this);
            }
            // Passes through the override below; the row is not a CompoundButton, so it is not
            // added to checks.
            addView(rg,params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof CompoundButton) {
            final CompoundButton button = (CompoundButton) child;
            button.setOnCheckedChangeListener(this);
            checks.add(button);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // checked() calls setChecked(false) on the other buttons, which re-enters this callback
        // for each one that was checked, so the listener also hears those uncheckings.
        if(isChecked){
            checked(buttonView.getId());
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, buttonView, buttonView.getId(), isChecked);
        }
    }

    /** 选中相应id的单选框 */
    public void check(int id){
        // Only sets a button to checked; the callback that follows unchecks the rest through
        // checked().
        for(View rb:checks){
            if(rb instanceof  CompoundButton){
                if (((CompoundButton) rb).getId() == id) {
                    ((CompoundButton) rb).setChecked(true);
                }
            }
        }
    }

    /** 清除所有单选框的选中状态 */
    public void clearCheck(){
        // Each button that was checked reports the change to unchecked through the listener.
        for(View rb:checks){
            if(rb instanceof  CompoundButton){
                ((CompoundButton) rb).setChecked(false);
            }
        }
    }

    /** 选中相应id的单选框，取消其他选中项 */
    private void checked(int id){
        for(View rb:checks){
            if(rb instanceof  CompoundButton){
                if (((CompoundButton) rb).getId() == id) {
                    ((CompoundButton) rb).setChecked(true);
                    continue;
                }
                ((CompoundButton) rb).setChecked(false);
            }
        }
    }

    /**获取单选框集合*/
    public HashSet<CompoundButton> getChecks(){
        // Returns the live set, not a copy.
        return checks;
    }

    /**
     * Same effect as setmListener.
     */
    public void setOnCheckedChangeListener(CancelOnCheckChangeListener mListener){
        this.mListener = mListener;
    }

    public interface CancelOnCheckChangeListener{
        void onCheckedChanged(CancelCheckGrop group, CompoundButton checkBox, int id, boolean isCheck);
    }
}
