/*
 * Shows a full-width sheet anchored to the bottom of the screen, offering camera, photo album or
 * cancel. Camera and album report 0 or 1 to the ChooseHeadCallBack and then close the dialog;
 * cancel only closes it. A touch anywhere on the content view that is not one of the three options
 * also closes it. After each click the optional listener receives the clicked view id, and a final
 * dismiss closes the dialog in every case.
 */
package com.oblerix.sanrenxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.callback.ChooseHeadCallBack;

public class ChooseHeadDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Uri origUri;
    private ChooseHeadCallBack mChooseHeadCallBack;

    public void setCallBack(ChooseHeadCallBack myChooseHeadCallBack) {
        mChooseHeadCallBack = myChooseHeadCallBack;
    }

    private OnQuickOptionformClick mListener;

    private ChooseHeadDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Inflates the layout and routes all three options to onClick; the touch listener consumes the
     * event by returning true after closing the dialog.
     */
    private ChooseHeadDialog(Context context, int defStyle) {
        super(context, defStyle);
        View contentView = View.inflate(context, R.layout.dialog_choose_head, null);
        contentView.findViewById(R.id.dialog_choose_head_tv_camera).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_choose_head_tv_photo).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_choose_head_tv_cancel).setOnClickListener(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        super.setContentView(contentView);
    }

    /**
     * The only public way in; it applies the DialogStyleCenter style and keeps the context.
     */
    public ChooseHeadDialog(Context context) {
        this(context, R.style.DialogStyleCenter);
        mContext = context;
    }

    /**
     * Gravity BOTTOM plus the full display width turns the dialog into a sheet across the bottom
     * edge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕宽度
        this.getWindow().setAttributes(p);     //设置生效

    }

    public void setOnQuickOptionformClickListener(OnQuickOptionformClick lis) {
        this.mListener = lis;
    }

    /**
     * setCallBack must be called before camera or album is tapped, because the callback is invoked
     * without a null check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_choose_head_tv_camera:
                // 0：拍照
                mChooseHeadCallBack.myXuanZeResult(0);
                dismiss();
                break;
            case R.id.dialog_choose_head_tv_photo:
                // 1：相册
                mChooseHeadCallBack.myXuanZeResult(1);
                dismiss();
                break;
            case R.id.dialog_choose_head_tv_cancel:
                dismiss();
                break;
        }

        // Notified after the callback, so a receiver of the 0 or 1 tag sees it before the raw view
        // id.
        if (mListener != null) {
            mListener.onQuickOptionClick(id);
        }
        dismiss();
    }

    public interface OnQuickOptionformClick {
        public void onQuickOptionClick(int id);
    }
}
