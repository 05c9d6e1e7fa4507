/*
 * Dialog base class: subclasses supply createView and initView, and the self-typed setters chain
 * optional enter and exit animations. The view is built in onCreate, which runs on the first show,
 * so the enter animation can start on it right after super.show.
 */
package com.lansabex.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import enteranim.EnterAnim;
import exitanim.ExitAnim;

/**
 * T is the subclass itself, so the setters chain without casts: new
 * ConfirmDialog(...).setAutoDismiss(true) still returns a ConfirmDialog.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    // 点击按钮后自动关闭
    protected boolean autoDismiss;
    private View view;
    private EnterAnim showAnim;
    private ExitAnim dismissAnim;

    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        mContext = context;
        setCancelable(cancelable);
    }

    public abstract View createView();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = createView();
        setContentView(view);
        initView();
    }

    @Override
    public void show() {
        super.show();
        if (showAnim != null) {
            showAnim.start(view);
        }
    }

    @Override
    public void dismiss() {
        if (dismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // 动画结束后真正关闭
        dismissAnim.start(view, new Runnable() {
            @Override
            public void run() {
                // Calling the super version skips this override, so the exit animation does not
                // start again.
                BaseDialog.super.dismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public T setShowAnim(EnterAnim anim) {
        showAnim = anim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setDismissAnim(ExitAnim anim) {
        dismissAnim = anim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return (T) this;
    }
}
