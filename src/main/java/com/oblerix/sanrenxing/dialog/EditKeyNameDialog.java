/*
 * Asks the user for a new key name and passes the trimmed text to a MyBaseCallBack. The public
 * constructor builds the layout through the private style constructor, and onCreate centres the
 * window at full display width. On confirm, an empty name shows a toast and keeps the dialog open,
 * returning before the listener or dismiss runs. Otherwise the callback gets the name, the
 * optional listener gets the view id and the dialog closes; cancel, or a touch on the content view
 * outside its children, only closes it.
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
 * 修改钥匙名称
 */
public class EditKeyNameDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Uri origUri;
    private MyBaseCallBack mMyBaseCallBack;
    private String mStrKeyName;
    private boolean mIsException;
    private EditText mEtKeyName;

    public void setCallBack(MyBaseCallBack myBaseCallBack) {
        mMyBaseCallBack = myBaseCallBack;
    }

    private OnQuickOptionformClick mListener;

    private EditKeyNameDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The input field is kept in a field because onClick reads it; the two buttons only need their
     * click listener.
     */
    private EditKeyNameDialog(Context context, int defStyle) {
        super(context, defStyle);
        View contentView = View.inflate(context, R.layout.dialog_edit_keyname, null);
        mEtKeyName = (EditText) contentView.findViewById(R.id.dialog_edit_keyname_et_password);
        contentView.findViewById(R.id.dialog_edit_keyname_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_edit_keyname_btn_confirm).setOnClickListener(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Returning true consumes the touch, so a tap on the background closes the dialog instead
        // of reaching other views.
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
     * Public entry point; it applies DialogStyleCenter through the private constructor and keeps
     * the context.
     */
    public EditKeyNameDialog(Context context) {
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
     * setCallBack must be called first, because confirm invokes mMyBaseCallBack without a null
     * check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_edit_keyname_btn_cancel:
                dismiss();
                break;
            case R.id.dialog_edit_keyname_btn_confirm:
                // Leading and trailing spaces are removed, so "  Home  " is passed as "Home" and
                // an input of only spaces counts as empty.
                mStrKeyName = mEtKeyName.getText().toString().trim();
                if(TextUtils.isEmpty(mStrKeyName)){
                    AppContext.showToastShort(R.string.keyname_cannot_null);
                    // Returning here skips the listener and the trailing dismiss, so the user can
                    // correct the name in the still-open dialog.
                    return ;
                }
                mMyBaseCallBack.callBack(mStrKeyName);
                dismiss();
                break;
        }

        // Reached after cancel or after a name is accepted, never after the empty-name toast.
        if (mListener != null) {
            mListener.onQuickOptionClick(id);
        }
        dismiss();
    }

    public interface OnQuickOptionformClick {
        public void onQuickOptionClick(int id);
    }
}
