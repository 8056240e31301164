package com.elnera.ui;

import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

/** The promotion page. */
public class SpreadActivity extends WebActivity {
    @Override
    protected String[] page() {
        // Title first, then address, as WebActivity.onCreate reads them.
        return new String[]{getString(R.string.spread_title), HttpUtil.getUrlSpread(this)};
    }
}
