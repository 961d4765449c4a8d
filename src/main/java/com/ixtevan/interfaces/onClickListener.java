/*
 * Reports taps and long presses on a view, with its position index.
 */
package com.ixtevan.interfaces;

import android.view.View;

public interface onClickListener {
    void onClick(View view, int postion);

    void onLongClick(View view, int postion);
}
