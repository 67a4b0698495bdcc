package com.lorlelix.NoCarSickness.JsInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.BaseActivity;

public class CWebDialog extends BaseActivity
{
    static  MainActivity A;
    CWebBase webBase =null;
    String _URL="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_diag_view);
        Bundle data = getIntent().getExtras();
        String URL = data.getString("URL");
        setActionBarTitle(data.getString("Title"));

        WebView webdiag_1 = (WebView) findViewById(R.id.web_diag_1);
        WebView webdiag_2 = (WebView) findViewById(R.id.web_diag_2);

        webBase=new CWebBase(this);
        webBase.Init(webdiag_1,null,webdiag_2);
        webBase.InitJS(this);
        webBase.LoadURL(URL);
        _URL=URL;

        getBtnMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    protected boolean haveSpinner() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }


    public static void Show(final Context context,String URL,String Title)
    {
        Bundle MyBundle = new Bundle();
       if(Title==null)
           Title="";
        if(URL==null)
            URL="";
        MyBundle.putString("URL", URL);
        MyBundle.putString("Title", Title);
        Intent intent=new Intent(context,CWebDialog.class);
        intent.putExtras(MyBundle);
        context.startActivity(intent);

    }
}
