/*
 * Shows the saved accounts as a drop-down below an anchor view, with one inflated row per UserInfo
 * in list order. Tapping a row reports it through onSelect and closes the popup. Tapping a row's
 * delete icon removes the account from AccountStore and drops the row, and the popup closes once
 * no rows remain. Every close, whatever its cause, reaches the listener's onDismiss through the
 * dismiss listener.
 */
package com.lansabex.sdk.oversea.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansabex.sdk.x.utils.base.ResUtils;

import java.util.LinkedList;

// 已保存账号的下拉列表
public class AccountListPopup extends PopupWindow {

    public interface AccountSelectListener {
        void onSelect(UserInfo user);

        void onDismiss();
    }

    public AccountListPopup(Context context, int width, LinkedList<UserInfo> users, final AccountSelectListener listener) {
        // The fourth argument makes the popup focusable. The width is given by the caller in
        // pixels, and the height wraps the rows.
        super(new LinearLayout(context), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final LinearLayout list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        for (final UserInfo user : users) {
            final View row = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("sdk_sds_account_item_l", context), list, false);
            ((TextView) row.findViewById(ResUtils.getViewId("sdk_sds_account_item_tv", context))).setText(user.getAccount());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(user);
                    dismiss();
                }
            });
            // 删除账号，列表空了就关闭
            row.findViewById(ResUtils.getViewId("sdk_sds_account_item_delete_iv", context)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store is updated by account name, but the users list passed to the
                    // constructor keeps its entry.
                    AccountStore.remove(user);
                    list.removeView(row);
                    if (list.getChildCount() == 0) {
                        dismiss();
                    }
                }
            });
            list.addView(row);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
