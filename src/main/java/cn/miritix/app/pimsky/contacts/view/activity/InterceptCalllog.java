/*
 * An activity that only calls the superclass onCreate and sets no layout.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.os.Bundle;

public class InterceptCalllog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
