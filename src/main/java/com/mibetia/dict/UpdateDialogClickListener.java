/*
 * Handles No on the database prompt. Declining an update clears the manager's updating flag and
 * reports the old database as ready, so it stays in use; declining the first download reports
 * onDatabaseDeclined instead.
 */
package com.mibetia.dict;

import android.content.DialogInterface;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    final DatabaseManager owner;
    final DbPromptType type;

    UpdateDialogClickListener(DatabaseManager owner, DbPromptType type) {
        super();
        this.owner = owner;
        this.type = type;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(this.type == DbPromptType.UPDATE) {
            synchronized (this) {
                this.owner.updating = false;
            }

            if(this.owner.listener != null) {
                this.owner.listener.onDatabaseReady();
            }
        } else {
            if(this.owner.listener != null) {
                this.owner.listener.onDatabaseDeclined();
            }

        }
    }

}
