/*
 * Activity that only shows the complete layout; its onBuy handler just reads the view's context.
 */
package com.meltero.bearclaw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CompleteView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete);
    }

    public void onBuy( View view ) {
        view.getContext();
    }

}
