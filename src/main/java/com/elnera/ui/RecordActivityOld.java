package com.elnera.ui;

import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

/** The records page of the "order" extra (2 = invite records). */
public class RecordActivityOld extends WebActivity {
    @Override
    protected String[] page() {
        // The order defaults to 2, but the title is the invite-records one whatever order arrives.
        return new String[]{getString(R.string.invite_record_title),
                HttpUtil.getUrlRecord(this, getIntent().getIntExtra("order", 2))};
    }
}
