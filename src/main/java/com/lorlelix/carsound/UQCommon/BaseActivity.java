package com.lorlelix.carsound.UQCommon;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorlelix.NoCarSickness.R;

/**
 * An activity whose action bar is the title bar of base_titlebar: back button, title, spinner and
 * menu button.
 */
public class BaseActivity extends AppCompatActivity {
    View TitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The theme must provide an action bar; without one, getSupportActionBar is null.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.base_titlebar);
        TitleBar = actionBar.getCustomView();

        View btnBack = TitleBar.findViewById(R.id.BtnBack);
        // A subclass hides the back button by overriding hasBackButton; GONE leaves no space for
        // it in the bar.
        btnBack.setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The spinner is shown only when a subclass overrides haveSpinner to return true.
        TitleBar.findViewById(R.id.TitleBarSpinner).setVisibility(haveSpinner() ? View.VISIBLE : View.GONE);
    }

    public void setActionBarTitle(String title) {
        ((TextView) TitleBar.findViewById(R.id.TitleBarTitle)).setText(title);
    }

    public View getBtnMenu() {
        return TitleBar.findViewById(R.id.BtnMenu);
    }

    protected boolean hasBackButton() {
        return true;
    }

    protected boolean haveSpinner() {
        return false;
    }
}
