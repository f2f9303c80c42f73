// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs.DialogAction): the button a
// MaterialDialog callback was fired for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
