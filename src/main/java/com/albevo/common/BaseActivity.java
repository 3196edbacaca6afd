/*
 * Subclasses supply three hooks and leave onCreate's order alone; each hook runs once per
 * creation, after the superclass has restored state.
 */
package com.albevo.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the common screens: the content view comes from getLayoutId(), then initView() looks
 * up the views and initData() fills them.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initView runs before initData because the subclasses' initData uses fields that initView
        // sets, which are null until then.
        initView();
        initData();
    }
}
