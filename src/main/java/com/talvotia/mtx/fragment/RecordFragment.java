/*
 * Shows a layout with one button whose click opens RecordVideoActivity; the fragment keeps no
 * other state.
 */
package com.talvotia.mtx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.RecordVideoActivity;

public class RecordFragment extends BaseFragment {

    private Button btn_refresh;

    /**
     * 初始化UI
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fragment_record);
        btn_refresh = (Button) findViewById(R.id.recordfragment_btn);
        // The listener is attached in init right after setContentView, because findViewById needs
        // the inflated layout to find the button.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RecordVideoActivity.class);
                startActivity(intent);
            }
        });
    }

}
