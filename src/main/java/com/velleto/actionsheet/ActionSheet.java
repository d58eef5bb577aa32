/*
 * Builds a dialog that lists items under a title with a cancel button below, shows it at the
 * bottom of the screen and returns it. A tap on a row closes the sheet and passes the tap on; the
 * cancel button and a touch outside cancel it, which reaches cancelListener.
 */
package com.velleto.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.R;

/**
 * A list of choices at the bottom of the screen, with a cancel button under it.
 */
public class ActionSheet {

    public static Dialog show(Context context, String title, String[] items,
                              final AdapterView.OnItemClickListener listener,
                              DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        View view = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);

        ((TextView) view.findViewById(R.id.title)).setText(title);

        ListView list = (ListView) view.findViewById(R.id.sheetList);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.sheet_item, items));
        // Dismiss, not cancel, so a chosen row does not reach cancelListener. The caller's
        // listener, when not null, gets the same position and id as the row tapped.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, v, position, id);
                }
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() so the cancel listener fires, as it does for a
                // touch outside.
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Gravity BOTTOM with MATCH_PARENT width pins the sheet to the screen's lower edge across
        // its full width.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
