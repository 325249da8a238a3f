/*
 * Shows the fixed activity_privacy layout under an action bar titled "隐私政策", with back enabled and
 * no right-hand action; it has no click handling.
 */
package com.ralnevel.craftsman.modules.user;

import com.ralnevel.craftsman.R;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.widgets.ActionBarManager;

/**
 * 隐私政策页
 */

public class PrivacyActivity extends BaseActivity{

    @Override
    public void initView() {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    public void initData() {
        ActionBarManager.init(this,"隐私政策",true,null,null);
    }


    @Override
    public void initListener() {

    }
}
