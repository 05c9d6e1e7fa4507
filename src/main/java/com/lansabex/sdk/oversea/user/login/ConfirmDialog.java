/*
 * Non-cancelable confirmation dialog built on BaseDialog. createView inflates the layout and finds
 * the text view and two buttons, then initView adapts them and wires their clicks. Type 2 swaps in
 * the notice text and the OK label and hides the disagree button; any other type keeps the
 * layout's own texts. Each click goes to onAgree or onDisagree.
 */
package com.lansabex.sdk.oversea.user.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansabex.sdk.view.dialog.BaseDialog;
import com.lansabex.sdk.x.utils.base.ResUtils;

// 确认弹窗：type 1 用户协议（同意/不同意），type 2 公告
public class ConfirmDialog extends BaseDialog<ConfirmDialog> implements View.OnClickListener {

    public interface ConfirmListener {
        void onDisagree();

        void onAgree();
    }

    private final int type;
    private final ConfirmListener listener;
    private TextView contentTextView;
    private Button agreeButton, disagreeButton;

    public ConfirmDialog(Activity activity, int type, ConfirmListener listener) {
        super(activity, false);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId("sdk_sds_confirm_dialog_l", mContext), null);
        contentTextView = view.findViewById(ResUtils.getViewId("sdk_sds_confirm_content_tv", mContext));
        agreeButton = view.findViewById(ResUtils.getViewId("sdk_sds_confirm_agree_btn", mContext));
        disagreeButton = view.findViewById(ResUtils.getViewId("sdk_sds_confirm_disagree_btn", mContext));
        return view;
    }

    @Override
    public void initView() {
        if (type == 2) {
            contentTextView.setText(ResUtils.getStringId("sdk_sds_str_notice", mContext));
            agreeButton.setText(ResUtils.getStringId("sdk_sds_str_ok", mContext));
            disagreeButton.setVisibility(View.GONE);
        }
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the agree button counts as disagree.
        if (listener != null) {
            if (v == agreeButton) {
                listener.onAgree();
            } else {
                listener.onDisagree();
            }
        }
        // Without a listener, a click always closes the dialog. With a listener, it closes only
        // after setAutoDismiss(true); otherwise the listener or the caller must dismiss it.
        if (autoDismiss || listener == null) {
            dismiss();
        }
    }
}
