/*
 * Asks the user for a resident nickname and passes the trimmed text to a MyBaseCallBack. The
 * private style constructor inflates the layout and wires the buttons, the public constructor
 * applies DialogStyleCenter, and onCreate centres the window at full display width. Confirm with
 * empty text shows a toast and returns with the dialog still open. A non-empty name goes to the
 * callback, then the optional listener gets the view id and the dialog closes; cancel, or a touch
 * on the content view outside its children, only closes it.
 */
package com.oblerix.sanrenxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.oblerix.sanrenxing.AppContext;
import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.callback.MyBaseCallBack;

/**
 * 设置居民的昵称
 */
public class EditNickNameDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Uri origUri;
    private MyBaseCallBack mMyBaseCallBack;
    private String mStrNickName;
    private boolean mIsException;
    private EditText mEtNickName;

    public void setCallBack(MyBaseCallBack myBaseCallBack) {
        mMyBaseCallBack = myBaseCallBack;
    }

    private OnQuickOptionformClick mListener;

    private EditNickNameDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Keeps a reference to the input field so that onClick can read the entered nickname later.
     */
    private EditNickNameDialog(Context context, int defStyle) {
        super(context, defStyle);
        View contentView = View.inflate(context, R.layout.dialog_edit_nickname, null);
        mEtNickName = (EditText) contentView.findViewById(R.id.dialog_edit_nickname_et_password);
        contentView.findViewById(R.id.dialog_edit_nickname_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_edit_nickname_btn_confirm).setOnClickListener(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Returning true consumes the touch after dismissing, so a tap on the bare background
        // closes the dialog.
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
     * Public entry point; the context is stored after the private constructor has finished
     * building the views.
     */
    public EditNickNameDialog(Context context) {
        this(context, R.style.DialogStyleCenter);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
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
     * A callback must be set via setCallBack before confirm is tapped, because mMyBaseCallBack is
     * called directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_edit_nickname_btn_cancel:
                dismiss();
                break;
            case R.id.dialog_edit_nickname_btn_confirm:
                // Trimming means "  Anna " becomes "Anna", and input made only of spaces is
                // rejected as empty.
                mStrNickName = mEtNickName.getText().toString().trim();
                if(TextUtils.isEmpty(mStrNickName)){
                    AppContext.showToastShort(R.string.nickname_cannot_null);
                    // The early return bypasses the listener and dismiss, so the dialog stays open
                    // for a new attempt.
                    return ;
                }
                mMyBaseCallBack.callBack(mStrNickName);
                dismiss();
                break;
        }

        // Runs for cancel and for an accepted nickname, after the callback has already received
        // the text.
        if (mListener != null) {
            mListener.onQuickOptionClick(id);
        }
        dismiss();
    }

    public interface OnQuickOptionformClick {
        public void onQuickOptionClick(int id);
    }
}
