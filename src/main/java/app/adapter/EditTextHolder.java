/*
 * Holds the single EditText of a text-entry row, looked up once per inflated view so that binding
 * skips findViewById.
 */
package app.adapter;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pkmaster.pkfilms.R;

public class EditTextHolder extends RecyclerView.ViewHolder {
    public EditText editText;

    public EditTextHolder(View itemView) {
        super(itemView);
        this.editText = itemView.findViewById(R.id.et_row_single);
    }
}
