/*
 * Static helpers that build and show dialogs and toasts on the given Context. The makeOkDialog
 * overloads turn string resource ids into text, and all of them end in the four-argument version,
 * which shows a single OK button; makeYesNoDialog shows Yes and No buttons. Each dialog is already
 * on screen when it is returned.
 */
package net.welritra.zscanner.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import net.welritra.zscanner.R;

public class DialogHelper {
    public static AlertDialog makeYesNoDialog(final Context context, String title, String message,
                                              DialogInterface.OnClickListener posListener,
                                              @Nullable DialogInterface.OnClickListener negListener) {
        // With no negative listener, No simply cancels the dialog.
        if (negListener == null) {
            negListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            };
        }

        // show() creates and displays the dialog and returns it, so callers can dismiss it later.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.txt_yes, posListener)
                .setNegativeButton(R.string.txt_no, negListener)
                .show();
    }

    public static AlertDialog makeOkDialog(final Context context, int message) {
        // Uses an empty title and a message given as a resource id; OK cancels the dialog.
        return makeOkDialog(context, "", context.getString(message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
    }

    public static AlertDialog makeOkDialog(final Context context, int title, int message) {
        // Title and message are both resource ids, resolved through the Context.
        return makeOkDialog(context, context.getString(title), context.getString(message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
    }

    public static AlertDialog makeOkDialog(final Context context, String title, String message) {
        // OK gets a listener that cancels the dialog, as in the other short overloads.
        return makeOkDialog(context, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
    }

    public static AlertDialog makeOkDialog(final Context context, String title, String message,
                                           DialogInterface.OnClickListener onClickListener) {
        // A null onClickListener still shows the OK button, and AlertDialog dismisses the dialog
        // on click.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, onClickListener)
                .show();
    }

    public static void makeShortToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
