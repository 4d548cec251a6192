package app.ui2;

import android.content.DialogInterface;

import app.ui3.ChatHost;

import kotlin.jvm.functions.Function0;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final BottomSheetHelper owner;
    public final Function0 callback;

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        BottomSheetHelper owner = this.owner;
        Function0 callback = this.callback;

        ChatHost chatHost = owner.owner;
        // The host gets its soft keyboard (panel mode 1) back only when one is attached and the
        // keyboard was open before the sheet. The callback runs afterwards in every case.
        if (chatHost != null && owner.sheetState == 1) {
            chatHost.setPanelMode(owner.sheetState);
        }

        if (callback != null) {
            callback.invoke();
        }
    }

    public DismissHandler(BottomSheetHelper helper, Function0 function0) {
        this.owner = helper;
        this.callback = function0;
    }
}
