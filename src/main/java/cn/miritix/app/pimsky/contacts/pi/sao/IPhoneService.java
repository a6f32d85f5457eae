/*
 * Single-method contract that takes an Android Context and a phone string.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import android.content.Context;

public interface IPhoneService {
    public void callPhone(Context context, String phone);
}
