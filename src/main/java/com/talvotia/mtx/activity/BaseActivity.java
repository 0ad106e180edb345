/*
 * Superclass for the activities here; its onCreate only forwards to AppCompatActivity and adds no
 * behaviour of its own.
 */
package com.talvotia.mtx.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//Activity基类
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
