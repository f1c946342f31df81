// Stand-in for Actionsheet-android (com.khoiron.actionsheets), written from this app's callers:
// receives the entry picked in an action sheet, its text and its position.
package com.khoiron.actionsheets.callback;

public interface ActionSheetCallBack {
    void data(String data, int position);
}
