/*
 * Authentication step of onboarding. Its only button reports RESULT_OK to the caller and closes,
 * and AgreementActivity continues to the permission chain only on that result.
 */
package com.dalriro.bluecareplus.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;

public class AuthActivity extends BaseAppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_auth);

        Button button = findViewById(R.id.btn_auth_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so AgreementActivity receives it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
