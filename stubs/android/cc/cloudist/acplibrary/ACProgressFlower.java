// Stand-in for the ACProgressFlower progress dialog (not served): a dialog with a spinner and
// the given text in the given colours.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {

    ACProgressFlower(Builder builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(builder.context));
        TextView label = new TextView(builder.context);
        label.setText(builder.text);
        label.setTextColor(builder.themeColor);
        layout.addView(label);
        setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.fadeColor));
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private int themeColor;
        private int fadeColor;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * This stub ignores the direction argument, unlike the library's ACProgressFlower, whose
         * builder uses it to set which way the petals spin.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder fadeColor(int color) {
            this.fadeColor = color;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
