/*
 * Plain settings holder whose fields BaseToolBarActivity.toolbarOption reads and applies to the
 * toolbar.
 */
package com.welvatro.huashiedu;

import android.view.View;

public class OptionOfToolBar {
    public String title;
    public String subtitle;
    public int logoIds;
    public int leftIconIds;
    public int titleStyle;
    public View rightView;
}
