/*
 * Pass-through screen that sets no layout: on creation it calls VivoSdk.get().cbk() and then
 * finishes itself at once.
 */
package com.priveno.tl;

import android.app.Activity;
import android.os.Bundle;

import com.priveno.imp.VivoSdk;

public class EmptyActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        back2Game();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ( );
    }

    private void back2Game()
    {
        VivoSdk.get().cbk();
        finish ();
    }
}
