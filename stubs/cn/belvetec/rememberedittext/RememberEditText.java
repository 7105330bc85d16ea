/*
 * Stand-in for RememberEditText (cn.belvetec.rememberedittext), the text field of the event
 * dialog's outside vendor that offers earlier entries; no registry serves it. Here it is a plain
 * EditText: the code only sets and reads its text. The library's R.java in src/main/java stays as
 * it is.
 */
package cn.belvetec.rememberedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RememberEditText extends EditText {

    public RememberEditText(Context context) {
        super(context);
    }

    public RememberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
