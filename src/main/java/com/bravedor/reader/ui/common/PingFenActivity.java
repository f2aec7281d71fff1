/*
 * Lets the user pick a one-to-five star rating and type a comment, then returns both to the
 * caller. The radio group's listener repaints the stars through setStars and records score. The
 * confirm button puts score and the typed text into an Intent, sets result code 100 and finishes.
 * ShareActivity starts this screen with request code 200 and reads these extras.
 */
package com.bravedor.reader.ui.common;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;

public class PingFenActivity extends BaseActivity{

    private RadioGroup starGroup;
    private EditText contentEdit;
    private Button confirmButton;
    /**
     * Stays 0 if confirm is pressed before any star is checked, and that 0 is what the caller
     * receives.
     */
    int score = 0;

    @Override
    protected boolean showBackButton() {
        return true;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ping_fen;
    }

    @Override
    protected void initView() {
        starGroup = findView(R.id.star_ll);
        contentEdit = findView(R.id.content_et);
        confirmButton = findView(R.id.conform_btn);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("评分");
        starGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // A checked id not listed here leaves both the stars and score unchanged.
                switch (checkedId){
                    case R.id.one:
                        setStars(1);
                        score = 1;
                        break;
                    case R.id.two:
                        setStars(2);
                        score = 2;
                        break;
                    case R.id.three:
                        setStars(3);
                        score = 3;
                        break;
                    case R.id.four:
                        setStars(4);
                        score = 4;
                        break;
                    case R.id.five:
                        setStars(5);
                        score = 5;
                        break;
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                    intent.putExtra("pingfen",score);
                    intent.putExtra("content",contentEdit.getText().toString());
                // Result code 100 is what ShareActivity checks for before it reads the extras.
                setResult(100,intent);
                finish();

            }
        });
    }

    /**
     * Paints the first score children as selected and the rest as plain; for example, setStars(3)
     * marks children 0 to 2 selected and 3 to 4 plain. Reads children 0 to 4, so the group needs
     * at least five.
     */
    private void setStars(int score){
        for(int i=0;i<5;i++){
            if(i<score){
                starGroup.getChildAt(i).setBackgroundResource(R.drawable.star_select);
            }else{
                starGroup.getChildAt(i).setBackgroundResource(R.drawable.star);
            }
        }
    }
}
