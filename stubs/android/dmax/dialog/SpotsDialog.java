// Stand-in for the SpotsDialog library's builder (the served 0.7 has no Builder, and its
// animation never lets Robolectric's looper idle): a plain progress message dialog.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private int theme;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(context, theme).setMessage("Loading...").setCancelable(false).create();
        }
    }
}
