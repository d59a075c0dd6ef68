package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bramevik.supervpnfree.R;

/**
 * FAQ: a few questions and answers as text.
 */
public class FaqActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
}
