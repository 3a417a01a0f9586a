/*
 * Adds a show variant to the AppCompat dialog builder. It builds and shows the dialog, then passes
 * it to a skinning hook before returning it.
 */
package at.sollaria.knowledgepulse.rsa_legacy;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialogs, skinned when shown.
 */
public class KPAlertDialog
{
    public interface SkinningHook
    {
        void applySkin(AlertDialog dialog);
    }

    public static class Builder extends AlertDialog.Builder
    {
        public Builder(Context context)
        {
            super(context);
        }

        public AlertDialog show(SkinningHook skinningHook)
        {
            // Showing first means the dialog's buttons already exist when the hook runs.
            AlertDialog dialog = show();
            skinningHook.applySkin(dialog);
            return dialog;
        }
    }
}
